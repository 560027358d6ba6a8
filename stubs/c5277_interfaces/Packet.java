// Stand-in for the controller's host API (c5277_interfaces), written from this library's callers.
package c5277_interfaces;

import c5277_interfaces.enums.EProcResult;

import java.util.Arrays;

public class Packet {
    protected byte[] raw_data = null;
    protected int offset = 0;
    protected int length = 0;
    protected Object seq_num = null;
    protected EProcResult result = null;

    public Packet() {
    }

    public Packet(EProcResult l_result) {
        result = l_result;
    }

    public Packet(byte[] l_data, int l_length) {
        raw_data = l_data;
        length = l_length;
    }

    public Packet(byte[] l_data) {
        this(l_data, l_data.length);
    }

    public Packet(Packet l_packet) {
        this(l_packet.get_data());
    }

    public byte[] get_data() {
        return Arrays.copyOfRange(raw_data, offset, offset + length);
    }

    public EProcResult get_result() {
        return result;
    }

    // The host marks the replies that its interfaces and receivers hand back.
    public void set_result(EProcResult l_result) {
        result = l_result;
    }

    public Object get_seq_num() {
        return seq_num;
    }
}
