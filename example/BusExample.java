/*
 * Feeds three hand-built device frames through a gateway's bus and then drives the sensor they
 * attach, printing each step. main wires one Adapter, one gateway and an inline handler, so the
 * handler's attach and the adapter's communicate are the only places output appears besides main's
 * own prints. Each frame goes to gw.get_dbus().exec together with the handler, and any reply is
 * printed. After the frames, the sensor is looked up by the UID from the INIT_REQ and is sent an
 * inquiry and a TURN_ON command.
 */
package example;

import c5277_interfaces.GatewayHandler;
import c5277_interfaces.LogHandler;
import c5277_interfaces.Packet;
import c5277_interfaces.PnPInfo;
import c5277_interfaces.Utils;
import c5277_interfaces.enums.ECommandType;
import c5277_interfaces.enums.EParamType;
import c5277_interfaces.enums.EProcResult;
import c5277_interfaces.instances.Instance;
import c5277_interfaces.interfaces.Interface;

import java.util.HashMap;

import ru.quabedex.lib.bus.DBusDevice;
import ru.quabedex.lib.bus.DBusGateway;
import ru.quabedex.lib.bus.DBusPacket;

/**
 * The host's part around one gateway and one device: an adapter that prints every host frame and
 * answers RESP_OK, and a handler that attaches a device for each INIT_REQ and prints its events.
 */
public class BusExample {
    /**
     * Discards every log call; the gateway and the sensor both take it in their constructors.
     */
    static final LogHandler LOG = (l_type, l_tag, l_text) -> { };

    static class Adapter extends Interface {
        @Override
        public Packet communicate(Packet l_packet, int l_resp_length, boolean l_flag) {
            // The request length and flag are ignored, so every frame gets the same one-byte
            // reply.
            System.out.println("wire:  " + hex(l_packet.get_data()));
            Packet resp = new Packet(new byte[] {0x00});
            resp.set_result(EProcResult.OK);
            return resp;
        }

        @Override
        public Packet communicate(Packet l_packet, int l_resp_length, int l_timeout_ms, boolean l_flag) {
            // Drops the timeout and delegates, so bus requests get the same canned reply as host
            // frames.
            return communicate(l_packet, l_resp_length, l_flag);
        }
    }

    static class Sensor extends DBusDevice {
        Sensor() {
            // The second argument is passed through as 0, as DBusTest's Device also does.
            super(LOG, 0);
        }

        @Override
        public byte[] get_init_data() {
            // As DBusTest's INIT_REQ test shows, the device's init bytes end the ACTIVATE reply
            // right after the UID.
            return new byte[] {0x01};
        }
    }

    static String hex(byte[] l_data) {
        return Utils.Bytes2Hex(l_data, 0, l_data.length);
    }

    // The bytes followed by their CRC8_1w, as a device sends them.
    static byte[] from_device(int... l_bytes) {
        byte[] data = new byte[l_bytes.length + 1];
        for(int pos = 0; pos < l_bytes.length; pos++)
            data[pos] = (byte)l_bytes[pos];
        // The CRC covers only the payload bytes. For example, the STATE_RESP below has 6 payload
        // bytes, so it becomes 7 bytes with the CRC at index 6.
        data[l_bytes.length] = Utils.CRC8_1w(data, 0, l_bytes.length);
        return data;
    }

    public static void main(String[] args) throws Exception {
        Adapter adapter = new Adapter();
        // The empty braces make an anonymous subclass of DBusGateway.
        DBusGateway gw = new DBusGateway(LOG, 0) { };
        GatewayHandler handler = new GatewayHandler() {
            @Override
            public Instance attach(PnPInfo l_info) {
                Sensor sensor = new Sensor();
                HashMap<Integer, String> params = new HashMap<>();
                // The UID from the plug-and-play info reaches the sensor's init through the
                // EParamType.UID key.
                params.put(EParamType.UID.get_id(), l_info.get_uid());
                System.out.println("attach UID " + l_info.get_uid() + ": " + sensor.init(gw, adapter, params));
                return sensor;
            }

            @Override
            public void event(Instance l_instance, Packet l_packet) {
                // Events from the bus arrive as DBusPackets and print through their toString.
                // Anything else is printed as raw hex, as a state response body would be.
                System.out.println("event: " + (l_packet instanceof DBusPacket ? l_packet : "STATE_RESP body " + hex(l_packet.get_data())));
            }
        };
        // There is no parent gateway (null) and there are no parameters. Init has to run before
        // exec, because exec depends on the handler and adapter being in place.
        gw.init(null, handler, adapter, new HashMap<>());

        // Byte order is source, destination, function code, then the body. The INIT_REQ comes from
        // 0xFF with type 0x0010, version 0x01 and UID 28ABCDEF01020304. The later frames come from
        // 0x01. The event's trailing 0x17 0x85 decode to -23.05, as in DBusPacketTest.
        byte[][] frames = {
            from_device(0xFF, 0x00, 0x01, 0x00, 0x10, 0x01, 0x28, 0xAB, 0xCD, 0xEF, 0x01, 0x02, 0x03, 0x04),  // INIT_REQ
            from_device(0x01, 0x00, 0x05, 0x01, 0x17, 0x85),                                              // STATE_RESP
            from_device(0x01, 0xFF, 0x07, 0x28, 0xAB, 0xCD, 0xEF, 0x01, 0x02, 0x03, 0x04, 0x00, 0x00, 0x17, 0x85)  // EVENT
        };
        for(byte[] frame : frames) {
            System.out.println("from device: " + hex(frame));
            // exec returns null when the frame calls for no reply, which prints "none".
            DBusPacket resp = gw.get_dbus().exec(adapter, new DBusPacket(frame, 0), handler);
            System.out.println("reply: " + (null == resp ? "none" : hex(resp.get_data()) + " " + resp));
        }

        // The cast is valid because attach above returns a Sensor for this UID.
        Sensor sensor = (Sensor)gw.get_dbus().get_instance(0x28ABCDEF01020304L);
        System.out.println("inquire");
        sensor.inquire();
        // The number 1 lies in the accepted range 1..16 that DBusTest checks.
        System.out.println("exec TURN_ON: " + sensor.exec(ECommandType.TURN_ON, 1, null));
    }
}
