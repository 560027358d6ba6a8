/*
 * Wraps a function code that has no dedicated class, keeping only the code so get_code and
 * toString can report it. It cannot be serialized: get_length and fill_data throw.
 */
package ru.quabedex.lib.bus.functions;

import ru.quabedex.lib.bus.enums.EFunctCode;

public class DBusFunctUnsupported extends DBusFunction {
    
    private EFunctCode efc;

    public DBusFunctUnsupported(EFunctCode l_efc) throws Exception {
        efc=l_efc;
    }

    @Override
    public EFunctCode get_code() {
        return efc;
    }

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
        return super.toString()+":"+efc.toString();
    }
}
