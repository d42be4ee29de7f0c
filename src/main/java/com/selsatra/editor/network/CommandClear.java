/*
 * Command 7 carrying one file number, plus an optional timeout reported through getTimeout.
 */
package com.selsatra.editor.network;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CommandClear extends Command {

	public static final int TIMEOUT = 20000;
	
	private int fileNo;
	private List<String> parameters = new ArrayList<>();
	/**
	 * Set only by the three-argument constructor; otherwise null.
	 */
	private Integer timeout;

	public CommandClear() {
		// Placeholder sent unpadded as "1" unless setFileNo runs; both int constructors replace
		// it, so file 5 gives "COM07 005".
		parameters.add("1");
	}

	public CommandClear(int fileNo) {
		this();
		setFileNo(fileNo);
	}
	
	public CommandClear(int fileNo, int timeoutVal) {
		this();
		setFileNo(fileNo);
		this.timeout = timeoutVal;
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
		return 7;
	}

	@Override
	public Integer getTimeout() {
		// An unset timeout and a timeout of 0 both report null, the same as the base class.
		if(timeout == null || timeout == 0) {
			return null;
		}else {
			return timeout;
		}
	}
}
