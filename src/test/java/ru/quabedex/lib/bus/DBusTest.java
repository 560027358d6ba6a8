/*
 * Runs DBus and DBusGateway against a scripted Adapter that records every frame it is handed. Each
 * test gets a fresh gateway from setUp, sharing one handler. Its attach builds and initialises a
 * Device unless attach is false, and its event appends packets to events. The tests cover INIT_REQ
 * replies and address allocation, routing of state responses and events, busy retries on host
 * sends, reply matching in communicate, nesting of gateways, device commands, and block-wise
 * trigger upload and download. attach_device clears sent, so indexes into sent count only each
 * test's own frames.
 */
package ru.quabedex.lib.bus;

import static org.junit.Assert.*;
import static ru.quabedex.lib.bus.DBusPacketTest.frame;
import static ru.quabedex.lib.bus.DBusPacketTest.hex;

import c5277_interfaces.GatewayHandler;
import c5277_interfaces.LogHandler;
import c5277_interfaces.Packet;
import c5277_interfaces.PnPInfo;
import c5277_interfaces.enums.ECommandType;
import c5277_interfaces.enums.EParamType;
import c5277_interfaces.enums.EProcResult;
import c5277_interfaces.instances.Instance;
import c5277_interfaces.interfaces.Interface;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import ru.quabedex.lib.bus.functions.DBusFunctActivate;
import ru.quabedex.lib.bus.functions.DBusFunctEvent;
import ru.quabedex.lib.bus.functions.DBusFunctStateReq;
import ru.quabedex.lib.bus.functions.DBusFunctStateResp;
import ru.quabedex.lib.bus.functions.DBusFunctTriggersSet;

public class DBusTest {
    static final LogHandler LOG = (l_type, l_tag, l_text) -> { };
    /**
     * The top byte 0xF1 sets the sign bit, which is why UIDs are compared through
     * parseUnsignedLong.
     */
    static final long UID = 0xF102030405060708L;

    // Answers like the bus adapter: host frames get the next queued host code (RESP_OK when none
    // is queued), bus requests get the next queued device frame, taken only when it pairs with the
    // request by get_seq_num().
    static class Adapter extends Interface {
        /**
         * Hex of each frame in call order, from both communicate overloads.
         */
        final List<String> sent = new ArrayList<>();
        final ArrayDeque<Integer> host_codes = new ArrayDeque<>();
        final ArrayDeque<byte[]> device_frames = new ArrayDeque<>();

        @Override
        public Packet communicate(Packet l_packet, int l_resp_length, boolean l_flag) {
            sent.add(hex(l_packet.get_data()));
            // Polled Integer codes are cast to byte, so only their low 8 bits reach the reply.
            Packet resp = new Packet(new byte[] {(byte)(host_codes.isEmpty() ? 0 : host_codes.poll())});
            resp.set_result(EProcResult.OK);
            return resp;
        }

        @Override
        public Packet communicate(Packet l_packet, int l_resp_length, int l_timeout_ms, boolean l_flag) {
            sent.add(hex(l_packet.get_data()));
            try {
                // An empty queue makes remove throw, and an unparsable frame also throws. Both
                // become a FAULT packet, so a test can run out of scripted replies without an
                // exception.
                DBusPacket resp = new DBusPacket(device_frames.remove(), 0);
                // A reply whose sequence number differs from the request's is marked FAULT instead
                // of being dropped.
                resp.set_result(l_packet.get_seq_num().equals(resp.get_seq_num()) ? EProcResult.OK : EProcResult.FAULT);
                return resp;
            } catch(Exception ex) {
                return new DBusPacket(EProcResult.FAULT);
            }
        }
    }

    static class Device extends DBusDevice {
        Device() {
            super(LOG, 0);
        }

        @Override
        public byte[] get_init_data() {
            // This byte appears after the UID in the ACTIVATE reply that the INIT_REQ test checks.
            return new byte[] {0x55};
        }
    }

    Adapter adapter;
    DBusGateway gw;
    /**
     * When false, attach returns null and the INIT_REQ gets a DEACTIVATE reply.
     */
    boolean attach = true;
    final List<Packet> events = new ArrayList<>();
    final GatewayHandler handler = new GatewayHandler() {
        @Override
        public Instance attach(PnPInfo l_info) {
            if(!attach)
                return null;
            Device device = new Device();
            HashMap<Integer, String> params = new HashMap<>();
            params.put(EParamType.UID.get_id(), l_info.get_uid());
            device.init(gw, adapter, params);
            return device;
        }

        @Override
        public void event(Instance l_instance, Packet l_packet) {
            events.add(l_packet);
        }
    };

    @Before
    public void setUp() {
        adapter = new Adapter();
        gw = new DBusGateway(LOG, 0) { };
        // Init must succeed and store the handler in the gateway's handler field.
        assertEquals(EProcResult.OK, gw.init(null, handler, adapter, new HashMap<>()));
        assertSame(handler, gw.handler);
    }

    static byte[] init_req(int l_src, long l_uid) {
        // The frame is sent to 0x00 with code 0x01, type 0x0002 and version 0x01. The UID is split
        // big-endian by shifting 56 down to 0, and frame keeps the low 8 bits of each value.
        return frame(l_src, 0x00, 0x01, 0x00, 0x02, 0x01, (int)(l_uid >> 56), (int)(l_uid >> 48), (int)(l_uid >> 40),
                (int)(l_uid >> 32), (int)(l_uid >> 24), (int)(l_uid >> 16), (int)(l_uid >> 8), (int)l_uid);
    }

    Device attach_device(int l_src) throws Exception {
        // The reply's destination is the address exec assigned. exec also stores it in the
        // adapter's params under BUS_ADDR as a decimal string.
        DBusPacket resp = gw.get_dbus().exec(adapter, new DBusPacket(init_req(l_src, UID), 0), handler);
        assertEquals(Integer.toString(resp.get_dst_addr()), adapter.get_params().get(EParamType.BUS_ADDR.get_id()));
        adapter.sent.clear();
        return (Device)gw.get_dbus().get_instance(UID);
    }

    @Test
    public void init_req_attaches_device_and_returns_activate() throws Exception {
        DBusPacket resp = gw.get_dbus().exec(adapter, new DBusPacket(init_req(0x05, UID), 0), handler);
        // ACTIVATE is sent from 00 to the device's address 05 and carries the UID and the device's
        // init byte 0x55.
        assertEquals("000502F10203040506070855", DBusPacketTest.head(resp));
        assertEquals("5", adapter.get_params().get(EParamType.BUS_ADDR.get_id()));
        // The reply is also sent out through the host channel, prefixed with F3 as
        // HostFunctSendData encodes it.
        assertEquals("F3" + hex(resp.get_data()), adapter.sent.get(0));
        assertEquals(UID, Long.parseUnsignedLong(gw.get_dbus().get_instance(UID).get_uid(), 16));
    }

    @Test
    public void address_rules() throws Exception {
        DBus dbus = gw.get_dbus();
        // get_addr keeps a UID's address, and it takes a requested source that is free and valid.
        // Otherwise it gives the next free address. Trace: UID 1 takes 7 and keeps it when asking
        // 9. UID 2 asks for the taken 7 and gets 1. Sources 0, 0xFF and -1 give 2, 3 and 4.
        assertEquals(7, dbus.get_addr(7, 1));
        assertEquals(7, dbus.get_addr(9, 1));
        assertEquals(1, dbus.get_addr(7, 2));
        assertEquals(2, dbus.get_addr(0, 3));
        assertEquals(3, dbus.get_addr(0xFF, 4));
        assertEquals(4, dbus.get_addr(-1, 5));
        // An INIT_REQ from 0xFF goes through the same allocation and gets 5.
        assertEquals(5, dbus.exec(adapter, new DBusPacket(init_req(0xFF, UID), 0), handler).get_dst_addr());
        // 250 more UIDs use up the free addresses.
        for(int uid = 100; uid < 350; uid++)
            dbus.get_addr(0, uid);
        assertEquals(-1, dbus.get_addr(0, 999));
        // With no address left, an unknown UID's INIT_REQ gets no reply at all.
        assertNull(dbus.exec(adapter, new DBusPacket(init_req(0x05, 0x7777), 0), handler));
    }

    @Test
    public void nothing_attached_gets_deactivate() throws Exception {
        attach = false;
        DBusPacket resp = gw.get_dbus().exec(adapter, new DBusPacket(init_req(0x05, UID), 0), handler);
        // DEACTIVATE is code 03 and carries only the UID.
        assertEquals("000503F102030405060708", DBusPacketTest.head(resp));
    }

    @Test
    public void state_resp_and_event_reach_handler() throws Exception {
        attach_device(0x05);
        DBus dbus = gw.get_dbus();
        // A STATE_RESP reaches the handler only when it comes from the device's address 05 and is
        // addressed to the host (00). The frames from 06 and to 01 are dropped, and exec returns
        // null for state responses.
        assertNull(dbus.exec(adapter, new DBusPacket(frame(0x05, 0x00, 0x05, 0xAA), 0), handler));
        dbus.exec(adapter, new DBusPacket(frame(0x06, 0x00, 0x05, 0xBB), 0), handler);
        dbus.exec(adapter, new DBusPacket(frame(0x05, 0x01, 0x05, 0xCC), 0), handler);
        assertEquals(1, events.size());
        assertEquals("AA", hex(events.get(0).get_data()));

        // An event is delivered only when its UID matches an attached device. The next frame
        // differs in the last UID byte and is ignored.
        dbus.exec(adapter, new DBusPacket(frame(0x05, 0xFF, 0x07, 0xF1, 2, 3, 4, 5, 6, 7, 8, 0x00, 0x00, 0x17, 0x85), 0), handler);
        dbus.exec(adapter, new DBusPacket(frame(0x05, 0xFF, 0x07, 0xF1, 2, 3, 4, 5, 6, 7, 9, 0x00, 0x00, 0x17, 0x85), 0), handler);
        assertEquals(2, events.size());
        DBusFunctEvent e = (DBusFunctEvent)((DBusPacket)events.get(1)).get_function();
        // 0x17 0x85 decode to -23.05 through the same sdnf rule as in DBusPacketTest.
        assertEquals(-23.05f, (Float)e.get_value(), 0.001f);
    }

    @Test
    public void gateway_send_polls_busy_adapter() {
        DBusPacket packet = new DBusPacket(0x05, new DBusFunctActivate(UID, null));
        // Host code 4 is busy. send repeats the same F3 frame until a non-busy code arrives, so
        // two busy codes lead to three sends.
        adapter.host_codes.add(4);
        adapter.host_codes.add(4);
        assertEquals(EProcResult.OK, gw.send(packet));
        assertEquals(3, adapter.sent.size());
        assertEquals("F3" + hex(packet.get_data()), adapter.sent.get(2));

        // A run of 16 busy codes ends in BUSY rather than OK.
        for(int n = 0; n < 16; n++)
            adapter.host_codes.add(4);
        assertEquals(EProcResult.BUSY, gw.send(packet));
        // Host code 2 maps to INVALID_DATA.
        adapter.host_codes.add(2);
        assertEquals(EProcResult.INVALID_DATA, gw.send(packet));
    }

    @Test
    public void gateway_communicate_takes_reply_from_receiver() throws Exception {
        DBusPacket reply = new DBusPacket(frame(0x05, 0x00, 0x05, 0xAA), 0);
        reply.set_result(EProcResult.PARTIAL);
        // The receiver hands back the reply only for the request whose sequence number it pairs
        // with.
        gw.receiver = (l_seq_num, l_timeout_ms) -> reply.get_seq_num().equals(l_seq_num) ? reply : null;
        // communicate returns the reply's function object rather than the packet.
        DBusFunctStateResp sr = (DBusFunctStateResp)gw.communicate(new DBusPacket(0x05, new DBusFunctStateReq()));
        assertEquals("AA", hex(sr.get_body()));
        // A request to 0x06 has another sequence number, the receiver returns null, and so does
        // communicate.
        assertNull(gw.communicate(new DBusPacket(0x06, new DBusFunctStateReq())));
    }

    @Test
    public void nested_gateway_registers_in_parent() {
        DBusGateway child = new DBusGateway(LOG, 0) { };
        Adapter child_adapter = new Adapter();
        HashMap<Integer, String> params = new HashMap<>();
        params.put(EParamType.UID.get_id(), "0000000000000042");
        // Init with gw as parent registers the child in the parent's bus under its UID 0x42.
        assertEquals(EProcResult.OK, child.init(gw, handler, child_adapter, params));
        assertSame(child, gw.get_dbus().get_instance(0x42));
        // The parent's adapter is handed F3 followed by an ACTIVATE frame from 00 to address 01,
        // with the UID starting with zero bytes.
        assertEquals("F300010200000000000000", adapter.sent.get(0).substring(0, 22));
    }

    @Test
    public void device_inquire_and_exec() throws Exception {
        Device device = attach_device(0x05);
        // inquire sends a STATE_REQ (code 04) to the device's address.
        device.inquire();
        assertEquals(EProcResult.IN_ORDER, device.inquire(null, null));
        assertEquals("F3" + hex(frame(0x00, 0x05, 0x04)), adapter.sent.get(0));

        assertEquals(EProcResult.OK, device.exec(ECommandType.TURN_ON, 1, null));
        assertEquals("F3" + hex(frame(0x00, 0x05, 0x06, 0x02)), adapter.sent.get(2));

        // N is sent as N−1 in the high nibble, so 1 becomes 0x0_ and 16 becomes 0xF_. The command
        // is in the low nibble: 2 for TURN_ON, 9 for SET_TIMER. Command ids inside params are
        // rewritten the same way (TURN_ON → 2, TURN_OFF → 1), while the other bytes pass through.
        byte[] params = {(byte)ECommandType.TURN_ON.get_id(), 0, 0, 0, 0, (byte)ECommandType.TURN_OFF.get_id()};
        device.exec(ECommandType.SET_TIMER, 16, params);
        assertEquals("F3" + hex(frame(0x00, 0x05, 0x06, 0xF9, 2, 0, 0, 0, 0, 1)), adapter.sent.get(3));

        // 17 and 0 lie outside 1..16 and fail without sending, so the count of sent frames stays
        // at 4.
        assertEquals(EProcResult.FAULT, device.exec(ECommandType.TURN_ON, 17, null));
        assertEquals(EProcResult.FAULT, device.exec(ECommandType.TURN_ON, 0, null));
        assertEquals(4, adapter.sent.size());
    }

    @Test
    public void set_triggers_uploads_blocks_and_waits_while_busy() throws Exception {
        Device device = attach_device(0x05);
        // 300 bytes go up in blocks of 128, 128 and 44. The first block is answered BUSY and then
        // resent.
        DBusFunctTriggersSet ts = new DBusFunctTriggersSet(300);
        adapter.device_frames.add(frame(0x05, 0x00, 0x7F, 0x04));
        for(int n = 0; n < 3; n++)
            adapter.device_frames.add(frame(0x05, 0x00, 0x7F, 0x00));
        assertEquals(EProcResult.OK, device.set_triggers(ts));
        assertEquals(4, adapter.sent.size());
        // The first block goes out again with index 00 after the BUSY.
        assertEquals("0005880600", adapter.sent.get(1).substring(0, 10));
        // The last block carries index 2 with the 0x80 final bit (0x82) and length 0x2C = 44.
        assertEquals("00058806822C", adapter.sent.get(3).substring(0, 12));

        for(int n = 0; n < 4; n++)
            adapter.device_frames.add(frame(0x05, 0x00, 0x7F, 0x04));
        // Four BUSY answers in a row give REJECTED.
        assertEquals(EProcResult.REJECTED, device.set_triggers(ts));
    }

    @Test
    public void get_triggers_reads_blocks_at_high_address() throws Exception {
        // Address 200 appears as the destination byte 0xC8 in the DOWNLOAD frames.
        Device device = attach_device(200);
        adapter.device_frames.add(code_resp(200, 3));
        adapter.device_frames.add(code_resp(200, 128));
        adapter.device_frames.add(code_resp(200, 2));
        // The body is filled from the 128-byte reply and then the 2-byte reply. body[127] is the
        // 128th byte of one and body[129] the 2nd byte of the other.
        byte[] body = device.get_triggers(130).get_body();
        assertEquals(130, body.length);
        assertEquals((byte)128, body[127]);
        assertEquals(2, body[129]);
        // The first DOWNLOAD asks for 0x80 bytes at offset 0x0000. The last asks for the remaining
        // 2 at 0x0080.
        assertEquals("00C80A000080", adapter.sent.get(0).substring(0, 12));
        assertEquals("00C80A008002", adapter.sent.get(2).substring(0, 12));

        // With no scripted replies, each request gets a FAULT. The call gives up after 4 frames
        // and returns null.
        assertNull(device.get_triggers(5));
        assertEquals(3 + 4, adapter.sent.size());
    }

    // A CODE_RESP OK from l_src whose body holds the bytes 1..l_len.
    static byte[] code_resp(int l_src, int l_len) {
        // bytes[1] stays 0, so the reply goes to the host, and bytes[3] stays 0 as the OK code.
        int[] bytes = new int[4 + l_len];
        bytes[0] = l_src;
        // Values above 127 wrap when frame casts them, so byte 128 reads back as (byte)128.
        bytes[2] = 0x7F;
        for(int n = 0; n < l_len; n++)
            bytes[4 + n] = n + 1;
        return frame(bytes);
    }
}
