/*
 * Command 9 that sends "T" and the current time, formatted in the default time zone.
 */
package com.selsatra.editor.network;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommandSetDate extends Command {

	private List<String> parameters = new ArrayList<>();

	public CommandSetDate() {
		parameters.add("T");
		parameters.add("");
	}

	@Override
	public List<String> getParameters() {
		// The time is taken on every call, so each built line carries a fresh value; the space
		// inside it makes date and time two fields on the line.
		SimpleDateFormat format = new SimpleDateFormat("yy/MM/dd HH:mm:ss");
		parameters.set(1, format.format(new Date()));
		return parameters;
	}

	@Override
	public byte[] getDummyResult() {
		return "@#testList:1".getBytes(StandardCharsets.US_ASCII);
	}

	@Override
	public int getCommandNo() {
		return 9;
	}

}
