/*
 * Response codes carried as the first payload byte of a code response, with a byte-to-constant
 * lookup.
 */
package ru.quabedex.lib.bus.enums;

import java.util.HashMap;
import java.util.Map;

public enum ERespCode
{
    OK                  (0x00),
    INVALID_DATA        (0x01),
    OVERSIZE            (0x02),
    UNSUPPORTED         (0x03),
    BUSY                (0x04);
          
    private static final Map<Integer, ERespCode> ids = new HashMap< >();
    static
    {
        for(ERespCode type : values())
            ids.put(type.get_id(), type);
    }
    
    private int id;
    
    ERespCode(int l_id)
    {
        id = l_id;
    }
    
    public int get_id()
    {
        return id;
    }
    
    /**
     * There is no separate fallback constant: any unknown byte maps to UNSUPPORTED, so it reads
     * the same as a real 0x03.
     */
    public static ERespCode fromInt(int l_id)
    {
        ERespCode result = ids.get(l_id);
        if(null == result)
            result = UNSUPPORTED;
        
        return result;
    }
}
