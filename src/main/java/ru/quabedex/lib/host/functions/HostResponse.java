/*
 * Parses a received host reply. The first byte becomes the response code, and any remaining bytes
 * are copied into a private array. Replies are only read, so the two serialising methods throw.
 */
package ru.quabedex.lib.host.functions;

import ru.quabedex.lib.host.enums.EHostCode;

public class HostResponse extends HostFunction {
  
    private EHostCode ehc  = EHostCode._UNSUPPORTED;
    private byte[]    data = null;

    public HostResponse(byte[] l_data, int l_offset, int l_len) throws Exception{
      if(1 <= l_len){
	// Masking gives an id in the range 0 to 255; ids not in EHostCode map to _UNSUPPORTED.
	ehc = EHostCode.fromInt(l_data[l_offset + 0] & 0xFF);
	
	if(1 < l_len){
	  // With l_len 1, data stays null, so get_data returns null for a bare code.
	  data = new byte[l_len - 1];
	  System.arraycopy(l_data, l_offset + 1, data, 0, data.length);
	}
	
      }else throw new Exception("Incorrect size");
    }

    @Override
    public EHostCode get_code() {
	return ehc;
    }

    public byte[] get_data(){ return data; }
    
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
	return super.toString(); 
    }
    
}
