/*
 * Command 4 with no parameters; it builds the same "COM04 " line as CommandCounter, with a fixed
 * test reply.
 */
package com.selsatra.editor.network;

import java.nio.charset.StandardCharsets;
import java.util.List;

public class CommandPrintCount extends Command {

	@Override
	public byte[] getDummyResult() {
		return "@#testList:1".getBytes(StandardCharsets.US_ASCII);
	}

	@Override
	public int getCommandNo() {
		return 4;
	}

	@Override
	public List<String> getParameters() {
		return null;
	}
}
