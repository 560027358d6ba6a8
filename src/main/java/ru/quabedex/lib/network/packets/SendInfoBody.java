/*
 * Parses the hello body: a big-endian device type, a firmware version byte, an 8-byte uid, and the
 * remaining bytes as info data. The body is parse-only, so its length and build methods throw.
 */
package ru.quabedex.lib.network.packets;

import java.text.ParseException;

public class SendInfoBody extends Body {

  public SendInfoBody(byte[] l_data, int l_offset, int l_length) throws ParseException {
    device_type_id = (l_data[l_offset + 0] & 0xFF) * 256 + (l_data[l_offset + 1] & 0xFF);
    fw_version     = l_data[l_offset + 2] & 0xFF;
    uid            = new byte[8]; System.arraycopy(l_data, l_offset + 3, uid, 0, uid.length);
    // Info data takes l_length - 11 bytes, so 20 gives 9. Below 11 the array size is negative and
    // construction throws.
    info_data      = new byte[l_length - 11]; System.arraycopy(l_data, l_offset + 11, info_data, 0, info_data.length);
  }
  
  public int get_device_type_id(){
    return device_type_id;
  }
  
  public int get_fw_version(){
    return fw_version;
  }
  
  public byte[] get_uid(){
    return uid;
  }
  
  public byte[] get_info_data(){
    return info_data;
  }
  
  private int    device_type_id;
  private int    fw_version;
  private byte[] uid;
  private byte[] info_data;

  @Override
  public int get_length() {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public void build_data(int l_offset, byte[] l_raw_data) {
    throw new UnsupportedOperationException("Not supported yet.");
  }
}
