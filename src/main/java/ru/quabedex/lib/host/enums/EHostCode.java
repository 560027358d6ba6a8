/*
 * Maps each host protocol code to its integer id and back, using a lookup map that the static
 * block fills from values(). fromInt falls back to _UNSUPPORTED for ids that are not listed.
 */
package ru.quabedex.lib.host.enums;

import java.util.HashMap;
import java.util.Map;

public enum EHostCode {
  RESP_OK(0),
  RESP_UNKNOWN_CMD(1),
  RESP_INVALID(2),
  RESP_EMPTY_QUEUE(3),
  RESP_BUSY(4),
  IDENT(0xF0),
  SET_UART(0xF1),
  GET_DATA(0xF2),
  SND_DATA(0xF3),
  _UNSUPPORTED(0xFF);
  
  private static final Map<Integer, EHostCode> ids = new HashMap<>();
  
  static {
    for (EHostCode type : values())
      ids.put(type.get_id(), type);
  }
  
  public int get_id() { return id; }
  
  public static EHostCode fromInt(int l_id){
    EHostCode result = ids.get(l_id);
    // An unknown id such as 0x10 yields _UNSUPPORTED rather than null, so callers never receive
    // null.
    if(null == result) result = _UNSUPPORTED;
    return result;
  }
  
  private EHostCode(int l_id){
    id = l_id;
  }
  
  private int id;
}
