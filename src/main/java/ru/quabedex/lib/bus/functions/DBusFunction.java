/*
 * Base type for bus functions. Subclasses give their code and their serialized length, and
 * fill_data writes that many bytes at an offset; get_body returns null unless overridden.
 */
package ru.quabedex.lib.bus.functions;

import ru.quabedex.lib.bus.enums.EFunctCode;

public abstract class DBusFunction {
    
    public abstract EFunctCode get_code();
    public abstract int get_length();
    public abstract void fill_data(byte[] l_data, int l_offset);
    
    public byte[] get_body() { return null; }
    
    @Override
    public String toString() {
        return this.getClass().getSimpleName();
    }
}
