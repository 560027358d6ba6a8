/*
 * Enumerates the function codes carried in the third byte of a bus packet, each with its byte
 * value and a flag marking responses; fromInt maps a received byte back to a constant.
 */
package ru.quabedex.lib.bus.enums;

import java.util.HashMap;
import java.util.Map;

public enum EFunctCode
{
    IDENT               (0x00),
    INIT_REQ            (0x01),
    ACTIVATE            (0x02),
    DEACTIVATE          (0x03),
    STATE_REQ           (0x04),
    STATE_RESP          (0x05, true),
    COMMAND             (0x06),
    EVENT               (0x07),
    UPLOAD              (0x08),
    COMMUNICATE         (0x09),
    DOWNLOAD            (0x0A),
    IFACE_STATE_REQ     (0x0B),
    IFACE_STATE_RESP    (0x0C, true),
    TRIGGERS_GET        (0x0D),
    TRIGGERS_SET        (0x0E),
    TRIGGERS_RESP       (0x0F, true),
    
    CODE_RESP           (0x7F, true),
    
    _UNSUPPORTED        (0xFF);
    
    private static final Map<Integer, EFunctCode> ids = new HashMap< >();
    static
    {
        for(EFunctCode type : EFunctCode.values())
        {
            ids.put(type.get_id(), type);
        }
    }
    
    private int id;
    /**
     * Defaults to false, so only constants built with the two-argument constructor are responses:
     * STATE_RESP, IFACE_STATE_RESP, TRIGGERS_RESP and CODE_RESP.
     */
    private boolean is_response = false;
    
    EFunctCode(int l_id)
    {
        id = l_id;
    }
    
    EFunctCode(int l_id, boolean l_is_response)
    {
        id = l_id;
        is_response = l_is_response;
    }
    
    public int get_id()
    {
        return id;
    }
    
    public boolean is_response()
    {
        return is_response;
    }
    
    /**
     * Unknown bytes fall back to _UNSUPPORTED, which DBusPacket turns into an unsupported function
     * instead of failing.
     */
    public static EFunctCode fromInt(int l_id)
    {
        EFunctCode result = ids.get(l_id);
        if(null == result)
            result = _UNSUPPORTED;
        
        return result;
    }
}
