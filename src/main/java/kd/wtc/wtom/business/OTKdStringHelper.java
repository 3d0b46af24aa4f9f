/*
 * Supplies the user-facing text for overtime applications and their change requests, such as
 * names, titles, units, button labels and prompts. Each method looks up one resource key in the
 * "wtc-wtom-business" project through ResManager.loadKDString, with the Chinese text as the
 * default, except for the comma, which comes from a shared symbol utility. Every method is static
 * and keeps no state, so callers may use them in any order. Some results are templates whose
 * placeholders the caller must still fill, and the templates use three different placeholder
 * syntaxes.
 */
package kd.wtc.wtom.business;

import kd.bos.dataentity.resource.ResManager;
import kd.sdk.annotation.SdkDeprecated;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.util.WTCSymbolMultiLanguageUtil;

/**
 * Every key is used by exactly one method, so adding a string means choosing a key not already
 * listed here; the keys are not in numeric order (unitWeekDay uses key 14 between keys 7 and 8).
 */
public class OTKdStringHelper {
    /**
     * 加班-次日日期后缀
     */
    @SdkDeprecated
    public static String getNextDay() {
        // Appended to a time to show that it falls on the following day; getPreDay is the matching
        // suffix for the day before.
        return ResManager.loadKDString("(次日)", "OTKdStringHelper_0", "wtc-wtom-business", new Object[0]);
    }
    /**
     * 加班-前一天日期后缀
     */
    @SdkDeprecated
    public static String getPreDay() {
        return ResManager.loadKDString("(前一天)", "OTKdStringHelper_1", "wtc-wtom-business", new Object[0]);
    }
    /**
     * 加班申请单名称：加班申请单-%s
     */
    public static String otApplyName() {
        // Returns the raw template with %s left unfilled, because no arguments are passed; a
        // caller would apply String.format with the bill detail, for example producing "加班申请单-"
        // followed by that detail.
        return ResManager.loadKDString("加班申请单-%s", "OTKdStringHelper_2", "wtc-wtom-business", new Object[0]);
    }
    /**
     * 新增加班申请单
     */
    public static String otApplyNewName() {
        return ResManager.loadKDString("新增加班申请单。", "OTKdStringHelper_3", "wtc-wtom-business", new Object[0]);
    }
    /**
     * 提示：未获取到归属日
     */
    @SdkDeprecated
    public static String noDutyDate() {
        return ResManager.loadKDString("未获取到归属日。", "OTKdStringHelper_4", "wtc-wtom-business", new Object[0]);
    }
    /**
     * 单位：个自然日
     */
    @SdkDeprecated
    public static String unitDay() {
        return ResManager.loadKDString("个自然日", "OTKdStringHelper_5", "wtc-wtom-business", new Object[0]);
    }
    /**
     * 单位：个月
     */
    @SdkDeprecated
    public static String unitMonth() {
        return ResManager.loadKDString("个月", "OTKdStringHelper_6", "wtc-wtom-business", new Object[0]);
    }
    /**
     * 单位：个考勤期间
     */
    @SdkDeprecated
    public static String unitPeriod() {
        return ResManager.loadKDString("个考勤期间", "OTKdStringHelper_7", "wtc-wtom-business", new Object[0]);
    }
    /**
     * 单位：个工作日
     */
    @SdkDeprecated
    public static String unitWeekDay(){
        // Unlike the other unit strings, this one uses key 14, so its translation sits apart from
        // keys 5 to 7 in the resource file.
        return ResManager.loadKDString("个工作日", "OTKdStringHelper_14", "wtc-wtom-business", new Object[0]);
    }
    /**
     * 提示前缀：分录{0}行：
     */
    public static String entryTip() {
        // Returned with {0} unfilled, so the caller inserts the entry row number in MessageFormat
        // style and puts the result in front of a row-specific message.
        return ResManager.loadKDString("分录{0}行：", "OTKdStringHelper_8", "wtc-wtom-business", new Object[0]);
    }
    /**
     * 提示：最少需要保留一条加班信息。
     */
    @SdkDeprecated
    public static String keepAtLeastOne() {
        return ResManager.loadKDString("最少需要保留一条加班信息。", "OTKdStringHelper_9", "wtc-wtom-business", new Object[0]);
    }
    /**
     * 至
     */
    @SdkDeprecated
    public static String to() {
        return ResManager.loadKDString("至", "OTKdStringHelper_10", "wtc-wtom-business", new Object[0]);
    }
    /**
     * 分钟
     */
    @SdkDeprecated
    public static String min() {
        return ResManager.loadKDString("分钟", "OTKdStringHelper_11", "wtc-wtom-business", new Object[0]);
    }
    /**
     * 小时
     */
    @SdkDeprecated
    public static String hour() {
        return ResManager.loadKDString("小时", "OTKdStringHelper_12", "wtc-wtom-business", new Object[0]);
    }
    /**
     * 提示：开始时间和结束时间不能为空。
     */
    @SdkDeprecated
    public static String startOrEndTimeIsNull() {
        return ResManager.loadKDString("开始时间和结束时间不能为空。", "OTKdStringHelper_13", "wtc-wtom-business", new Object[0]);
    }

    /**
     * 多语言通用逗号符号
     */
    public static String getCNComma(){
        // Delegates to the shared symbol utility instead of ResManager, so it has no key in this
        // project and its localization is managed outside this class.
        return WTCSymbolMultiLanguageUtil.getCommonSymbol();
    }
    /**
     * 标题-原单信息
     */
    public static String billName() {
        // Title for the original bill in a change history; the int overload below gives the titles
        // for the later changes.
        return ResManager.loadKDString("原单信息", "OTKdStringHelper_16", "wtc-wtom-business", new Object[0]);
    }
    /**
     * 标题-第N次变更
     */
    public static String billName(int index) {
        // The index is boxed and passed as the single argument for {0}, so index 2 yields the
        // title for the second change; no range check is made, so zero or negative values pass
        // straight into the text.
        return ResManager.loadKDString("第{0}次变更","OTKdStringHelper_17", "wtc-wtom-business", new Object[]{(index)});
    }
    /**
     * 提示：请选择一条单据变更。
     */
    public static String chooseOne() {
        return ResManager.loadKDString("请选择一条单据变更。", "OTKdStringHelper_18","wtc-wtom-business", new Object[0]);
    }
    /**
     * 提示：当前变更单不允许多次变更，请勿多次操作。
     */
    @SdkDeprecated
    public static String onlyOne() {
        return ResManager.loadKDString("当前变更单不允许多次变更，请勿多次操作。", "OTKdStringHelper_19","wtc-wtom-business", new Object[0]);
    }
    /**
     * 提示：不允许同时撤销加班申请和加班变更申请。
     */
    public static String unSubmit() {
        return ResManager.loadKDString("不允许同时撤销加班申请和加班变更申请。", "OTKdStringHelper_20","wtc-wtom-business", new Object[0]);
    }
    /**
     * 提示：不允许同时提交加班申请和加班变更申请。
     */
    public static String submit() {
        return ResManager.loadKDString("不允许同时提交加班申请和加班变更申请。", "OTKdStringHelper_21","wtc-wtom-business", new Object[0]);
    }
    /**
     * 提交成功。
     */
    public static String submitSuccess() {
        return ResManager.loadKDString("提交成功。", "OTKdStringHelper_22","wtc-wtom-business", new Object[0]);
    }
    /**
     * 撤销成功。
     */
    public static String unSubmitSuccess() {
        return ResManager.loadKDString("撤销成功。", "OTKdStringHelper_23","wtc-wtom-business", new Object[0]);
    }
    /**
     * 展开
     */
    public static String show() {
        return ResManager.loadKDString("展开", "OTKdStringHelper_24","wtc-wtom-business", new Object[0]);
    }
    /**
     * 加班变更历史
     */
    public static String otHis() {
        return ResManager.loadKDString("加班变更历史", "OTKdStringHelper_25","wtc-wtom-business", new Object[0]);
    }
    /**
     * 加班申请
     */
    public static String otName() {
        return ResManager.loadKDString("加班申请", "OTKdStringHelper_26","wtc-wtom-business", new Object[0]);
    }
    /**
     * 权限变更
     */
    public static String perChange() {
        return ResManager.loadKDString("权限变更", "OTKdStringHelper_27","wtc-wtom-business", new Object[0]);
    }
    /**
     * 您没有当前加班人在此单据上的操作权限。
     */
    public static String nothavePer() {
        return ResManager.loadKDString("您没有当前加班人在此单据上的操作权限。", "OTKdStringHelper_28","wtc-wtom-business", new Object[0]);
    }
    /**
     * 确定
     */
    public static String sure() {
        return ResManager.loadKDString("确定", "OTKdStringHelper_29","wtc-wtom-business", new Object[0]);
    }
    /**
     * 版本变化
     */
    public static String version() {
        return ResManager.loadKDString("版本变化", "OTKdStringHelper_30","wtc-wtom-business", new Object[0]);
    }
    /**
     * 加班人员的档案版本发生了变化，页面将显示最新档案的人员信息。
     */
    public static String otPerson() {
        return ResManager.loadKDString("加班人员的档案版本发生了变化，页面将显示最新档案的人员信息。", "OTKdStringHelper_31","wtc-wtom-business", new Object[0]);
    }
    /**
     * 变更申请
     */
    public static String changeApply() {
        return ResManager.loadKDString("变更申请", "OTKdStringHelper_32","wtc-wtom-business", new Object[0]);
    }
    /**
     * 变更历史
     */
    public static String changeHis() {
        return ResManager.loadKDString("变更历史", "OTKdStringHelper_33","wtc-wtom-business", new Object[0]);
    }
    /**
     * 【原单】
     */
    public static String source() {
        return ResManager.loadKDString("【原单】","OTKdStringHelper_34", "wtc-wtom-business", new Object[0]);
    }
    /**
     * 第N次变更
     */
    public static String change(int count) {
        // Same pattern as billName(int) but with a different key and with quotation marks around
        // the text, so the two are not interchangeable where the quotes matter.
        return ResManager.loadKDString("“第{0}次变更”","OTKdStringHelper_35", "wtc-wtom-business", new Object[]{(count)});
    }

    /**
     * 加班单名称“xx的xx加班xx单”
     */
    public static String otName(String name,String applyTypeName,String applyOrChangeName) {
        // The three arguments fill {0}, {1} and {2} in order: the person's name, the apply type
        // name, and the word for apply or change, giving a name in the form "xx的xx加班xx单"; null
        // arguments are passed through unchanged.
        return ResManager.loadKDString("{0}的{1}加班{2}单","OTKdStringHelper_36", "wtc-wtom-business", new Object[]{(name),(applyTypeName),(applyOrChangeName)});
    }

    /**
     * 提示：该单据数据已锁定，无法变更。
     */
    public static String lock() {
        return ResManager.loadKDString("该单据数据已锁定，无法变更。","OTKdStringHelper_37", "wtc-wtom-business", new Object[0]);
    }

    /**
     * 为他人申请加班
     */
    public static String forOther() {
        return ResManager.loadKDString("为他人申请加班","OTKdStringHelper_38", "wtc-wtom-business", new Object[0]);
    }

    /**
     * 加班申请
     */
    public static String self() {
        // Has the same default text as otName() but its own key, so the two strings can be
        // translated separately.
        return ResManager.loadKDString("加班申请","OTKdStringHelper_39", "wtc-wtom-business", new Object[0]);
    }

    /**
     * 为他人申请加班变更
     */
    public static String forOtherChange() {
        return ResManager.loadKDString("为他人申请加班变更","OTKdStringHelper_40", "wtc-wtom-business", new Object[0]);
    }

    /**
     * 加班申请变更
     */
    public static String selfChange() {
        return ResManager.loadKDString("加班申请变更","OTKdStringHelper_41", "wtc-wtom-business", new Object[0]);
    }

    /**
     * 提示：该提单日期已冻结，在{0}至{1}无法变更加班单。
     */
    public static String frozen() {
        // Both date placeholders are left unfilled, so the caller must supply the start and end of
        // the frozen period.
        return ResManager.loadKDString("该提单日期已冻结，在{0}至{1}无法变更加班单。","OTKdStringHelper_42", "wtc-wtom-business", new Object[0]);
    }

    /**
     * 提示：“xx员工.档案编号”匹配不到考勤档案。
     */
    public static String emptyAttFile() {
        // The {0} argument always comes from the overtime bill type's name in BillTypeEnum rather
        // than from the caller, so the message always names the overtime bill.
        return ResManager.loadKDString("“{0}员工.档案编号”匹配不到考勤档案。","OTKdStringHelper_43", "wtc-wtom-business", new Object[]{BillTypeEnum.OVERTIMEBILL.getBillName()});
    }

    /**
     * 提示：“xx员工.档案编号”不能为空。
     */
    public static String attFileNotEmpty() {
        return ResManager.loadKDString("“{0}员工.档案编号”不能为空。","OTKdStringHelper_44", "wtc-wtom-business", new Object[]{BillTypeEnum.OVERTIMEBILL.getBillName()});
    }

    /**
     * 加班变更申请
     */
    public static String otChangeName() {
        return ResManager.loadKDString("加班变更申请","OTKdStringHelper_45", "wtc-wtom-business", new Object[0]);
    }


    /**
     * 提示：分录%1$s行：单据发生的考勤周期已封存或晚于截止时间，%2$s无法提交单据，仅支持变更剩余单据时长。
     */
    public static String archStorageChangeTip(String index, String dateStr) {
        // Unlike most templates here, this one takes its arguments directly: index and dateStr are
        // passed in that order, matching the positions %1$s and %2$s in the template.
        return ResManager.loadKDString("分录%1$s行：单据发生的考勤周期已封存或晚于截止时间，%2$s无法提交单据，仅支持变更剩余单据时长。", "OTKdStringHelper_46",
                "wtc-wtom-business", new Object[]{index, dateStr});
    }

    /**
     * 提示：原单据分录%1$s行：提单日期%2$s发生的考勤周期已封存，无法%3$s单据。
     */
    public static String archOriginStorageTip() {
        // Returned with all three positional placeholders unfilled; the caller supplies the row,
        // the bill date and the action, in that order.
        return ResManager.loadKDString("原单据分录%1$s行：提单日期%2$s发生的考勤周期已封存，无法%3$s单据。", "OTKdStringHelper_47", "wtc-wtom-business", new Object[0]);
    }
    /**
     * 提示：原单据分录%1$s行：提单日期已晚于截止时间%2$s，无法%3$s单据。
     */
    public static String archOriginCodTip() {
        // Shares the row and action placeholders with archOriginStorageTip, but its second
        // placeholder is the cut-off time rather than the bill date.
        return ResManager.loadKDString("原单据分录%1$s行：提单日期已晚于截止时间%2$s，无法%3$s单据。", "OTKdStringHelper_48", "wtc-wtom-business", new Object[0]);
    }
}
