// Stand-in for the controller's host API (c5277_interfaces), written from this library's callers.
package c5277_interfaces.enums;

public enum EInterfaceType {
    DBUS        (10);

    private int id;

    EInterfaceType(int l_id) {
        id = l_id;
    }

    public int get_id() {
        return id;
    }
}
