// Stand-in for the controller's host API (c5277_interfaces), written from this library's callers.
package c5277_interfaces.instances;

import c5277_interfaces.LogHandler;
import c5277_interfaces.enums.ELogType;
import c5277_interfaces.interfaces.Interface;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class Instance {
    private final LogHandler log_handler;
    protected Interface iface = null;
    protected HashMap<Integer, String> params = null;
    protected String uid = null;
    protected AtomicBoolean enabled = new AtomicBoolean(false);

    public Instance(LogHandler l_log, long l_time_delta) {
        log_handler = l_log;
    }

    public String get_uid() {
        return uid;
    }

    public HashMap<Integer, String> get_params() {
        return params;
    }

    public void log(ELogType l_type, String l_tag, String l_text) {
        log_handler.log(l_type, l_tag, l_text);
    }

    public void log(ELogType l_type, String l_text) {
        log(l_type, toString(), l_text);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
