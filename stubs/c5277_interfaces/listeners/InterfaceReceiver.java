// Stand-in for the controller's host API (c5277_interfaces), written from this library's callers.
package c5277_interfaces.listeners;

import c5277_interfaces.Packet;

public interface InterfaceReceiver {
    Packet get_packet(Object l_seq_num, int l_timeout_ms);
}
