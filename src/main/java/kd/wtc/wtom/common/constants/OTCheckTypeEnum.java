/*
 * Every check an overtime bill goes through. Each constant names one check; getCheckType gives the
 * fail code a failed check puts on its OtBillValidateErrorInfo, so that failures can be grouped by
 * check. Codes are distinct per constant.
 */
package kd.wtc.wtom.common.constants;

/**
 * 加班单校验类型
 */
public enum OTCheckTypeEnum {

    /** 必录项 */
    MUST_INPUT("mustinput"),
    /** 考勤档案已废弃 */
    FILE_ABANDON("fileabandon"),
    /** 考勤档案权限 */
    ATTFILE_BO_AUTH("attfileboauth"),
    /** 至少存在一个考勤方案 */
    AT_LEAST_ONE_PLAN("atleastoneplan"),
    /** 变更单的考勤档案与原单不一致 */
    CHANGE_ATTFILEBOID_NOT_MATCH("changeattfilebonotmatch"),
    /** 结束时间须大于开始时间 */
    LARGERTIME("largertime"),
    /** 单据内明细时间重叠 */
    REPEATINONEBILL("repeatinonebill"),
    /** 单条明细超过24小时 */
    OVER24INONEBILL("over24inonebill"),
    /** 超出考勤档案有效期 */
    OUT_OF_ATT_FILE("outofattfile"),
    /** 考勤档案在加班时间内的权限 */
    DUTYAUTH("dutyauth"),
    /** 跨期弹性加班（按时段） */
    FLXS("flxs"),
    /** 跨期弹性加班（按时长） */
    SCFLXS("scflxs"),
    /** 班内加班 */
    INSHIF("inshif"),
    /** 每日均有排班 */
    EACHDATESHIFT("eachdateshift"),
    /** 存在归属日 */
    EXISTDUTYDATE("existdutydate"),
    /** 考勤期间已冻结 */
    FROZEN("frozen"),
    /** 存在班次 */
    SHIFT("shift"),
    /** 考勤已停用 */
    SUSPEND("suspend"),
    /** 存在考勤方案 */
    PLANS("plans"),
    /** 加班规则制度 */
    POLICY("policy"),
    /** 存在加班规则 */
    RULE("rule"),
    /** 存在加班基础设置 */
    BASESET("baseset"),
    /** 加班原因必填 */
    REASON("reason"),
    /** 最小加班时长 */
    MINOT("minot"),
    /** 申请时长步长 */
    APPLY_SPAN("applyspan"),
    /** 提前、事后申请 */
    ADVANCE_AND_AFTER("advanceandafter"),
    /** 最大提前申请 */
    MAX_LIMIT_ADVANCE("maxlimitadvance"),
    /** 申请时长须大于0 */
    LARGETZERO("largetzero"),
    /** 任职经历 */
    WORK_EXPERIENCE("workexperience"),
    /** 不在任职经历内（提示） */
    WORK_NOT_IN_EXPERIENCE("worknotinexperience"),
    /** 加班时段（按时长申请的模拟时段） */
    SIMULATION_PERIOD("simulationperiod"),
    /** 与其他单据时间重叠 */
    REPEAT("repeat"),
    /** 同一归属日加班与休假合计超过24小时 */
    OVER24("over24"),
    /** 基础设置的日期范围条件 */
    BASERANGE("baserange"),
    /** 归档控制 */
    ARCHIVE_CONTROL("archivecontrol"),
    /** 符合变更设置 */
    CHANGESET("changeset"),
    /** 存在变更设置 */
    ISHAVECHANGESET("ishavechangeset"),
    /** 补偿方式 */
    COMPENSATION("compensation"),
    /** 附件 */
    ATTACHMENT("attachment");

    private final String checkType;

    OTCheckTypeEnum(String checkType) {
        this.checkType = checkType;
    }

    public String getCheckType() {
        return checkType;
    }
}
