/*
 * Command 21 that reads a file in parts and joins them. Each line carries the file number and "P1"
 * plus partNo + 1, zero-padded. setHeader must run first: it derives the part count from the
 * header, creates one empty slot per part and stores the header in slot 0. setPartData then fills
 * later slots, and getData concatenates all slots in order.
 */
package com.selsatra.editor.network;

import com.selsatra.editor.biz.ByteUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.ArrayUtils;

public class CommandReadFile extends Command {

	private int maxPart;
	private int partNo;
	private String fileName;

	private final List<String> parameters = new ArrayList<>();
	private int fileNo;
	private List<List<Byte>> content;
	private byte[] header;
	private boolean empty;

	public CommandReadFile() {
		// The file number slot starts empty; the (fileNo, empty) constructor leaves it so, giving
		// "COM21  P1001" with two spaces.
		parameters.add("");
		parameters.add("P1001");
		trimOnZero = false;
	}

	public CommandReadFile(int fileNo) {
		this();
		setFileNo(fileNo);
	}

	public CommandReadFile(int fileNo, boolean empty) {
		this();
		this.fileNo = fileNo;
		this.empty = empty;
	}

	@Override
	public List<String> getParameters() {
		// Recomputed on each call from partNo, so partNo 2 requests "P1003".
		parameters.set(1, "P1" + String.format(Locale.US, "%03d", getPartNo() + 1));
		return parameters;
	}

	public int getFileNo() {
		return fileNo;
	}

	public void setFileNo(int fileNo) {
		this.fileNo = fileNo;
		parameters.set(0, String.format(Locale.US, "%03d", fileNo));
	}

	public byte[] getHeader() {
		return header;
	}

	public void setHeader(byte[] header) {
		this.header = header;

		// first four header bytes hold the little-endian size of what follows them; parts are 512
		// bytes each
		float blocks = (ByteUtils.getInt4(header, 0) + 4) / 512.0F;
		// A size of 1532 gives 1536 bytes, 3.0 blocks and maxPart 3. A size of 1533 gives 4.
		setMaxPart((int) Math.ceil(blocks));
		// The header becomes part 0.
		setPartData(0, header);
	}

	public int getMaxPart() {
		return maxPart;
	}

	public void setMaxPart(int maxPart) {
		this.maxPart = maxPart;
		// Each call appends maxPart empty slots to any already present.
		if (content == null) {
			content = new ArrayList<List<Byte>>();
		}
		for (int i = 0; i < maxPart; i++) {
			content.add(new ArrayList<>());
		}
	}

	public void setPartData(int partNo, byte[] data) {
		// Needs setMaxPart or setHeader first, so that content exists, and partNo below the slot
		// count, else it throws; the bytes are boxed into a fixed-size list.
		content.set(partNo, Arrays.asList(ArrayUtils.toObject(data)));
	}

	public int getPartNo() {
		return partNo;
	}

	public void setPartNo(int partNo) {
		this.partNo = partNo;
	}

	public Byte[] getData() {
		List<Byte> joined = new ArrayList<>();
		// Slots not yet filled are empty lists and add nothing.
		for (List<Byte> p : content) {
			joined.addAll(p);
		}
		return joined.toArray(new Byte[0]);
	}

	public boolean isEmpty() {
		return empty;
	}

	public void setEmpty(boolean empty) {
		this.empty = empty;
	}

	@Override
	public byte[] getDummyResult() {
		return "@#testList:1".getBytes(StandardCharsets.US_ASCII);
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	@Override
	public int getCommandNo() {
		return 21;
	}

}
