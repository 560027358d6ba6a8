/*
 * Decodes an event payload: an 8-byte big-endian UID, a measure type byte, a channel byte and a
 * value whose encoding the measure type selects. The value is kept as a Byte, a Float (or null
 * when the sensor reports none) or a Short, so callers of get_value must check its runtime type.
 */
package ru.quabedex.lib.bus.functions;

import java.nio.ByteBuffer;

import ru.quabedex.lib.bus.enums.EEventMeasureType;
import ru.quabedex.lib.bus.enums.EFunctCode;

public class DBusFunctEvent extends DBusFunction
{
    private static final EFunctCode EFC = EFunctCode.EVENT;
    
    private long uid;
    private EEventMeasureType measure_type;
    private int channel_num;
    /**
     * Stays null for unsupported measure types, since the switch has no branch for their var type.
     */
    private Object value;
    
    public DBusFunctEvent(byte[] l_data, int l_offset, int l_len) throws Exception
    {
        // Eleven bytes covers the UID, type, channel and a 1-byte value. The 2-byte encodings need
        // twelve.
        if(11 > l_len)
            throw new Exception("Incorrect size");
                
        // Counts bytes consumed past l_offset; after the UID and the two header bytes it is 10, so
        // the value starts at l_offset+10.
        int offset = 0;
        ByteBuffer bb;
        
        bb = ByteBuffer.wrap(l_data, l_offset, 8);
        uid = bb.getLong();
        offset += 8;
        
        measure_type = EEventMeasureType.fromInt(l_data[l_offset+offset++]&0xFF);
        channel_num = l_data[l_offset+offset++]&0xFF;
                
        // Bytes past the value are ignored; only minimum lengths are checked.
        switch(measure_type.get_var_type())
        {
            case BYTE:
                // BYTE values stay signed: 0xF0 yields -16.
                value = l_data[l_offset+offset++];
                break;
                
            case SDNF:
                {
                    if(12 > l_len)
                        throw new Exception("Incorrect size");
                    // SDNF: the high octet is the integer part and bit 7 of the low octet is the
                    // sign of the whole value. The low 7 bits are hundredths. Example: 0x17,0x85
                    // gives -(23 + 0.05) = -23.05. 0xFFFF means no value (null).
                    int h_octet = l_data[l_offset+offset++]&0xFF;
                    int l_octet = l_data[l_offset+offset++]&0xFF;

                    // The 0xFF,0xFF test comes before the sign test, because 0xFF also has bit 7
                    // set and would otherwise decode as a negative number.
                    value = 0xFF == h_octet && 0xFF == l_octet ? null : 
                            (0 != (l_octet&0x80) ? -1 : 1)*(h_octet + (float)(l_octet&0x7F)/100);
                }
                break;
                
            case WORD:
            case PORT:                
                if(12 > l_len)
                    throw new Exception("Incorrect size");
                // High byte first, then cast to short, so 0xFF,0xFE gives -2 and 0x01,0x00 gives
                // 256.
                value = (short)(((l_data[l_offset+offset++]&0xFF)*256) + (l_data[l_offset+offset++]&0xFF));
                break;
        }
    }

    public long get_uid()
    {
        return uid;
    }
    
    public EEventMeasureType get_measure_type()
    {
        return measure_type;
    }
    
    public int get_channel_num()
    {
        return channel_num;
    }
    
    public Object get_value()
    {
        return value;
    }
    
    @Override
    public EFunctCode get_code()
    {
        return EFC;
    }

    @Override
    public int get_length()
    {
        throw new UnsupportedOperationException("Not supported yet."); 
    }

    @Override
    public void fill_data(byte[] l_data, int l_offset)
    {
        throw new UnsupportedOperationException("Not supported yet."); 
    }

    @Override
    public String toString() 
    {
        return super.toString()+measure_type+"["+Integer.toString(channel_num)+"]="+value;
    }
}
