/*
 * Base for text commands: each subclass supplies a number and parameter strings, and this class
 * builds the line "COM", the two-digit number, a space, then the parameters joined by spaces. It
 * logs that line with a timestamp and encodes it as ASCII ending in CR LF. Subclasses may also
 * supply a timeout, a fixed test reply, and a byte counter parsed from text.
 */
package com.selsatra.editor.network;

import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public abstract class Command implements ICommand {

	final String COM = "COM";
	final String SPACE_SEPARATOR = " ";
	protected boolean trimOnZero = true;
	protected int byteCount;

	public boolean hasByteCounter() {
		return false;
	}

	public abstract byte[] getDummyResult();

	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	protected List<Object> parameters = new ArrayList<>();

	@Override
	public String getCommandString() {
		// Number 7 becomes "COM07 "; the space after the number is added even when there are no
		// parameters.
		String command = COM + String.format(Locale.US, "%02d", getCommandNo()) + SPACE_SEPARATOR;
		List<String> params = getParameters();
		if (params != null && params.size() > 0) {
			for (int i = 0; i < params.size(); i++) {
				command += params.get(i);
				// No separator follows the last item, so ["001", "P0003"] with number 20 gives
				// "COM20 001 P0003".
				if (params.size() - 1 != i) {
					command += SPACE_SEPARATOR;
				}
			}
		}

		Log.d("COMMAND", simpleDateFormat.format(new Date()) + "  # " + command);
		return command;
	}

	@Override
	public byte[] getCommandBytes() {
		// US-ASCII encoding turns characters outside ASCII into '?' before CR LF is appended.
		byte[] bytes = getCommandString().getBytes(StandardCharsets.US_ASCII);
		byte[] newBytes = Arrays.copyOf(bytes, bytes.length + 2);
		newBytes[newBytes.length - 2] = (byte) '\r';
		newBytes[newBytes.length - 1] = (byte) '\n';
		return newBytes;
	}

	@Override
	public abstract int getCommandNo();

	@Override
	public abstract List<String> getParameters();

	@Override
	public Integer getTimeout() {
		// Null means this command sets no timeout of its own.
		return null;
	}

	public int getByteCounter() {
		return this.byteCount;
	}

	public void setByteCounter(byte[] byteCounter) {
		// The bytes are decoded with the platform charset and must be plain decimal digits, else
		// parseInt throws NumberFormatException.
		String sByteCounter = new String(byteCounter);
		this.byteCount = Integer.parseInt(sByteCounter);
	}
}
