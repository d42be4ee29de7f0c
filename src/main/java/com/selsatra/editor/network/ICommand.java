/*
 * Describes a command: its parameters, encoded bytes and text, number, and optional timeout.
 */
package com.selsatra.editor.network;

import java.util.List;

public interface ICommand {
    List<String> getParameters();
    byte[] getCommandBytes();
    String getCommandString() ;
    int getCommandNo();
    Integer getTimeout();
}
