/*
 * Encodes one upload block: a code byte, an optional 6 byte, a block number byte with the
 * last-block flag in its top bit, a size byte, then data_size bytes taken from the caller's array
 * at offset. The array is referenced and not copied, so it must stay unchanged until fill_data
 * runs.
 */
package ru.quabedex.lib.bus.functions;

import ru.quabedex.lib.bus.enums.EFunctCode;

public class DBusFunctUpload extends DBusFunction {
    
    private static final EFunctCode EFC=EFunctCode.UPLOAD;
    
    private int block_num;
    private int data_size;
    private int offset;
    private byte[] data;
    private boolean big_data=false;
    private boolean is_last=false;

    public DBusFunctUpload(int l_block_num, byte[] l_data, int l_offset, int l_length, boolean l_is_last) {
        block_num=l_block_num;
        data_size=l_length;
        offset=l_offset;
        data=l_data;
        // Payloads over 28 bytes switch to the extended form. For example, 30 bytes set big_data
        // and give get_length 1+1+2+30 = 34.
        big_data=data_size>28;
        
        is_last=l_is_last;
    }
    
    public DBusFunctUpload(int l_block_num, byte[] l_data, int l_offset, int l_length, boolean l_big_data_constrain, boolean l_is_last) {
        block_num=l_block_num;
        data_size=l_length;
        offset=l_offset;
        data=l_data;
        big_data=l_big_data_constrain||data_size>28;
        
        is_last=l_is_last;
    }
    
    @Override
    public EFunctCode get_code() {
        return EFC;
    }

    @Override
    public int get_length() {
        return 1+(big_data?1:0)+2+data_size;
    }

    @Override
    public void fill_data(byte[] l_data, int l_offset) {
        l_data[l_offset+0]=(byte)(EFC.get_id()+(big_data?0x80:0));
        int pos=1;
        // The extended form sets the code byte's top bit and inserts this 6 byte, which get_length
        // counts.
        if(big_data) l_data[l_offset+(pos++)]=6;

        // block_num must stay below 0x80, or its top bit would read as the last-block flag.
        l_data[l_offset+(pos++)]=(byte)(block_num|(is_last?0x80:0));

        // A 128-byte block is written with size byte 0; other sizes are written as they are.
        l_data[l_offset+(pos++)]=(byte)(128==data_size?0:data_size);
        
        System.arraycopy(data,offset,l_data,l_offset+pos,data_size);
    }
}
