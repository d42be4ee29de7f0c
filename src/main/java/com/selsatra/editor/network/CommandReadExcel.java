/*
 * Command 85 with an empty parameter list, so its line is "COM85 " plus CR LF.
 */
package com.selsatra.editor.network;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class CommandReadExcel extends Command {

	private final List<String> parameters = new ArrayList<>();

	public CommandReadExcel() {
		// Clears the inherited trimOnZero flag, which is true by default.
		trimOnZero = false;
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
		return 85;
	}

}
