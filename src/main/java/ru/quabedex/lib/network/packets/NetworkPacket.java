/*
 * Frames bridge packets. Byte 0 is the protocol version, byte 1 the function id, and bytes 2-3 a
 * big-endian sequence number, followed by a body and a final CRC8 over all earlier bytes. The
 * Packet constructor validates an incoming frame and decodes it into ebf, seq_num and a typed
 * body. The other constructors prepare an outgoing packet, which build_data serialises.
 */
package ru.quabedex.lib.network.packets;

import c5277_interfaces.Packet;
import c5277_interfaces.Utils;

import ru.quabedex.lib.bus.enums.EBridgeFunction;

public class NetworkPacket extends Packet {

  protected EBridgeFunction ebf;
  protected Body            body;

  public NetworkPacket() {
  }

  public NetworkPacket(Packet l_packet) throws Exception{
    super(l_packet);
    // CRC8_1w returns a byte, as build_data stores it straight into the array, so both sides
    // compare as signed bytes. Checking it first rejects corrupt frames before the header is
    // interpreted.
    int crc8         = raw_data[length - 1];
    int crc8_compute = Utils.CRC8_1w(raw_data, 0, length - 1);
    if(crc8 != crc8_compute) throw new Exception("Invalid CRC");
    
    int protocol_version = raw_data[0] & 0xFF;
    if(0 != protocol_version) throw new UnsupportedOperationException("Unsupported version:" + Integer.toString(protocol_version));
    
    ebf           = EBridgeFunction.fromInt(raw_data[1] & 0xFF);
    if(EBridgeFunction._UNSUPPORTED == ebf) throw new UnsupportedOperationException("Unsupported function, id:" + Integer.toString(raw_data[1] & 0xFF));

    seq_num       = (raw_data[2] & 0xFF) * 256 + (raw_data[3] & 0xFF);
    
    switch(ebf){
      case GPRS_HELLO:
        // Body length excludes the four header bytes and the CRC; for example, a 30-byte frame
        // gives a 25-byte body.
        body = new SendInfoBody(raw_data, 4, length - 5);
        break;
      case GPRS_INFO:
        body = new InfoBody(raw_data, 4, length - 5);
        break;
      case GPRS_ASYNC_COMMUNICATE_ACK:
        body = new AsyncCommunicateBody(raw_data, 4, length - 5);
        break;
      case GPRS_SYNC_COMMUNICATE_ACK:
        body = new SyncCommunicateAckBody(raw_data, 4, length - 5);
        break;
      case GPRS_OK:
        // GPRS_OK carries no body, so get_body returns null for it.
        body = null;
        break;
      default:
        throw new UnsupportedOperationException("Unsupported function:" + ebf.toString());
    }
  }
  
  public NetworkPacket(EBridgeFunction l_ebf, int l_sn) {
    ebf    = l_ebf;
    seq_num = l_sn;
  }
  
  public NetworkPacket(EBridgeFunction l_ebf, int l_sn, Body l_body) {
    ebf    = l_ebf;
    seq_num = l_sn;
    body   = l_body;
  }
  
  public void build_data(){
    // A packet without a body is 5 bytes: four header bytes plus the CRC.
    length = 5 + (null == body ? 0 : body.get_length());
    
    raw_data = new byte[length];
    raw_data[0] = 0;
    raw_data[1] = (byte)ebf.get_id();
    // For example, seq_num 300 is written as 0x01 0x2C; values above 65535 lose their high bits.
    raw_data[2] = (byte)(((((Integer)seq_num) / 256) & 0xFF));
    raw_data[3] = (byte)((((Integer)seq_num) &   0xFF));
    if(null != body) body.build_data(4, raw_data);
    raw_data[length - 1] = Utils.CRC8_1w(raw_data, 0, length - 1);
  }
  
  public EBridgeFunction get_ebr(){
    return ebf;
  }
  
  public Body get_body(){
    return body;
  }
  
  @Override
  public String toString(){
    return this.getClass().getSimpleName() + "[" + ebf.toString() + "]" + (null == body ? "" : ", body:" + body);
  }

}
