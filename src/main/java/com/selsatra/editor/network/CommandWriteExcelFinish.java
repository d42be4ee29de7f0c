package com.selsatra.editor.network;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Command 82 with no parameters. Only the timeout varies.
 */
public class CommandWriteExcelFinish extends Command {
    private List<String> parameters = new ArrayList<>();
    private int timeout;

    public CommandWriteExcelFinish(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Leaves timeout at 0, which getTimeout returns boxed, so it is never null.
     */
    public CommandWriteExcelFinish() {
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
        return 82;
    }
}
