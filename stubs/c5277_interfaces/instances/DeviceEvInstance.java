// Stand-in for the controller's host API (c5277_interfaces), written from this library's callers.
package c5277_interfaces.instances;

import c5277_interfaces.LogHandler;

public class DeviceEvInstance extends Instance {
    public DeviceEvInstance(LogHandler l_log, long l_time_delta) {
        super(l_log, l_time_delta);
    }
}
