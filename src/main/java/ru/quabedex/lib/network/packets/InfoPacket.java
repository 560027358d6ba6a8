/*
 * Parses the same info layout as a standalone packet, reading from the inherited raw_data at the
 * inherited offset. The layout is a BCD IMSI and IMEI, two 16-bit periods, and a flag byte
 * choosing between a GNSS record and a short port-and-temperature form. Temperature and ports are
 * set in both branches; the record stays null in the short form.
 */
package ru.quabedex.lib.network.packets;

import c5277_interfaces.Packet;

public class InfoPacket extends Packet {

  public InfoPacket(byte[] l_raw_data) throws Exception {
    super(l_raw_data);
    
    // raw_data and offset are inherited and are read only after the super constructor returns.
    IMSI           = Long.parseLong(BCD2Str(raw_data, offset +  0, 8));
    IMEI           = Long.parseLong(BCD2Str(raw_data, offset +  8, 9));
    gprs_period    = (raw_data[offset + 17] & 0xFF) * 256 + (raw_data[offset + 18] & 0xFF);
    gnss_period    = (raw_data[offset + 19] & 0xFF) * 256 + (raw_data[offset + 20] & 0xFF);

    boolean is_gnss_rec = 1 == (raw_data[offset + 21] & 0xFF);
    if(is_gnss_rec){
      record = new GNSS_Record(raw_data, offset + 22);
      temp   = record.get_temp();
      port1  = record.get_port1();
      port2  = record.get_port2();
    }else{
      int octet = raw_data[offset + 22] & 0xFF;
      if(255 != octet){
        port1  = 0 != (octet & 1);
        port2  = 0 != (octet & 2);
      }else{
        port1  = null;
        port2  = null;
      }
      
      // The whole part is in byte 23, hundredths are in bits 0-6 of byte 24, and the sign is in
      // bit 7; for example, 0x15 0x85 give -21.05. Either byte being 0xFF gives null.
      if(255 != (raw_data[offset + 23] & 0xFF) &&
         255 != (raw_data[offset + 24] & 0xFF))
        temp = ((raw_data[offset + 23] & 0xFF) + (raw_data[offset + 24] & 0x7F) / 100.0f) * (0 != (raw_data[offset + 24] & 0x80) ? -1 : 1);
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
    // The loop variable offset shadows the inherited offset field, so only l_offset positions the
    // read.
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

}
