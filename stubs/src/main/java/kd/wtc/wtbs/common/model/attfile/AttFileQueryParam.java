// Stand-in for the platform type kd.wtc.wtbs.common.model.attfile.AttFileQueryParam (outside code, not in this repository).
package kd.wtc.wtbs.common.model.attfile;

public class AttFileQueryParam {
}
