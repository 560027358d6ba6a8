/*
 * Keeps the address book of one bus segment and answers its management traffic. Three concurrent
 * maps link a bus address from 1 to 254 to a 64-bit device UID, link the UID back to its address,
 * and link the UID to the Instance that serves it. get_addr fills the first two maps, while exec
 * and put_instance fill the third. exec takes one incoming packet. An IDENT or INIT_REQ gets an
 * address and a child instance from the handler and is answered with ACTIVATE or DEACTIVATE.
 * STATE_RESP and EVENT traffic is routed to the matching instance through handler.event.
 */
package ru.quabedex.lib.bus;

import c5277_interfaces.GatewayHandler;
import c5277_interfaces.Packet;
import c5277_interfaces.PnPInfo;
import c5277_interfaces.Utils;
import c5277_interfaces.enums.EInterfaceType;
import c5277_interfaces.enums.ELogType;
import c5277_interfaces.enums.EParamType;
import c5277_interfaces.instances.GatewayInstance;
import c5277_interfaces.instances.Instance;
import c5277_interfaces.interfaces.Interface;

import java.util.concurrent.ConcurrentHashMap;

import ru.quabedex.lib.bus.functions.DBusFunctActivate;
import ru.quabedex.lib.bus.functions.DBusFunctDeactivate;
import ru.quabedex.lib.bus.functions.DBusFunctEvent;
import ru.quabedex.lib.bus.functions.DBusFunctIdent;
import ru.quabedex.lib.bus.functions.DBusFunctStateResp;

public class DBus {
    /**
     * Written only by get_addr, which puts into this map and addrs_by_uid together, so the two
     * stay mirror images.
     */
    private final ConcurrentHashMap<Integer, Long> uids_by_addr;
    private final ConcurrentHashMap<Long, Integer> addrs_by_uid;
    /**
     * Unlike the address maps, this one is filled by exec after attach and by put_instance when a
     * DBusDevice or DBusGateway registers itself in its init.
     */
    private final ConcurrentHashMap<Long, Instance> instances_by_uid;
    public static final int CONTROLLER_ADDR = 0;
    /**
     * EVENT packets are routed only when sent to 0xFF. MAX_ADDR stops one below it, so this
     * address is never handed out.
     */
    public static final int BROADCAST_ADDR = 0xFF;
    private static final int MAX_ADDR = BROADCAST_ADDR - 1;
    /**
     * Package-visible so DBusDevice and DBusGateway can test get_addr's result against it; any
     * value below 1, such as the -1 of a full bus, means no address.
     */
    static final int MIN_ADDR = 1;
    
    private final GatewayInstance inst;
    
    {
        uids_by_addr = new ConcurrentHashMap<>();
        addrs_by_uid = new ConcurrentHashMap<>();
        instances_by_uid = new ConcurrentHashMap<>();
    }
    
    public DBus(GatewayInstance l_inst) {
        inst = l_inst;
    }
    
    // Обслужить функцию менеджмента - чтобы инициализировать устройства
    public DBusPacket exec(Interface l_iface, DBusPacket l_packet, 
                                                GatewayHandler l_handler) {
        DBusPacket resp_packet = null;
        inst.log(ELogType.DBG, "DBUS", "got " + l_packet.toString());
        
        // Function codes not listed here fall out of the switch and leave the reply null.
        switch(l_packet.get_function().get_code()) {
            case INIT_REQ:
            case IDENT: 
                DBusFunctIdent fi = (DBusFunctIdent)l_packet.get_function();
                // The sender's own source address is offered as the preferred one. A UID that
                // already holds an address gets the same address back, so a repeated IDENT from
                // one device does not use a second slot.
                int addr = get_addr(l_packet.get_src_addr(), fi.get_uid()); // Выделить адрес
                if(MIN_ADDR <= addr) {                                      // Если адрес выделен
                    // Формируем пакет с описанием инициируемого устройства
                    PnPInfo pnp_info = new PnPInfo(
                            inst.get_uid(), 
                            2, 
                            fi.get_type_id(), 
                            Utils.Long2Hex(fi.get_uid()), 
                            "UID:" + Utils.Long2Hex(fi.get_uid()), 
                            fi.get_type_id() >= 256,
                            "", 
                            "", 
                            EInterfaceType.DBUS.get_id(), 
                            null,
                            null);
                    // Делегируем создания класса инициализации устройства
                    Instance child_instance = l_handler.attach(pnp_info);
                    inst.log(ELogType.DBG, this.toString(), "got instance:" + child_instance);
                    // A null from attach means no instance serves this device. The device is then
                    // sent DEACTIVATE, and the address reserved above stays recorded in the
                    // address maps.
                    if(null != child_instance) {
                        inst.log(ELogType.DBG, this.toString(), "reserved addr:" + Integer.toString(addr));
                        instances_by_uid.put(fi.get_uid(), child_instance);
                        // BUS_ADDR is the same key that the init methods of DBusDevice and
                        // DBusGateway parse as their preferred address.
                        l_iface.get_params().put(EParamType.BUS_ADDR.get_id(), Integer.toString(addr));
                        inst.log(ELogType.DBG, this.toString(), "uid:" + child_instance.get_params().get(EParamType.UID.get_id()));
                        // The child's UID is a hex string parsed as unsigned, so values above
                        // Long.MAX_VALUE survive, but a non-hex UID makes parseUnsignedLong throw
                        // out of exec. Instances of neither bus class get no reply packet.
                        if(child_instance instanceof DBusDevice) {
                            inst.log(ELogType.DBG, this.toString(), "device activate");
                            resp_packet = new DBusPacket(
                                                addr, 
                                                new DBusFunctActivate(
                                                        Long.parseUnsignedLong(child_instance.get_uid(), 16), 
                                                        ((DBusDevice)child_instance).get_init_data()));
                        } else if(child_instance instanceof DBusGateway) {
                            inst.log(ELogType.DBG, this.toString(), "gateway activate");
                            resp_packet = new DBusPacket( 
                                                addr, 
                                                new DBusFunctActivate(
                                                        Long.parseUnsignedLong(child_instance.get_uid(), 16), 
                                                        ((DBusGateway)child_instance).get_init_data()));
                        } else {
                            inst.log(ELogType.DBG, this.toString(), "no activate");
                        }
                    } else {
                        inst.log(ELogType.DBG, this.toString(), "deactivate");
                        resp_packet = new DBusPacket(addr, new DBusFunctDeactivate(fi.get_uid()));
                    }
                } else {
                    // get_addr returned -1 because all 254 addresses are taken, so the device gets
                    // no reply at all.
                    inst.log(ELogType.ERR, this.toString(), "address poll is full");
                }
                break;
            case STATE_RESP:
                DBusFunctStateResp sr = (DBusFunctStateResp)l_packet.get_function();
                // State replies count only when addressed to the controller. The sender is found
                // by its source address, so the device must already hold an address from get_addr.
                if(CONTROLLER_ADDR == l_packet.get_dst_addr()) {
                    Long uid = uids_by_addr.get(l_packet.get_src_addr());
                    if(null != uid) {
                        Instance child_instance = instances_by_uid.get(uid);
                        if(null != child_instance) {
                            // Only the state body is passed on, wrapped as a plain Packet, or null
                            // when the reply has no body.
                            l_handler.event(child_instance, 
                                    null == sr.get_body() ? 
                                    null : new Packet(sr.get_body(), sr.get_body().length));
                        }
                    }                            
                }
                break;
            case EVENT: 
                DBusFunctEvent e = (DBusFunctEvent)l_packet.get_function();
                // Events are looked up by the UID carried inside the function, not by source
                // address. The whole DBusPacket goes to the handler.
                if(BROADCAST_ADDR == l_packet.get_dst_addr()) {
                    Instance child_instance = instances_by_uid.get(e.get_uid());
                    if(null != child_instance) {
                        l_handler.event(child_instance, l_packet);
                    }
                }
                break;
        }
        return resp_packet;
    }
    
    // Прочесть или выделить физический адрес по UID
    public synchronized int get_addr(int l_addr, long l_uid) {
        // Synchronized so the lookup, the free-slot check and both puts act as one step, and two
        // callers cannot win the same address. Example: with 1 and 2 taken, a new UID asking for 2
        // scans and gets 3, and one asking for 7 gets 7. A UID already holding 3 gets 3 whatever
        // it asks for.
        Integer result = addrs_by_uid.get(l_uid);
        if(null == result) {
            if((MIN_ADDR <= l_addr) && (MAX_ADDR >= l_addr) && 
                    (null == uids_by_addr.get(l_addr))) { // Если явно задан адрес, и по нему нет ранее назначенного устройства
                result = l_addr;
                uids_by_addr.put(l_addr, l_uid);
                addrs_by_uid.put(l_uid, l_addr); 
            } else {
                for(int addr = MIN_ADDR; addr <= MAX_ADDR; addr++)
                    if(null == uids_by_addr.get(addr)) {    // Если не назначен
                        result = addr;                      // Назначить этот
                        uids_by_addr.put(addr, l_uid);
                        addrs_by_uid.put(l_uid, addr); 
                        break;
                    }
            }
        }
        // A taken or out-of-range preferred address falls through to the scan; a full bus gives -1.
        return (null == result) ? -1 : result;
    }
    
    // Прочесть экземпляр класса устройства по физическому иденификатору
    public Instance get_instance(long l_uid) {
        // Returns null for a UID under which no instance was registered.
        return instances_by_uid.get(l_uid);
    }
    
    // Привести в соответствие уникальный идентификатор устройстуа и соответсвующий ему объет класса устройства
    public void put_instance(Instance l_instance, long l_uid) {
        // Replaces any instance already stored for the UID and leaves the address maps untouched.
        instances_by_uid.put(l_uid, l_instance);
    }
    
    @Override
    public String toString() 
    {
        // The simple class name serves as the log tag in exec.
        return this.getClass().getSimpleName();
    }
}
