// Stand-in for the platform type kd.bos.login.utils.DateUtils (outside code, not in this repository).
package kd.bos.login.utils;

public class DateUtils {
}
