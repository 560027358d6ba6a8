/*
 * Parses the info body: a BCD IMSI and IMEI, two big-endian 16-bit periods, then a flag byte. The
 * flag chooses between a full GNSS record and a short form holding port bits and a temperature.
 * Temperature and ports fill the same fields either way, and the length and build methods throw.
 */
package ru.quabedex.lib.network.packets;

public class InfoBody extends Body {

  public InfoBody(byte[] l_raw_data, int l_offset, int l_length) throws Exception {
    // IMSI takes 16 digits and IMEI 18, both within Long range. Padding nibbles at the ends are
    // trimmed, but an all-padding field gives an empty string and parseLong throws.
    IMSI           = Long.parseLong(BCD2Str(l_raw_data, l_offset +  0, 8));
    IMEI           = Long.parseLong(BCD2Str(l_raw_data, l_offset +  8, 9));
    gprs_period    = (l_raw_data[l_offset + 17] & 0xFF) * 256 + (l_raw_data[l_offset + 18] & 0xFF);
    gnss_period    = (l_raw_data[l_offset + 19] & 0xFF) * 256 + (l_raw_data[l_offset + 20] & 0xFF);

    boolean is_gnss_rec = 1 == (l_raw_data[l_offset + 21] & 0xFF);
    if(is_gnss_rec){
      // The record spans bytes 22 to 58 and decodes its own port byte as BCD, unlike the raw bits
      // read in the other branch.
      record = new GNSS_Record(l_raw_data, l_offset + 22);
      temp   = record.get_temp();
      port1  = record.get_port1();
      port2  = record.get_port2();
    }else{
      int octet = l_raw_data[l_offset + 22] & 0xFF;
      // 0xFF marks the ports as unknown even though bits 0 and 1 are set in it.
      if(255 != octet){
        port1  = 0 != (octet & 1);
        port2  = 0 != (octet & 2);
      }else{
        port1  = null;
        port2  = null;
      }
      
      // Byte 23 is the whole part, byte 24 holds hundredths in bits 0-6 and the sign in bit 7; for
      // example, 0x15 0x85 give -21.05. Either byte being 0xFF gives null.
      if(255 != (l_raw_data[l_offset + 23] & 0xFF) &&
         255 != (l_raw_data[l_offset + 24] & 0xFF))
        temp = ((l_raw_data[l_offset + 23] & 0xFF) + (l_raw_data[l_offset + 24] & 0x7F) / 100.0f) * (0 != (l_raw_data[l_offset + 24] & 0x80) ? -1 : 1);
      else temp = null;
    }
  }
  
  public Long get_IMSI(){
    return IMSI;
  }
  
  public Long get_IMEI(){
    return IMEI;
  }
  
  public int get_gprs_period(){
    return gprs_period;
  }
  
  public int get_gnss_period(){
    return gnss_period;
  }
  
  public GNSS_Record get_gnss_record(){
    return record;
  }
  
  public Float get_temp(){
    return temp;
  }
  
  public Boolean get_port1(){
    return port1;
  }
  
  public Boolean get_port2(){
    return port2;
  }
  
  String BCD2Str(byte[] l_data, int l_offset, int l_length){
    StringBuilder result = new StringBuilder();
    for(int offset = 0; offset < l_length; offset++){
      int bcd1 = (l_data[l_offset + offset] & 0xF0) >> 4;
      int bcd2 =  l_data[l_offset + offset] & 0x0F;
      result.append(BCD_TABLE.substring(bcd1, bcd1 + 1)).append(BCD_TABLE.substring(bcd2, bcd2 + 1));
    }
    return result.toString().trim();
  }
  
  private static final String BCD_TABLE = "0123456789*#+-. ";
  
  private Long         IMSI;
  private Long         IMEI;
  private int          gprs_period;
  private int          gnss_period;
  private GNSS_Record  record;
  private Float        temp;
  private Boolean      port1;
  private Boolean      port2;

  @Override
  public int get_length() {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public void build_data(int l_offset, byte[] l_raw_data) {
    throw new UnsupportedOperationException("Not supported yet.");
  }

}
