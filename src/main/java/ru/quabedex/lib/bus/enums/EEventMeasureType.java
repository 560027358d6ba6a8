/*
 * Names the measurement an event carries and ties each one to the value encoding DBusFunctEvent
 * uses to decode it, with an id-to-constant lookup like the other enums.
 */
package ru.quabedex.lib.bus.enums;

import java.util.HashMap;
import java.util.Map;

public enum EEventMeasureType
{
    TEMPERATURE         (0x00, EEventVarType.SDNF),
    RELATIVE_HUMIDITY   (0x01, EEventVarType.SDNF),
    ADC_RAW_VALUE       (0x02, EEventVarType.WORD), 
    CNTRPORT            (0x04, EEventVarType.PORT),
    DATAPORT            (0x05, EEventVarType.PORT),
    BRIGHT              (0x06, EEventVarType.BYTE),
    
    _UNSUPPORTED        (0xFF, EEventVarType._UNSUPPORTED);
    
    private static final Map<Integer, EEventMeasureType> ids = new HashMap< >();
    static
    {
        for(EEventMeasureType type : EEventMeasureType.values())
        {
            ids.put(type.get_id(), type);
        }
    }
    
    private int id;
    /**
     * Selects the decoding branch in DBusFunctEvent; _UNSUPPORTED has an unsupported var type, so
     * its event value stays null.
     */
    private EEventVarType var_type;
    
    EEventMeasureType(int l_id, EEventVarType l_var_type)
    {
        id = l_id;
        var_type = l_var_type;
    }
    
    public int get_id()
    {
        return id;
    }
    
    public EEventVarType get_var_type()
    {
        return var_type;
    }
    
    /**
     * Ids with no constant, such as 0x03, come back as _UNSUPPORTED.
     */
    public static EEventMeasureType fromInt(int l_id)
    {
        EEventMeasureType result = ids.get(l_id);
        if(null == result)
            result = _UNSUPPORTED;
        
        return result;
    }
}
