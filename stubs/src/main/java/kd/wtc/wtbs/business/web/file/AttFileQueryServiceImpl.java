// Stand-in for the platform type kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl (outside code, not in this repository).
package kd.wtc.wtbs.business.web.file;

public class AttFileQueryServiceImpl {
}
