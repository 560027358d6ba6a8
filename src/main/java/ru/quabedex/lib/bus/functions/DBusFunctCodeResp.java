/*
 * Parses a code response payload: the first byte is a response code and any remaining bytes are
 * copied out of the frame as the body.
 */
package ru.quabedex.lib.bus.functions;

import c5277_interfaces.Utils;

import ru.quabedex.lib.bus.enums.EFunctCode;
import ru.quabedex.lib.bus.enums.ERespCode;

public class DBusFunctCodeResp extends DBusFunction
{
    private static final EFunctCode EFC = EFunctCode.CODE_RESP;
    
    private ERespCode resp_code;
    private byte[] body;
    
    public DBusFunctCodeResp(byte[] l_data, int l_offset, int l_len) throws Exception
    {
        // A one-byte payload is valid and leaves an empty body; a length of zero or less throws.
        if(1 > l_len)
            throw new Exception("Incorrect size");
        
        // Unknown response bytes become UNSUPPORTED through fromInt.
        resp_code = ERespCode.fromInt(l_data[l_offset+0]&0xFF);
        body = new byte[l_len-1];
        System.arraycopy(l_data, l_offset+1, body, 0, body.length);
    }
    
    @Override
    public EFunctCode get_code()
    {
        return EFC;
    }
    
    public ERespCode get_resp_code()
    {
        return resp_code;
    }
    
    @Override
    public byte[] get_body()
    {
        return body;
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
        // The hex body is appended only when it has at least one byte.
        return super.toString()+":"+resp_code.toString()+(null != body && 0 != body.length ? (" "+Utils.Bytes2Hex(body, 0, body.length)) : "");
    }
}
