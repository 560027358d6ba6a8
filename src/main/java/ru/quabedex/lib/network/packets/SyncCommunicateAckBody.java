/*
 * Holds the payload of a sync-communicate acknowledgement as its own copy of a slice of a received
 * buffer. It only reads data in: build_data throws, so this body is never serialized.
 */
package ru.quabedex.lib.network.packets;

public class SyncCommunicateAckBody extends Body {
    private byte[] data = null;
    
    public SyncCommunicateAckBody(byte[] l_raw_data, int l_offset, int l_length) throws Exception {
        // A zero or negative length leaves data null, so get_data returns null and get_length
        // reports 0.
        if (0 < l_length) {
            data = new byte[l_length];
            System.arraycopy(l_raw_data, l_offset, data, 0, l_length);
        }
    }
    
    public byte[] get_data() {
        return data;
    }
    
    @Override
    public int get_length() {
        return null == data ? 0 : data.length;
    }

    @Override
    public String toString() {
        return super.toString() + "[" + (null == data ? 0 : data.length) + " bytes]";
    }
    
    @Override
    public void build_data(int l_offset, byte[] l_raw_data) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
}
