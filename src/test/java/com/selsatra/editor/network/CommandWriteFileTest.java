/*
 * Tests the COM20 command strings that CommandWriteFile builds. Step 1 is a header with one entry
 * per placed parcel plus glyph sizes. Later steps send the picture, the design stream and glyph
 * bitmaps, each sliced according to the step, part and sub-part. The helper step sets those three
 * selectors before reading the string, and glyphs builds bitmaps whose sizes and bytes can be
 * predicted from their index.
 */
package com.selsatra.editor.network;

import android.graphics.Point;
import android.os.Parcelable;
import android.util.Size;

import com.selsatra.editor.model.BitmapModel;
import com.selsatra.editor.parcels.DSParcel;
import com.selsatra.editor.parcels.ParcelBase;
import com.selsatra.editor.parcels.SSParcel;
import com.selsatra.editor.parcels.TSParcel;
import com.selsatra.editor.parcels.VRParcel;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang3.ArrayUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CommandWriteFileTest {

    @Test
    public void headerDescribesEachAutomaticField() {
        VRParcel variable = new VRParcel();
        variable.setName("ITEM A");
        CommandWriteFile c = new CommandWriteFile(1);
        // Each parcel's location from at() shows up as its X (five digits) and Y (three digits);
        // the default DSParcel becomes the second DA entry.
        c.setParcels(Arrays.asList(at(new DSParcel('S', ' ', "DD", "MM", "YY", 1, 2, 3), 10, 20),
                at(new DSParcel(), 0, 0), at(new SSParcel(5, 5, 500), 30, 40),
                at(new TSParcel('2', 3), 50, 60), at(variable, 70, 80)));
        // The Size's height of 152 appears after W and its width of 400 after H.
        c.setSize(new Size(400, 152));
        // Two glyphs of width 8 and heights 1 and 2 give the ACWH entries 008001 and 008002.
        c.setNumberAndSigns(glyphs(2, 8));
        c.setStep(1);
        assertEquals("COM20 001 P0002 W152 H00400 N14"
                + " DA0:X00010,Y020,4,3,2,Y+01,M+02,D+03,6,1,END"
                + " DA1:X00000,Y000,1,3,4,Y+00,M+00,D+00,1,2,END"
                + " CN1:X00030,Y040,S0000000005,F0000000500,I0000000005,END"
                + " TI1:X00050,Y060,3,2,END"
                + " DV0:X00070,Y080,ITEM A,END"
                + " ACWH:008001,008002,", c.getCommandString());
    }

    /**
     * Each step's selector and its slice of the data: the picture and the design stream unpadded,
     * glyph sub-parts padded to 512 bytes.
     */
    @Test
    public void partsOfEachStep() {
        byte[] data = new byte[1100];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 7);
        }
        CommandWriteFile c = new CommandWriteFile(1);
        c.setMainPicBytes(ArrayUtils.toObject(data));
        c.setEditorPartBytes(ArrayUtils.toObject(Arrays.copyOf(data, 1024)));
        List<BitmapModel> glyphs = glyphs(16, 8);
        glyphs.set(1, new BitmapModel(new Size(20, 30), ArrayUtils.toObject(Arrays.copyOf(data, 600))));
        c.setNumberAndSigns(glyphs);
        c.setNumberAndSignsDynamics(glyphs(95, 3));

        // Step 2 slices the 1100-byte picture into 512-byte parts; part 3 is bytes 1024 to 1100,
        // sent as 76 bytes without padding.
        assertEquals("COM20 001 P1003 D" + hex(data, 1024, 1100), step(c, 2, 3, 0));
        // Step 3 sends glyph 1, which is 600 bytes; sub-part 2 is bytes 512 to 600, and its 88
        // bytes are padded with 424 zero bytes to 512.
        assertEquals("COM20 001 P2011 D" + hex(data, 512, 600) + "00".repeat(424), step(c, 3, 2, 2));
        // Step 4 sends the 1024-byte design stream; part 3 would start at byte 1024, so its data
        // is empty.
        assertEquals("COM20 001 P3003 D", step(c, 4, 3, 0));
        // Step 5 lists the 95 dynamic glyph sizes in two parts, 48 entries and then the remaining
        // 47.
        assertEquals("COM20 001 P0007 D1 ACWH:" + sizes(0, 48), step(c, 5, 1, 0));
        assertEquals("COM20 001 P0007 D2 ACWH:" + sizes(48, 95), step(c, 5, 2, 0));
        // Part 95 is the last dynamic glyph, index 94, whose three bytes are each 94, hex 5E,
        // padded to 512.
        assertEquals("COM20 001 P4940 D" + "5E".repeat(3) + "00".repeat(509), step(c, 6, 95, 1));
    }

    /**
     * The three selectors must be set before getCommandString, which builds from them.
     */
    private static String step(CommandWriteFile c, int step, int part, int subPart) {
        c.setStep(step);
        c.setPartNo(part);
        c.setSubPartNo(subPart);
        return c.getCommandString();
    }

    /** The ACWH entries of glyphs from to to - 1, as glyphs(n, 3) makes them. */
    private static String sizes(int from, int to) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < to; i++) {
            // Each entry is the width 3 as 003 followed by the height i + 1 in three digits.
            sb.append(String.format("003%03d,", i + 1));
        }
        return sb.toString();
    }

    private static String hex(byte[] data, int from, int to) {
        // Uppercase hex matches the form the data takes in the command string.
        return Hex.encodeHexString(Arrays.copyOfRange(data, from, to)).toUpperCase();
    }

    /**
     * The bound lets setLocation be called and still return the parcel as the Parcelable that
     * setParcels takes.
     */
    private static <P extends ParcelBase & Parcelable> Parcelable at(P parcel, int x, int y) {
        parcel.setLocation(new Point(x, y));
        return parcel;
    }

    /** n glyphs, glyph i of width w, height i + 1 and bytes all i. */
    private static List<BitmapModel> glyphs(int n, int w) {
        List<BitmapModel> list = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            Byte[] bytes = new Byte[3];
            // Filling glyph i with the byte i makes its sent data predictable, as the 5E bytes in
            // the step 6 check show.
            Arrays.fill(bytes, (byte) i);
            list.add(new BitmapModel(new Size(w, i + 1), bytes));
        }
        return list;
    }
}
