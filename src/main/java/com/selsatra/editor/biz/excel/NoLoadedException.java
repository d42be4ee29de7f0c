/*
 * Signals that a reader method ran before load, and ExcelXml throws it from its guards. Every
 * constructor uses the same fixed message. A message passed in by the caller is kept only inside a
 * new Exception that is set as the cause.
 */
package com.selsatra.editor.biz.excel;

public class NoLoadedException extends Exception {
    private static String _message = "Please call load before using any methods of this class.";

    public NoLoadedException() {
        super(_message);
    }

    public NoLoadedException(String message) {
        super(_message, new Exception(message));
    }

    public NoLoadedException(String message, Throwable cause) {
        super(_message, new Exception(message, cause));
    }

    public NoLoadedException(Throwable cause) {
        super(_message, cause);
    }

    public NoLoadedException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(_message, new Exception(message, cause), enableSuppression, writableStackTrace);
    }
}
