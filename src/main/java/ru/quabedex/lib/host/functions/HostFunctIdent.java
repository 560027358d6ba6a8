package ru.quabedex.lib.host.functions;

import ru.quabedex.lib.host.enums.EHostCode;

/**
 * Identification request: the code byte followed by the five ASCII bytes of PHRASE, six bytes in
 * total.
 */
public class HostFunctIdent extends HostFunction {

    private static final EHostCode EHC    = EHostCode.IDENT;
    private static final String    PHRASE = "quabedex";

    @Override
    public EHostCode get_code() {
	return EHC;
    }

    @Override
    public int get_length() {
	return 6;
    }

    @Override
    public void fill_data(byte[] l_data, int l_offset){
	l_data[l_offset + 0] = (byte)EHC.get_id();
	// Copies exactly 5 bytes, so PHRASE must stay 5 characters long or get_length() must change
	// with it.
	try{ System.arraycopy(PHRASE.getBytes("ASCII"), 0, l_data, l_offset + 1, 5); }catch(Exception e){}
    }

    @Override
    public String toString() {
	return super.toString(); 
    }
}
