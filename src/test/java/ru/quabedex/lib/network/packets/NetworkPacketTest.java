/*
 * Checks that NetworkPacket builds bridge frames after build_data and parses received ones into
 * typed bodies. It also covers InfoPacket and GNSS record decoding. A frame is 0x00, the function
 * code, a 16-bit sequence number, the body and then CRC8_1w. receive builds incoming frames with
 * DBusPacketTest.frame, so the CRC is always valid unless a test alters bytes afterwards. A bad
 * CRC surfaces as a plain Exception, and unsupported frames as UnsupportedOperationException.
 */
package ru.quabedex.lib.network.packets;

import static org.junit.Assert.*;
import static ru.quabedex.lib.bus.DBusPacketTest.frame;
import static ru.quabedex.lib.bus.DBusPacketTest.hex;

import c5277_interfaces.Packet;
import c5277_interfaces.enums.ESerialParity;

import java.text.SimpleDateFormat;

import org.junit.Test;

import ru.quabedex.lib.bus.enums.EBridgeFunction;

public class NetworkPacketTest {

    // IMSI 250011234567890, IMEI 351234567890123, GPRS period 60, GNSS period 600.
    static final int[] INFO_HEAD = {0x25, 0x00, 0x11, 0x23, 0x45, 0x67, 0x89, 0x0F,
            0x35, 0x12, 0x34, 0x56, 0x78, 0x90, 0x12, 0x3F, 0xFF, 0x00, 0x3C, 0x02, 0x58};

    static int[] concat(int[]... l_parts) {
        // Joins the parts in order into one flat array.
        return java.util.Arrays.stream(l_parts).flatMapToInt(java.util.Arrays::stream).toArray();
    }

    static NetworkPacket receive(int... l_bytes) throws Exception {
        return new NetworkPacket(new Packet(frame(l_bytes)));
    }

    @Test
    public void bridge_frames_build_and_parse() throws Exception {
        // The 16-bit field gets the 0x80 top bit when the buffer-empty flag is false. Its low 15
        // bits hold 258 = 0x0102, giving 81 02.
        NetworkPacket np = new NetworkPacket(EBridgeFunction.GPRS_ASYNC_COMMUNICATE, 0x0102,
                new AsyncCommunicateBody(false, 258, new byte[] {(byte)0xAA}));
        np.build_data();
        assertEquals("002301028102AA" + "AC", hex(np.get_data()));

        np = new NetworkPacket(EBridgeFunction.GPRS_SYNC_COMMUNICATE, 1, new SyncCommunicateBody(
                new UARTParamsBody(UARTParamsBody.IFACE_TYPE_ID_UART, 1, 1843200, 9600, 8, 1, ESerialParity.NONE),
                10, 300, new byte[] {0x55}));
        np.build_data();
        // Only the header and the start of the UART settings are compared.
        assertEquals("002600010C0100C0060A2C55", hex(np.get_data()).substring(0, 24));
        // Echo has no body, so the frame is just the header and the CRC.
        np = new NetworkPacket(EBridgeFunction.GPRS_ECHO, 5);
        np.build_data();
        assertEquals("00280005" + "8E", hex(np.get_data()));

        // A SEND_INFO (0x20) frame with sequence number 7. It carries the type, version and UID,
        // and every byte left over becomes info data.
        np = receive(0x00, 0x20, 0x00, 0x07, 0x01, 0x02, 0x03, 1, 2, 3, 4, 5, 6, 7, 8, 0xAA, 0xBB);
        assertEquals(7, np.get_seq_num());
        SendInfoBody hello = (SendInfoBody)np.get_body();
        assertEquals(0x0102, hello.get_device_type_id());
        assertEquals(3, hello.get_fw_version());
        assertEquals("0102030405060708", hex(hello.get_uid()));
        assertEquals("AABB", hex(hello.get_info_data()));

        // 00 after the head means no GNSS record follows. The remaining bytes carry the ports and
        // the temperature.
        InfoBody info = (InfoBody)receive(concat(new int[] {0x00, 0x03, 0x00, 0x01}, INFO_HEAD,
                new int[] {0x00, 0x03, 0x15, 0x99})).get_body();
        assertEquals(250011234567890L, (long)info.get_IMSI());
        assertEquals(351234567890123L, (long)info.get_IMEI());
        assertEquals(60, info.get_gprs_period());
        assertEquals(600, info.get_gnss_period());
        // 0x15 0x99 follow the sdnf rule: 21 plus the sign bit with 0x19 = 25 hundredths gives
        // -21.25.
        assertEquals(-21.25f, info.get_temp(), 0.001f);
        assertTrue(info.get_port1() && info.get_port2());

        // The top bit of 0x81 means the buffer is not empty, and the rest gives 258 lost bytes.
        AsyncCommunicateBody ack = (AsyncCommunicateBody)receive(0x00, 0x24, 0x00, 0x01, 0x81, 0x02, 0xAA).get_body();
        assertFalse(ack.buffer_is_empty());
        assertEquals(258, ack.get_lost_bytes());
        assertEquals("AA", hex(ack.get_data()));
        assertEquals("0102", hex(((SyncCommunicateAckBody)receive(0x00, 0x27, 0x00, 0x01, 0x01, 0x02).get_body()).get_data()));
        // GPRS_OK is code 0x00 and carries no body.
        np = receive(0x00, 0x00, 0x00, 0x01);
        assertEquals(EBridgeFunction.GPRS_OK, np.get_ebr());
        assertNull(np.get_body());

        // InfoPacket parses the info head directly, with no bridge header in front.
        byte[] raw = frame(concat(INFO_HEAD, new int[] {0x00, 0xFF, 0xFF, 0xFF}));
        InfoPacket ip = new InfoPacket(raw);
        assertEquals(250011234567890L, (long)ip.get_IMSI());
        // An all-FF tail leaves the temperature and the port state null.
        assertNull(ip.get_temp());
        assertNull(ip.get_port1());
    }

    @Test
    public void info_with_gnss_record() throws Exception {
        int[] record = {0x20, 0x26, 0x12, 0x12, 0x04, 0x57, 0x19, 0xE0, 0x00,   // 20261212045719.000
                0x55, 0x45, 0xE1, 0x23, 0x45,                                   // 5545.12345
                0x03, 0x73, 0x6E, 0x12, 0x34, 0x56,                             // 03736.123456
                0x01, 0x50, 0xE5, 0x00,                                         // 0150.500
                0x01, 0x2E, 0x50,                                               // 012.50
                0xFF, 0xFF, 0xFF,                                               // no course
                0x08, 0x05, 0x12,
                0xD2, 0x1E, 0x25,                                               // -21.25
                0x02};
        InfoBody info = (InfoBody)receive(concat(new int[] {0x00, 0x03, 0x00, 0x01}, INFO_HEAD, new int[] {0x01},
                record)).get_body();
        GNSS_Record gnss = info.get_gnss_record();
        // The expected seconds come from SimpleDateFormat in the JVM's default time zone.
        assertEquals(new SimpleDateFormat("yyyyMMddHHmmss").parse("20261212045719").getTime() / 1000,
                (long)gnss.get_timestamp());
        assertEquals(5545.12345, gnss.get_latitude(), 1e-9);
        assertEquals(3736.123456, gnss.get_longitude(), 1e-9);
        assertEquals(150.5f, gnss.get_altitude(), 0.001f);
        assertEquals(12.5f, gnss.get_speed(), 0.001f);
        assertNull(gnss.get_course());
        assertEquals(12, (int)gnss.get_sat_used_of());
        assertEquals(-21.25f, info.get_temp(), 0.001f);
        assertFalse(info.get_port1());
        assertTrue(info.get_port2());

        // FF in all nine timestamp bytes means no time, so get_timestamp returns null.
        java.util.Arrays.fill(record, 0, 9, 0xFF);
        info = (InfoBody)receive(concat(new int[] {0x00, 0x03, 0x00, 0x01}, INFO_HEAD, new int[] {0x01},
                record)).get_body();
        assertNull(info.get_gnss_record().get_timestamp());
    }

    @Test
    public void bad_frames_are_refused() throws Exception {
        byte[] data = frame(0x00, 0x00, 0x00, 0x01);
        // Changing the function byte after the CRC was computed must fail with the CRC message,
        // not as an unsupported frame.
        data[1] = 0x01;
        try {
            new NetworkPacket(new Packet(data));
            fail("bad CRC");
        } catch(UnsupportedOperationException ex) {
            fail("bad CRC");
        } catch(Exception ex) {
            assertEquals("Invalid CRC", ex.getMessage());
        }
        // A first byte of 0x01, the code 0x7E, and echo (0x28), which is built for sending above,
        // are each refused as unsupported when received.
        for(int[] bad : new int[][] {{0x01, 0x00, 0x00, 0x01}, {0x00, 0x7E, 0x00, 0x01}, {0x00, 0x28, 0x00, 0x01}}) {
            try {
                receive(bad);
                fail();
            } catch(UnsupportedOperationException ex) { }
        }
    }
}
