/*
 * Reads and writes the asynchronous-communicate body. A two-byte header holds a buffer-empty flag
 * in bit 7 and a 15-bit lost-byte count, followed by optional payload bytes. Both constructors
 * fill the same fields, so build_data emits the layout the parser reads.
 */
package ru.quabedex.lib.network.packets;

public class AsyncCommunicateBody extends Body {

  public AsyncCommunicateBody(byte[] l_raw_data, int l_offset, int l_length) throws Exception{
    buffer_is_empty = 0 == (l_raw_data[l_offset + 0] & 0x80);
    // For example, header bytes 0x81 0x02 give buffer_is_empty false and lost_bytes 1 * 256 + 2 =
    // 258. Two bytes are read even when l_length is below 2.
    lost_bytes      = (l_raw_data[l_offset + 0] & 0x7F)* 256 + (l_raw_data[l_offset + 1] & 0xFF);
    if(l_length > 2){
      // With l_length 2 or less, data stays null and get_length returns 2.
      data = new byte[l_length - 2];
      System.arraycopy(l_raw_data, l_offset + 2, data, 0, l_length - 2);
    }
  }
  
  public AsyncCommunicateBody(boolean l_buffer_is_empty, int l_lost_bytes, byte[] l_data) {
    buffer_is_empty = l_buffer_is_empty;
    lost_bytes      = l_lost_bytes;
    data            = l_data;
  }

  
  public boolean buffer_is_empty() {
    return buffer_is_empty;
  }
  
  public int get_lost_bytes() {
    return lost_bytes;
  }

  public byte[] get_data() {
    return data;
  }
  
  @Override
  public int get_length() {
    return 2 + (null == data ? 0 : data.length);
  }

  @Override
  public void build_data(int l_offset, byte[] l_raw_data) {
    // The count round-trips only for lost_bytes 0 to 32767, since the parser keeps 15 bits.
    l_raw_data[l_offset + 0] = (byte)((buffer_is_empty ? 0 : 128) | ((lost_bytes / 256) & 0xFF));
    l_raw_data[l_offset + 1] = (byte)(lost_bytes & 0xFF);
    if(null != data) System.arraycopy(data, 0, l_raw_data, l_offset + 2, data.length);
  }
  
  @Override
  public String toString(){
    return super.toString() + "[" + (null == data ? 0 : data.length) + " bytes]";
  }

  private boolean buffer_is_empty;
  private int     lost_bytes;
  private byte[]  data;
}
