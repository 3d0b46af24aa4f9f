// Stand-in for the base services' UnifyBillApplyAttr: the attributes a unify-bill check runs with (auth app/entity/field, op key, source, warning flag, org).
package kd.wtc.wtbs.common.model.bill.unifybill;

import java.util.Set;

import kd.wtc.wtbs.common.enums.bill.unify.BillSourceTypeEnum;

public class UnifyBillApplyAttr {

    private String attFileF7AuthAppId;
    private String attFileF7AuthEntity;
    private String attFileAuthField;
    private String opKey;
    private String entityNumber;
    private BillSourceTypeEnum sourceType;
    private boolean checkWarning;
    private long orgId;
    private Set<Long> adminOrgSet;

    public UnifyBillApplyAttr() {
    }

    public UnifyBillApplyAttr(String attFileF7AuthAppId, String attFileF7AuthEntity) {
        this.attFileF7AuthAppId = attFileF7AuthAppId;
        this.attFileF7AuthEntity = attFileF7AuthEntity;
    }

    public UnifyBillApplyAttr(String attFileF7AuthAppId, String attFileF7AuthEntity, String attFileAuthField) {
        this(attFileF7AuthAppId, attFileF7AuthEntity);
        this.attFileAuthField = attFileAuthField;
    }

    public String getAttFileF7AuthAppId() {
        return attFileF7AuthAppId;
    }

    public void setAttFileF7AuthAppId(String attFileF7AuthAppId) {
        this.attFileF7AuthAppId = attFileF7AuthAppId;
    }

    public String getAttFileF7AuthEntity() {
        return attFileF7AuthEntity;
    }

    public void setAttFileF7AuthEntity(String attFileF7AuthEntity) {
        this.attFileF7AuthEntity = attFileF7AuthEntity;
    }

    public void setAttFileAuthField(String attFileAuthField) {
        this.attFileAuthField = attFileAuthField;
    }

    public String getOpKey() {
        return opKey;
    }

    public void setOpKey(String opKey) {
        this.opKey = opKey;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public BillSourceTypeEnum getSourceType() {
        return sourceType;
    }

    public void setSourceType(BillSourceTypeEnum sourceType) {
        this.sourceType = sourceType;
    }

    public boolean isCheckWarning() {
        return checkWarning;
    }

    public void setCheckWarning(boolean checkWarning) {
        this.checkWarning = checkWarning;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public void setAdminOrgSet(Set<Long> adminOrgSet) {
        this.adminOrgSet = adminOrgSet;
    }
}
