package com.selsatra.editor.callbacks;

public abstract class ErrorCallback {


   /**
    * Receives the exception plus whatever extra argument the caller supplies.
    */
   public abstract void act (Exception exception, Object arg);

}
