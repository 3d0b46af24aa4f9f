// Stand-in for the platform type kd.wtc.wtbs.business.web.billservice.attfile.BillAttFileService (outside code, not in this repository).
package kd.wtc.wtbs.business.web.billservice.attfile;

public class BillAttFileService {
}
