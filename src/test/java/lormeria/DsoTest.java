/*
 * Runs the extractor's main, extractDSOsFromRT and write_DSO against the fixtures, then reads the
 * written files back to check them. The value helper scans a file for the first element with a
 * given tag and VR, and us builds little-endian US bytes to compare with. The main test swaps
 * System.out to capture the printed paths.
 */
package lormeria;

import static org.junit.jupiter.api.Assertions.*;

import com.mathworks.toolbox.javabuilder.MWException;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The fixtures: three 8x8 CT slices and an implicit VR RT Structure Set beside them. */
class DsoTest
{
    static final String SERIES = "src/test/resources/series";
    static final String RT = SERIES + "/rtstruct.dcm";

    @Test
    void mainWritesAndPrintsADsoForEachRoiWithContours(@TempDir Path out) throws Exception
    {
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush makes each printed path reach the buffer as it is written.
        System.setOut(new PrintStream(printed, true));
        try {
            LormeRiaSegExtractor.main(new String[]{RT, SERIES, out.toString()});
        } finally {
            System.setOut(stdout);
        }
        assertEquals(out.resolve("Square.dcm") + "\n" + out.resolve("Ring_ROI.dcm") + "\n", printed.toString());
        assertTrue(Files.isRegularFile(out.resolve("Square.dcm")) && Files.isRegularFile(out.resolve("Ring_ROI.dcm")));
    }

    @Test
    void extractDSOsFromRTWritesEachMaskLabelAndColour(@TempDir Path out) throws Exception
    {
        LormeRiaSegExtractor x = new LormeRiaSegExtractor();
        // One output is asked for, and it is expected to be 2.0, matching the two files checked
        // next.
        assertEquals(2.0, x.extractDSOsFromRT(1, RT, SERIES, out.toString())[0]);
        x.dispose();
        assertEquals(2, out.toFile().list().length);
        byte[] square = Files.readAllBytes(out.resolve("Square.dcm"));
        // The 8x8x3 mask packs one bit per pixel into 24 bytes: 8 bytes per slice, one byte per
        // row, lowest bit first. Here 14 (bits 1 to 3) in bytes 1 to 3 marks rows 1 to 3, columns
        // 1 to 3 of the first slice.
        assertArrayEquals(new byte[]{0, 14, 14, 14, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                          value(square, 0x7FE0, 0x0010, "OB"));
        assertEquals("Square", new String(value(square, 0x0062, 0x0005, "LO")));
        // This is the same triple that rgb2scaledcielab gives for pure red in
        // LormeRiaSegExtractorTest.
        assertArrayEquals(us(34886, 53484, 50172), value(square, 0x0062, 0x000D, "US"));
        byte[] ring = Files.readAllBytes(out.resolve("Ring_ROI.dcm"));
        // The inner contour of the ring cuts a hole of 2x2 pixels.
        assertArrayEquals(new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 126, 126, 102, 102, 126, 126, 0},
                          value(ring, 0x7FE0, 0x0010, "OB"));
        assertEquals("Ring ROI", new String(value(ring, 0x0062, 0x0005, "LO")));
        assertArrayEquals(us(57498, 10747, 54274), value(ring, 0x0062, 0x000D, "US"));
    }

    @Test
    void writeDSOWritesTheMaskGiven(@TempDir Path out) throws Exception
    {
        boolean[][][] mask = new boolean[8][8][3];
        // By the expected bytes, the indices are [row][column][slice]. mask[7][0][0] becomes byte
        // 7 (slice 0, row 7) with value 1 (bit 0). mask[0][1][2] becomes byte 16 (slice 2, row 0)
        // with value 2 (bit 1).
        mask[7][0][0] = mask[0][1][2] = true;
        String file = out.resolve("liver.dcm").toString();
        LormeRiaSegExtractor x = new LormeRiaSegExtractor();
        String uid = (String) x.write_DSO(1, file, mask, SERIES, "Liver", new int[]{0, 255, 0}, "test", 7)[0];
        x.dispose();
        byte[] dso = Files.readAllBytes(Path.of(file));
        // trim drops the padding of the UI value, since String.trim removes NUL and space alike.
        assertEquals(uid, new String(value(dso, 0x0008, 0x0018, "UI")).trim());
        // 2.25 is the DICOM root for UIDs built from a UUID, written as a decimal number.
        assertTrue(uid.matches("2\\.25\\.[1-9][0-9]+"), uid);
        assertArrayEquals(new byte[]{0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0},
                          value(dso, 0x7FE0, 0x0010, "OB"));
        assertEquals("Liver", new String(value(dso, 0x0062, 0x0005, "LO")).trim());
        // The IS value "7" is padded with a space to an even length, as DICOM requires.
        assertEquals("7 ", new String(value(dso, 0x0020, 0x0011, "IS")));
    }

    @Test
    void missingRtFileAndWrongMaskSizeFail(@TempDir Path out) throws Exception
    {
        LormeRiaSegExtractor x = new LormeRiaSegExtractor();
        MWException e = assertThrows(MWException.class,
            () -> x.extractDSOsFromRT(1, "missing.dcm", SERIES, out.toString()));
        assertTrue(e.getMessage().contains("missing.dcm"), e.getMessage());
        e = assertThrows(MWException.class, () -> x.write_DSO(1, out.resolve("a.dcm").toString(),
            new boolean[8][8][2], SERIES, "Liver", new int[]{0, 255, 0}, "test", 7));
        // The message has to name both the given size and the 8x8x3 the series needs.
        assertTrue(e.getMessage().contains("8x8x2") && e.getMessage().contains("8x8x3"), e.getMessage());
        x.dispose();
    }

    /** The value of the first element with this tag and VR in an explicit VR little endian file. */
    static byte[] value(byte[] file, int group, int element, String vr)
    {
        ByteBuffer b = ByteBuffer.wrap(file).order(ByteOrder.LITTLE_ENDIAN);
        // Scanning starts after the 128-byte preamble and the 4-byte "DICM" marker. It moves one
        // byte at a time, so a tag that is absent runs off the end and throws
        // IndexOutOfBoundsException.
        int i = 132;
        while (b.getShort(i) != (short) group || b.getShort(i + 2) != (short) element
               || file[i + 4] != vr.charAt(0) || file[i + 5] != vr.charAt(1))
            i++;
        // OB has 2 reserved bytes and a 4-byte length, so its value starts 12 bytes after the tag.
        // The shorter VRs used here have a 2-byte length at offset 6 and their value at offset 8.
        boolean longForm = vr.equals("OB");
        int start = i + (longForm ? 12 : 8);
        return Arrays.copyOfRange(file, start, start + (longForm ? b.getInt(i + 8) : b.getShort(i + 6)));
    }

    static byte[] us(int... values)
    {
        // Two bytes per value, little endian, as US values are stored in these files.
        ByteBuffer b = ByteBuffer.allocate(2 * values.length).order(ByteOrder.LITTLE_ENDIAN);
        for (int v : values)
            b.putShort((short) v);
        return b.array();
    }
}
