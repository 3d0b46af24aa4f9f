// Stand-in for the platform type kd.wtc.wtbs.wtabm.common.entity.VaValidateTimeRspModel (outside code, not in this repository).
package kd.wtc.wtbs.wtabm.common.entity;

public class VaValidateTimeRspModel {
}
