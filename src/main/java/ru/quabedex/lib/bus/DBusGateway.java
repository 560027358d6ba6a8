/*
 * Base class for a gateway that reaches its bus through a host interface and keeps its own DBus
 * for the instances below it. init links the gateway to its parent. When that parent is another
 * DBusGateway, init also takes an address on the parent's bus and activates itself the way a
 * device does. send and communicate frame a DBusPacket behind the SND_DATA host code and retry
 * while the host answers RESP_BUSY. send then reports the host's answer, while communicate also
 * waits for the device's reply through the receiver. The device operations inquire and exec answer
 * UNSUPPORTED.
 */
package ru.quabedex.lib.bus;

import c5277_interfaces.DeviceInfo;
import c5277_interfaces.GatewayHandler;
import c5277_interfaces.LogHandler;
import c5277_interfaces.Packet;
import c5277_interfaces.enums.ECommandType;
import c5277_interfaces.enums.ELogType;
import c5277_interfaces.enums.EParamType;
import c5277_interfaces.enums.EProcResult;
import c5277_interfaces.events.Event;
import c5277_interfaces.instances.ControllerInstance;
import c5277_interfaces.instances.GatewayInstance;
import c5277_interfaces.instances.Instance;
import c5277_interfaces.interfaces.Interface;
import c5277_interfaces.listeners.InterfaceReceiver;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import ru.quabedex.lib.bus.functions.DBusFunctActivate;
import ru.quabedex.lib.bus.functions.DBusFunction;
import ru.quabedex.lib.host.enums.EHostCode;

public abstract class DBusGateway extends GatewayInstance {
    /**
     * Set when the parent is a controller. gw is set instead when the parent is another gateway,
     * and both stay null when there is no parent.
     */
    protected ControllerInstance ci = null;
    protected InterfaceReceiver receiver = null;
    protected AtomicBoolean receiver_lock = new AtomicBoolean(false);
    /**
     * Address book for this gateway's own children, which reach it by calling get_dbus on their
     * parent.
     */
    protected DBus dbus = new DBus(this);
    protected DBusGateway gw = null;
    /**
     * Address on the parent's bus; it is assigned from the parent's DBus only when gw is set.
     */
    protected Integer addr = null;
    
    protected GatewayHandler handler;
    
    public DBusGateway(LogHandler l_log, long l_time_delta) {
        super(l_log, l_time_delta);
    }

    /**
     * Sent in ACTIVATE when this gateway sits under another gateway; subclasses can override the
     * null default.
     */
    public byte[] get_init_data() {
        return null;
    }
    
    @Override
    public EProcResult init(Instance l_parent_instance, GatewayHandler l_handler,
            Interface l_iface, HashMap<Integer, String> l_params) {
        super.init(l_parent_instance, l_handler, l_iface, l_params);
        handler = l_handler;
        EProcResult result = EProcResult.OK;
        if(null != l_parent_instance) {
            if(l_parent_instance instanceof ControllerInstance) {
                ci = (ControllerInstance)l_parent_instance;
            } else if(l_parent_instance instanceof GatewayInstance) {
                // Any GatewayInstance parent is cast to DBusGateway before the try, so a parent of
                // another gateway type throws ClassCastException.
                gw = (DBusGateway)l_parent_instance;
            }
        }
        
        // Прочесть явно задекларированный адрес
        try {
            addr = Integer.parseInt(l_iface.get_params().get(EParamType.BUS_ADDR.get_id()));
        } catch(Exception ex) {
            addr = 0;
        }
        
        try {
            uid = l_params.get(EParamType.UID.get_id());
            // A gateway with no DBusGateway parent skips addressing and activation and returns OK
            // without setting enabled in this method.
            if(null != gw) {
                long luid = Long.parseUnsignedLong(uid, 16);
                addr = gw.get_dbus().get_addr(addr, luid);
                if(DBus.MIN_ADDR > addr)
                    throw new Exception("Address pool is full");
                gw.get_dbus().put_instance(this, luid);
                long timestamp = System.currentTimeMillis();
                // ACTIVATE is resent while send reports BUSY, for up to about one second. Each
                // BUSY result already includes at least 750 ms of sleeping, so only about two
                // sends fit.
                do {
                    result = gw.send(new DBusPacket(addr, 
                                        new DBusFunctActivate(
                                                luid,
                                                get_init_data())));
                    if(EProcResult.BUSY != result)
                        break;
                } while(System.currentTimeMillis() - timestamp < 1000);
            
                if(EProcResult.OK == result)
                    this.enabled.set(true);
            }
        } catch(Exception ex) {
            result = EProcResult.FAULT;
        }
        return result;
    }
    
    // Работа с интерфейсом
    public EProcResult send(DBusPacket l_packet) {
        // The host receives one SND_DATA code byte followed by the packet's bytes, and its
        // one-byte answer decides the result. RESP_OK gives OK and RESP_BUSY is retried. Any other
        // byte, a failed exchange or an interruption leaves INVALID_DATA.
        EProcResult result = EProcResult.INVALID_DATA;
        this.log(ELogType.DBG, "DBUS", "send " + l_packet);
        byte[] req_data = new byte[1 + l_packet.get_length()];
        req_data[0] = (byte)EHostCode.SND_DATA.get_id();
        System.arraycopy(l_packet.get_data(), 0, req_data, 1, l_packet.get_length());
        Packet reqv_bp = new Packet(req_data, req_data.length);

        int waits = 0;
        for(;;) {
            Packet resp_bp = iface.communicate(reqv_bp, 1, false);
            if(EProcResult.OK == resp_bp.get_result()) {
                int octet = resp_bp.get_data()[0] & 0xFF;
                if(EHostCode.RESP_BUSY.get_id() == octet) {
                    // A busy host is polled up to 15 more times, 50 ms apart (about 750 ms). After
                    // that the result is BUSY.
                    if(waits > 14) {
                        result = EProcResult.BUSY;
                        break;
                    } else {
                        // An interruption restores the thread's interrupt flag and gives up with
                        // INVALID_DATA instead of throwing.
                        try { Thread.sleep(50); } catch(InterruptedException ex) { Thread.currentThread().interrupt(); break; }
                        waits++;
                    }
                } else {
                    if(EHostCode.RESP_OK.get_id() == octet) {
                        result = EProcResult.OK;
                    }
                    break;
                }
            } else {
                break;
            }
        }
        return result;
    }
    
    /**
     * Uses the same framing and busy handling as send. After a RESP_OK it also fetches the
     * device's reply matched by the request's sequence number. Null means the host stayed busy,
     * the exchange failed, or no fitting reply came.
     */
    public DBusFunction communicate(DBusPacket l_req_packet) throws Exception {
        DBusFunction result = null;
        byte[] req_data = new byte[1 + l_req_packet.get_length()];
        req_data[0] = (byte)EHostCode.SND_DATA.get_id();
        System.arraycopy(l_req_packet.get_data(), 0, req_data, 1, l_req_packet.get_length());
        Packet reqv_packet = new Packet(req_data, req_data.length);

        int waits = 0;
        for(;;) {
            Packet resp_packet = iface.communicate(reqv_packet, 1, false);
            if(EProcResult.OK == resp_packet.get_result()) {
                int octet = resp_packet.get_data()[0] & 0xFF;
                if(EHostCode.RESP_BUSY.get_id() == octet) {
                    if(waits > 14) {
                        break;
                    } else {
                        // Unlike send, this method throws an interruption to the caller.
                        Thread.sleep(50);
                        waits++;
                    }
                } else {
                    if(EHostCode.RESP_OK.get_id() == octet) {
                        // receiver must be set before this point. Only a reply marked PARTIAL is
                        // taken as the device's answer; anything else gives null.
                        resp_packet = receiver.get_packet(l_req_packet.get_seq_num(), 200);
                        if((null != resp_packet) && (EProcResult.PARTIAL == resp_packet.get_result())) {
                            result = ((DBusPacket)resp_packet).get_function();
                        }
                    }
                    break;
                }
            } else {
                break;
            }
        }
        return result;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Реализация унаследованных функций
    public EProcResult inquire(HashMap<Integer, Object> l_measures, HashMap<Integer, Event> l_events) {
        return EProcResult.UNSUPPORTED;
    }

    public EProcResult exec(ECommandType l_command, int l_channel_num, byte[] l_params) {
        return EProcResult.UNSUPPORTED;
    }

    public boolean touch() {
        return false;
    }

    public EProcResult info(DeviceInfo l_info, boolean l_uid_addressing) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String toString() 
    {
        // Appending the UID gives gateways of the same class distinct text in logs.
        return super.toString() + " UID:" + uid;
    }
    
    //////////////////////////////////////////////////////////////////////////////    
    public DBus get_dbus() {
        // Children call this from their own init to take an address and register on this gateway's
        // bus.
        return dbus;
    }
}
