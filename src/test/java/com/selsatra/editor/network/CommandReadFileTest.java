package com.selsatra.editor.network;

import com.selsatra.editor.biz.ByteUtils;

import org.apache.commons.lang3.ArrayUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CommandReadFileTest {

    /**
     * Reads a stored design stream as the browser does: the first reply sets the part count, parts
     * 1 to maxPart - 1 follow, each a 512-byte reply. The stream's first 4 bytes count the bytes
     * after them, so sizes near a 512 boundary and sizes past 16 bits must still come back whole.
     */
    @Test
    public void partsCoverTheWholeStream() {
        for (int size : new int[]{1, 508, 509, 510, 511, 512, 1020, 1024, 70050}) {
            byte[] stream = new byte[size + 4];
            for (int i = 4; i < stream.length; i++) {
                stream[i] = (byte) i;
            }
            System.arraycopy(ArrayUtils.toPrimitive(ByteUtils.getBytes4(size)), 0, stream, 0, 4);
            CommandReadFile read = new CommandReadFile(7);
            read.setHeader(reply(stream, 0));
            for (int part = 1; part < read.getMaxPart(); part++) {
                read.setPartNo(part);
                assertEquals(String.format("P1%03d", part + 1), read.getParameters().get(1));
                read.setPartData(part, reply(stream, part));
            }
            byte[] data = ArrayUtils.toPrimitive(read.getData());
            assertEquals("size " + size, (size + 4 + 511) / 512 * 512, data.length);
            assertArrayEquals("size " + size, stream, Arrays.copyOf(data, stream.length));
        }
    }

    /** The printer's reply to COM21 for a part: its 512 bytes of the stream, zero padded. */
    private static byte[] reply(byte[] stream, int part) {
        return Arrays.copyOf(Arrays.copyOfRange(stream, Math.min(part * 512, stream.length), stream.length), 512);
    }
}
