/*
 * Command 20 with a zero-padded file number and the fixed code "P0003"; file 7 is sent as "COM20
 * 007 P0003".
 */
package com.selsatra.editor.network;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CommandCheckFileValid extends Command {

	private int fileNo;
	/**
	 * This list hides the inherited parameters field and is the one getParameters returns.
	 */
	private List<String> parameters = new ArrayList<>();

	public CommandCheckFileValid() {
		// Default file number, used when no number is given.
		parameters.add("001");
		parameters.add("P0003");
	}
	
	public CommandCheckFileValid(int fileNo) {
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
