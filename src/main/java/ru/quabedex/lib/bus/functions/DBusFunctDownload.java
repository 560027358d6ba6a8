/*
 * Builds a download request of four bytes: code, a 16-bit offset high byte first, and a one-byte
 * length of at most 0x80.
 */
package ru.quabedex.lib.bus.functions;

import ru.quabedex.lib.bus.enums.EFunctCode;

public class DBusFunctDownload extends DBusFunction
{
    private static final EFunctCode EFC = EFunctCode.DOWNLOAD;
    
    private int offset;
    private int length;

    public DBusFunctDownload(int l_offset, int l_length) throws Exception
    {
        offset = l_offset;
        length = l_length;
        
        if(length > 0x80)
            throw new Exception("Lenght is too big (max:0x80)");
    }
    
    @Override
    public EFunctCode get_code()
    {
        return EFC;
    }

    @Override
    public int get_length()
    {
        return 4;
    }

    @Override
    public void fill_data(byte[] l_data, int l_offset)
    {
        l_data[l_offset+0] = (byte)EFC.get_id();
        // Offset 0x1234 goes out as 0x12 then 0x34; the cast keeps only bits 8 to 15 of the
        // quotient.
        l_data[l_offset+1] = (byte)(offset/256);
        l_data[l_offset+2] = (byte)(offset&0xFF);
        l_data[l_offset+3] = (byte)(length&0xFF);
    }
}
