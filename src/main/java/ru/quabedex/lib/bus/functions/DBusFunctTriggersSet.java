/*
 * Builds a triggers set request. The constructor allocates a zero-filled payload of fixed size,
 * and the put_ methods append big-endian values at a running offset. fill_data then writes the
 * code byte with its top bit set, a 4 byte and the whole payload. The caller must size the payload
 * for everything it puts, because writing past it throws.
 */
package ru.quabedex.lib.bus.functions;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.util.Arrays;

import ru.quabedex.lib.bus.enums.EFunctCode;

public class DBusFunctTriggersSet extends DBusFunction {
    
    private static final EFunctCode EFC=EFunctCode.TRIGGERS_SET;
    private int offset=0;
    private byte[] data; 

    public DBusFunctTriggersSet(int l_data_size) {
        data=new byte[l_data_size];
        Arrays.fill(data, (byte)0);
        offset=0;
    }
    
    public void put_byte(byte l_value) {
        data[offset++]=l_value;
    }

    public void put_short(int l_value) {
        // High byte first; only the low 16 bits of l_value are kept.
        data[offset++]=(byte)((l_value>>8)&0xFF);
        data[offset++]=(byte)((l_value)&0xFF);
    }
    
    public void put_long(long l_value) {
        ByteBuffer bb=ByteBuffer.allocate(8);
        bb.putLong(l_value);
        bb.flip();
        bb.get(data,offset,8);
        offset+=8;
    }

    public void put_sdnf(Float l_value) throws Exception {
        // 0xFF,0xFF marks a missing value, which DBusFunctTriggersResp.get_sdnf decodes back to
        // null.
        if(null==l_value) {
            put_byte((byte)0xFF);
            put_byte((byte)0xFF);
        } else {
            if(255.99<l_value.floatValue()||-255.99>l_value.floatValue()) throw new Exception("Out of range:"+l_value.toString());
            
            // Scaled by 100 and rounded half-up. For example, -12.25 gives 1225, which is written
            // as 12 and then 25|0x80 = 0x99.
            int value=new BigDecimal(Math.abs(l_value.floatValue())*100.0f).setScale(0,BigDecimal.ROUND_HALF_UP).intValue();
            put_byte((byte)(value/100));
            put_byte((byte)((value%100)|(l_value.floatValue()>=0?0:0x80)));
        }
    }

    @Override
    public EFunctCode get_code() {
        return EFC;
    }

    @Override
    public int get_length() {
        // One byte for the flagged code, one for the constant 4, then the whole payload, even if
        // fewer bytes were put.
        return 2+data.length;
    }

    public byte[] get_data() {
        return data;
    }
    
    @Override
    public void fill_data(byte[] l_data, int l_offset) {
        l_data[l_offset+0]=(byte)(EFC.get_id()|0x80);
        int pos=1;
        l_data[l_offset+(pos++)]=4;
        System.arraycopy(data,0,l_data,l_offset+pos,data.length);
    }
}
