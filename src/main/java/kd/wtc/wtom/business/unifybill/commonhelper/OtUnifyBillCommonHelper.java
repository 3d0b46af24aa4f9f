/*
 * Static helpers for overtime bill checks. Two methods lazily attach an overtime-specific expand
 * object to a duty-info or entry result and return it cast, so later callers share that same
 * object. Another passes shift details through to ApplyUtil. checkFlx uses those details to decide
 * whether a time span stays within a flexible shift's end.
 */
package kd.wtc.wtom.business.unifybill.commonhelper;

import com.alibaba.fastjson.JSON;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.annotation.SdkDeprecated;
import kd.wtc.wtbs.business.util.ApplyUtil;
import kd.wtc.wtbs.common.enums.ShiftType;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtom.common.model.otapply.OTBillServiceEntryResult;
import kd.wtc.wtom.common.model.otapply.OTBillServiceResultDutyInfo;

public class OtUnifyBillCommonHelper {

    private static final Log LOG = LogFactory.getLog(OtUnifyBillCommonHelper.class);

    /**
     * Creates the expand info only when absent; if it already holds an object of another type, the
     * cast throws ClassCastException.
     */
    public static OTBillServiceResultDutyInfo getOTDutyDateCheckInfo(UnifyBillDutyInfoResult resultDutyInfo) {
        if (resultDutyInfo.getExpandInfo() == null) resultDutyInfo.setExpandInfo(new OTBillServiceResultDutyInfo());
        return (OTBillServiceResultDutyInfo) resultDutyInfo.getExpandInfo();
    }

    public static List<Tuples.Tuple3<String, Date, Date>> getShiftDetailAbsoluteTime(DutyShift dutyShift, Shift shift) {
        return ApplyUtil.getShiftDetailAbsoluteTime(dutyShift, shift);
    }

    /**
     * Same lazy pattern as getOTDutyDateCheckInfo, applied to entry results.
     */
    public static OTBillServiceEntryResult getOTBillEntryInfo(UnifyBillEntryResult entryResult) {
        if (entryResult.getExpandInfo() == null) {
            entryResult.setExpandInfo(new OTBillServiceEntryResult());
        }
        return (OTBillServiceEntryResult) entryResult.getExpandInfo();
    }

    /**
     * 检查是否 跨期弹性班次
     *
     * @param baseSetDy 基础设置对象
     */
    @SdkDeprecated
    public static boolean checkFlx(Date startTime, Date endTime, DynamicObject baseSetDy,
                                   DutyShift dutyShift, Shift shift) {
        // 单据是否跨期弹性加班
        if (baseSetDy == null || baseSetDy.getBoolean("isflxot")) {
            // 如果配置允许跨期，表示不存在多天的跨期
            return true;
        } else {
            // Without a duty shift or a shift no check is possible, so the span is accepted.
            if (dutyShift == null || shift == null) {
                return true;
            }
            if(LOG.isDebugEnabled()){
                LOG.debug("OtUnifyBillCommonHelper.checkFlx ,shiftId = {},shiftName = {},shiftType={}",shift.getId(),shift.getName(),shift.getShiftType());
            }
            // 班制类型不是弹性班制，则不算这个规则
            if (HRStringUtils.equals(ShiftType.PARFLEXSHIFT.getCode(), shift.getShiftType())) {
                // 查询班次
                List<Tuples.Tuple3<String, Date, Date>> shiftDetailAbsoluteTime = getShiftDetailAbsoluteTime(dutyShift, shift);
                if(LOG.isDebugEnabled()){
                    LOG.debug("OtUnifyBillCommonHelper.checkFlx shiftDetailAbsoluteTime={}",JSON.toJSONString(shiftDetailAbsoluteTime));
                }
                // For a flexible shift, an empty detail list is an error rather than a pass.
                if (shiftDetailAbsoluteTime.isEmpty()) {
                    throw new KDBizException(ResManager.loadKDString("未匹配到班次信息。", "UnifyEntryFlxOtService_0", "wtc-wtom-business", new Object[0]));
                }
                // The third item of the last tuple is taken as the shift's end time.
                Tuples.Tuple3<String, Date, Date> lastTuple3 = shiftDetailAbsoluteTime.get(shiftDetailAbsoluteTime.size() - 1);
                Date shiftEndAbsoluteTime = lastTuple3.item3;
                if(LOG.isDebugEnabled()){
                    LOG.debug("OtUnifyBillCommonHelper.checkFlx shiftEndAbsoluteTime={}",shiftEndAbsoluteTime);
                }
                // 判断传来的时间是否已经跨天，或者说是否超过班次结束时间
                if(shiftEndAbsoluteTime.getTime() < startTime.getTime() || shiftEndAbsoluteTime.getTime() < endTime.getTime()) {
                    // Fails when either bound is later than the shift end, while equal times pass.
                    // For example, with the shift ending at 18:00, a span of 17:00 to 18:00 passes
                    // and 17:00 to 19:00 fails. startTime and endTime must be non-null here.
                    return false;
                }
            }
            // Non-flexible shift types reach this line without any time check.
            return true;
        }
    }

}
