/*
 * Command 1 with no parameters, so its line is "COM01 " plus CR LF; the test reply is fixed text.
 */
package com.selsatra.editor.network;

import java.nio.charset.StandardCharsets;
import java.util.List;

public class CommandBackLightOn extends Command {

	@Override
	public byte[] getDummyResult() {
		return "@#testList:1".getBytes(StandardCharsets.US_ASCII);
	}

	@Override
	public int getCommandNo() {
		return 1;
	}

	@Override
	public List<String> getParameters() {
		return null;
	}
}
