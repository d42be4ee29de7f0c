/*
 * Command 30 with fixed parameters "R" and "P001", sent as "COM30 R P001" plus CR LF; the test
 * reply is fixed text.
 */
package com.selsatra.editor.network;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class CommandReadSetting extends Command {

	private List<String> parameters = new ArrayList<>();

	public CommandReadSetting() {
		parameters.add("R");
		parameters.add("P001");
	}

	@Override
	public List<String> getParameters() {
		return parameters;
	}

	@Override
	public byte[] getDummyResult() {
		return "@#testList:1".getBytes(StandardCharsets.US_ASCII);
	}

	@Override
	public int getCommandNo() {
		return 30;
	}

}
