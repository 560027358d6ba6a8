/*
 * Builds a communicate request naming an interface type and number, followed by raw interface
 * parameters.
 */
package ru.quabedex.lib.bus.functions;

import ru.quabedex.lib.bus.enums.EFunctCode;

public class DBusFunctCommunicate extends DBusFunction
{
    private static final EFunctCode EFC = EFunctCode.COMMUNICATE;
    
    private int iface_type_id;
    private int iface_num;
    
    private byte[] iface_params;
    
    public DBusFunctCommunicate(int l_iface_type_id, Integer l_iface_num, byte[] l_iface_params)
    {
        iface_type_id = l_iface_type_id;
        // A null interface number is sent as 0.
        iface_num = null == l_iface_num ? 0 : l_iface_num.intValue();
        iface_params = l_iface_params;
    }
    
    @Override
    public EFunctCode get_code()
    {
        return EFC;
    }

    @Override
    public int get_length()
    {
        return 3+(null == iface_params ? 0 : iface_params.length); //(1)CODE+(1)id+(1)num+(x)params 
    }

    @Override
    public void fill_data(byte[] l_data, int l_offset)
    {
        l_data[l_offset+0] = (byte)EFC.get_id();
        // Both ids are cut to their low byte, so 0x105 would go out as 0x05.
        l_data[l_offset+1] = (byte)iface_type_id;
        l_data[l_offset+2] = (byte)iface_num;
        
        // Parameters start right after the three fixed bytes, and a null array adds nothing, as
        // get_length assumes.
        if(null != iface_params)
            System.arraycopy(iface_params, 0, l_data, l_offset+3, iface_params.length);
    }
}
