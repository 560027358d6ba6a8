/*
 * Parses an interface state response: one state byte, then two big-endian 16-bit lengths, send
 * first and receive second. When serialized it writes only its function code byte, because
 * get_length reports 1.
 */
package ru.quabedex.lib.bus.functions;

import c5277_interfaces.Utils;

import ru.quabedex.lib.bus.enums.EFunctCode;
import ru.quabedex.lib.bus.enums.EIfaceState;

public class DBusFunctIfaceStateResp extends DBusFunction {
    
    private static final EFunctCode EFC=EFunctCode.IFACE_STATE_RESP;
    
    private EIfaceState state;
    private int send_data_len=0;
    private int recv_data_len=0;

    public DBusFunctIfaceStateResp(byte[] l_data, int l_offset, int l_len) throws Exception {
        // Five bytes are needed, one for the state and two for each length; any bytes past these
        // are ignored.
        if(5>l_len) throw new Exception("Incorrect size");
        
        int offset=0;
        
        state=EIfaceState.fromInt(l_data[l_offset+offset++]&0xFF);
        
        // Big-endian: bytes 0x01,0x2C give 1*256+44 = 300. Masking keeps each byte in 0..255, so
        // each length is in 0..65535.
        send_data_len=(l_data[l_offset+offset++]&0xFF)*256+(l_data[l_offset+offset++]&0xFF);
        recv_data_len=(l_data[l_offset+offset++]&0xFF)*256+(l_data[l_offset+offset++]&0xFF);
    }

    public EIfaceState get_state() {
        return state;
    }

    public int get_send_data_len() {
        return send_data_len;
    }

    public int get_recv_data_len() {
        return recv_data_len;
    }

    @Override
    public EFunctCode get_code() {
        return EFC;
    }

    @Override
    public int get_length() {
        return 1;
    }

    @Override
    public void fill_data(byte[] l_data, int l_offset) {
        l_data[l_offset+0]=(byte)EFC.get_id();
    }

    @Override
    public String toString() {
        return super.toString()+",iface state:"+state+", recv:0x"+Utils.Short2Hex(recv_data_len);
    }
}
