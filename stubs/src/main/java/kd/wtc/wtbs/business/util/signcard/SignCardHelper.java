// Stand-in for the platform type kd.wtc.wtbs.business.util.signcard.SignCardHelper (outside code, not in this repository).
package kd.wtc.wtbs.business.util.signcard;

public class SignCardHelper {
}
