/*
 * Command 86 with no parameters on its line; it also carries a part number and a data string that
 * callers read and change.
 */
package com.selsatra.editor.network;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class CommandReadExcelContent extends Command {

	private int partNo;
	/**
	 * Starts as an empty string, not null.
	 */
	private String data = "";

	private final List<String> parameters = new ArrayList<>();

	public CommandReadExcelContent() {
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

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public int getPartNo() {
		return partNo;
	}

	public void setPartNo(int partNo) {
		this.partNo = partNo;
	}

	/**
	 * Advances the part by one and returns the same object, so the call can be chained.
	 */
	public CommandReadExcelContent increasePart() {
		this.partNo++;
		return this;
	}

	@Override
	public int getCommandNo() {
		return 86;
	}

}
