// Stand-in for the controller's host API (c5277_interfaces), written from this library's callers.
package c5277_interfaces;

// Description of a plugged-in device that a gateway hands to GatewayHandler.attach.
public class PnPInfo {
    private final int type_id;
    private final String uid;

    public PnPInfo(String l_parent_uid, int l_class_id, int l_type_id, String l_uid, String l_address,
            boolean l_flag, String l_name, String l_descr, int l_iface_type_id, Object l_params, Object l_data) {
        type_id = l_type_id;
        uid = l_uid;
    }

    public int get_type_id() {
        return type_id;
    }

    public String get_uid() {
        return uid;
    }
}
