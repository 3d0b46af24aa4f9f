// Stand-in for the platform type kd.wtc.wtbd.common.enums.ot.OtCompentEnum (outside code, not in this repository).
package kd.wtc.wtbd.common.enums.ot;

public enum OtCompentEnum {
    ;
}
