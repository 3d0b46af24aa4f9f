/*
 * The overtime module's own part of one bill result of the unified bill match: the bill's apply
 * type, which lets the duty-date step treat by-span and by-duration bills apart.
 */
package kd.wtc.wtom.common.model.otapply;

import kd.wtc.wtom.common.constants.OtApplyTypeEnum;

/**
 * 加班单的匹配扩展结果
 */
public class OTBillServiceResult {

    private OtApplyTypeEnum otApplyTypeEnum;

    public OtApplyTypeEnum getOtApplyTypeEnum() {
        return otApplyTypeEnum;
    }

    public void setOtApplyTypeEnum(OtApplyTypeEnum otApplyTypeEnum) {
        this.otApplyTypeEnum = otApplyTypeEnum;
    }
}
