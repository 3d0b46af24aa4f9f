/*
 * What every cross-bill overtime calculation (time buckets, repeats, 24-hour totals) is given: the
 * operating and stored bills, the leave of each employee, and optionally the one operating bill to
 * limit the calculation to (null means all operating bills).
 */
package kd.wtc.wtom.business.check;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.wtabm.common.entity.VaValidateTimeRspModel;
import kd.wtc.wtom.business.OTApplyBillInitData;

/**
 * 加班跨单计算请求的公共部分
 */
public abstract class OtCalculateReqInfo {

    /**
     * 流转中及已存储的加班单
     */
    private OTApplyBillInitData otApplyBillInitData;

    /**
     * 员工 → 休假时段
     */
    private Map<Long, List<VaValidateTimeRspModel>> vaValidateTimeRspDtoMap;

    /**
     * 只计算该流转中单据，为空时计算全部
     */
    private DynamicObject onlyCheckOperatingDy;

    public OTApplyBillInitData getOtApplyBillInitData() {
        return otApplyBillInitData;
    }

    public void setOtApplyBillInitData(OTApplyBillInitData otApplyBillInitData) {
        this.otApplyBillInitData = otApplyBillInitData;
    }

    public Map<Long, List<VaValidateTimeRspModel>> getVaValidateTimeRspDtoMap() {
        return vaValidateTimeRspDtoMap;
    }

    public void setVaValidateTimeRspDtoMap(Map<Long, List<VaValidateTimeRspModel>> vaValidateTimeRspDtoMap) {
        this.vaValidateTimeRspDtoMap = vaValidateTimeRspDtoMap;
    }

    public DynamicObject getOnlyCheckOperatingDy() {
        return onlyCheckOperatingDy;
    }

    public void setOnlyCheckOperatingDy(DynamicObject onlyCheckOperatingDy) {
        this.onlyCheckOperatingDy = onlyCheckOperatingDy;
    }
}
