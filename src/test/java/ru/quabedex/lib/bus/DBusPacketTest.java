/*
 * Checks that DBusPacket turns function objects into exact byte frames and turns device frames
 * back into typed functions. Frames are checked for known header bytes, typed fields,
 * sequence-number pairing and CRC/length rejection. frame builds received frames with a valid CRC
 * and hex prints them. DBusTest and NetworkPacketTest import both. head asserts the trailing CRC
 * and then drops it, so the expected strings hold only address, code and body bytes.
 */
package ru.quabedex.lib.bus;

import static org.junit.Assert.*;

import c5277_interfaces.Utils;

import org.junit.Test;

import ru.quabedex.lib.bus.enums.EEventMeasureType;
import ru.quabedex.lib.bus.enums.EFunctCode;
import ru.quabedex.lib.bus.enums.EIfaceState;
import ru.quabedex.lib.bus.enums.ERespCode;
import ru.quabedex.lib.bus.functions.*;

public class DBusPacketTest {

    // The given bytes followed by their CRC8_1w byte, as a device would send them.
    public static byte[] frame(int... l_bytes) {
        // Each int is cast to byte and keeps its low 8 bits, so callers can pass 0xFF and other
        // values above 127.
        byte[] result = new byte[l_bytes.length + 1];
        for(int pos = 0; pos < l_bytes.length; pos++)
            result[pos] = (byte)l_bytes[pos];
        result[l_bytes.length] = Utils.CRC8_1w(result, 0, l_bytes.length);
        return result;
    }

    public static String hex(byte[] l_data) {
        return Utils.Bytes2Hex(l_data, 0, l_data.length);
    }

    // The frame without its CRC byte.
    static String head(DBusPacket l_packet) {
        byte[] data = l_packet.get_data();
        // A wrong CRC on an encoded frame fails the test here, before any comparison of content.
        assertEquals(Utils.CRC8_1w(data, 0, data.length - 1), data[data.length - 1]);
        return Utils.Bytes2Hex(data, 0, data.length - 1);
    }

    @Test
    public void activate_frame_ends_with_crc8_1w() {
        byte[] data = new DBusPacket(0x12, new DBusFunctActivate(0x0102030405060708L, null)).get_data();
        // Host frames start with source 0x00 and then the destination 0x12. With null init data,
        // the UID is the last body byte before the CRC 0x1B.
        assertEquals("0012020102030405060708" + "1B", hex(data));
    }

    @Test
    public void requests_encode() throws Exception {
        assertEquals("001200", head(new DBusPacket(0x12, new DBusFunctIdent())));
        // Activation init bytes follow the 8-byte UID unchanged.
        assertEquals("00120201020304050607085566", head(new DBusPacket(0x12,
                new DBusFunctActivate(0x0102030405060708L, new byte[] {0x55, 0x66}))));
        assertEquals("0012030102030405060708", head(new DBusPacket(0x12, new DBusFunctDeactivate(0x0102030405060708L))));
        assertEquals("001204", head(new DBusPacket(0x12, new DBusFunctStateReq())));
        assertEquals("00120B", head(new DBusPacket(0x12, new DBusFunctIfaceStateReq())));
        // The two numbers share one byte: 3 goes to the low nibble and 2 to the high nibble,
        // giving 0x23.
        assertEquals("001206230A", head(new DBusPacket(0x12, new DBusFunctCommand(3, 2, new byte[] {0x0A}))));
        assertEquals("0012090C0177", head(new DBusPacket(0x12, new DBusFunctCommunicate(12, 1, new byte[] {0x77}))));
        // The first value takes two big-endian bytes (0x0100) and the second one byte (0x80).
        assertEquals("00120A010080", head(new DBusPacket(0x12, new DBusFunctDownload(0x100, 0x80))));
        assertEquals("00120D", head(new DBusPacket(0x12, new DBusFunctTriggersGet())));

        byte[] data = new byte[40];
        data[2] = 0x11;
        // With the final flag true, the index byte gets bit 0x80 (3 → 0x83). Then come the count
        // 04 and data[0..3], where data[2]=0x11 marks the position.
        assertEquals("001208830400001100", head(new DBusPacket(0x12, new DBusFunctUpload(3, data, 0, 4, true))));
        // With the flag false, the function code gets bit 0x80 (0x88). It is followed by 06, the
        // index 01 and the length 0x1E = 30.
        String extended = head(new DBusPacket(0x12, new DBusFunctUpload(1, data, 0, 30, false)));
        assertEquals("00128806011E000011", extended.substring(0, 18));
        // 36 bytes = 2 address bytes + 4 header bytes + 30 data bytes.
        assertEquals(2 + 4 + 30, extended.length() / 2);

        DBusFunctTriggersSet ts = new DBusFunctTriggersSet(15);
        ts.put_byte((byte)1);
        ts.put_short(0x0203);
        ts.put_long(4L);
        ts.put_sdnf(-12.25f);
        ts.put_sdnf(null);
        // Values follow the header in put order: 1 byte, 2 bytes, 8 bytes, then each sdnf as two
        // octets. -12.25 becomes 0x0C (12) plus 0x99, which is the 0x80 sign bit with 0x19 = 25
        // hundredths. Null becomes FFFF.
        assertEquals("00128E04" + "01" + "0203" + "0000000000000004" + "0C99" + "FFFF", head(new DBusPacket(0x12, ts)));
        try {
            // 256 does not fit the single integer octet, so it must throw.
            ts.put_sdnf(256f);
            fail();
        } catch(Exception ex) { }
    }

    @Test
    public void received_frames_decode() throws Exception {
        // The frame holds the type as two bytes (0x0102), one version byte (3) and the UID as
        // eight big-endian bytes.
        DBusPacket p = new DBusPacket(frame(0x05, 0x00, 0x01, 0x01, 0x02, 0x03, 1, 2, 3, 4, 5, 6, 7, 8), 0);
        DBusFunctIdent fi = (DBusFunctIdent)p.get_function();
        assertEquals(5, p.get_src_addr());
        assertEquals(0x0102, fi.get_type_id());
        assertEquals(3, fi.get_version());
        assertEquals(0x0102030405060708L, fi.get_uid());

        p = new DBusPacket(frame(0x05, 0x00, 0x05, 0xAA, 0xBB), 0);
        assertEquals("AABB", hex(p.get_function().get_body()));
        // A received response carries the same sequence number as a request to the same address.
        // That match is what pairs replies with requests.
        assertEquals(new DBusPacket(0x05, new DBusFunctStateReq()).get_seq_num(), p.get_seq_num());

        // An event goes to 0xFF. After the UID come the measure type 0x06 (BRIGHT), channel 2 and
        // the value, which for BRIGHT stays a raw byte.
        p = new DBusPacket(frame(0x05, 0xFF, 0x07, 1, 2, 3, 4, 5, 6, 7, 8, 0x06, 0x02, 0x7F), 0);
        DBusFunctEvent e = (DBusFunctEvent)p.get_function();
        assertEquals(0x0102030405060708L, e.get_uid());
        assertEquals(EEventMeasureType.BRIGHT, e.get_measure_type());
        assertEquals(2, e.get_channel_num());
        assertEquals((byte)0x7F, e.get_value());

        // State 0x04 is DONE. The send and receive lengths are 16-bit: 0x0001 = 1 and 0x0102 =
        // 258.
        p = new DBusPacket(frame(0x05, 0x00, 0x0C, 0x04, 0x00, 0x01, 0x01, 0x02), 0);
        DBusFunctIfaceStateResp is = (DBusFunctIfaceStateResp)p.get_function();
        assertEquals(EIfaceState.IFACE_ST_DONE, is.get_state());
        assertEquals(1, is.get_send_data_len());
        assertEquals(258, is.get_recv_data_len());

        // Code 0x7F is a code response. Its first body byte 0x04 is BUSY and the remaining bytes
        // form the body.
        p = new DBusPacket(frame(0x05, 0x00, 0x7F, 0x04, 0xAA), 0);
        assertEquals(ERespCode.BUSY, ((DBusFunctCodeResp)p.get_function()).get_resp_code());
        assertEquals("AA", hex(p.get_function().get_body()));
        // A code response pairs with a DOWNLOAD request to the same address.
        assertEquals(new DBusPacket(0x05, new DBusFunctDownload(0, 1)).get_seq_num(), p.get_seq_num());

        // Trigger values read back in the same order and widths that DBusFunctTriggersSet writes
        // them.
        p = new DBusPacket(frame(0x05, 0x00, 0x0F, 0x01, 0x02, 0x03, 0, 0, 0, 0, 0, 0, 0, 4, 0x0C, 0x99), 0);
        DBusFunctTriggersResp tr = (DBusFunctTriggersResp)p.get_function();
        assertEquals(1, tr.get_byte());
        assertEquals(0x0203, tr.get_short());
        assertEquals(4L, tr.get_long());
        assertEquals(-12.25f, tr.get_sdnf(), 0.001f);
    }

    @Test
    public void bad_frames_throw_and_unknown_codes_are_unsupported() throws Exception {
        byte[] data = frame(0x05, 0x00, 0x05, 0xAA);
        // Flipping one payload bit after the CRC was computed must be caught as a CRC mismatch.
        data[3] ^= 1;
        try {
            new DBusPacket(data, 0);
            fail("wrong CRC");
        } catch(Exception ex) {
            assertEquals("Incorrect CRC", ex.getMessage());
        }
        try {
            // Two bytes plus CRC is shorter than the minimum frame.
            new DBusPacket(frame(0x05, 0x00), 0);
            fail("too short");
        } catch(Exception ex) {
            assertTrue(ex.getMessage().startsWith("Invalid data"));
        }
        // An unknown code parses into DBusFunctUnsupported instead of throwing.
        DBusPacket p = new DBusPacket(frame(0x05, 0x00, 0x42), 0);
        assertTrue(p.get_function() instanceof DBusFunctUnsupported);
        assertEquals(EFunctCode._UNSUPPORTED, p.get_function().get_code());
    }

    @Test
    public void event_sdnf_sign_applies_to_whole_value() throws Exception {
        // The low octet's 0x80 bit negates the whole value. 0x00 0xB2 gives -0.50, and without the
        // bit 0x17 0x05 gives +23.05.
        assertEquals(-0.5f, sdnf_event(0x00, 0xB2), 0.001f);
        assertEquals(-23.05f, sdnf_event(0x17, 0x85), 0.001f);
        assertEquals(23.05f, sdnf_event(0x17, 0x05), 0.001f);
        // FFFF means no value, so get_value returns null.
        assertNull(((DBusFunctEvent)new DBusPacket(frame(0x05, 0xFF, 0x07, 1, 2, 3, 4, 5, 6, 7, 8, 0x01, 0x00,
                0xFF, 0xFF), 0).get_function()).get_value());
    }

    private static float sdnf_event(int l_h_octet, int l_l_octet) throws Exception {
        DBusPacket p = new DBusPacket(frame(0x05, 0xFF, 0x07, 1, 2, 3, 4, 5, 6, 7, 8, 0x00, 0x00,
                l_h_octet, l_l_octet), 0);
        // get_value returns Object, so it is cast to Float for measure type 0x00.
        return (Float)((DBusFunctEvent)p.get_function()).get_value();
    }
}
