/*
 * Signals that a reader was loaded but has no usable content. Every constructor sets the same
 * fixed message, and a caller's own message is wrapped in a new Exception set as the cause, so it
 * is found through getCause().
 */
package com.selsatra.editor.biz.excel;

public class ContentNotLoadedException extends Exception {
    private static String _message = "Content not loaded. see cause.";

    public ContentNotLoadedException() {
        super(_message);
    }

    public ContentNotLoadedException(String message) {
        super(_message, new Exception(message));
    }

    public ContentNotLoadedException(String message, Throwable cause) {
        super(_message, new Exception(message, cause));
    }

    public ContentNotLoadedException(Throwable cause) {
        // The cause is stored as given. The readers pass their saved IOException here, or null
        // when none was caught, such as for an empty CSV file.
        super(_message, cause);
    }

    public ContentNotLoadedException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(_message, new Exception(message, cause), enableSuppression, writableStackTrace);
    }
}
