/*
 * Checks how host frames are encoded, how host responses and identity blocks are parsed, and that
 * bad UART settings and truncated frames are refused. Each request type has a fixed first byte (F0
 * to F3). IdentData compares a block against a fixed marker, then reads the type, version and UID.
 */
package ru.quabedex.lib.host;

import static org.junit.Assert.*;
import static ru.quabedex.lib.bus.DBusPacketTest.hex;

import c5277_interfaces.enums.ESerialParity;

import org.junit.Test;

import ru.quabedex.lib.host.enums.EHostCode;
import ru.quabedex.lib.host.functions.*;

public class HostPacketTest {

    /**
     * The block holds an 8-character marker, type 0x0102, version 3 and an 8-byte UID.
     */
    static final byte[] IDENT_BLOCK = {'Q', 'U', 'A', 'B', 'E', 'D', 'E', 'X', 0x01, 0x02, 0x03, 1, 2, 3, 4, 5, 6, 7, 8};

    @Test
    public void host_frames_encode_and_decode() throws Exception {
        assertEquals("F0" + "7175616265646578", hex(new HostPacket(new HostFunctIdent()).get_data()));
        assertEquals("F100BF06", hex(new HostPacket(new HostFunctSetUart(1843200, 9600, 8, 1, ESerialParity.NONE)).get_data()));
        assertEquals("F1000529", hex(new HostPacket(new HostFunctSetUart(1843200, 307200, 9, 2, ESerialParity.EVEN)).get_data()));
        // The no-argument constructor encodes both setting bytes as zero.
        assertEquals("F1000000", hex(new HostPacket(new HostFunctSetUart()).get_data()));
        assertEquals("F2", hex(new HostPacket(new HostFunctGetData()).get_data()));
        assertEquals("F30102", hex(new HostPacket(new HostFunctSendData(new byte[] {1, 2})).get_data()));

        // Parsing starts at offset 1. Code 0x04 maps to RESP_BUSY and any bytes after the code
        // become the response data.
        HostResponse resp = (HostResponse)new HostPacket(new byte[] {0x55, 0x04, (byte)0xAA}, 1).get_function();
        assertEquals(EHostCode.RESP_BUSY, resp.get_code());
        assertEquals("AA", hex(resp.get_data()));
        // A frame holding only its code byte gives null data, not an empty array.
        assertNull(((HostResponse)new HostPacket(new byte[] {(byte)0xF0}, 0).get_function()).get_data());

        IdentData ident = new IdentData(IDENT_BLOCK, 0);
        assertTrue(ident.is_equal());
        assertEquals(0x0102, ident.get_device_type_id());
        assertEquals(3, ident.get_fw_version());
        assertEquals(0x0102030405060708L, ident.get_uid());
    }

    @Test
    public void bad_settings_throw_and_foreign_ident_does_not_match() throws Exception {
        // A 1200 baud rate, 4 data bits, 3 stop bits and RESERVED parity are each rejected by the
        // constructor.
        for(Object[] bad : new Object[][] {{1200, 8, 1, ESerialParity.NONE}, {9600, 4, 1, ESerialParity.NONE},
                {9600, 8, 3, ESerialParity.NONE}, {9600, 8, 1, ESerialParity.RESERVED}}) {
            try {
                new HostFunctSetUart(1843200, (Integer)bad[0], (Integer)bad[1], (Integer)bad[2], (ESerialParity)bad[3]);
                fail();
            } catch(Exception ex) { }
        }
        try {
            // At offset 1 a one-byte array has nothing to parse.
            new HostPacket(new byte[] {1}, 1);
            fail();
        } catch(Exception ex) { }

        byte[] data = IDENT_BLOCK.clone();
        data[0] = 'q';
        // The marker comparison is case-sensitive.
        assertFalse(new IdentData(data, 0).is_equal());
        // A block that has the marker but ends right after it also fails to match.
        assertFalse(new IdentData(new byte[] {0, 'Q', 'U', 'A', 'B', 'E', 'D', 'E', 'X'}, 1).is_equal());
    }
}
