/*
 * Builds an interface state request that carries no data: get_length is 1 and fill_data writes
 * only the function code byte.
 */
package ru.quabedex.lib.bus.functions;

import ru.quabedex.lib.bus.enums.EFunctCode;

public class DBusFunctIfaceStateReq extends DBusFunction
{
    private static final EFunctCode EFC = EFunctCode.IFACE_STATE_REQ;
    
    @Override
    public EFunctCode get_code()
    {
        return EFC;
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
}
