/*
 * Carries the outcome of one send back to its callback: a status, the command it belongs to, and
 * the reply as bytes and text. Engine builds Busy and NoConnection results without a command,
 * Timeout results without data, and Success results with the reply bytes.
 */
package com.selsatra.editor.network;

public class Result<T extends Command>
{

    // region member variables
    protected EnumResult result;

    public EnumResult getResult()
    {
        return result;
    }

    public void setResult(EnumResult result)
    {
        this.result = result;
    }

    String stringData;

    public String getStringData()
    {
        return stringData;
    }

    public void setStringData(String stringData)
    {
        this.stringData = stringData;
    }

    T command = null;

    public T getCommand()
    {
        return command;
    }

    public void setCommand(T command)
    {
        this.command = command;
    }

    byte[] byteData;

    public byte[] getByteData()
    {
        return byteData;
    }

    /**
     * Decodes with the platform default charset, so stringData mirrors the bytes whenever they are
     * set through here.
     */
    private void setByteData(final byte[] byteData)
    {
        this.byteData = byteData;
        this.stringData = new String(this.byteData);
    }
    // endregion member variables

    // region methods
    public Result(EnumResult eResult, String data)
    {
        result = eResult;
        stringData = data;
    }

    public Result(T cmd, EnumResult eResult, String data) {
        command = cmd;
        result = eResult;
        stringData = data;
    }

    public Result(T cmd, EnumResult eResult, byte[] data) {
        command = cmd;
        result = eResult;
        setByteData(data);
    }

    public Result(T cmd, EnumResult eResult) {
        command = cmd;
        result = eResult;
    }

    public Result() {
        command = null;
    }

    /**
     * Busy means another command was in flight, NoConnection means there was no socket or the send
     * failed, and Timeout means no complete reply arrived in time.
     */
    public enum EnumResult
    {
        Success,
        Timeout,
        Busy,
        NoConnection
    }
    // endregion methods
}
