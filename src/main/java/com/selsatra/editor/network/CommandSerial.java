/*
 * Command 3 with no parameters, so its line is "COM03 " plus CR LF; the test reply is fixed text.
 */
package com.selsatra.editor.network;

import java.nio.charset.StandardCharsets;
import java.util.List;

public class CommandSerial extends Command {

	@Override
	public byte[] getDummyResult() {
		return "@#testList:1".getBytes(StandardCharsets.US_ASCII);
	}

	@Override
	public int getCommandNo() {
		return 3;
	}

	@Override
	public List<String> getParameters() {
		return null;
	}

}
