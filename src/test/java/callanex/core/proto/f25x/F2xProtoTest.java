package callanex.core.proto.f25x;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The frame rules of F2xProto, without a port: replies are fed to it byte by byte.
 */
public class F2xProtoTest {

    /** CRC-8, polynomial 0x1D reflected, initial 0: the literals of the protocol's fixed frames. */
    @Test
    public void crcOfTheFixedFrames() {
        int[][] frames = {{0, 0, 93}, {1, 0, 94}, {0, 5, 0x60}, {0, 6, 0xA4}, {0, 0x30, 0xB3}, {0, 0x32, 0xE4},
            {0, F2xProto.C_ERR, 10}};
        F2xCRCCalculator c = new F2xCRCCalculator();
        for (int[] f : frames) {
            assertEquals(f[2], c.CalcCRC8(new Integer[]{0xC0, f[0], f[1], 0, 0xFF}, 4));
        }
    }

    /**
     * An INFO reply is taken from its last FEND, unescaped (payload and CRC), counted by its
     * unescaped length, and refused on a wrong CRC.
     */
    @Test
    public void repliesAreFramedUnescapedAndChecked() {
        int[][] replies = {
            {0xC0, 1, 1, 2, 0x10, 0xDB, 0xDC, 0x83},
            {0xC0, 1, 1, 2, 0x10, 0x8B, 0xDB, 0xDC},
            {0xC0, 1, 1, 0xC0, 1, 1, 1, 0x10, 0x56},
            {0xC0, 1, 1, 1, 0, 0x41}};
        String[] models = {"F25H", "F25H", "F25H", "F24K"};
        F2xProto proto = new F2xProto();
        for (int i = 0; i < replies.length; i++) {
            for (int b : replies[i]) {
                proto.newByte(b);
            }
            assertEquals(models[i], proto.C_Info());
        }
        for (int b : new int[]{0xC0, 1, 1, 1, 0x10, 0x57}) {
            proto.newByte(b);
        }
        assertEquals("", proto.C_Info());
    }
}
