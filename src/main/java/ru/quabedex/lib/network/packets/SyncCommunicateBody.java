/*
 * Serializes a sync-communicate request as an optional interface-parameters body, then one byte
 * each for the start and inter-byte timeouts, then the raw payload. get_length reports exactly the
 * bytes that build_data writes.
 */
package ru.quabedex.lib.network.packets;

public class SyncCommunicateBody extends Body {

    private Body iface_params_body;
    private int start_timeout;
    private int bytes_timeout;
    private byte[] data;

    public SyncCommunicateBody(Body l_iface_params_body, int l_start_timeout, int l_bytes_timeout, byte[] l_data) {
        iface_params_body = l_iface_params_body;
        start_timeout = l_start_timeout;
        bytes_timeout = l_bytes_timeout;
        data = l_data;
    }

    @Override
    public int get_length() {
        // For example, a 5-byte UART params body and a 3-byte payload give 5 + 2 + 3 = 10 bytes.
        return (null == iface_params_body ? 2 : 2 + iface_params_body.get_length()) + (null == data ? 0 : data.length);
    }

    @Override
    public void build_data(int l_offset, byte[] l_raw_data) {
        if(null != iface_params_body)
            iface_params_body.build_data(l_offset + 0, l_raw_data);
        // offset is relative to l_offset, so the timeouts follow the params body, or start at
        // l_offset when there is none.
        int offset = null == iface_params_body ? 0 : iface_params_body.get_length();
        // Only the low 8 bits of each timeout are written, so a value such as 300 is sent as 44.
        l_raw_data[l_offset + offset + 0] = (byte) (start_timeout & 0xFF);
        l_raw_data[l_offset + offset + 1] = (byte) (bytes_timeout & 0xFF);
        offset += 2;
        if(null != data)
            System.arraycopy(data, 0, l_raw_data, l_offset + offset, data.length);
    }

}
