/*
 * Lists the value encodings an event can use, each with an id and a width in bytes, plus a
 * fallback constant that fromInt returns for unknown ids.
 */
package ru.quabedex.lib.bus.enums;

import java.util.HashMap;
import java.util.Map;

public enum EEventVarType
{
    BYTE                (0x00, 1),
    SDNF                (0x01, 2),
    WORD                (0x03, 2),
    PORT                (0x03, 1),
    
    _UNSUPPORTED        (0xFF, 0);
    
    private static final Map<Integer, EEventVarType> ids = new HashMap< >();
    static
    {
        for(EEventVarType type : EEventVarType.values())
        {
            ids.put(type.get_id(), type);
        }
    }
    
    private int id;
    /**
     * Width of the encoded value in bytes; 0 for _UNSUPPORTED.
     */
    private int size;
    
    EEventVarType(int l_id, int l_size)
    {
        id = l_id;
        size = l_size;
    }
    
    public int get_id()
    {
        return id;
    }
    
    public int get_size()
    {
        return size;
    }
    
    /**
     * Returns _UNSUPPORTED rather than null for ids not in the map.
     */
    public static EEventVarType fromInt(int l_id)
    {
        EEventVarType result = ids.get(l_id);
        if(null == result)
            result = _UNSUPPORTED;
        
        return result;
    }
}
