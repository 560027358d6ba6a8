// Stand-in for the controller's host API (c5277_interfaces), written from this library's callers.
package c5277_interfaces.enums;

public enum ELogType {
    DBG, ERR
}
