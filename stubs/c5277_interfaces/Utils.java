// Stand-in for the controller's host API (c5277_interfaces), written from this library's callers.
package c5277_interfaces;

public class Utils {
    // Dallas/Maxim 1-Wire CRC-8: x^8+x^5+x^4+1, reflected (0x8C), initial value 0.
    public static byte CRC8_1w(byte[] l_data, int l_offset, int l_length) {
        int crc = 0;
        for(int pos = l_offset; pos < l_offset + l_length; pos++) {
            crc ^= l_data[pos] & 0xFF;
            for(int bit = 0; bit < 8; bit++)
                crc = 0 != (crc & 0x01) ? (crc >> 1) ^ 0x8C : crc >> 1;
        }
        return (byte)crc;
    }

    public static String Byte2Hex(int l_value) {
        return String.format("%02X", l_value & 0xFF);
    }

    public static String Short2Hex(int l_value) {
        return String.format("%04X", l_value & 0xFFFF);
    }

    public static String Long2Hex(long l_value) {
        return String.format("%016X", l_value);
    }

    public static String Bytes2Hex(byte[] l_data, int l_offset, int l_length) {
        StringBuilder result = new StringBuilder();
        for(int pos = l_offset; pos < l_offset + l_length; pos++)
            result.append(Byte2Hex(l_data[pos]));
        return result.toString();
    }
}
