/*
 * Builds an activation request from a code byte, an 8-byte UID and optional init data appended as
 * is.
 */
package ru.quabedex.lib.bus.functions;

import java.nio.ByteBuffer;

import ru.quabedex.lib.bus.enums.EFunctCode;

public class DBusFunctActivate extends DBusFunction
{
    
    private static final EFunctCode EFC = EFunctCode.ACTIVATE;
    
    private long uid;
    private byte[] init_data;
    
    public DBusFunctActivate(long l_uid, byte[] l_init_data)
    {
        uid = l_uid;
        init_data = l_init_data;
    }
    
    @Override
    public EFunctCode get_code()
    {
        return EFC;
    }

    @Override
    public int get_length()
    {
        // A null init_data counts as empty, giving 9 bytes.
        return 9+(null == init_data ? 0 : init_data.length); //(1)CODE + (8)UID + (x)init_data_len
    }

    @Override
    public void fill_data(byte[] l_data, int l_offset)
    {
        l_data[l_offset+0] = (byte)EFC.get_id();
        
        // The UID goes out big-endian, ByteBuffer's default order; flip moves the position back to
        // the start so get copies the eight bytes just written instead of failing on an empty
        // remainder.
        ByteBuffer bb = ByteBuffer.allocate(8);
        bb.putLong(uid);
        bb.flip();
        bb.get(l_data, l_offset+1, 8);
        
        if(null != init_data)
            System.arraycopy(init_data, 0, l_data, l_offset+9, init_data.length);
    }
}
