// Stand-in for the platform type kd.sdk.wtc.wtp.business.archctrl.model.ArchiveControlItem (outside code, not in this repository).
package kd.sdk.wtc.wtp.business.archctrl.model;

public class ArchiveControlItem {
}
