// Stand-in for the controller's host API (c5277_interfaces), written from this library's callers.
package c5277_interfaces.enums;

public enum ECommandType {
    TURN_OFF    (0x00),
    TURN_ON     (0x01),
    SWITCH      (0x02),
    INC_POWER   (0x03),
    DEC_POWER   (0x04),
    SET_POWER   (0x05),
    SET_TIMER   (0x06),
    UNSUPPORTED (0xFF);

    private int id;

    ECommandType(int l_id) {
        id = l_id;
    }

    public int get_id() {
        return id;
    }
}
