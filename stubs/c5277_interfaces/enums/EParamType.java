// Stand-in for the controller's host API (c5277_interfaces), written from this library's callers.
package c5277_interfaces.enums;

public enum EParamType {
    UID         (0x01),
    BUS_ADDR    (0x02);

    private int id;

    EParamType(int l_id) {
        id = l_id;
    }

    public int get_id() {
        return id;
    }
}
