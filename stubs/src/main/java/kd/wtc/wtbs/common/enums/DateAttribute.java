// Stand-in for the platform type kd.wtc.wtbs.common.enums.DateAttribute (outside code, not in this repository).
package kd.wtc.wtbs.common.enums;

public enum DateAttribute {
    ;
}
