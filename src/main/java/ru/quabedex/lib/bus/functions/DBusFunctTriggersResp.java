/*
 * Copies a triggers response payload and reads it through one cursor: each get_ method consumes
 * bytes at offset and advances it. Values must therefore be read in the order they were written,
 * and reset rewinds to the start for a second pass.
 */
package ru.quabedex.lib.bus.functions;

import c5277_interfaces.Utils;

import java.nio.ByteBuffer;

import ru.quabedex.lib.bus.enums.EFunctCode;

public class DBusFunctTriggersResp extends DBusFunction {
    
    private static final EFunctCode EFC=EFunctCode.TRIGGERS_RESP;
    private byte[] body=null;
    private int offset=0;
    
    public DBusFunctTriggersResp(byte[] l_data, int l_offset, int l_len) throws Exception {
        if(0!=l_len) {
            body=new byte[l_len];
            System.arraycopy(l_data, l_offset, body, 0, body.length);
        }
    }
    
    /**
     * Reading past the end of body throws, and so does any read when the payload was empty and
     * body is null.
     */
    public byte get_byte() {
        return body[offset++];
    }
    
    /**
     * Two bytes: the whole part, then the hundredths in the low 7 bits with the sign in the top
     * bit. For example, 0x0C,0x99 gives -(12+25/100) = -12.25, and 0xFF,0xFF means no value and
     * returns null.
     */
    public Float get_sdnf() {
        int h_octet=get_byte()&0xFF;
        int l_octet=get_byte()&0xFF;
        
        // The sign bit applies to the whole value (integer and fractional parts)
        return (255==h_octet&&255==l_octet)?null:Float.valueOf((0!=(l_octet&0x80)?-1:1)*(h_octet+(float)(l_octet&0x7F)/100.0f));
    }

    public short get_short() {
        // Java evaluates the left operand first, so the first byte read becomes the high byte.
        return (short)((get_byte()&0xFF)*256+(get_byte()&0xFF));
    }
    
    public long get_long() {
        // ByteBuffer is big-endian by default, the same order that put_long in
        // DBusFunctTriggersSet writes.
        ByteBuffer bb=ByteBuffer.wrap(body,offset,8);
        offset+=8;
        return bb.getLong();
    }

    public void reset() {
        offset=0;
    }

    public int get_offset() {
        return offset;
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
