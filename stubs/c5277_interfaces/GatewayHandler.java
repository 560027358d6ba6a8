// Stand-in for the controller's host API (c5277_interfaces), written from this library's callers.
package c5277_interfaces;

import c5277_interfaces.instances.Instance;

public interface GatewayHandler {
    Instance attach(PnPInfo l_pnp_info);
    void event(Instance l_instance, Packet l_packet);
}
