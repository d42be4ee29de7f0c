/*
 * Command 20 with fixed parameters "001" and "P0005", so it is always sent as "COM20 001 P0005".
 */
package com.selsatra.editor.network;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class CommandPrintOff extends Command {

	/**
	 * Fixed at 1 with no setter; the sent parameter is the literal "001", not derived from this
	 * field.
	 */
	private int fileNo = 1;
	private List<String> parameters = new ArrayList<>();

	public CommandPrintOff() {
		parameters.add("001");
		parameters.add("P0005");
	}

	@Override
	public List<String> getParameters() {
		return parameters;
	}

	public int getFileNo() {
		return fileNo;
	}

	@Override
	public byte[] getDummyResult() {
		return "@#testList:1".getBytes(StandardCharsets.US_ASCII);
	}

	@Override
	public int getCommandNo() {
		return 20;
	}

}
