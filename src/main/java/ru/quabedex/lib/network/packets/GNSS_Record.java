/*
 * Decodes a fixed 37-byte GNSS record from packed BCD fields at set offsets into nullable values.
 * Each field is turned into text by BCD2Str and then parsed. A field that decodes to an empty
 * string becomes null, so an all-0xFF field marks a missing value. Values are read once in the
 * constructor and afterwards are only exposed through getters.
 */
package ru.quabedex.lib.network.packets;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public final class GNSS_Record{

  public GNSS_Record(byte[] l_data, int l_offset) throws ParseException {
    // SimpleDateFormat uses the JVM default time zone, so the resulting epoch seconds depend on
    // it.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss.SSS");
    // Nine bytes give the 18 characters the pattern needs, with the dot coming from nibble value
    // 14. Dividing by 1000 drops the milliseconds.
    String           tmp = BCD2Str(l_data, l_offset + 0, 9);
    timestamp   = tmp.isEmpty() ? null : sdf.parse(tmp).getTime() / 1000;
    
    // Any character other than a digit, sign or dot, or a blank inside a field, makes the parse
    // throw NumberFormatException, which is unchecked.
    tmp         = BCD2Str(l_data, l_offset +  9, 5); latitude            = tmp.isEmpty() ? null : Double.parseDouble(tmp);
    tmp         = BCD2Str(l_data, l_offset + 14, 6); longitude           = tmp.isEmpty() ? null : Double.parseDouble(tmp);
    tmp         = BCD2Str(l_data, l_offset + 20, 4); altitude            = tmp.isEmpty() ? null : Float.parseFloat(tmp);
    tmp         = BCD2Str(l_data, l_offset + 24, 3); speed               = tmp.isEmpty() ? null : Float.parseFloat(tmp);
    tmp         = BCD2Str(l_data, l_offset + 27, 3); course              = tmp.isEmpty() ? null : Float.parseFloat(tmp);
    tmp         = BCD2Str(l_data, l_offset + 30, 1); gps_sat_in_view     = tmp.isEmpty() ? null : Integer.parseInt(tmp);
    tmp         = BCD2Str(l_data, l_offset + 31, 1); gln_sat_in_view     = tmp.isEmpty() ? null : Integer.parseInt(tmp);
    tmp         = BCD2Str(l_data, l_offset + 32, 1); sat_used_of         = tmp.isEmpty() ? null : Integer.parseInt(tmp);
    tmp         = BCD2Str(l_data, l_offset + 33, 3); temp                = tmp.isEmpty() ? null : Float.parseFloat(tmp);
    
    tmp         = BCD2Str(l_data, l_offset + 36, 1);
    if(!tmp.isEmpty()){
      // The byte is read as decimal digits before the bit test. For example, 0x10 gives 10, so
      // port1 is false and port2 is true.
      int octet   = Integer.parseInt(tmp);
      port1       = 0 != (octet & 1);
      port2       = 0 != (octet & 2);
    }else{
      port1       = null;
      port2       = null;
    }
  }
  
  public Long get_timestamp() {
    return timestamp;
  }

  public Double get_latitude() {
    return latitude;
  }

  public Double get_longitude() {
    return longitude;
  }

  public Float get_altitude() {
    return altitude;
  }

  public Float get_speed() {
    return speed;
  }

  public Float get_course() {
    return course;
  }

  public Integer get_gps_sat_in_view() {
    return gps_sat_in_view;
  }

  public Integer get_gln_sat_in_view() {
    return gln_sat_in_view;
  }

  public Integer get_sat_used_of() {
    return sat_used_of;
  }

  public Float get_temp() {
    return temp;
  }

  public Boolean get_port1() {
    return port1;
  }

  public Boolean get_port2() {
    return port2;
  }
  
  String BCD2Str(byte[] l_data, int l_offset, int l_length){
    StringBuilder result = new StringBuilder();
    for(int offset = 0; offset < l_length; offset++){
      // Each nibble indexes BCD_TABLE, and value 15 maps to a blank that trim removes only at the
      // ends. For example, bytes 0x12 0x3F give 123.
      int bcd1 = (l_data[l_offset + offset] & 0xF0) >> 4;
      int bcd2 =  l_data[l_offset + offset] & 0x0F;
      result.append(BCD_TABLE.substring(bcd1, bcd1 + 1)).append(BCD_TABLE.substring(bcd2, bcd2 + 1));
    }
    return result.toString().trim();
  }
  
  private static final String BCD_TABLE = "0123456789*#+-. ";
  
  private Long    timestamp;
  private Double  latitude;
  private Double  longitude;
  private Float   altitude;
  private Float   speed;
  private Float   course;
  private Integer gps_sat_in_view;
  private Integer gln_sat_in_view;
  private Integer sat_used_of;
  private Float   temp;
  private Boolean port1;
  private Boolean port2;
  
}
