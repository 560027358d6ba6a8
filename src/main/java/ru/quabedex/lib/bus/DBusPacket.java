/*
 * Frames and unframes bus packets laid out as source address, destination address, function bytes
 * beginning with a code byte, and a trailing CRC8. Received bytes are checked for size and CRC,
 * then the code picks the DBusFunction subclass that parses the payload. Outgoing packets take a
 * ready function, which writes itself into the buffer get_data allocates. get_seq_num turns the
 * peer address and function group into a key that a request and its response share.
 */
package ru.quabedex.lib.bus;

import c5277_interfaces.Packet;
import c5277_interfaces.Utils;
import c5277_interfaces.enums.EProcResult;

import ru.quabedex.lib.bus.enums.EFunctCode;
import ru.quabedex.lib.bus.functions.DBusFunctCodeResp;
import ru.quabedex.lib.bus.functions.DBusFunctEvent;
import ru.quabedex.lib.bus.functions.DBusFunctIdent;
import ru.quabedex.lib.bus.functions.DBusFunctIfaceStateResp;
import ru.quabedex.lib.bus.functions.DBusFunctStateResp;
import ru.quabedex.lib.bus.functions.DBusFunctTriggersResp;
import ru.quabedex.lib.bus.functions.DBusFunctUnsupported;
import ru.quabedex.lib.bus.functions.DBusFunction;

public class DBusPacket extends Packet
{    
    protected int src_addr;
    protected int dst_addr;    
    protected DBusFunction function = null;
    
    /**
     * True once addresses and function are set; a packet made only from a processing result keeps
     * it false with a null function.
     */
    protected boolean parsed = false;
    
    public DBusPacket(EProcResult l_result)
    {
        super(l_result);
    }
    
    public DBusPacket(Packet l_packet) throws Exception
    {
        this(l_packet.get_data(), 0);
    }
        
    /**
     * Needs four bytes from l_offset: two addresses, the code and the CRC. The payload handed to
     * the function starts at l_offset+3 and stops before the CRC, so a 15-byte frame at offset 0
     * hands over 11 bytes from index 3.
     */
    public DBusPacket(byte[] l_data, int l_offset) throws Exception
    {
        if(l_data.length-l_offset < 4)
            throw new Exception("Invalid data:0x"+Utils.Bytes2Hex(l_data, l_offset, l_data.length-l_offset));
                
        src_addr = l_data[l_offset+0]&0x000000FF;
        dst_addr = l_data[l_offset+1]&0x000000FF;
        
        EFunctCode efc = EFunctCode.fromInt(l_data[l_offset+2]&0x000000FF);
        
        // The CRC over the bytes from l_offset to the second-to-last byte must equal the last
        // byte; it is checked before any payload parsing, so a corrupted frame never reaches a
        // function parser.
        byte crc = Utils.CRC8_1w(l_data, l_offset, l_data.length-(l_offset+1));
        if(crc != l_data[l_data.length-1])
            throw new Exception("Incorrect CRC");
        
        switch(efc)
        {
            case INIT_REQ:
                function = new DBusFunctIdent(l_data, l_offset+3, l_data.length-(l_offset+4));
                break;
                
            case STATE_RESP:
                function = new DBusFunctStateResp(l_data, l_offset+3, l_data.length-(l_offset+4));
                break;
                
            case EVENT:
                function = new DBusFunctEvent(l_data, l_offset+3, l_data.length-(l_offset+4));
                break;
                
            case IFACE_STATE_RESP:
                function = new DBusFunctIfaceStateResp(l_data, l_offset+3, l_data.length-(l_offset+4));
                break;
                
            case CODE_RESP:
                function = new DBusFunctCodeResp(l_data, l_offset+3, l_data.length-(l_offset+4));
                break;
                
            case TRIGGERS_RESP:
                function = new DBusFunctTriggersResp(l_data, l_offset+3, l_data.length-(l_offset+4));
                break;
                
            // Unknown codes, mapped to _UNSUPPORTED by fromInt, and codes without a parser here
            // keep only their code.
            default:
                function = new DBusFunctUnsupported(efc);
        }
        
        parsed = true;
    }
    
    public DBusPacket(int l_dst_addr, DBusFunction l_function)
    {
        // Outgoing packets always carry the controller address as source.
        src_addr = DBus.CONTROLLER_ADDR; //host
        dst_addr = l_dst_addr;
        
        function = l_function;       
        parsed = true;
    }
    
    public int get_length()
    {
        return 2+function.get_length()+1; //(2) HEAD + function + (1) CRC8
    }
    
    @Override
    public byte[] get_data()
    {
        // Two address bytes, the function's own length (which includes its code byte) and one CRC
        // byte, the same sum as get_length.
        byte[] result = new byte[2+function.get_length()+1]; //(2) HEAD + function + (1) CRC8
        
        result[0] = (byte)src_addr;
        result[1] = (byte)dst_addr;
        function.fill_data(result, 2);
        
        // The CRC covers every byte before it, the range the parsing constructor checks for a
        // frame at offset 0.
        result[result.length-1] = Utils.CRC8_1w(result, 0, result.length-1);
        
        return result;
    }
    
    public int get_dst_addr()
    {
        return dst_addr;
    }
    
    public int get_src_addr()
    {
        return src_addr;
    }
    
    public DBusFunction get_function()
    {
        return function;
    }
    
    /**
     * Null when both addresses are the controller or broadcast address. Otherwise the key is the
     * destination if the controller sent the packet, else the source, plus 0x100 times a group: 1
     * for state, 2 for interface state, 3 for upload, communicate, download, code response and
     * triggers, 0 for the rest. Device 0x12 answering with STATE_RESP gives 0x112, as does a
     * STATE_REQ sent to it.
     */
    public Object get_seq_num()
    {
        if((DBus.CONTROLLER_ADDR == src_addr || DBus.BROADCAST_ADDR == src_addr) && (DBus.CONTROLLER_ADDR == dst_addr || DBus.BROADCAST_ADDR == dst_addr))
            return null;
        
        int result = DBus.CONTROLLER_ADDR == src_addr ? dst_addr : src_addr;
        
        int tmp = 0;
        
        if(EFunctCode.STATE_REQ == function.get_code() || EFunctCode.STATE_RESP == function.get_code())
            tmp = 1;
        else if(EFunctCode.IFACE_STATE_REQ == function.get_code() || EFunctCode.IFACE_STATE_RESP == function.get_code())
            tmp = 2;
        else if(EFunctCode.UPLOAD == function.get_code() || EFunctCode.COMMUNICATE == function.get_code() || EFunctCode.DOWNLOAD == function.get_code() 
                    || EFunctCode.CODE_RESP == function.get_code() 
                        || EFunctCode.TRIGGERS_GET == function.get_code() 
                            || EFunctCode.TRIGGERS_SET == function.get_code() 
                                || EFunctCode.TRIGGERS_RESP == function.get_code())
            tmp = 3;
        
        result += tmp*0x100;                
        
        return result;
    }

    @Override
    public String toString() 
    {
        return (null == result ? (parsed ? "" : "NULL") : result+" ") +
                (parsed ? 
                        "["+Utils.Byte2Hex(src_addr)+">"+Utils.Byte2Hex(dst_addr)+ "]" + function.toString() : "");
    }
}
