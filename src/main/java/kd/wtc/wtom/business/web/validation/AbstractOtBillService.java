/*
 * Base for overtime bill validators that each check one detail row of one bill. The constructor
 * turns the bill and a row index into validation params for AbstractBillService. It picks the
 * sdentry or scentry collection by otapplytype, takes the row at index, and wraps the bill with
 * that row and its attendance file id. initData then fills the overtime type id from the row when
 * it is unset, and stores the checker in otCheck for subclasses.
 */
package kd.wtc.wtom.business.web.validation;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.bill.BillStyleService;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.applybill.validation.model.BillEntryValidationParams;
import kd.wtc.wtbs.business.web.applybill.validation.model.BillValidationParams;
import kd.wtc.wtbs.business.web.applybill.validation.service.AbstractBillService;
import kd.wtc.wtom.business.unifybill.operatecore.OTApplyBillOperator;
import kd.wtc.wtom.common.constants.OtApplyTypeEnum;

public abstract class AbstractOtBillService extends AbstractBillService {

  protected static final Log LOG = LogFactory.getLog(AbstractOtBillService.class);
  /**
   * This is set only in initData, and holds the same checker cast to OTApplyBillOperator for
   * subclass queries.
   */
  protected OTApplyBillOperator otCheck;

  /**
   * The params come from a static method because they must exist before the superclass constructor
   * runs.
   */
  public AbstractOtBillService(OTApplyBillOperator otApplyBillOperator, DynamicObject checkDy, int index) {
    super(getRowIndexDy(otApplyBillOperator, checkDy, index));
  }

  @Override
  protected void initData(BillValidationParams params) {
    // Only a typeId of 0 is replaced: OT_SD reads sdottype and OT_SC reads scottype from the row.
    // A missing row or any other apply type leaves it at 0.
    if (typeId == 0 && OtApplyTypeEnum.OT_SD.getNum().equals(billDy.getString("otapplytype"))) {
      typeId = entryDy == null ? 0 : WTCDynamicObjectUtils.getBaseDataId(entryDy, "sdottype");
    } else if (typeId == 0 && OtApplyTypeEnum.OT_SC.getNum().equals(billDy.getString("otapplytype"))) {
      typeId = entryDy == null ? 0 : WTCDynamicObjectUtils.getBaseDataId(entryDy, "scottype");
    }
    // Any other checker type throws KDBizException, so subclasses can rely on otCheck being set
    // once initData returns.
    if (check instanceof OTApplyBillOperator) {
      otCheck = (OTApplyBillOperator) check;
    } else {
      throw new KDBizException("check is error.");
    }
  }

  /**
   * 验证上下文转换处理
   */
  private static BillValidationParams getRowIndexDy(OTApplyBillOperator otApplyBillOperator, DynamicObject checkDy, int index) {
    String entryName = "";
    List<DynamicObject> newDyList = new ArrayList<>();
    // Any otapplytype other than OT_SD reads its rows from scentry.
    if (OtApplyTypeEnum.OT_SD.getNum().equals(checkDy.getString("otapplytype"))) {
      entryName = "sdentry";
    } else {
      entryName = "scentry";
    }
    DynamicObjectCollection entryDys = checkDy.getDynamicObjectCollection(entryName);
    //取出指定entry
    if (entryDys.size() <= index) {
      LOG.warn("申请单的申请明细数量小于索引值");
      return null;
    }
    DynamicObject indexEntryDy = entryDys.get(index);
    // The list holds only this bill, so the params cover one bill and one of its rows.
    newDyList.add(checkDy);
    long attfileID = checkDy.getLong("attfilebasef7.id");
    BillValidationParams params = new BillValidationParams(otApplyBillOperator, newDyList, null);
    BillEntryValidationParams entryValidationParams = new BillEntryValidationParams(attfileID, checkDy, indexEntryDy, index);
    params.setEntryValidationParams(entryValidationParams);
    params.setDyList(newDyList);
    return params;
  }

  /**
   * This delegates to BillStyleService, and subclasses use the result to choose between
   * single-style and row-numbered messages.
   */
  protected boolean isSingleStyle(DynamicObject dynamicObject) {
    return BillStyleService.getInstance().isOpenSingleStyle(dynamicObject);
  }
}
