/*
 * Runs the server-side checks on a batch of overtime bills and gathers one result. Bills pass
 * through up to four stages: data preloading, the discarded attendance file check, business
 * validation through OTValidateService, and a cross-bill time overlap check that checkChange
 * skips. orgBillDys keeps every incoming bill, while billDys is a working copy from which bills
 * are removed as soon as their ids enter failBillIds. Each later stage therefore only sees bills
 * that are still valid. resp and failBillIds are only ever appended to, so one instance serves one
 * check run.
 */
package kd.wtc.wtom.business.batch;

import com.google.common.collect.Lists;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.sdk.wtc.wtom.business.validate.OtBillValidateErrorInfo;
import kd.wtc.wtbs.business.bill.batchbill.BatchBillCommonHelper;
import kd.wtc.wtbs.business.bill.batchbill.BatchBillUnifyService;
import kd.wtc.wtbs.common.bill.batchbill.BatchBillCheckResult;
import kd.wtc.wtbs.common.bill.batchbill.BatchBillKDString;
import kd.wtc.wtbs.common.enums.ApplyBillCheckMsgEnum;
import kd.wtc.wtbs.common.enums.bill.BillApplyTypeEnum;
import kd.wtc.wtbs.common.enums.bill.unify.BillSourceTypeEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.BillCheckResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtom.business.OTApplyUtil;
import kd.wtc.wtom.business.OTValidateService;
import kd.wtc.wtom.common.batch.BatchOtCheckVo;
import kd.wtc.wtom.common.constants.batch.BatchOtInfoConstants;
import kd.wtc.wtom.common.constants.batch.BatchOtKDString;

import org.apache.commons.lang3.time.StopWatch;

public class BatchOtCheckService implements BatchOtInfoConstants{

    private static final Log LOG = LogFactory.getLog(BatchOtCheckService.class);
    private static final String KEY_OP_KEY = "OP_KEY";
    /**
     * The full incoming list, handed unchanged to the result builder so failed and passed bills
     * can both be reported.
     */
    private List<DynamicObject> orgBillDys = new ArrayList<>();
    private List<DynamicObject> repeatBillDys = new ArrayList<>();
    /**
     * Shrinks after each stage; removing a failed id here keeps the later stages from checking
     * that bill again.
     */
    private List<DynamicObject> billDys = new ArrayList<>();
    private List<BillResponse> resp = Lists.newArrayList();
    private List<Long> failBillIds = new ArrayList<>();
    private String preFailMsg;
    private UnifyBillApplyAttr applyAttr;
    /**
     * Stays -1 unless a check index is supplied. A negative value means messages get the batch row
     * prefix through handleBatchBillFailMsg.
     */
    private int editIndex = -1;
    private String opKey;
    /**
     * Null when preloading was skipped or failed; OTValidateService then runs without it.
     */
    private PreloadedContext preloadedContext;

    public BatchOtCheckService(String appId, String authEntityId) {
        this.preFailMsg = BatchBillKDString.errorPrefix();
        applyAttr = new UnifyBillApplyAttr(appId, authEntityId);
        applyAttr.setSourceType(BillSourceTypeEnum.BATCH);
    }

    /**
     * Copies the entity number, op key, org and admin org scope from the value object into
     * applyAttr. preloadData reads the org id from applyAttr, and checkBatchOtBiz reads the app id
     * used for the attendance file permission.
     */
    public BatchOtCheckService(BatchOtCheckVo batchOtCheckVo) {
        this.preFailMsg = BatchBillKDString.errorPrefix();
        applyAttr = new UnifyBillApplyAttr(batchOtCheckVo.getAppId(), batchOtCheckVo.getAuthEntityId());
        applyAttr.setEntityNumber(batchOtCheckVo.getBizRuleEntityNumber());
        applyAttr.setOpKey(batchOtCheckVo.getOpKey());
        applyAttr.setSourceType(BillSourceTypeEnum.BATCH);
        applyAttr.setOrgId(batchOtCheckVo.getOrgId());
        applyAttr.setAdminOrgSet(batchOtCheckVo.getAdminOrgIdSet());
    }

    public BatchBillCheckResult checkBatchOtInfo(BatchOtCheckVo batchOtCheckVo) {
        LOG.info("BatchOtCheckService.checkBatchOtInfo begin");
        StopWatch stopWatch = StopWatch.createStarted();
        orgBillDys = batchOtCheckVo.getCheckBillDys();
        // The list is copied, so later removals from billDys never touch orgBillDys.
        billDys = Lists.newArrayList(orgBillDys);
        editIndex = batchOtCheckVo.getCheckIndex();
        opKey = batchOtCheckVo.getOpKey();
        // Both the parent id and the repeat bills feed only the overlap check inside check().
        long parentId = batchOtCheckVo.getBatchBillParentId();
        repeatBillDys = batchOtCheckVo.getForRepeatBillDys();

        BatchBillCheckResult check = check(parentId);
        stopWatch.stop();
        LOG.info("BatchOtCheckService.checkBatchOtInfo end, cost time:{}", stopWatch.getTime());
        return check;
    }

    /**
     * Sets no repeat bills and no edit index here. The overlap check compares only the bills in
     * this chunk, and every message gets the batch prefix.
     */
    public BatchBillCheckResult checkBatchApply(BatchOtCheckVo batchOtCheckVo) {
        LOG.info("BatchOtCheckService.checkBatchApply begin");
        StopWatch stopWatch = StopWatch.createStarted();
        orgBillDys = batchOtCheckVo.getCheckBillDys();
        this.billDys = Lists.newArrayList(orgBillDys);
        this.opKey = batchOtCheckVo.getOpKey();
        long batchBillParentId = batchOtCheckVo.getBatchBillParentId();

        BatchBillCheckResult check = check(batchBillParentId);
        stopWatch.stop();
        LOG.info("BatchOtCheckService.checkBatchApply end, cost time:{}", stopWatch.getTime());
        return check;
    }

    /**
     * Runs the same stages as check() except the overlap check, which change checks do not
     * perform.
     */
    public BatchBillCheckResult checkChange(BatchOtCheckVo batchOtCheckVo) {
        LOG.info("BatchOtCheckService.checkChange begin");
        StopWatch stopWatch = StopWatch.createStarted();
        opKey = batchOtCheckVo.getOpKey();
        editIndex = batchOtCheckVo.getCheckIndex();
        orgBillDys = batchOtCheckVo.getCheckBillDys();
        billDys = Lists.newArrayList(orgBillDys);

        // Preload data for validate service
        preloadData();

        LOG.info("BatchOtCheckService.checkChange.checkAttFileDiscard");
        checkAttFileDiscard(billDys);
        LOG.info("BatchOtCheckService.checkChange.checkBatchOtBiz");
        checkBatchOtBiz();
        LOG.info("BatchOtCheckService.checkChange.initBatchBillCheckResult");
        BatchBillCheckResult billCheckResult = initBatchBillCheckResult();
        stopWatch.stop();
        LOG.info("BatchOtCheckService.checkChange end, cost time:{}", stopWatch.getTime());
        return billCheckResult;
    }

    /**
     * The order matters. Each stage removes its failures from billDys, so the costly business
     * validation and the pairwise overlap check only process bills that passed the earlier stages.
     */
    private BatchBillCheckResult check(long batchBillParentId) {
        // Preload data for validate service
        preloadData();

        LOG.info("BatchOtCheckService.check.checkAttFileDiscard");
        checkAttFileDiscard(billDys);

        LOG.info("BatchOtCheckService.check.checkBatchOtBiz");
        checkBatchOtBiz();

        LOG.info("BatchOtCheckService.check.checkBatchOtRepeat");
        checkBatchOtRepeat(billDys, batchBillParentId);

        LOG.info("BatchOtCheckService.check.initBatchBillCheckResult");
        return initBatchBillCheckResult();
    }

    private BatchBillCheckResult initBatchBillCheckResult() {
        return BatchBillCommonHelper.buildBatchBillCheckResult(
                resp, failBillIds, orgBillDys, true);
    }

    /**
     * The helper adds failures to failBillIds and resp; the matching bills are then dropped from
     * billDys.
     */
    private void checkAttFileDiscard(List<DynamicObject> checkBillDys) {
        BatchBillCommonHelper.checkAttFileDiscardBase(checkBillDys, "attfile.id",
                tuple -> BatchOtKDString.attFileDiscardNotAllowApply(), failBillIds, resp);
        if (WTCCollections.isNotEmpty(failBillIds)) {
            billDys.removeIf(item-> failBillIds.contains(item.getLong("id")));
        }
    }

    private void checkBatchOtBiz() {
        // When every bill has already failed, nothing is validated and no success responses are
        // added.
        if (WTCCollections.isEmpty(billDys)) {
            return;
        }
        HashMap<String, String> variables = new HashMap<>();
        // The op key and batch apply type are passed to the validator only when an op key exists.
        // Otherwise the variables map is empty.
        if (opKey != null) {
            variables.put(KEY_OP_KEY, opKey);
            variables.put("applytyperadio", BillApplyTypeEnum.BATCH.getCode());
        }
        OTValidateService validateService = new OTValidateService(billDys.toArray(new DynamicObject[0]),
                applyAttr.getAttFileF7AuthAppId(), variables);
        if (preloadedContext != null) {
            validateService.setPreloadedContext(preloadedContext);
        }
        Map<Long, BillCheckResult> checkResultMap = validateService.verifyAll();
        Map<Long, BillCheckResult> warnResultMap = validateService.getWarningResultAfterVerify();
        for (DynamicObject billDy : billDys) {
            BillResponse response = new BillResponse();
            long billId = billDy.getLong("id");
            // A bill with no entry in the result map counts as passed.
            BillCheckResult checkResult = WTCCollections.isNotEmpty(checkResultMap)
                    ? checkResultMap.get(billId) : null;
            if (checkResult != null && !checkResult.isVerifyResult()) {
                List<String> batchFailMsgs = new ArrayList<>();
                // The TreeMap is ordered by its integer key, so messages come out in ascending key
                // order. Only the first reason of each error info is kept.
                TreeMap<Integer, List<OtBillValidateErrorInfo>> failMap = checkResult.getFailEnumAndReasonMap();
                if (WTCCollections.isNotEmpty(failMap)) {
                    for (Map.Entry<Integer, List<OtBillValidateErrorInfo>> failEntry : failMap.entrySet()) {
                        for (OtBillValidateErrorInfo errorInfo : failEntry.getValue()) {
                            List<String> reasons = errorInfo.getFailReasonList();
                            if (WTCCollections.isNotEmpty(reasons)) {
                                String failMsg = reasons.get(0);
                                if (editIndex < 0) {
                                    failMsg = BatchBillUnifyService.getInstance().handleBatchBillFailMsg(billDy, failMsg, preFailMsg);
                                }
                                batchFailMsgs.add(failMsg);
                            }
                        }
                    }
                }
                // A failed verify result whose error infos carry no reasons is still reported as
                // success.
                if (!batchFailMsgs.isEmpty()) {
                    response.setSuccess(false);
                    response.setMessage(batchFailMsgs);
                    failBillIds.add(billId);
                } else {
                    response.setSuccess(true);
                }
            } else {
                response.setSuccess(true);
            }
            // Warnings are added to the same response as the failure status. They mark it
            // warning-unsuccessful but never add the bill to failBillIds.
            BillCheckResult warnResult = WTCCollections.isNotEmpty(warnResultMap)
                    ? warnResultMap.get(billId) : null;
            if (warnResult != null) {
                TreeMap<Integer, List<OtBillValidateErrorInfo>> warnMap = warnResult.getWarnEnumAndReasonMap();
                if (WTCCollections.isNotEmpty(warnMap)) {
                    List<String> warnMsgs = new ArrayList<>();
                    for (Map.Entry<Integer, List<OtBillValidateErrorInfo>> warnEntry : warnMap.entrySet()) {
                        for (OtBillValidateErrorInfo warnInfo : warnEntry.getValue()) {
                            List<String> reasons = warnInfo.getFailReasonList();
                            if (WTCCollections.isNotEmpty(reasons)) {
                                String warnMsg = reasons.get(0);
                                if (editIndex < 0) {
                                    warnMsg = BatchBillUnifyService.getInstance().handleBatchBillFailMsg(billDy, warnMsg, preFailMsg);
                                }
                                warnMsgs.add(warnMsg);
                            }
                        }
                    }
                    if (!warnMsgs.isEmpty()) {
                        response.setWarningSuccess(false);
                        response.setWarnMessage(warnMsgs);
                    }
                }
            }
            resp.add(response);
        }
        // Business failures are removed here, so the overlap check that follows does not compare
        // them as the tested bill.
        if (WTCCollections.isNotEmpty(failBillIds)) {
            billDys.removeIf(item-> failBillIds.contains(item.getLong("id")));
        }
    }

    /**
     * Batch check repeated OT entries among all selected bills
     * Compares OT time periods across bills for the same person
     */
    private void checkBatchOtRepeat(List<DynamicObject> checkBillDys, long batchBillParentId) {
        if (WTCCollections.isEmpty(checkBillDys)) {
            return;
        }
        // Merge all bills with repeat bills for comparison
        List<DynamicObject> allBillDys = new ArrayList<>(checkBillDys);
        if (WTCCollections.isNotEmpty(repeatBillDys)) {
            allBillDys.addAll(repeatBillDys);
        }

        // Group by attFile.id (person)
        Map<Long, List<DynamicObject>> attFileGroupMap = new LinkedHashMap<>();
        for (DynamicObject billDy : allBillDys) {
            long attFileId = billDy.getLong("attfile.id");
            // Bills without a positive attendance file id are left out of the overlap check. The
            // LinkedHashMap keeps groups in first-seen order.
            if (attFileId > 0) {
                attFileGroupMap.computeIfAbsent(attFileId, k -> new ArrayList<>()).add(billDy);
            }
        }

        // Pre-compute id set for fast lookup
        Set<Long> checkBillIdSet = checkBillDys.stream()
                .map(dy -> dy.getLong("id"))
                .collect(Collectors.toSet());

        // Check repeated OT for each person group
        for (Map.Entry<Long, List<DynamicObject>> groupEntry : attFileGroupMap.entrySet()) {
            List<DynamicObject> samePerson = groupEntry.getValue();
            if (samePerson.size() < 2) {
                continue;
            }
            for (int i = 0; i < samePerson.size(); i++) {
                DynamicObject billA = samePerson.get(i);
                long billAId = billA.getLong("id");
                // Only bills from the checked list that have not already failed are tested. Either
                // kind can still act as the other side of a comparison.
                if (!checkBillIdSet.contains(billAId) || failBillIds.contains(billAId)) {
                    continue;
                }
                DynamicObjectCollection sdEntryA = billA.getDynamicObjectCollection("sdentry");
                if (WTCCollections.isEmpty(sdEntryA)) {
                    continue;
                }
                // Use first sdentry row of bill A for time comparison
                DynamicObject entryA = sdEntryA.get(0);
                Date startA = entryA.getDate("otstartdate");
                Date endA = entryA.getDate("otenddate");
                if (startA == null || endA == null) {
                    continue;
                }
                // Comparison runs in both directions. For example, if checked bills X and Y of one
                // person overlap, X fails against Y. Y is then still tested and fails against X,
                // because failed bills are not excluded as the other side. Both get a message.
                for (int j = 0; j < samePerson.size(); j++) {
                    if (i == j) {
                        continue;
                    }
                    DynamicObject billB = samePerson.get(j);
                    DynamicObjectCollection sdEntryB = billB.getDynamicObjectCollection("sdentry");
                    if (WTCCollections.isEmpty(sdEntryB)) {
                        continue;
                    }
                    DynamicObject entryB = sdEntryB.get(0);
                    Date startB = entryB.getDate("otstartdate");
                    Date endB = entryB.getDate("otenddate");
                    if (startB == null || endB == null) {
                        continue;
                    }
                    // Check time overlap
                    Tuples.Tuple3<Boolean, Date, Date> repeatResult = OTApplyUtil.repeatTime(startA, endA, startB, endB);
                    if (Boolean.TRUE.equals(repeatResult.item1)) {
                        String repeatStart = HRDateTimeUtils.format(repeatResult.item2, "yyyy-MM-dd HH:mm");
                        String repeatEnd = HRDateTimeUtils.format(repeatResult.item3, "yyyy-MM-dd HH:mm");
                        // Rows are named by their place among the checked bills; a repeat bill by
                        // its place in the batch, from which the edited row was left out.
                        int rowB = orgBillDys.indexOf(billB);
                        if (rowB < 0) {
                            rowB = repeatBillDys.indexOf(billB);
                            rowB += (editIndex >= 0 && rowB >= editIndex) ? 1 : 0;
                        }
                        String failMsg = MessageFormat.format(
                                ApplyBillCheckMsgEnum.REPEATOTHER.getMsg(),
                                orgBillDys.indexOf(billA) + 1, BatchOtKDString.entryLabel(rowB + 1), "", repeatStart, repeatEnd);
                        if (editIndex < 0) {
                            failMsg = BatchBillUnifyService.getInstance().handleBatchBillFailMsg(billA, failMsg, preFailMsg);
                        }
                        resp.add(BillResponse.emptyIsSuccess(failMsg));
                        failBillIds.add(billAId);
                        // Stops at the first overlap, so each bill gets at most one repeat
                        // message.
                        break;
                    }
                }
            }
        }
        if (WTCCollections.isNotEmpty(failBillIds)) {
            billDys.removeIf(item -> failBillIds.contains(item.getLong("id")));
        }
    }

    /**
     * Preload data for OTValidateService; on failure the preloaded context is left empty
     */
    private void preloadData() {
        if (WTCCollections.isEmpty(billDys)) {
            return;
        }
        try {
            BatchOtDataPreloader preloader = new BatchOtDataPreloader();
            preloadedContext = preloader.preloadAll(billDys, applyAttr.getOrgId());
        } catch (Exception e) {
            // Any preload failure is swallowed. preloadedContext is reset to null, and validation
            // goes on without preloaded data.
            LOG.warn("BatchOtCheckService.preloadData error, fallback to original logic", e);
            preloadedContext = null;
        }
    }
}
