/*
 * A state request with no parameters: it serializes to a single byte holding its function code id,
 * and get_length reports that one byte.
 */
package ru.quabedex.lib.bus.functions;

import ru.quabedex.lib.bus.enums.EFunctCode;

public class DBusFunctStateReq extends DBusFunction {
    
    private static final EFunctCode EFC=EFunctCode.STATE_REQ;

    @Override
    public EFunctCode get_code() {
        return EFC;
    }

    @Override
    public int get_length() {
        return 1;
    }

    @Override
    public void fill_data(byte[] l_data, int l_offset) {
        l_data[l_offset+0]=(byte)EFC.get_id();
    }
}
