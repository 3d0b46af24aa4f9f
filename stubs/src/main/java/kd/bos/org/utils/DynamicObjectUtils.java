// Stand-in for the platform type kd.bos.org.utils.DynamicObjectUtils (outside code, not in this repository).
package kd.bos.org.utils;

public class DynamicObjectUtils {
}
