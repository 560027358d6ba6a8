// Stand-in for the controller's host API (c5277_interfaces), written from this library's callers.
package c5277_interfaces.instances;

import c5277_interfaces.GatewayHandler;
import c5277_interfaces.LogHandler;
import c5277_interfaces.enums.EProcResult;
import c5277_interfaces.interfaces.Interface;

import java.util.HashMap;

public class GatewayInstance extends Instance {
    public GatewayInstance(LogHandler l_log, long l_time_delta) {
        super(l_log, l_time_delta);
    }

    public EProcResult init(Instance l_parent_instance, GatewayHandler l_handler, Interface l_iface,
            HashMap<Integer, String> l_params) {
        iface = l_iface;
        params = l_params;
        return EProcResult.OK;
    }
}
