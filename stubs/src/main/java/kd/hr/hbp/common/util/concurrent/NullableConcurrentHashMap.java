// Stand-in for the platform type kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap (outside code, not in this repository).
package kd.hr.hbp.common.util.concurrent;

public class NullableConcurrentHashMap {
}
