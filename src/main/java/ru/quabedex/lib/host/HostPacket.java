/*
 * Wraps a HostFunction as a Packet. Received bytes are parsed as a HostResponse from the offset to
 * the end of the array. get_data serializes the held function into a new array sized by its
 * get_length.
 */
package ru.quabedex.lib.host;

import c5277_interfaces.Packet;

import ru.quabedex.lib.host.functions.HostFunction;
import ru.quabedex.lib.host.functions.HostResponse;

public class HostPacket extends Packet {
    
    protected HostFunction function=null;
    
    public HostPacket(Packet l_packet) throws Exception {
        this(l_packet.get_data(),0);
    }
    
    public HostPacket(byte[] l_data, int l_offset) throws Exception {
        function=new HostResponse(l_data,l_offset,l_data.length-l_offset);
    }
    
    public HostPacket(HostFunction l_function) {
        function=l_function;
    }

    public int get_length() {
        return function.get_length();
    }

    @Override
    public byte[] get_data() {
        // The array is sized from get_length, so fill_data must write no more than that many
        // bytes.
        byte[] result=new byte[function.get_length()];
        function.fill_data(result, 0);
        return result;
    }

    public HostFunction get_function() {
        return function;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName()+" "+function.toString();
    }
}
