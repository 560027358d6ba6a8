/*
 * Maps one-byte bridge function ids to named constants and back; the ids given to the constants
 * are distinct, so the reverse map built once in the static block returns each constant for its
 * own id.
 */
package ru.quabedex.lib.bus.enums;

import java.util.HashMap;
import java.util.Map;

public enum EBridgeFunction 
{
    GPRS_HELLO                  ( 0x20),
    GPRS_BRIDGE_UP              ( 0x21),
    GPRS_BRIDGE_DOWN            ( 0x22),
    GPRS_ASYNC_COMMUNICATE      ( 0x23),
    GPRS_ASYNC_COMMUNICATE_ACK  ( 0x24),
    GPRS_WAIT                   ( 0x25),
    GPRS_SYNC_COMMUNICATE       ( 0x26),
    GPRS_SYNC_COMMUNICATE_ACK   ( 0x27),
    GPRS_ECHO                   ( 0x28),
    GPRS_SET_PERIOD             ( 0x29),
    GPRS_GET_INFO               ( 0x2A),
    GPRS_OK                     ( 0x00),
    GPRS_ERROR                  ( 0x01),
    GPRS_ACCESS_DENIED          ( 0x02),
    GPRS_INFO                   ( 0x03),
    GPRS_NEW_DATA               ( 0x04),
    GPRS_BRIDGE_IS_UP           ( 0x05),
    
    _UNSUPPORTED                ( 0xFF);
    
    /**
     * Filled in the static block, which runs after every enum constant has been created.
     */
    private static final Map<Integer, EBridgeFunction> ids = new HashMap< >();
    static
    {
        for(EBridgeFunction type : EBridgeFunction.values())
        {
            ids.put(type.get_id(), type);
        }
    }
    
    private int id;
    
    EBridgeFunction(int l_id)
    {
        id = l_id;
    }
    
    public int get_id()
    {
        return id;
    }
    
    /**
     * Unknown ids return _UNSUPPORTED instead of null, so callers can switch on the result without
     * a null check; 0xFF also maps to it.
     */
    public static EBridgeFunction fromInt(int l_id)
    {
        EBridgeFunction result = ids.get(l_id);
        if(null == result)
            result = _UNSUPPORTED;
        
        return result;
    }
}
