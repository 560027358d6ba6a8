// Stand-in for the controller's host API (c5277_interfaces), written from this library's callers.
package c5277_interfaces.enums;

// Parity codes of the AVR USART frame byte (bits 5..4).
public enum ESerialParity {
    NONE        (0x00, "N"),
    RESERVED    (0x01, "R"),
    EVEN        (0x02, "E"),
    ODD         (0x03, "O"),
    UNSUPPORTED (0xFF, "?");

    private int id;
    private String letter;

    ESerialParity(int l_id, String l_letter) {
        id = l_id;
        letter = l_letter;
    }

    public int get_id() {
        return id;
    }

    public String get_letter() {
        return letter;
    }
}
