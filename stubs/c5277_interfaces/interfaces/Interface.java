// Stand-in for the controller's host API (c5277_interfaces), written from this library's callers.
package c5277_interfaces.interfaces;

import c5277_interfaces.Packet;

import java.util.HashMap;

// The host's link to the bus adapter: whoever hosts the library supplies communicate.
public abstract class Interface {
    protected HashMap<Integer, String> params = new HashMap<>();

    public HashMap<Integer, String> get_params() {
        return params;
    }

    public abstract Packet communicate(Packet l_packet, int l_resp_length, boolean l_flag);

    public abstract Packet communicate(Packet l_packet, int l_resp_length, int l_timeout_ms, boolean l_flag);
}
