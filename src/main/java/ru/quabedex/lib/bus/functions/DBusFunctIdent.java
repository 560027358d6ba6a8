/*
 * Serves two directions: the no-argument constructor makes an outgoing identification request that
 * is only its code byte, while the parsing constructor reads an 11-byte identity payload of a
 * 16-bit type id, a version byte and an 8-byte UID. uid stays null in the outgoing form, and
 * toString prints the identity fields only when it is set.
 */
package ru.quabedex.lib.bus.functions;

import c5277_interfaces.Utils;

import java.nio.ByteBuffer;

import ru.quabedex.lib.bus.enums.EFunctCode;

public class DBusFunctIdent extends DBusFunction
{
    private static final EFunctCode EFC = EFunctCode.IDENT;
    
    private int type_id;
    private int version;
    private Long uid = null;
    
    public DBusFunctIdent()
    {
    }
    
    public DBusFunctIdent(byte[] l_data, int l_offset, int l_len) throws Exception
    {
        if(l_len != 11)
            throw new Exception("Incorrect size");
        
        // High byte first: 0x01,0x02 gives type 258.
        type_id = (l_data[l_offset+0]&0xFF)*256 + (l_data[l_offset+1]&0xFF);
        version = l_data[l_offset+2]&0xFF;
        
        ByteBuffer bb = ByteBuffer.wrap(l_data, l_offset+3, 8);
        uid = bb.getLong();
    }
    
    @Override
    public EFunctCode get_code()
    {
        return EFC;
    }

    public long get_uid()
    {
        return uid;
    }
    
    public int get_type_id()
    {
        return type_id;
    }
    
    public int get_version()
    {
        return version;
    }
    
    @Override
    public int get_length()
    {
        return 1;
    }

    @Override
    public void fill_data(byte[] l_data, int l_offset)
    {
        l_data[l_offset+0] = (byte)EFC.get_id();
    }

    @Override
    public String toString() 
    {
        return super.toString()+(null == uid ? "" : (", type_id:0x"+Utils.Short2Hex(type_id)+", UID:0x"+Utils.Long2Hex(uid.longValue())));
    }
}
