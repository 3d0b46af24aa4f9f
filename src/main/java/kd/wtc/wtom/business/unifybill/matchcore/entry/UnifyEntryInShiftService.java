/*
 * Decides, for each overtime bill entry, whether its time window stays clear of the working parts
 * of the shifts it covers, and stores the result as the entry's CheckInShiftOt flag. matchProcess
 * runs the check for every entry result in the bill context. The two getResult overloads locate
 * one entry, by attendance file and query window or by bill id and entry index, and return its
 * stored flag. The check walks the entry's duty/shift range and turns the flag FALSE on the first
 * working day whose counted shift segments overlap the window. A system parameter can switch the
 * check off.
 */
package kd.wtc.wtom.business.unifybill.matchcore.entry;

import com.alibaba.fastjson.JSON;

import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.wtc.wtbs.business.web.applybill.callchain.UnifyCallChainService;
import kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.AbstractUnifyEntryService;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.param.WTCParam;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.wtte.common.enums.OutWorkType;
import kd.wtc.wtom.business.unifybill.callchain.OtUnifyCallChainService;
import kd.wtc.wtom.business.unifybill.commonhelper.OtUnifyBillCommonHelper;
import kd.wtc.wtom.business.unifybill.operatecore.OTApplyBillOperator;
import kd.wtc.wtom.common.model.otapply.OTBillServiceEntryResult;

/**
 * 是否班内加班至匹配主流程的扩展点
 **/
public class UnifyEntryInShiftService extends AbstractUnifyEntryService<Boolean> {

    /**
     * Used only for debug output of skipped rest shifts and computed shift segments.
     */
    private static final Log LOG = LogFactory.getLog(UnifyEntryInShiftService.class);

    public UnifyEntryInShiftService(OTApplyBillOperator operator) {
        super(operator);
    }

    @Override
    public OTApplyBillOperator getOperator() {
        return (OTApplyBillOperator) super.getOperator();
    }

    @Override
    protected void matchProcess() {
        for (UnifyBillResult serviceResult : getBillInfoContext().getBillResult()) {
            for (UnifyBillEntryResult billServiceEntryResult : serviceResult.getEntryResultList()) {
                setInShiftToEntryInfo(billServiceEntryResult);
            }
        }
    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        return UnifyCallChainEnum.matchInShiftOt;
    }

    @Override
    protected UnifyCallChainService choseCallChainService() {
        return new OtUnifyCallChainService(getOperator());
    }

    @Override
    protected Boolean getResult(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime) {
        // 是否班内加班
        UnifyBillEntryResult matchResult = UnifyBillCommonHelper.matchEntryInfo(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime, getBillInfoContext().getBillResult());

        if (matchResult == null) {
            // When no entry matches, the result is FALSE, the same value an overlap produces, so a
            // caller cannot tell the two cases apart.
            return Boolean.FALSE;
        }
        return OtUnifyBillCommonHelper.getOTBillEntryInfo(matchResult).getCheckInShiftOt();
    }

    @Override
    protected Boolean getResult(long billId, int entryIndex) {
        UnifyBillEntryResult matchResult = UnifyBillCommonHelper.matchEntryInfo(billId, entryIndex, getBillInfoContext().getBillResult());

        if (matchResult == null) {
            return Boolean.FALSE;
        }
        return OtUnifyBillCommonHelper.getOTBillEntryInfo(matchResult).getCheckInShiftOt();
    }

    private void setInShiftToEntryInfo(UnifyBillEntryResult billServiceEntryResult) {
        Date startTime = billServiceEntryResult.getDutyDateQueryStartTime();
        Date endTime = billServiceEntryResult.getDutyDateQueryEndTime();

        OTBillServiceEntryResult otBillServiceEntryResult = OtUnifyBillCommonHelper.getOTBillEntryInfo(billServiceEntryResult);

        // 初始化
        otBillServiceEntryResult.setCheckInShiftOt(Boolean.TRUE);
        // 是否关闭班内校验
        WTCParam wtcParamWithProjectCompat = WTCAppContextHelper.getWTCParamWithProjectCompat();
        // The parameter defaults to true, which keeps the check on; only an explicit false turns
        // it off.
        Boolean inShiftCheck = wtcParamWithProjectCompat.getBoolean("kd.wtc.wtom.check.inshif", true);
        for (Tuple<DutyShift, Shift> dutyShiftShiftTuple : billServiceEntryResult.getDutyShiftRange()) {
            DutyShift dutyShift = dutyShiftShiftTuple.item1;
            Shift shift = dutyShiftShiftTuple.item2;
            // A day missing its duty shift or shift has nothing to compare against and is skipped.
            if (shift == null || dutyShift == null) {
                continue;
            }
            // 休息班次不参与班内校验
            if (shift.isOff()) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("UnifyEntryInShiftService_setInShiftToEntryInfo off date = {}", dutyShift.getRosterDate());
                }
                continue;
            }
            List<Tuples.Tuple3<String, Date, Date>> shiftDetailAbsoluteTime = OtUnifyBillCommonHelper.getShiftDetailAbsoluteTime(dutyShift, shift);
            if (LOG.isDebugEnabled()) {
                LOG.debug("UnifyEntryInShiftService.setInShiftToEntryInfo shiftDetailAbsoluteTime={}", JSON.toJSONString(shiftDetailAbsoluteTime));
            }
            // A working shift with no detail segments stops the whole process with a business
            // exception. This happens before the parameter test, so it still fires when the check
            // is switched off.
            if (shiftDetailAbsoluteTime.isEmpty()) {
                throw new KDBizException(ResManager.loadKDString("未匹配到班次信息。",
                        "UnifyEntryInShiftService_0", "wtc-wtom-business", new Object[0]));
            }
            // With the check off, the first working day that has segments ends the method with
            // TRUE, and later days are not examined.
            if (Boolean.FALSE.equals(inShiftCheck)) {
                otBillServiceEntryResult.setCheckInShiftOt(Boolean.TRUE);
                return;
            }

            // 取出日期类型 是否为休息日
            DateAttribute dateAttribute = dutyShiftShiftTuple.item1.getDateAttribute();
            // Off days and holidays never fail the entry, even when the overtime overlaps their
            // shift segments.
            if (DateAttribute.OFFDAY == dateAttribute || DateAttribute.HOLIDAY == (dateAttribute) ||
                    otNotInAttendTime(shiftDetailAbsoluteTime, startTime, endTime)) {
                continue;
            }

            // The first working day with an overlap decides the result, so the loop stops there.
            otBillServiceEntryResult.setCheckInShiftOt(Boolean.FALSE);
            return;
        }
    }

    /**
     * 加班时间段是否与班次中需校验的明细时间段均不重叠
     *
     * @param shiftDetailAbsoluteTime
     * @param otStartTime
     * @param otEndTime
     * @return boolean
     **/
    private boolean otNotInAttendTime(List<Tuples.Tuple3<String, Date, Date>> shiftDetailAbsoluteTime, Date otStartTime, Date otEndTime) {
        // Break and overtime segments are not counted, so overtime placed inside a shift's break
        // or its own OT segment is not treated as a clash.
        List<String> unVerifyTypeCodeList = Lists.newArrayList(OutWorkType.BREAK.code, OutWorkType.OT.code);
        // A segment counts when any endpoint of one range lies strictly inside the other, or when
        // the two ranges are identical. Example: a work segment from 09:00 to 18:00 and overtime
        // from 18:00 to 20:00. No endpoint is strictly inside the other range, and the ranges
        // differ, so touching at 18:00 is not an overlap.
        Set<Tuples.Tuple3<String, Date, Date>> needVerifyTime = shiftDetailAbsoluteTime.stream()
                .filter(sa ->
                        !unVerifyTypeCodeList.contains(sa.item1) && inTimeBucketNotEquals(sa.item2, sa.item3, otStartTime, otEndTime)
                ).collect(Collectors.toSet());
        // The method returns true only when no counted segment overlaps the overtime window, so
        // the day is skipped rather than failed.
        return CollectionUtils.isEmpty(needVerifyTime);
    }

    /**
     * 两个时间段是否重叠, 仅端点相接不算重叠
     *
     * @param startTime
     * @param endTime
     * @param verifyStartTime
     * @param verifyEndTime
     * @return boolean
     **/
    private boolean inTimeBucketNotEquals(Date startTime, Date endTime, Date verifyStartTime, Date verifyEndTime) {
        // 是否在时间段内 未判断等于情况
        return WTCDateUtils.betweenDayNotEquals(verifyStartTime, startTime, endTime)
                || WTCDateUtils.betweenDayNotEquals(verifyEndTime, startTime, endTime)
                // 判断时间段是否在时间段内
                || WTCDateUtils.betweenDayNotEquals(startTime, verifyStartTime, verifyEndTime)
                || WTCDateUtils.betweenDayNotEquals(endTime, verifyStartTime, verifyEndTime)
                // 判断两个时间段是否相等
                || startTime.getTime() == verifyStartTime.getTime() && endTime.getTime() == verifyEndTime.getTime();
    }
}
