/*
 * Describes command 83 with an empty parameter list and a fixed test reply; the constructor's
 * timeout is reported through getTimeout, and the no-argument constructor leaves it at 0.
 */
package com.selsatra.editor.network;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class CommandWriteExcelClear extends Command {
    private List<String> parameters = new ArrayList<>();
    private int timeout;

    public CommandWriteExcelClear(int timeout) {
        this.timeout = timeout;
    }

    public CommandWriteExcelClear() {
    }

    @Override
    public List<String> getParameters() {
        return parameters;
    }

    @Override
    public byte[] getDummyResult() {
        return "@#testList:1".getBytes(StandardCharsets.US_ASCII);
    }

    @Override
    public Integer getTimeout() {
        return timeout;
    }

    @Override
    public int getCommandNo() {
        return 83;
    }
}
