/*
 * What one chunk of a batch overtime check carries to the check service: the bills to check, the
 * bills to test for overlaps, the operation, the authorisation context (app, entity, org and admin
 * orgs), the batch bill's parent, the edited row and the business-rule entity.
 */
package kd.wtc.wtom.common.batch;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.bill.batchbill.BatchBillCheckVo;

/**
 * 批量加班校验参数
 */
public class BatchOtCheckVo extends BatchBillCheckVo {

    /**
     * 本批需校验的加班单
     */
    private List<DynamicObject> checkBillDys;

    /**
     * 用于重叠校验的加班单，可为空
     */
    private List<DynamicObject> forRepeatBillDys;

    private String opKey;

    private String appId;

    private String authEntityId;

    /**
     * A primitive long, so a chunk whose org was never set reports 0 rather than null.
     */
    private long orgId;

    /**
     * Held by reference: the setter keeps the caller's set and the getter returns that same set,
     * so a change made on either side shows on the other.
     */
    private Set<Long> adminOrgIdSet;

    /**
     * 批量单的原单id，非变更时为0
     */
    private long batchBillParentId;

    /**
     * 编辑的行下标，小于0表示全部
     */
    private int checkIndex;

    /**
     * 调用链追踪id，随参数传给校验服务
     */
    private String traceId;

    /**
     * 业务规则所在实体
     */
    private String bizRuleEntityNumber;

    /**
     * Returns the stored list itself, not a copy, so a check service that adds or removes bills
     * changes this chunk's list.
     */
    public List<DynamicObject> getCheckBillDys() {
        return checkBillDys;
    }

    public void setCheckBillDys(List<DynamicObject> checkBillDys) {
        this.checkBillDys = checkBillDys;
    }

    /**
     * May return null, since the setter keeps whatever reference it is given without replacing
     * null by an empty list.
     */
    public List<DynamicObject> getForRepeatBillDys() {
        return forRepeatBillDys;
    }

    public void setForRepeatBillDys(List<DynamicObject> forRepeatBillDys) {
        this.forRepeatBillDys = forRepeatBillDys;
    }

    public String getOpKey() {
        return opKey;
    }

    public void setOpKey(String opKey) {
        this.opKey = opKey;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAuthEntityId() {
        return authEntityId;
    }

    public void setAuthEntityId(String authEntityId) {
        this.authEntityId = authEntityId;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public Set<Long> getAdminOrgIdSet() {
        return adminOrgIdSet;
    }

    public void setAdminOrgIdSet(Set<Long> adminOrgIdSet) {
        this.adminOrgIdSet = adminOrgIdSet;
    }

    public long getBatchBillParentId() {
        return batchBillParentId;
    }

    public void setBatchBillParentId(long batchBillParentId) {
        this.batchBillParentId = batchBillParentId;
    }

    public int getCheckIndex() {
        return checkIndex;
    }

    /**
     * No range check is made, so any negative value is kept as given and means every row, just as
     * -1 would.
     */
    public void setCheckIndex(int checkIndex) {
        this.checkIndex = checkIndex;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public String getBizRuleEntityNumber() {
        return bizRuleEntityNumber;
    }

    public void setBizRuleEntityNumber(String bizRuleEntityNumber) {
        this.bizRuleEntityNumber = bizRuleEntityNumber;
    }
}
