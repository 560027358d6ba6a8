/*
 * Encodes UART port settings into a fixed 5-byte block: interface type, interface number, a
 * big-endian 16-bit baud divisor and a packed line-format octet. The IFACE_TYPE_ID constants are
 * the values on offer for the first byte.
 */
package ru.quabedex.lib.network.packets;

import c5277_interfaces.enums.ESerialParity;

public class UARTParamsBody extends Body {

    public static final int IFACE_TYPE_ID_UART = 12;
    public static final int IFACE_TYPE_ID_RS485 = 1;
    public static final int IFACE_TYPE_ID_RS232 = 2;
    public static final int IFACE_TYPE_ID_USB = 9;
    public static final int IFACE_TYPE_ID_DBUS = 10;

    private int iface_type_id;
    private int iface_num;
    private int factor;
    private int baudrate;
    private int databits;
    private int stopbits;
    private ESerialParity parity;

    public UARTParamsBody(int l_iface_type_id, int l_iface_num, int l_factor, int l_baudrate, int l_databits, int l_stopbits, ESerialParity l_parity) {
        iface_type_id = l_iface_type_id;
        iface_num = l_iface_num;
        factor = l_factor;
        baudrate = l_baudrate;
        databits = l_databits;
        stopbits = l_stopbits;
        parity = l_parity;
    }

    @Override
    public int get_length() {
        return 5;
    }

    @Override
    public void build_data(int l_offset, byte[] l_raw_data) {
        // Both ids keep only their low 8 bits.
        l_raw_data[l_offset + 0] = (byte) (iface_type_id);
        l_raw_data[l_offset + 1] = (byte) (iface_num);
        // 16-bit baud rate divisor
        int word = factor / baudrate;
        // Above 230000 baud the divisor is reduced by one. For example, factor 7372800 at 460800
        // baud gives 16, which is written as 15.
        if (230000 < baudrate) {
            word -= 1;
        }
        // The high byte goes first, and a divisor above 65535 loses its upper bits.
        l_raw_data[l_offset + 2] = (byte) ((word >> 8) & 0xFF);
        l_raw_data[l_offset + 3] = (byte) ((word) & 0xFF);
        // Parity id goes in bits 4-5, stop bits minus one in bit 3, and data bits minus five in
        // bits 1-2; 9 data bits set bit 0 alone instead.
        byte octet = (byte) ((parity.get_id() << 4) & 0x30);
        octet |= (byte) (((stopbits - 1) << 3) & 0x08);
        if (9 != databits) {
            // For 8 data bits, (8 - 5) << 1 = 6 sets bits 1 and 2, and 1 stop bit leaves bit 3
            // clear.
            octet |= (byte) (((databits - 5) << 1) & 0x06);
        } else {
            octet |= 1;
        }
        l_raw_data[l_offset + 4] = octet;
    }

}
