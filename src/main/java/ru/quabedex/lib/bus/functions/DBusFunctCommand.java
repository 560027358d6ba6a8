/*
 * Builds a command request from a code byte, one byte packing command id and channel, and optional
 * parameter bytes.
 */
package ru.quabedex.lib.bus.functions;

import ru.quabedex.lib.bus.enums.EFunctCode;

public class DBusFunctCommand extends DBusFunction
{
    private static final EFunctCode EFC = EFunctCode.COMMAND;
    
    private int command_id;
    private int channel_num; //0-15
    private byte[] param_data;        
    
    public DBusFunctCommand(int l_command_id, int l_channel_num, byte[] l_param_data)
    {
        command_id = l_command_id;
        channel_num = l_channel_num;
        param_data = l_param_data;
    }
    
    @Override
    public EFunctCode get_code()
    {
        return EFC;
    }

    @Override
    public int get_length()
    {
        return 2+(null == param_data ? 0 : param_data.length); //(1)CODE + (1)command_id + (x)param_data
    }

    @Override
    public void fill_data(byte[] l_data, int l_offset)
    {
        l_data[l_offset+0] = (byte)EFC.get_id();
        // channel_num takes the high four bits and command_id the low four, so command_id is
        // expected below 16; command 2 on channel 3 gives 0x32.
        l_data[l_offset+1] = (byte)(command_id | (channel_num<<4));
        // Null param_data sends no parameter bytes, matching get_length.
        if(null != param_data)
            System.arraycopy(param_data, 0, l_data, l_offset+2, param_data.length);
    }
}
