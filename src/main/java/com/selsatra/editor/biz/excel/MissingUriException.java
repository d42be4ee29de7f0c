/*
 * Signals that load was called with no uri set; IExcelReader.load throws it. Every constructor
 * uses the same fixed message. A message passed in by the caller is kept only inside a new
 * Exception that is set as the cause.
 */
package com.selsatra.editor.biz.excel;

public class MissingUriException extends Exception {
    private static String _message = "No Uri set. please set uri by setUri method.";

    public MissingUriException() {
        super(_message);
    }

    public MissingUriException(String message) {
        super(_message, new Exception(message));
    }

    public MissingUriException(String message, Throwable cause) {
        super(_message, new Exception(message, cause));
    }

    public MissingUriException(Throwable cause) {
        super(_message, cause);
    }

    public MissingUriException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(_message, new Exception(message, cause), enableSuppression, writableStackTrace);
    }
}
