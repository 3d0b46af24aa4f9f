/*
 * Supplies the user-facing text of the batch overtime forms and checks. Each method looks up one
 * resource key in the "wtc-wtom-business" project through ResManager.loadKDString, with the Chinese
 * text as the default; the methods that take arguments fill them in. Every method is static and
 * keeps no state. Numbers are passed as text so that they are shown without digit grouping.
 */
package kd.wtc.wtom.common.constants.batch;

import kd.bos.dataentity.resource.ResManager;

/**
 * 批量加班多语言文本
 */
public class BatchOtKDString {

    /**
     * 提示：请填写加班类型
     */
    public static String pleaseInputOtType() {
        return ResManager.loadKDString("请填写加班类型。", "BatchOtKDString_0", "wtc-wtom-business", new Object[0]);
    }

    /**
     * 提示：请填写加班时间
     */
    public static String pleaseInputOtTime() {
        return ResManager.loadKDString("请填写加班开始时间和结束时间。", "BatchOtKDString_1", "wtc-wtom-business", new Object[0]);
    }

    /**
     * 提示：结束时间须晚于开始时间
     */
    public static String endTimeMustAfterStartTime() {
        return ResManager.loadKDString("结束时间须晚于开始时间。", "BatchOtKDString_2", "wtc-wtom-business", new Object[0]);
    }

    /**
     * 提示：至少选择一个加班人员
     */
    public static String mustOneOtPerson() {
        return ResManager.loadKDString("请至少选择一名加班人员。", "BatchOtKDString_3", "wtc-wtom-business", new Object[0]);
    }

    /**
     * 批量加班校验异常
     */
    public static String batchOtCheckException() {
        return ResManager.loadKDString("批量加班校验异常，请稍后重试。", "BatchOtKDString_4", "wtc-wtom-business", new Object[0]);
    }

    /**
     * 批量加班变更校验异常
     */
    public static String batchOtChangeCheckException() {
        return ResManager.loadKDString("批量加班变更校验异常，请稍后重试。", "BatchOtKDString_5", "wtc-wtom-business", new Object[0]);
    }

    /**
     * 考勤档案已废弃，不允许申请
     */
    public static String attFileDiscardNotAllowApply() {
        return ResManager.loadKDString("考勤档案已废弃，不允许申请加班。", "BatchOtKDString_6", "wtc-wtom-business", new Object[0]);
    }

    /**
     * 分隔符，用于拼接各加班类型的汇总时长
     */
    public static String separator() {
        return ResManager.loadKDString("；", "BatchOtKDString_7", "wtc-wtom-business", new Object[0]);
    }

    /**
     * 字段名：加班信息
     */
    public static String otInfo() {
        return ResManager.loadKDString("加班信息", "BatchOtKDString_8", "wtc-wtom-business", new Object[0]);
    }

    /**
     * 字段名：加班类型
     */
    public static String otType() {
        return ResManager.loadKDString("加班类型", "BatchOtKDString_9", "wtc-wtom-business", new Object[0]);
    }

    /**
     * 字段名：开始时间
     */
    public static String startTime() {
        return ResManager.loadKDString("开始时间", "BatchOtKDString_10", "wtc-wtom-business", new Object[0]);
    }

    /**
     * 字段名：结束时间
     */
    public static String endTime() {
        return ResManager.loadKDString("结束时间", "BatchOtKDString_11", "wtc-wtom-business", new Object[0]);
    }

    /**
     * 批量加班明细的行号标签，如"第2行加班信息"
     *
     * @param rowNum 从1开始的行号
     */
    public static String entryLabel(int rowNum) {
        return ResManager.loadKDString("第{0}行加班信息", "BatchOtKDString_12", "wtc-wtom-business", String.valueOf(rowNum));
    }

    /**
     * 加班人数汇总标签，如"共3人"
     *
     * @param count 人数
     */
    public static String totalPersonLbl(int count) {
        return ResManager.loadKDString("共{0}人", "BatchOtKDString_13", "wtc-wtom-business", String.valueOf(count));
    }

    /**
     * 提示：加班人数超过上限
     *
     * @param maxCount 允许的最大人数
     */
    public static String outMaxCountPerson(int maxCount) {
        return ResManager.loadKDString("加班人员不能超过{0}人。", "BatchOtKDString_14", "wtc-wtom-business", String.valueOf(maxCount));
    }
}
