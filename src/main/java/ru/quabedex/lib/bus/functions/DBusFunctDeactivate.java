/*
 * Builds a deactivation request: a code byte followed by the device UID as eight big-endian bytes,
 * nine bytes in all.
 */
package ru.quabedex.lib.bus.functions;

import java.nio.ByteBuffer;

import ru.quabedex.lib.bus.enums.EFunctCode;

public class DBusFunctDeactivate extends DBusFunction
{
    private static final EFunctCode EFC = EFunctCode.DEACTIVATE;
    
    private long uid;
            
    public DBusFunctDeactivate(long l_uid)
    {
        uid = l_uid;
    }
    
    @Override
    public EFunctCode get_code()
    {
        return EFC;
    }

    @Override
    public int get_length()
    {
        return 9; //(1)CODE+(8)UID
    }

    @Override
    public void fill_data(byte[] l_data, int l_offset)
    {
        l_data[l_offset+0] = (byte)EFC.get_id();
        
        ByteBuffer bb = ByteBuffer.allocate(8);
        bb.putLong(uid);
        // flip moves the position back to the start so get copies the eight bytes just written.
        bb.flip();
        bb.get(l_data, l_offset+1, 8);
    }
}
