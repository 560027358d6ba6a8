/*
 * Keeps the raw payload of a state response as its own copy of the given byte range, returned by
 * get_body and shown as hex by toString. It is built only from received data; get_length and
 * fill_data throw.
 */
package ru.quabedex.lib.bus.functions;

import c5277_interfaces.Utils;

import ru.quabedex.lib.bus.enums.EFunctCode;

public class DBusFunctStateResp extends DBusFunction {
    
    private static final EFunctCode EFC=EFunctCode.STATE_RESP;
    private byte[] body=null;
    
    public DBusFunctStateResp(byte[] l_data, int l_offset, int l_len) throws Exception {
        // With a zero length, body stays null, so get_body returns null and toString adds nothing
        // after the class name.
        if(0!=l_len) {
            body=new byte[l_len];
            System.arraycopy(l_data, l_offset, body, 0, body.length);
        }
    }

    @Override
    public EFunctCode get_code() {
        return EFC;
    }
    
    @Override
    public byte[] get_body() {
        return body;
    }

    @Override
    public int get_length() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void fill_data(byte[] l_data, int l_offset) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    @Override
    public String toString() {
        return super.toString()+((null!=body&&0!=body.length)?Utils.Bytes2Hex(body,0,body.length):"");
    }
}
