/*
 * Builds the parameters of command 20, which uploads a layout in numbered steps chosen by step.
 * Step 1 sends a header with the canvas, placed fields and glyph sizes, and step 2 sends main
 * picture chunks. Step 3 sends chunks of each numbered glyph, step 4 editor data chunks, step 5
 * the dynamic glyph sizes and step 6 chunks of each dynamic glyph. getParameters rebuilds the list
 * on each call, always starting with the three-digit fileNo, so step, partNo, subPartNo and the
 * matching data must be set before reading it. Each chunk holds at most 512 bytes, sent as
 * uppercase hex after a D.
 */
package com.selsatra.editor.network;

import android.os.Parcelable;
import android.util.Size;

import com.selsatra.editor.CurrentApplication;
import com.selsatra.editor.R;
import com.selsatra.editor.biz.Utils;
import com.selsatra.editor.model.BitmapModel;
import com.selsatra.editor.parcels.DSParcel;
import com.selsatra.editor.parcels.SSParcel;
import com.selsatra.editor.parcels.TSParcel;
import com.selsatra.editor.parcels.VRParcel;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang3.ArrayUtils;

public class CommandWriteFile extends Command {
    private static final String END = "END";
    private static final String COMMA = ",";
    private static final String COLON = ":";
    private List<Parcelable> parcels;
    private List<String> parameters;
    private Size size;
    private List<BitmapModel> numberAndSigns;
    private List<BitmapModel> numberAndSignsDynamics;
    private Byte[] mainPicBytes;
    private Byte[] editorPartBytes;
    private int fileNo;
    private int partNo;
    private int step;
    private int subPartNo;
    private int maxPart;
    private int subMaxPart;
    /**
     * Loaded from app resources at construction; a value's position in these arrays, plus one, is
     * the code sent for date formats and separators in step 1.
     */
    private final String[] dateFormatArray = CurrentApplication.getResource().getStringArray(R.array.formats);
    private final String[] dateSeprator = CurrentApplication.getResource().getStringArray(R.array.seprators);

    {
        // Blank separator entries become a single space so that a space separator, looked up via
        // String.valueOf in processStep1, finds its index. This block must stay after the
        // dateSeprator field, because initializers run in textual order.
        for (int i = 0; i < dateSeprator.length; i++) {
            String temp = dateSeprator[i];
            if (temp.trim().equals("")) {
                dateSeprator[i] = " ";
            }
        }
    }

    {
        // Slot 0 holds the padded file number written by setFileNo; getParameters builds a fresh
        // list, so this default is discarded on the first read.
        parameters = new ArrayList<>();
        parameters.add("");
        parameters.add("P0002");
    }

    public CommandWriteFile() {
        trimOnZero = false;
    }

    public CommandWriteFile(int fileNo) {
        this();
        setFileNo(fileNo);
    }

    public CommandWriteFile(int fileNo, boolean withoutParcels) {
        this();
        // Assigns fileNo without setFileNo, so the stored list's first slot stays empty;
        // getParameters still writes the number.
        this.fileNo = fileNo;
    }

    public int getFileNo() {
        return fileNo;
    }

    public void setFileNo(int fileNo) {
        this.fileNo = fileNo;
        // fileNo 7 becomes "007"; numbers above 999 keep all their digits.
        parameters.set(0, String.format(Locale.US,"%03d", fileNo));
    }

    public List<Parcelable> getParcels() {
        // Created lazily; processStep1 reads the field directly, so parcels must be set, or this
        // getter called, before step 1 runs.
        if (parcels == null) parcels = new ArrayList<>();
        return parcels;
    }

    public void setParcels(List<Parcelable> parcels) {
        this.parcels = parcels;
    }

    public Size getSize() {
        return size;
    }

    public void setSize(Size size) {
        this.size = size;
    }

    public List<BitmapModel> getNumberAndSigns() {
        return numberAndSigns;
    }

    public void setNumberAndSigns(List<BitmapModel> numberAndSigns) {
        this.numberAndSigns = numberAndSigns;
    }

    public Byte[] getMainPicBytes() {
        return mainPicBytes;
    }

    public void setMainPicBytes(Byte[] mainPicBytes) {
        this.mainPicBytes = mainPicBytes;
    }

    public Byte[] getEditorPartBytes() {
        return editorPartBytes;
    }

    public void setEditorPartBytes(Byte[] editorPartBytes) {
        this.editorPartBytes = editorPartBytes;
    }

    public int getPartNo() {
        return partNo;
    }

    public void setPartNo(int partNo) {
        this.partNo = partNo;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public Integer getMaxPart() {
        return maxPart;
    }

    public void setMaxPart(Integer maxPart) {
        this.maxPart = maxPart;
    }

    public int getSubMaxPart() {
        return subMaxPart;
    }

    public void setSubMaxPart(int subMaxPart) {
        this.subMaxPart = subMaxPart;
    }

    public int getSubPartNo() {
        return subPartNo;
    }

    public void setSubPartNo(int subPartNo) {
        this.subPartNo = subPartNo;
    }

    @Override
    public List<String> getParameters() {
        parameters = new ArrayList<>();
        parameters.add(String.format(Locale.US,"%03d", fileNo));

        // Any step outside 1 to 6 yields a list holding only the file number.
        if (step == 1) {
            parameters.addAll(processStep1());
        } else if (step == 2) {
            parameters.addAll(processStep2());
        } else if (step == 3) {
            parameters.addAll(processStep3());
        } else if (step == 4) {
            parameters.addAll(processStep4());
        } else if (step == 5) {
            parameters.addAll(processStep5());
        } else if (step == 6) {
            parameters.addAll(processStep6());
        }
        return parameters;
    }

    private List<String> processStep6() {
        List<String> localParameters = new ArrayList<>();
        localParameters.add(formatPartFixed());
        List<Byte> data = new ArrayList<>();
        // Same layout as step 3 but over the dynamic glyphs with a P4 part code. partNo picks the
        // glyph (1-based), subPartNo picks its 512-byte window, and bytes past the glyph's end are
        // sent as zeros.
        for (int i = (subPartNo - 1) * 512; i < subPartNo * 512; i++) {
            if (i < numberAndSignsDynamics.get(partNo - 1).getBytes().length) {
                data.add(numberAndSignsDynamics.get(partNo - 1).getBytes()[i]);
            } else {
                data.add((byte) 0x00);
            }
        }
        byte[] bytes = ArrayUtils.toPrimitive(data.toArray(new Byte[0]));
        localParameters.add("D" + new String(Hex.encodeHex(bytes)).toUpperCase(Locale.ROOT));
        return localParameters;
    }

    private List<String> processStep5() {
        List<String> localParameters = new ArrayList<>();
        localParameters.add("P0007");

        List<BitmapModel> bitmapModels = new ArrayList<>();
        String localParam = "ACWH:";

        // Part 1 sends glyphs 0 to 47 (48 entries) and part 2 sends glyphs 48 to 94 (47 entries);
        // any other partNo sends only the bare "ACWH:" prefix. Each entry is the width then the
        // height, each passed to zeroPad with width 3, followed by a comma.
        if (partNo == 1) {
            for (int i = 0; i <= 47; i++) {
                BitmapModel current = numberAndSignsDynamics.get(i);
                localParam += Utils.zeroPad(current.getSize().getWidth(), 3) + Utils.zeroPad(current.getSize().getHeight(), 3) + ",";
            }
        }else if(partNo == 2){
            for (int i = 48; i < 95; i++) {
                BitmapModel current = numberAndSignsDynamics.get(i);
                localParam += Utils.zeroPad(current.getSize().getWidth(), 3) + Utils.zeroPad(current.getSize().getHeight(), 3) + ",";
            }
        }

        // The D field carries the part number and a space before the size list, e.g. "D2
        // ACWH:...".
        localParameters.add("D" + partNo + " " +localParam);
        return localParameters;
    }

    private List<String> processStep4() {
        List<String> localParameters = new ArrayList<>();
        // Part code is 3000 + partNo, so part 5 gives P3005. Unlike steps 3 and 6, the last window
        // is not zero-filled, so the final chunk may hold fewer than 512 bytes.
        localParameters.add(formatPart(3000));
        List<Byte> data = new ArrayList<>();
        for (int i = (partNo - 1) * 512; i < partNo * 512; i++) {
            if (i < getEditorPartBytes().length) {
                data.add(getEditorPartBytes()[i]);
            }
        }
        byte[] bytes = ArrayUtils.toPrimitive(data.toArray(new Byte[0]));
        localParameters.add("D" + new String(Hex.encodeHex(bytes)).toUpperCase(Locale.ROOT));
        return localParameters;
    }

    private List<String> processStep3() {
        List<String> localParameters = new ArrayList<>();
        localParameters.add(formatPart());
        List<Byte> data = new ArrayList<>();
        // partNo picks the glyph (1-based) and subPartNo the 512-byte window inside it. The window
        // is zero-filled past the glyph's end, so each packet carries 512 bytes (1024 hex digits).
        // A 700-byte glyph sends bytes 0 to 511, then bytes 512 to 699 plus 324 zeros.
        for (int i = (subPartNo - 1) * 512; i < subPartNo * 512; i++) {
            if (i < numberAndSigns.get(partNo - 1).getBytes().length) {
                data.add(numberAndSigns.get(partNo - 1).getBytes()[i]);
            } else {
                data.add((byte) 0x00);
            }
        }
        byte[] bytes = ArrayUtils.toPrimitive(data.toArray(new Byte[0]));
        localParameters.add("D" + new String(Hex.encodeHex(bytes)).toUpperCase(Locale.ROOT));
        return localParameters;
    }

    private List<String> processStep2() {
        List<String> localParameters = new ArrayList<>();
        localParameters.add(formatPart(1000));
        List<Byte> data = new ArrayList<>();
        // Takes the partNo-th 512-byte window of the main picture with part code 1000 + partNo;
        // the first null entry ends the chunk early, so a partly filled Byte array sends only its
        // leading bytes.
        for (int i = (partNo - 1) * 512; i < partNo * 512; i++) {
            if (i < mainPicBytes.length) {
                if (mainPicBytes[i] != null) {
                    data.add(mainPicBytes[i]);
                } else {
                    break;
                }
            }
        }
        byte[] bytes = ArrayUtils.toPrimitive(data.toArray(new Byte[0]));
        localParameters.add("D" + new String(Hex.encodeHex(bytes)).toUpperCase(Locale.ROOT));
        return localParameters;
    }

    private List<String> processStep1() {
        List<String> localParameters = new ArrayList<>();
        localParameters.add(formatPart(2));
        // The W field carries the size's height and the H field its width, passed to zeroPad with
        // widths 3 and 5.
        localParameters.add("W" + Utils.zeroPad(size.getHeight(), 3));
        localParameters.add("H" + Utils.zeroPad(size.getWidth(), 5));
        int variableCount = 0;
        for (Parcelable parcel : parcels) {
            if (parcel instanceof VRParcel) variableCount++;
        }
        // Two counts follow N: VRParcel entries first, then all other parcels, so 2 variables
        // among 5 parcels give the counts 2 and 3.
        localParameters.add("N" + Utils.zeroPad(variableCount, 1) + Utils.zeroPad((parcels.size() - variableCount), 1));
        // Per-type counters: DA and DV labels start at 0 (post-increment), while CN and TI labels
        // start at 1 (pre-increment). Each parcel adds one entry ending in END, and a parcel of
        // none of the four types adds an empty string.
        int ds = 0, vr = 0, cn = 0, ti = 0;
        for (Parcelable parcel : parcels) {
            StringBuilder sb = new StringBuilder();
            if (parcel instanceof DSParcel) {
                //================== DSSection
                DSParcel dsParcel = (DSParcel) parcel;
                sb.append("DA").append(ds++).append(COLON);
                sb.append("X").append(Utils.zeroPad(dsParcel.getLeft(), 5)).append(COMMA);
                sb.append("Y").append(Utils.zeroPad(dsParcel.getTop(), 3)).append(COMMA);
                // Codes are positions in the resource arrays plus one, so a value missing from the
                // array is sent as 0.
                sb.append(ArrayUtils.indexOf(dateFormatArray, dsParcel.getFormat1()) + 1).append(COMMA);
                sb.append(ArrayUtils.indexOf(dateFormatArray, dsParcel.getFormat2()) + 1).append(COMMA);
                sb.append(ArrayUtils.indexOf(dateFormatArray, dsParcel.getFormat3()) + 1).append(COMMA);
                sb.append("Y+").append(Utils.zeroPad(dsParcel.getYearMod(), 2)).append(COMMA);
                sb.append("M+").append(Utils.zeroPad(dsParcel.getMonthMod(), 2)).append(COMMA);
                sb.append("D+").append(Utils.zeroPad(dsParcel.getDayMod(), 2)).append(COMMA);
                sb.append(ArrayUtils.indexOf(dateSeprator, String.valueOf(dsParcel.getSeprator())) + 1).append(COMMA);
                // Mode 'S' is sent as 1 and any other mode as 2.
                sb.append(dsParcel.getMode() == 'S' ? 1 : 2).append(COMMA);
                sb.append(END);
            } else if (parcel instanceof SSParcel) {
                //================== SSSection
                SSParcel ssParcel = (SSParcel) parcel;
                sb.append("CN").append(++cn).append(COLON);
                sb.append("X").append(Utils.zeroPad(ssParcel.getLeft(), 5)).append(COMMA);
                sb.append("Y").append(Utils.zeroPad(ssParcel.getTop(), 3)).append(COMMA);
                sb.append("S").append(Utils.zeroPad(ssParcel.getStart(), 10)).append(COMMA);
                sb.append("F").append(Utils.zeroPad(ssParcel.getEnd(), 10)).append(COMMA);
                sb.append("I").append(Utils.zeroPad(ssParcel.getStep(), 10)).append(COMMA);
                sb.append(END);
            } else if (parcel instanceof TSParcel) {
                //================== TSSection
                TSParcel tsParcel = (TSParcel) parcel;
                sb.append("TI").append(++ti).append(COLON);
                sb.append("X").append(Utils.zeroPad(tsParcel.getLeft(), 5)).append(COMMA);
                sb.append("Y").append(Utils.zeroPad(tsParcel.getTop(), 3)).append(COMMA);
                sb.append(tsParcel.getFormat()).append(COMMA);
                sb.append(tsParcel.getMode()).append(COMMA);
                sb.append(END);
            } else if (parcel instanceof VRParcel) {
                //=================VRSection
                VRParcel vrParcel = (VRParcel) parcel;
                sb.append("DV").append(vr++).append(COLON);
                sb.append("X").append(Utils.zeroPad(vrParcel.getLeft(), 5)).append(COMMA);
                sb.append("Y").append(Utils.zeroPad(vrParcel.getTop(), 3)).append(COMMA);
                sb.append(vrParcel.getName()).append(COMMA);
                sb.append(END);
            }
            localParameters.add(sb.toString());
        }

        String localParam = "ACWH:";
        // Lists every glyph in numberAndSigns, so that list must be set before step 1.
        for (BitmapModel bitmapModel : numberAndSigns) {
            localParam += Utils.zeroPad(bitmapModel.getSize().getWidth(), 3) + Utils.zeroPad(bitmapModel.getSize().getHeight(), 3) + ",";
        }
        localParameters.add(localParam);

        return localParameters;
    }

    public int maxSubPart(int index){
        // index is 1-based like partNo, and the count rounds up: 1300 bytes give ceil(2.54) = 3
        // sub-parts, while 1024 bytes give 2.
        return (int) Math.ceil(getNumberAndSigns().get(index-1).getBytes().length/512F);
    }

    public int maxSubPartDynamic(int index){
        return (int) Math.ceil(getNumberAndSignsDynamics().get(index-1).getBytes().length/512F);
    }

    private String formatPart( int jump) {
        return "P" + String.format(Locale.US,"%04d", partNo + jump);
    }

    private String formatPart() {
        // partNo 3 with subPartNo 2 gives "P2021"; the sub-part digit is not padded, so a
        // subPartNo of 11 or more lengthens the code.
        return "P2" + String.format(Locale.US,"%02d", partNo - 1) + (subPartNo - 1);
    }

    private String formatPartFixed() {
        return "P4" + String.format(Locale.US,"%02d", partNo - 1) + (subPartNo - 1);
    }

    @Override
    public byte[] getDummyResult() {
        return "@#testList:1".getBytes(StandardCharsets.US_ASCII);
    }

    @Override
    public int getCommandNo() {
        return 20;
    }

    public List<BitmapModel> getNumberAndSignsDynamics() {
        return numberAndSignsDynamics;
    }

    public void setNumberAndSignsDynamics(List<BitmapModel> numberAndSignsDynamics) {
        this.numberAndSignsDynamics = numberAndSignsDynamics;
    }
}
