/*
 * Builds the one-byte GET_DATA host request, which carries only the code byte and no payload.
 */
package ru.quabedex.lib.host.functions;

import ru.quabedex.lib.host.enums.EHostCode;

public class HostFunctGetData extends HostFunction {
  
    private static final EHostCode EHC = EHostCode.GET_DATA;

    @Override
    public EHostCode get_code() {
	return EHC;
    }

    @Override
    public int get_length() {
	return 1;
    }

    @Override
    public void fill_data(byte[] l_data, int l_offset){
	// Writes exactly the single byte that get_length reports.
	l_data[l_offset + 0] = (byte)EHC.get_id();
    }

    @Override
    public String toString() {
	return super.toString(); 
    }
    
}
