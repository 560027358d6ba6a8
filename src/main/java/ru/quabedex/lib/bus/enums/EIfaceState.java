/*
 * Names interface states by byte id (ready, send, wait, receive, done, error), with a lookup that
 * yields _UNSUPPORTED for ids it does not know.
 */
package ru.quabedex.lib.bus.enums;

import java.util.HashMap;
import java.util.Map;

public enum EIfaceState
{
    IFACE_ST_READY      (0x00),
    IFACE_ST_SEND       (0x01),
    IFACE_ST_WAIT       (0x02),
    IFACE_ST_RECV       (0x03),
    IFACE_ST_DONE       (0x04),
    IFACE_ST_ERROR      (0x05),
    _UNSUPPORTED        (0xFF);
    
    private static final Map<Integer, EIfaceState> ids = new HashMap< >();
    static
    {
        for(EIfaceState type : EIfaceState.values())
        {
            ids.put(type.get_id(), type);
        }
    }
    
    private int id;
    
    EIfaceState(int l_id)
    {
        id = l_id;
    }
    
    public int get_id()
    {
        return id;
    }
            
    /**
     * Never returns null.
     */
    public static EIfaceState fromInt(int l_id)
    {
        EIfaceState result = ids.get(l_id);
        if(null == result)
            result = _UNSUPPORTED;
        
        return result;
    }
}
