/*
 * Encodes a four-byte SET_UART request: the code, a 16-bit divisor word derived from factor and
 * baudrate, and a format octet packing parity, stop bits and data bits. The no-argument form
 * leaves baudrate at 0, so all three parameter bytes are written as zero and toString shows
 * disable.
 */
package ru.quabedex.lib.host.functions;

import c5277_interfaces.enums.ESerialParity;

import ru.quabedex.lib.host.enums.EHostCode;

public class HostFunctSetUart extends HostFunction {
  
    private static final EHostCode EHC = EHostCode.SET_UART;
    
    private int    factor;
    private int    baudrate;
    private int    databits;
    private int    stopbits;
    private ESerialParity parity;

    public HostFunctSetUart() {
	baudrate = 0;
    }
    
    public HostFunctSetUart(int l_factor, int l_baudrate, int l_databits, int l_stopbits, ESerialParity l_parity) throws Exception{
	// Accepted ranges are baudrate 2400 to 1048576, stopbits 1 or 2, databits 5 to 9, and a parity
	// other than RESERVED or UNSUPPORTED; factor is not checked.
	if(2400 <= l_baudrate && 1048576 >= l_baudrate && ESerialParity.RESERVED != l_parity && ESerialParity.UNSUPPORTED != l_parity && (1 == l_stopbits || 2 == l_stopbits) && 5 <= l_databits && 9 >= l_databits){
	  factor   = l_factor;
	  baudrate = l_baudrate;
	  databits = l_databits;
	  stopbits = l_stopbits;
	  parity   = l_parity;
	}else throw new Exception("Incorrect params");
    }

    @Override
    public EHostCode get_code() {
	return EHC;
    }

    @Override
    public int get_length() {
	return 4;
    }

    @Override
    public void fill_data(byte[] l_data, int l_offset){
	l_data[l_offset + 0] = (byte)EHC.get_id();
	
	if(0 == baudrate) {
	    l_data[l_offset + 1] = 0;
	    l_data[l_offset + 2] = 0;
	    l_data[l_offset + 3] = 0;
	}else{
	    // The divisor is written big-endian. For example, factor 96000 and baudrate 9600 give 9,
	    // written as 0x00 0x09; only the low 16 bits are sent.
	    int word = factor/baudrate - 1;
	    l_data[l_offset + 1] = (byte)((word >> 8) & 0xff);
	    l_data[l_offset + 2] = (byte) (word       & 0xff);
	    
	    byte octet = (byte)(((parity.get_id() <<  4) & 0x30));
	         // Subtraction binds tighter than shift, so this is (stopbits - 1) << 3, which sets
	         // bit 3 for two stop bits.
	         octet |= (byte)(((stopbits - 1 << 3) & 0x08));
	         // Databits 5 to 8 go to bits 1-2 as 0 to 3 (for example, 8 gives 0x06); 9 sets bit 0
	         // instead.
	         octet |= (byte)(9 != databits ? ((((databits - 5) << 1) & 0x06)) : 1);
	    l_data[l_offset + 3] = octet;
	}
    }

    @Override
    public String toString() {
	return super.toString() + (0 == baudrate ? " disable" : Integer.toString(baudrate) + " " + Integer.toString(databits) + parity.get_letter() + Integer.toString(stopbits));
    }
}
