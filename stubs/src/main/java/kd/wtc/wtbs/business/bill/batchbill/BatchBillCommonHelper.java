// Stand-in for the base services' BatchBillCommonHelper: the shared steps of batch bills (row ids, the info form, entry limits, required rows, discarded files, the check result).
package kd.wtc.wtbs.business.bill.batchbill;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.IntFunction;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.id.ID;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.common.bill.batchbill.BatchBillCheckResult;
import kd.wtc.wtbs.common.model.BillResponse;

public class BatchBillCommonHelper {

    private static final String ENTRY = "entryentity";

    /** Gives a new id to every entry row (at any depth) that has none; multi-base-data rows are left as they are. */
    public static void fillEntryId(DynamicObject dy) {
        for (Object value : new ArrayList<>(dy.getValueMap().values())) {
            if (!(value instanceof DynamicObjectCollection)) {
                continue;
            }
            for (DynamicObject row : (DynamicObjectCollection) value) {
                if (row == null || row.getValueMap().containsKey("fbasedataid")) {
                    continue;
                }
                if (row.getLong("id") == 0L) {
                    row.set("id", ID.genLongId());
                }
                fillEntryId(row);
            }
        }
    }

    /** The show parameter of the batch bill's info form, in edit status or as a new form. */
    public static FormShowParameter getBatchBillInfoForm(String formId, boolean isEdit) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setStatus(isEdit ? OperationStatus.EDIT : OperationStatus.ADDNEW);
        return parameter;
    }

    /** Fails (message built from the limit) when the rows already counted plus the model's rows exceed the limit. */
    public static BillResponse checkBatchBillMaxEntry(IDataModel model, int hasCount, int maxCount,
            IntFunction<String> outMaxMsg) {
        DynamicObjectCollection rows = model.getEntryEntity(ENTRY);
        int total = hasCount + (rows == null ? 0 : rows.size());
        return BillResponse.emptyIsSuccess(total > maxCount ? outMaxMsg.apply(maxCount) : "");
    }

    /** Fails with the given message when the batch bill has no rows. */
    public static BillResponse checkDataRuleBase(DynamicObject batchBill, String noEntryMsg) {
        return BillResponse.emptyIsSuccess(batchBill.getDynamicObjectCollection(ENTRY).isEmpty() ? noEntryMsg : "");
    }

    /**
     * For each bill whose attendance file (read at the path) is discarded: its id goes to failIds and
     * a failed response with the message built from (bill, file number) goes to responses.
     */
    public static void checkAttFileDiscardBase(List<DynamicObject> bills, String attFilePath,
            Function<Tuple<DynamicObject, String>, String> failMsg, List<Long> failIds, List<BillResponse> responses) {
        Set<Long> attFileBoIds = new HashSet<>();
        for (DynamicObject bill : bills) {
            attFileBoIds.add(bill.getLong(attFilePath));
        }
        Map<Long, String> discarded = BillCommonService.getInstance().getAttFileBoDyList(attFileBoIds);
        for (DynamicObject bill : bills) {
            String attFileNumber = discarded.get(bill.getLong(attFilePath));
            if (attFileNumber != null) {
                failIds.add(bill.getLong("id"));
                responses.add(BillResponse.emptyIsSuccess(failMsg.apply(new Tuple<>(bill, attFileNumber))));
            }
        }
    }

    /**
     * The check result: the responses, and the failed ids (each once; with onlyCheckedBills, only
     * ids of the checked bills).
     */
    public static BatchBillCheckResult buildBatchBillCheckResult(List<BillResponse> responses, List<Long> failIds,
            List<DynamicObject> checkedBills, boolean onlyCheckedBills) {
        Set<Long> checkedIds = new HashSet<>();
        for (DynamicObject bill : checkedBills) {
            checkedIds.add(bill.getLong("id"));
        }
        List<Long> resultIds = new ArrayList<>();
        for (Long id : failIds) {
            if (!resultIds.contains(id) && (!onlyCheckedBills || checkedIds.contains(id))) {
                resultIds.add(id);
            }
        }
        BatchBillCheckResult result = new BatchBillCheckResult();
        result.setBillResponses(new ArrayList<>(responses));
        result.setFailBillIds(resultIds);
        return result;
    }
}
