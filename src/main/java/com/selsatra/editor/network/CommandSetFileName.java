/*
 * Command 5 that sends a zero-padded file number and a file name; file 12 named "A" gives "COM05
 * 012 A".
 */
package com.selsatra.editor.network;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CommandSetFileName extends Command {

	private int fileNo;
	private List<String> parameters = new ArrayList<>();
	private String fileName;

	public CommandSetFileName() {
		parameters.add("1");
		// Until setFileName runs, the name slot is "", so the line ends in a space after the file
		// number.
		parameters.add("");
	}
	
	public CommandSetFileName(int fileNo) {
		this();
		setFileNo(fileNo);
	}

	public CommandSetFileName(int fileNo, String fileName) {
		this();
		setFileNo(fileNo);
		setFileName(fileName);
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
	
	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
		// The name is sent as is: spaces inside it split it into more fields, and a null name
		// prints as "null".
		parameters.set(1, fileName);
	}

	
	@Override
	public byte[] getDummyResult() {
		return "@#testList:1".getBytes(StandardCharsets.US_ASCII);
	}

	@Override
	public int getCommandNo() {
		return 5;
	}

}
