/*
 * Carries the inputs for an overtime archive-control check on a form: the bill data entity, the
 * form view, the archive control date, a parent object and an OTBillHelper. It is a plain holder
 * with getters and setters and no logic, so any field that is not set stays null.
 */
package kd.wtc.wtom.business.model;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.sdk.wtc.wtp.business.archctrl.model.ArchiveControlDate;
import kd.wtc.wtom.business.OTBillHelper;

public class OtArchCtrlViewVo {

    /**
     * Has package access, unlike the other fields, so classes in the same package can read it
     * directly as well as through getDataEntity.
     */
    DynamicObject dataEntity;
    
    private IFormView formView;

    private ArchiveControlDate archiveControlDate;

    private DynamicObject parentDy;

    private OTBillHelper otBillHelper;

    public DynamicObject getDataEntity() {
        return this.dataEntity;
    }

    public void setDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    public IFormView getFormView() {
        return this.formView;
    }

    public void setFormView(IFormView formView) {
        this.formView = formView;
    }

    public ArchiveControlDate getArchiveControlDate() {
        return this.archiveControlDate;
    }

    public void setArchiveControlDate(ArchiveControlDate archiveControlDate) {
        this.archiveControlDate = archiveControlDate;
    }
    public DynamicObject getParentDy() {
        return this.parentDy;
    }

    public void setParentDy(DynamicObject parentDy) {
        this.parentDy = parentDy;
    }

    public void setOtBillHelper(OTBillHelper otBillHelper){
        this.otBillHelper = otBillHelper;
    }

    public OTBillHelper getOtBillHelper(){
        return otBillHelper;
    } 
}
