/*
 * Command 6 with one parameter, a zero-padded page number; page 3 is sent as "COM06 003", and the
 * no-argument form asks for page "001".
 */
package com.selsatra.editor.network;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CommandGetFileNames extends Command {

	private final List<String> parameters = new ArrayList<>();
	private int pageNo;

	public CommandGetFileNames() {
		parameters.add("001");
	}

	public CommandGetFileNames(int pageNo) {
		this();
		setPageNo(pageNo);
	}

	@Override
	public List<String> getParameters() {
		return parameters;
	}

	@Override
	public byte[] getDummyResult() {
		return "@#001V:11111V".getBytes(StandardCharsets.US_ASCII);
	}

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
		// Pages above 999 are not cut to three digits; 1000 prints as "1000".
		parameters.set(0, String.format(Locale.US, "%03d", pageNo));
	}

	@Override
	public int getCommandNo() {
		return 6;
	}
}
