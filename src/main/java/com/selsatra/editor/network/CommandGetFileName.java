/*
 * Command 20 with a zero-padded file number and the code "P0001", which sets it apart from the
 * other number-20 commands here; file 12 gives "COM20 012 P0001".
 */
package com.selsatra.editor.network;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CommandGetFileName extends Command {

	private final List<String> parameters = new ArrayList<>();

	private int fileNo;

	public CommandGetFileName() {
		// Slot 0 holds the file number, "001" by default; slot 1 never changes.
		parameters.add("001");
		parameters.add("P0001");
	}

	public CommandGetFileName(int fileNo) {
		this();
		setFileNo(fileNo);
	}

	@Override
	public List<String> getParameters() {
		return parameters;
	}

	public int getFileNo() {
		return fileNo;
	}

	public void setFileNo(int fileNo) {
		this.fileNo = fileNo;
		parameters.set(0, String.format(Locale.US, "%03d", fileNo));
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
