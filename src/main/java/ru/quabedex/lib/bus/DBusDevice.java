/*
 * Base class for a device that sits behind a DBusGateway and is driven over its bus. init takes
 * the parent gateway, gets an address from the gateway's DBus, registers itself there and sends
 * ACTIVATE with the subclass's get_init_data. That address is then used by inquire, exec and the
 * trigger transfers. inquire sends a state request, and exec turns a command and channel into a
 * COMMAND function. get_triggers and set_triggers move a trigger table in 128-byte blocks with
 * retries. Subclasses supply get_init_data and can use the shared regexes and label maps.
 */
package ru.quabedex.lib.bus;

import c5277_interfaces.DeviceHandler;
import c5277_interfaces.DeviceInfo;
import c5277_interfaces.LogHandler;
import c5277_interfaces.enums.ECommandType;
import c5277_interfaces.enums.ELogType;
import c5277_interfaces.enums.EParamType;
import c5277_interfaces.enums.EProcResult;
import c5277_interfaces.events.Event;
import c5277_interfaces.instances.DeviceEvInstance;
import c5277_interfaces.instances.Instance;
import c5277_interfaces.interfaces.Interface;

import java.util.HashMap;

import ru.quabedex.lib.bus.enums.ERespCode;
import ru.quabedex.lib.bus.functions.DBusFunctActivate;
import ru.quabedex.lib.bus.functions.DBusFunctCodeResp;
import ru.quabedex.lib.bus.functions.DBusFunctCommand;
import ru.quabedex.lib.bus.functions.DBusFunctDownload;
import ru.quabedex.lib.bus.functions.DBusFunctStateReq;
import ru.quabedex.lib.bus.functions.DBusFunctTriggersResp;
import ru.quabedex.lib.bus.functions.DBusFunctTriggersSet;
import ru.quabedex.lib.bus.functions.DBusFunctUpload;

public abstract class DBusDevice extends DeviceEvInstance {
    // Регулярные выражения для контроля достоверности параметров
    protected static final String REGEX_TEMPERATURE = "^-{0,1}[0-9]{1,3}(\\.[0-9]{1,2}){0,1}";
    /**
     * Read as a full match, the whole group is optional, so an empty string passes. Otherwise a
     * point with one or two decimals is required: 45.5 passes but 45 does not.
     */
    protected static final String REGEX_HUMIDITY = "^([0-9]{1,3}\\.[0-9]{1,2}){0,1}";
    /**
     * As a full match this accepts 1 through 100; 0 and leading zeros are rejected.
     */
    protected static final String REGEX_PERCENTS = "(^100)|(^[1-9][0-9]?)";
    /**
     * Unsigned: one to ten integer digits and up to three decimals, as in 12.345; a minus sign is
     * not accepted.
     */
    protected static final String REGEX_FLOAT = "^\\d{1,10}(\\.\\d{1,3}){0,1}";
    /**
     * Accepts the integers 0 through 1023 written without leading zeros; 1024 and 0012 fail.
     */
    protected static final String REGEX_ADC_VALUE = 
            "^([0-9]|[1-8][0-9]|9[0-9]|[1-8][0-9]{2}|9[0-8][0-9]|99[0-9]|10[01][0-9]|102[0-3])$";
    
    /**
     * Parent gateway, set in init. Its send and its DBus carry all of this device's traffic.
     */
    private DBusGateway gw = null;
    /**
     * Stays null until init, so inquire answers UNSUPPORTED before then.
     */
    private Integer addr = null;
    
    /**
     * Label maps are shared by every subclass. The first constructor call fills them, and the
     * isEmpty checks keep later calls from refilling them.
     */
    protected static final HashMap<Integer, String> BOOLEAN_MAP = new HashMap<>();
    protected static final HashMap<Integer, String> INFORM_MAP = new HashMap<>();
    protected static final HashMap<Integer, String> CONDITIONS_MAP = new HashMap<>();
    
    public DBusDevice(LogHandler l_log, long l_time_delta) {
        super(l_log, l_time_delta);
        if(BOOLEAN_MAP.isEmpty()) {
            BOOLEAN_MAP.put(0, "no");
            BOOLEAN_MAP.put(1, "yes");
        }
        
        if(INFORM_MAP.isEmpty()) {
            INFORM_MAP.put(0, "No inform");
            INFORM_MAP.put(1, "Inform by changes");
        }
        
        if(CONDITIONS_MAP.isEmpty()) {
            CONDITIONS_MAP.put(1, "=");
            CONDITIONS_MAP.put(2, "≠");
            CONDITIONS_MAP.put(3, ">");
            CONDITIONS_MAP.put(4, "<");
        }
    }
    
    // Получить массив байтов данных для инициализации на уровне протокола
    public abstract byte[] get_init_data();

    /**
     * The parent must be a DBusGateway: the cast comes before the try, so another parent type
     * throws instead of returning FAULT.
     */
    public EProcResult init(Instance l_parent_instance, Interface l_iface, HashMap<Integer, String> l_params) {
        EProcResult result = EProcResult.FAULT;
        gw = (DBusGateway)l_parent_instance;
        iface = l_iface;
        params = l_params;
        
        // Прочесть явно задекларированный адрес
        try {
            // A missing or non-numeric BUS_ADDR becomes 0. That is below MIN_ADDR, so get_addr
            // picks the lowest free address.
            addr = Integer.parseInt(l_iface.get_params().get(EParamType.BUS_ADDR.get_id()));
        } catch(Exception ex) {
            addr = 0;
        }
        
        try {
            // A missing or non-hex UID makes parseUnsignedLong throw, and the catch turns that
            // into FAULT.
            uid = l_params.get(EParamType.UID.get_id());
            long luid = Long.parseUnsignedLong(uid, 16);
            // A full bus gives -1, and then no ACTIVATE is sent and the result is FAULT.
            addr = gw.get_dbus().get_addr(addr, luid);
            if(DBus.MIN_ADDR > addr)
                throw new Exception("Address pool is full");
            // Registering here lets the gateway's DBus route EVENT packets that carry this UID to
            // this device.
            gw.get_dbus().put_instance(this, luid);
            result = gw.send(new DBusPacket(addr, 
                                new DBusFunctActivate(
                                        luid,
                                        get_init_data())));
            // The device is marked enabled only when send returns OK.
            if(EProcResult.OK == result)
                this.enabled.set(true);
        } catch(Exception ex) {
            result = EProcResult.FAULT;
        }
        return result;
    }
    
    // Опросить
    public synchronized void inquire() {
        inquire(null, null);
    }
    
    /**
     * An OK from send is reported as IN_ORDER, because send only reflects the host's one-byte
     * answer. The device's state comes back later as a STATE_RESP that DBus.exec hands to the
     * handler. Both maps passed in are left untouched.
     */
    public synchronized EProcResult inquire(HashMap<Integer, Object> l_measures, HashMap<Integer, Event> l_events) {
        EProcResult result = EProcResult.UNSUPPORTED;
        if(null != addr) {
            DBusPacket packet = new DBusPacket(addr, new DBusFunctStateReq());
            result = gw.send(packet);
            if(EProcResult.OK == result)
                result = EProcResult.IN_ORDER;
        }
        return result;
    }

    // Исполнить команду
    public EProcResult exec(ECommandType l_command, int l_channel_num, byte[] l_param_data) {
        EProcResult result = EProcResult.FAULT;
        
        // The caller numbers channels 1 to 16 and the bus numbers them 0 to 15, so channel 3 is
        // sent as 2.
        if((1 <= l_channel_num) && (16 >= l_channel_num)) {
            byte command = ECmdType2CmdId(l_command);
            // SET_TIMER needs a parameter array of at least six bytes. Bytes 0 and 5 are rewritten
            // in the caller's own array from ECommandType ids to bus ids, 1 for off and 2 for on.
            // Any other value is sent unchanged.
            if(ECommandType.SET_TIMER == l_command) {
                command = 9;
                int l_cmd = l_param_data[0] & 0xFF;
                if(ECommandType.TURN_OFF.get_id() == l_cmd)
                    l_param_data[0] = 1;
                else if(ECommandType.TURN_ON.get_id() == l_cmd)
                    l_param_data[0] = 2;
                
                l_cmd = l_param_data[5] & 0xFF;
                if(ECommandType.TURN_OFF.get_id() == l_cmd)
                    l_param_data[5] = 1;
                else if(ECommandType.TURN_ON.get_id() == l_cmd)
                    l_param_data[5] = 2;
            } else if(0 == command) {
                this.log(ELogType.ERR, "Unsupported command type:" + l_command.toString());
            }
            // A command id of 0 means ECmdType2CmdId has no mapping, so nothing is sent and the
            // result stays FAULT.
            if(0 != command)
                result = gw.send(new DBusPacket(addr, 
                        new DBusFunctCommand(command, l_channel_num - 1, l_param_data)));
        } else
        this.log(ELogType.ERR, "Unsupported channel num[1-16]:" + Integer.toString(l_channel_num));
        return result;
    }

    public void receiver_init(DeviceHandler dh) {
        
    }
    
////////////////////////////////////////////////////////////////////////////////
    public EProcResult info(DeviceInfo l_info, boolean l_uid_addressing) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    /**
     * Reads l_data_length bytes with DOWNLOAD requests of at most 128 bytes each. For example, 300
     * bytes become requests at offsets 0, 128 and 256 for 128, 128 and 44 bytes. A block counts
     * only with an OK code and a body of exactly the requested size. Returns null if any block
     * fails, and an empty table for length 0.
     */
    public DBusFunctTriggersResp get_triggers(int l_data_length) throws Exception {
        EProcResult epr = EProcResult.OK;
        byte[] data = new byte[l_data_length];
        int tries;
        
        for(int offset = 0; (EProcResult.OK == epr) && (offset < l_data_length); offset += 128) {
            tries = 0;
            int size = (l_data_length - offset > 128) ? 128 : l_data_length - offset;
            DBusPacket reqv_packet = new DBusPacket(addr, new DBusFunctDownload(offset, size));
            for(;;) {
                DBusPacket resp_packet = (DBusPacket)iface.communicate(reqv_packet, size, 1000, false);
                if(EProcResult.OK == resp_packet.get_result()) {
                    // A reply function that is not a DBusFunctCodeResp throws ClassCastException
                    // out of the method.
                    DBusFunctCodeResp cr = (DBusFunctCodeResp)resp_packet.get_function();
                    if((ERespCode.OK == cr.get_resp_code()) && (cr.get_body().length == size)) {
                        System.arraycopy(cr.get_body(), 0, data, offset, size);
                        break;
                    }
                }
                // tries is tested after a failed attempt, so each block gets four attempts before
                // REJECTED ends the whole read.
                if(tries >= 3) {
                    epr = EProcResult.REJECTED;
                    break;
                } else {
                    tries++;
                }
            }
        }
        return (EProcResult.OK == epr) ? new DBusFunctTriggersResp(data, 0, data.length) : null;
    }
    
    /**
     * Writes the table in UPLOAD blocks numbered from 0. The last block is flagged as final and
     * carries the remainder: 300 bytes give blocks 0, 1 and 2 of 128, 128 and 44 bytes. Empty data
     * still sends one block of length 0.
     */
    public EProcResult set_triggers(DBusFunctTriggersSet l_function) throws Exception {    
        EProcResult result = EProcResult.OK;
        int blocks_qnt = l_function.get_data().length / 128 +
                (0 == l_function.get_data().length % 128 ? 0 : 1);
        if(0 == blocks_qnt)
            blocks_qnt = 1;
        int num;
        int tries;
        for(num = 0; (EProcResult.OK == result) && (num < blocks_qnt); num++) {
            tries = 0;
            int waits = 0;
            DBusPacket reqv_packet = new DBusPacket(addr, 
                    new DBusFunctUpload(
                            num, 
                            l_function.get_data(), 
                            num * 128, 
                            (num == (blocks_qnt - 1)) ? l_function.get_data().length - num * 128 : 128, 
                            true, 
                            num == (blocks_qnt - 1)));
            for(;;) {
                DBusPacket resp_packet = (DBusPacket)iface.communicate(reqv_packet, 0, 50, false);
                if(EProcResult.OK == resp_packet.get_result()) {
                    if(ERespCode.OK == ((DBusFunctCodeResp)resp_packet.get_function()).get_resp_code())
                        break;
                    else if(ERespCode.BUSY == ((DBusFunctCodeResp)resp_packet.get_function()).get_resp_code()) { // Если устройство занято
                        // A BUSY reply waits 200 ms and resets the attempt count, and the fourth
                        // BUSY on one block gives REJECTED. An interruption of Thread.sleep is
                        // thrown to the caller.
                        if(waits >= 3) {
                            result = EProcResult.REJECTED;
                            break;
                        } else {
                            tries = 0;
                            Thread.sleep(200);
                            waits++;
                            continue;
                        }
                    }
                }
                // Any other failure, whether a transport error or a code other than OK or BUSY,
                // uses up an attempt. The fourth failed attempt gives REJECTED and skips the
                // remaining blocks.
                if(tries >= 3) {
                        result = EProcResult.REJECTED;
                    break;
                } else {
                    tries++;
                }
            }
        }
        return result;
    }
    
////////////////////////////////////////////////////////////////////////////////
    // Функции конвертации значений
    protected byte ECmdType2CmdId(ECommandType l_ect) {
        // Bus ids 6 and 7 are not produced here. Any other command gives 0, which exec treats as
        // unsupported.
        switch(l_ect) {
            case TURN_OFF: return 1;
            case TURN_ON: return 2;
            case SWITCH: return 3;
            case INC_POWER: return 4;
            case DEC_POWER: return 5;
            case SET_POWER: return 8;
            case SET_TIMER: return 9;
            default: return 0;
        }
    }
    
    /**
     * Inverse of ECmdType2CmdId. Ids without a mapping, 0 included, give UNSUPPORTED.
     */
    protected ECommandType CmdId2ECmdType(int l_cmd_id) {
        switch(l_cmd_id) {
            case 1: return ECommandType.TURN_OFF;
            case 2: return ECommandType.TURN_ON;
            case 3: return ECommandType.SWITCH;
            case 4: return ECommandType.INC_POWER;
            case 5: return ECommandType.DEC_POWER;
            case 8: return ECommandType.SET_POWER;
            case 9: return ECommandType.SET_TIMER;
            default: return ECommandType.UNSUPPORTED;
        }
    }

}
