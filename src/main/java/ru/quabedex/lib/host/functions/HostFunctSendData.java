/*
 * Wraps a caller-supplied payload as a SND_DATA request: one code byte followed by the payload
 * bytes unchanged.
 */
package ru.quabedex.lib.host.functions;

import ru.quabedex.lib.host.enums.EHostCode;

public class HostFunctSendData extends HostFunction {
  
    private static final EHostCode EHC = EHostCode.SND_DATA;
    
    private byte[] data = null;

    public HostFunctSendData(byte[] l_data) {
	// The array is kept by reference, so later changes by the caller show up in the next
	// fill_data. A null array makes get_length throw NullPointerException.
	data = l_data;
    }

    @Override
    public EHostCode get_code() {
	return EHC;
    }

    @Override
    public int get_length() {
	return 1 + data.length;
    }

    @Override
    public void fill_data(byte[] l_data, int l_offset){
	l_data[l_offset + 0] = (byte)EHC.get_id();
	System.arraycopy(data, 0, l_data, l_offset + 1, data.length);
    }

    @Override
    public String toString() {
	return super.toString(); 
    }
}
