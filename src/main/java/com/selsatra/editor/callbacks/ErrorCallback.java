/*
 * Reports a failure as its exception plus one untyped accompanying argument.
 */
package com.selsatra.editor.callbacks;

public interface ErrorCallback {


   public abstract void act (Exception exception, Object arg);

}
