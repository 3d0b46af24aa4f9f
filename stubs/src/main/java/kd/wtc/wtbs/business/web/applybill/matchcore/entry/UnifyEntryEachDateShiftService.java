// Stand-in for the platform type kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntryEachDateShiftService (outside code, not in this repository).
package kd.wtc.wtbs.business.web.applybill.matchcore.entry;

public class UnifyEntryEachDateShiftService {
}
