/*
 * Builds an IDENT request of fixed size, 1 + 8 = 9 bytes, written into a caller-supplied buffer at
 * a given offset.
 */
package ru.quabedex.lib.host.functions;

import ru.quabedex.lib.host.enums.EHostCode;

/**
 * Identification request: the code byte followed by the ASCII bytes of PHRASE.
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
	return 1 + PHRASE.length();
    }

    @Override
    public void fill_data(byte[] l_data, int l_offset){
	l_data[l_offset + 0] = (byte)EHC.get_id();
	// Copying PHRASE.length() bytes is exact because each ASCII character encodes to one byte. If
	// getBytes threw, only the code byte would be written.
	try{ System.arraycopy(PHRASE.getBytes("ASCII"), 0, l_data, l_offset + 1, PHRASE.length()); }catch(Exception e){}
    }

    @Override
    public String toString() {
	return super.toString(); 
    }
}
