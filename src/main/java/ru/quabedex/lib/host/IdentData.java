package ru.quabedex.lib.host;

import c5277_interfaces.Utils;

import java.nio.ByteBuffer;

/**
 * Identification block: the ASCII prefix "QUABEDEX", then a 2-byte big-endian type id, a 1-byte
 * firmware version and an 8-byte big-endian uid.
 */
public class IdentData {
    private int device_type_id;
    private int fw_version;
    private long uid;
    private boolean is_equal=false;

    public IdentData(byte[] l_data, int l_offset) {
        try {
            byte[] phrase="QUABEDEX".getBytes("ASCII");
            // The block must end exactly at the end of l_data, 19 bytes after l_offset. Any other
            // size leaves is_equal false.
            if(phrase.length+11==l_data.length-l_offset) {
                boolean phrase_matches=true;
                for(int pos=0;pos<phrase.length;pos++) {
                    if(l_data[l_offset+pos]!=phrase[pos]) {
                        phrase_matches=false;
                        break;
                    }
                }
                if(phrase_matches) {
                    device_type_id=(l_data[l_offset+phrase.length+0]&0xFF)*256+(l_data[l_offset+phrase.length+1]&0xFF);
                    fw_version=l_data[l_offset+phrase.length+2]&0xFF;

                    ByteBuffer bb=ByteBuffer.allocate(8);
                    bb.put(l_data, l_offset+phrase.length+3, 8);
                    bb.flip();
                    uid=bb.getLong();

                    is_equal=true;
                }
            }
        } catch(Exception e) {}
    }

    public boolean is_equal() {
        return is_equal;
    }
    
    public int get_device_type_id() {
        return device_type_id;
    }

    public int get_fw_version() {
        return fw_version;
    }

    public long get_uid() {
        return uid;
    }

    @Override
    public String toString() {
        return is_equal?"type_id:0x"+Utils.Short2Hex(device_type_id)+", fw:0x"+Utils.Byte2Hex(fw_version)+", uid:0x"+Utils.Long2Hex(uid):"[NOT EQUAL]";
    }
}
