/*
 * Receives the Result of a network Command, typed by the command class.
 */
package com.selsatra.editor.callbacks;

import com.selsatra.editor.network.Command;
import com.selsatra.editor.network.Result;

public interface DataCallback<T extends Command> {
    public abstract void act(Result<T> data);
}
