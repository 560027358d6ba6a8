/*
 * Base contract for host requests: get_length gives the byte count that fill_data writes from
 * l_offset, so the buffer needs that many bytes free from the offset.
 */
package ru.quabedex.lib.host.functions;

import ru.quabedex.lib.host.enums.EHostCode;

public abstract class HostFunction {
    
    public abstract EHostCode get_code();
    public abstract int       get_length();
    public abstract void      fill_data(byte[] l_data, int l_offset);
    
    @Override
    public String toString(){
	return getClass().getSimpleName();
    }
}
