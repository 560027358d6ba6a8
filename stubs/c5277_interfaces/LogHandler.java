// Stand-in for the controller's host API (c5277_interfaces), written from this library's callers.
package c5277_interfaces;

import c5277_interfaces.enums.ELogType;

public interface LogHandler {
    void log(ELogType l_type, String l_tag, String l_text);
}
