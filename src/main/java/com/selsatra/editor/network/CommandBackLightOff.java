/*
 * Command 2 with no parameters, so its line is "COM02 " plus CR LF; the test reply is fixed text.
 */
package com.selsatra.editor.network;

import java.nio.charset.StandardCharsets;
import java.util.List;

public class CommandBackLightOff extends Command {

	@Override
	public byte[] getDummyResult() {
		return "@#testList:1".getBytes(StandardCharsets.US_ASCII);
	}

	@Override
	public int getCommandNo() {
		return 2;
	}

	@Override
	public List<String> getParameters() {
		return null;
	}
}
