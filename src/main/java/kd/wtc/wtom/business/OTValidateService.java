/*
 * Runs a staged validation of overtime bills and collects one check result per bill id. The
 * constructor drops null bills and normalises the variables; verifyAll, or
 * verifyEventWithUnifyBill which adds an abandoned attendance-file check, first checks required
 * fields and then runs the validateProcess pipeline. Every stage passes its result map to
 * saveFailReasonAndFailData. That method appends the map to allErrorInfo and records, per bill id
 * in pkIdAndUnCheckInfo, whether the whole bill or which entry indices failed, so later stages
 * skip that work. mergeResult and mergeAll fold allErrorInfo per bill id, so
 * getWarningResultAfterVerify is meaningful only after a verify call on the same instance. The
 * context setters take effect only if called before verifying.
 */
package kd.wtc.wtom.business;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.bizrule.validate.validator.BizValidateContext;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.hr.hbp.common.util.guava.ImmutableSetUtil;
import kd.sdk.wtc.wtom.business.validate.OtBillValidateErrorInfo;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.BillUnifyKDStringHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.enums.WTCBillChangeEnum;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.enums.bill.unify.BillSourceTypeEnum;
import kd.wtc.wtbs.common.model.bill.BillCheckResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtom.business.batch.PreloadedContext;
import kd.wtc.wtom.common.constants.OTCheckTypeEnum;
import kd.wtc.wtom.common.constants.OtApplyTypeEnum;
import kd.wtc.wtom.common.model.otapply.OtUnUsedInfo;

/**
 * 加班服务
 */
public class OTValidateService {

    /**
     * Shared logger; the debug dumps below serialise whole result maps only when debug logging is
     * enabled.
     */
    private static final Log LOG = LogFactory.getLog(OTValidateService.class);
    /**
     * Variables key whose value "true" marks the bills as coming from an import; checked by
     * isImport and validateAndUpdateTimeInfo.
     */
    private static final String IMPORT_TAG_KEY = "importtag_of_datasource";
    /**
     * 单据附件的变量键
     */
    private static final String BILL_ATTACHMENT_KEY = "wtc_bill_attachment";

    /**
     * 错误信息
     */
    private final List<Map<Long, BillCheckResult>> allErrorInfo = new ArrayList<>(10);

    /**
     * 入参变量
     */
    private final Map<String, String> variables;

    /**
     * 单据动态对象集合，不允许为null。
     */
    private DynamicObject[] dataEntities;
    /**
     * 当前插件应用标识
     */
    private String appId;

    /**
     * 直接入库的数据（一般是出错或者不需要校验的），note :当单据数据太多的情况下，此处可能不合适
     */
    private Map<Long, OtUnUsedInfo> pkIdAndUnCheckInfo = new NullableConcurrentHashMap<>(16);

    /**
     * 缓存上下文
     */
    private BizValidateContext bizValidateContext;

    /**
     * 缓存上下文
     */
    private PreloadedContext preloadedContext;

    /**
     * 最简校验必填字段
     */
    private static Set<String> MUST_REQUIRE_VAL = ImmutableSetUtil.of("id", "attfile", "attfilebasef7",
        "employee", "applytyperadio", "ischange", "isnewbill", "originalid", "parent", "iscancel",
        "otapplytype");

    /**
     * 最简校验必填字段(sdk)
     */
    private static Set<String> MUST_REQUIRE_VAL_SDK =
        ImmutableSetUtil.of("attfile", "applytyperadio", "ischange", "iscancel", "otapplytype");

    /**
     * 需求
     */
    private static Set<String> SD_MUST_REQUIRE_VAL =
        ImmutableSetUtil.of("sdottype", "otstartdate", "otenddate");

    /**
     * 计划
     */
    private static Set<String> SC_MUST_REQUIRE_VAL = ImmutableSetUtil.of("scottype",
        "otdate", "otdtime");

    /**
     * Keeps only non-null bills in their original order. A null or all-null array yields an empty
     * array, and every pipeline loop then does nothing.
     */
    public OTValidateService(DynamicObject[] dataEntities, String appId, Map<String, String> variables) {
        List<DynamicObject> filter = new ArrayList<>(10);
        if (dataEntities != null) {
            for (DynamicObject dataEntity : dataEntities) {
                if (dataEntity != null) {
                    filter.add(dataEntity);
                }
            }
        }
        this.dataEntities = filter.toArray(new DynamicObject[0]);
        this.appId = appId;
        // After construction variables is never null, so later reads of it can rely on a map being
        // present.
        if (variables == null) {
            variables = new HashMap<>(16);
        }
        this.variables = variables;
        // Called once on the filtered array, before any check runs. Every later stage keys its
        // results by each bill's "id" field.
        OTApplyValidateAndUpdateHelper.initId(this.dataEntities);
    }

    /**
     * 校验加班统一单（事件校验）
     */
    public Map<Long, BillCheckResult> verifyEventWithUnifyBill() {
        // 必填校验
        checkFailMustInput();
        // 单据废弃校验
        validateUnifyBillEvent();
        // 校验中心
        validateProcess();
        // Returns only bills whose merged result failed. Bills that passed, or that only carry
        // warnings, are left out.
        return mergeResult();
    }

    /**
     * 获取警告信息
     */
    public Map<Long, BillCheckResult> getWarningResultAfterVerify() {
        // Folds every result recorded so far, including passing ones, so warnings attached to
        // passing results are visible here.
        Map<Long, BillCheckResult> afterMerge = mergeAll();
        //过滤需要警告的数据
        Iterator<Map.Entry<Long, BillCheckResult>> iterator = afterMerge.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Long, BillCheckResult> next = iterator.next();
            BillCheckResult value = next.getValue();
            // A bill stays in the returned map only if its merged result has a non-empty warning
            // map. A bill that both failed and warned is still returned.
            if (value == null) {
                iterator.remove();
                continue;
            }
            TreeMap<Integer, List<OtBillValidateErrorInfo>> warnEnumAndReasonMap = value.getWarnEnumAndReasonMap();
            if (WTCCollections.isEmpty(warnEnumAndReasonMap)) {
                iterator.remove();
            }
        }
        return afterMerge;
    }

    /**
     * 扩展点场景校验-统一单废弃校验
     */
    private void validateUnifyBillEvent() {
        // Collects bills that still need the file check: not change bills, and not already failed
        // as a whole.
        List<DynamicObject> fileNotAbandonBills = new ArrayList<>(10);
        Set<Long> preFailDyIds = new HashSet<>(16);
        // A bill counts as failed as a whole when its entry has needCheck false. This is set by an
        // index -1 failure, for example a missing required field.
        for (Map.Entry<Long, OtUnUsedInfo> unUsedInfo : pkIdAndUnCheckInfo.entrySet()) {
            if (unUsedInfo.getValue() != null && !unUsedInfo.getValue().isNeedCheck()) {
                preFailDyIds.add(unUsedInfo.getKey());
            }
        }
        //过滤需要进行档案废弃校验的单据，如果单据中没有不通过的，按正常流程进行处理。
        for (DynamicObject billDy : dataEntities) {
            // Change bills never take part in this check.
            boolean isChange = billDy.getBoolean("ischange");
            if (!isChange) {
                Long billPkId = billDy.getLong("id");
                if (!preFailDyIds.contains(billPkId)) {
                    fileNotAbandonBills.add(billDy);
                }
            }
        }
        // Duplicate attendance-file ids collapse in the set, so the discarded-file lookup is done
        // once for the whole batch.
        Set<Long> attFileBoIds = fileNotAbandonBills.stream()
            .map(billDy -> WTCDynamicObjectUtils.getBaseDataId(billDy, "attfile"))
            .collect(Collectors.toSet());
        // 取废弃的考勤档案
        Map<Long, String> discardAttFileBoIdMap =
            BillCommonService.getInstance().getAttFileBoDyList(attFileBoIds);
        //校验单据中的考勤档案有没有废弃，废弃则表示不通过。
        for (DynamicObject billDy : fileNotAbandonBills) {
            // The lookup maps the ids of discarded files to their numbers. A non-empty number
            // means the bill's file is discarded, and the number goes into the message.
            String attFileNumber = discardAttFileBoIdMap.get(WTCDynamicObjectUtils.getBaseDataId(billDy, "attfile"));
            if (HRStringUtils.isNotEmpty(attFileNumber)) {
                Map<Long, BillCheckResult> failInfo = new HashMap<>(16);
                String errMsg = BillUnifyKDStringHelper.notEffAttFile(BillTypeEnum.OVERTIMEBILL.getBillName(),
                    attFileNumber);
                // Index -1 marks a whole-bill failure. saveFailReasonAndFailData therefore sets
                // needCheck false, which removes the bill from validateProcess.
                BillCheckResult fail = BillCheckResult.fail(-1, errMsg, OTCheckTypeEnum.FILE_ABANDON.getCheckType());
                failInfo.put(billDy.getLong("id"), fail);
                // Each failing bill is recorded as its own single-entry map, so allErrorInfo may
                // hold many small maps from this stage.
                saveFailReasonAndFailData(failInfo, pkIdAndUnCheckInfo);
            }
        }
    }

    /**
     * 校验加班申请单
     */
    public Map<Long, BillCheckResult> verifyAll() {
        // 必填校验
        checkFailMustInput();
        // 校验中心
        validateProcess();
        // 合并对象
        return mergeResult();
    }

    /**
     * Values from mergeAll are never null because mergeAll skips nulls, so isVerifyResult can be
     * called directly.
     */
    private Map<Long, BillCheckResult> mergeResult() {
        Map<Long, BillCheckResult> afterMerge = mergeAll();
        Map<Long, BillCheckResult> afterMergeWithFail = new HashMap<>(16);
        for (Map.Entry<Long, BillCheckResult> idAndResult : afterMerge.entrySet()) {
            BillCheckResult value = idAndResult.getValue();
            if (!value.isVerifyResult()) {
                afterMergeWithFail.put(idAndResult.getKey(), idAndResult.getValue());
            }
        }
        return afterMergeWithFail;
    }

    /**
     * Walks the stage maps in the order they were saved. The first non-null result for an id is
     * taken as is, and each later one is combined through mergeBillCheckResult. For example, if
     * bill 5 failed the required-field check and later the time check, the stored value is the
     * merge of both.
     */
    private Map<Long, BillCheckResult> mergeAll() {
        Map<Long, BillCheckResult> afterMerge = new HashMap<>(16);
        for (Map<Long, BillCheckResult> resultMap : allErrorInfo) {
            for (Map.Entry<Long, BillCheckResult> idAndCheck : resultMap.entrySet()) {
                if (idAndCheck.getValue() == null) {
                    continue;
                }
                BillCheckResult billCheckResult = afterMerge.get(idAndCheck.getKey());
                if (billCheckResult == null) {
                    afterMerge.put(idAndCheck.getKey(), idAndCheck.getValue());
                    continue;
                }
                afterMerge.put(idAndCheck.getKey(),
                    OTApplyBillAssemblyResultService.mergeBillCheckResult(billCheckResult, idAndCheck.getValue()));
            }
        }
        return afterMerge;
    }

    /**
     * 最后的校验流程
     */
    private void validateProcess() {
        // The entity name is taken from the first bill and used both as the attendance-file
        // authorisation entity and as the entity number. It stays empty when there are no bills.
        String attFileF7AuthEntity = "";
        if (this.dataEntities.length > 0) {
            attFileF7AuthEntity = this.dataEntities[0].getDataEntityType().getName();
        }
        List<DynamicObject> billDyList = Lists.newArrayListWithExpectedSize(10);
        Set<Long> preFailDyIds = new HashSet<>(16);
        // The same whole-bill failure test as in validateUnifyBillEvent. It now also covers
        // file-abandon failures when called from verifyEventWithUnifyBill.
        for (Map.Entry<Long, OtUnUsedInfo> unUsedInfo : pkIdAndUnCheckInfo.entrySet()) {
            if (unUsedInfo.getValue() != null && !unUsedInfo.getValue().isNeedCheck()) {
                preFailDyIds.add(unUsedInfo.getKey());
            }
        }
        for (DynamicObject billDy : this.dataEntities) {
            Long billPkId = billDy.getLong("id");
            if (!preFailDyIds.contains(billPkId)) {
                // 需要校验的单据
                billDyList.add(billDy);
            }
        }
        // Holds only bills not yet failed as a whole. The time, duty-date and compensation stages
        // below work on this array, not on dataEntities.
        DynamicObject[] billArr = billDyList.toArray(new DynamicObject[0]);

        // 将单据时间的秒置零
        OTApplyValidateAndUpdateHelper.updateTimeToZeroSec(billArr);

        // This shared attribute object carries the authorisation app, entity and field, the source
        // type, the operation key and the warning flag to every helper built from it.
        UnifyBillApplyAttr attr = new UnifyBillApplyAttr();
        LOG.info("OTValidateService_validateProcess this.appId = {}", this.appId);
        attr.setAttFileF7AuthAppId(this.appId);
        attr.setAttFileF7AuthEntity(attFileF7AuthEntity);
        attr.setAttFileAuthField("attfilebasef7");
        // The bill is treated as coming from the SDK only when VALIDATE_BILL_SOURCE_TYPE equals
        // the SDK enum name exactly.
        boolean isFromSdk = this.variables != null
            && HRStringUtils.equals(this.variables.get("VALIDATE_BILL_SOURCE_TYPE"),
                BillSourceTypeEnum.SDK.name());

        LOG.info("OTValidateService_validateProcess isFromSdk = {}", isFromSdk);
        if (isFromSdk) {
            attr.setSourceType(BillSourceTypeEnum.SDK);
        }
        // A missing OP_KEY becomes an empty string, so the helpers never receive null.
        String opKey = this.variables != null && this.variables.get("OP_KEY") != null
            ? this.variables.get("OP_KEY") : "";
        boolean isBatchBill = isBatchBill();
        // The warning decision is made over all bills, including those already failed as a whole,
        // not just over billArr.
        boolean needWarn =
            BillCommonService.getInstance().needCheckWorkExp(Arrays.asList(dataEntities), opKey);
        attr.setCheckWarning(needWarn);
        attr.setOpKey(opKey);
        attr.setEntityNumber(attFileF7AuthEntity);

        // The main helper is built with the current bills plus their parent bills, so checks can
        // compare against the bill being changed.
        OTBillVerifyAllHelper billHelper =
            new OTBillVerifyAllHelper(OTApplyUtil.getCurrentAndParentBills(billArr), Collections.emptyList(), attr);
        billHelper.setBizValidateContext(this.bizValidateContext);
        // Without a preloaded context the helper is left on its own default.
        if (this.preloadedContext != null) {
            billHelper.setPreloadedContext(this.preloadedContext);
        }
        // 前法定日校验
        Map<Long, BillCheckResult> beforeDutyCheckMap = billHelper.checkBeforeDutyDate(false, pkIdAndUnCheckInfo);
        // Each stage's result is saved before the next check runs. The next call receives the
        // updated pkIdAndUnCheckInfo and skips what has already failed, so this order must be
        // kept.
        saveFailReasonAndFailData(beforeDutyCheckMap, pkIdAndUnCheckInfo);
        if (LOG.isDebugEnabled()) {
            LOG.debug("OTValidateService_validateProcess beforeDutyCheckMap = {} pkIdAndUnCheckInfo = {}",
                JSON.toJSONString(beforeDutyCheckMap), JSON.toJSONString(pkIdAndUnCheckInfo));
        }

        // 更新法定日信息
        OTApplyValidateAndUpdateHelper.updateDutyInfo(billArr, billHelper, pkIdAndUnCheckInfo);
        // 校验是否存在时长为0的情况。
        durationZeroCheck(billArr, billHelper);
        // Time-bucket and time checks run after the duty-date update and the zero-duration check,
        // and before the rule checks that depend on the updated times.
        validateAndUpdateTimeInfo(billArr, attr, pkIdAndUnCheckInfo, isBatchBill);

        // 单据+大于0时长+规则的合法性
        Map<Long, BillCheckResult> beforeRuleInfo = billHelper.checkBeforeBaseInfo(pkIdAndUnCheckInfo);
        // Saves the pre-rule base-info failures, so checkAfterBaseInfo sees them through
        // pkIdAndUnCheckInfo.
        saveFailReasonAndFailData(beforeRuleInfo, pkIdAndUnCheckInfo);
        if (LOG.isDebugEnabled()) {
            LOG.debug("OTValidateService_validateProcess beforeRuleInfo = {} pkIdAndUnCheckInfo = {}",
                JSON.toJSONString(beforeRuleInfo), JSON.toJSONString(pkIdAndUnCheckInfo));
        }

        // Runs the post-rule base-info check on the bills and entries still marked for checking.
        Map<Long, BillCheckResult> afterRuleInfo = billHelper.checkAfterBaseInfo(pkIdAndUnCheckInfo);
        saveFailReasonAndFailData(afterRuleInfo, pkIdAndUnCheckInfo);
        if (LOG.isDebugEnabled()) {
            LOG.debug("OTValidateService_validateProcess afterRuleInfo = {} pkIdAndUnCheckInfo = {}",
                JSON.toJSONString(afterRuleInfo), JSON.toJSONString(pkIdAndUnCheckInfo));
        }
        // 日期范围检验
        Map<Long, BillCheckResult> dataRangeResult = billHelper.checkDateRange(pkIdAndUnCheckInfo);
        // Saves the date-range failures before the compensation stage reads pkIdAndUnCheckInfo.
        saveFailReasonAndFailData(dataRangeResult, pkIdAndUnCheckInfo);
        if (LOG.isDebugEnabled()) {
            LOG.debug("OTValidateService_validateProcess dataRangeResult = {} pkIdAndUnCheckInfo = {}",
                JSON.toJSONString(dataRangeResult), JSON.toJSONString(pkIdAndUnCheckInfo));
        }
        // isImport reads the variables map directly. This is safe because the constructor
        // guarantees a non-null map.
        boolean isImport = isImport();
        LOG.info("OTValidateService_validateProcess isImport = {} ", isImport);
        // 补偿流程
        Map<Long, BillCheckResult> compendResult;
        // 判断是组织级批量发起
        if (isBatchBill) {
            // Organisation-level batch bills go through updateCompensateNew, and all other bills
            // through updateCompensate. Both receive !isImport as their flag, so imported bills
            // are handled with it false.
            compendResult = OTApplyValidateAndUpdateHelper.updateCompensateNew(billArr, billHelper, !isImport,
                isBatchBill, pkIdAndUnCheckInfo);
        } else {
            compendResult =
                OTApplyValidateAndUpdateHelper.updateCompensate(billArr, billHelper, !isImport, pkIdAndUnCheckInfo);
        }
        // Saves the compensation failures; the attachment check may follow.
        saveFailReasonAndFailData(compendResult, pkIdAndUnCheckInfo);
        if (LOG.isDebugEnabled()) {
            LOG.debug("OTValidateService_validateProcess compendResult = {} pkIdAndUnCheckInfo = {}",
                JSON.toJSONString(compendResult), JSON.toJSONString(pkIdAndUnCheckInfo));
        }

        // 校验是否需要附件
        if (this.variables != null && !isImport && !isFromSdk && !isBatchBill) {
            // The attachment check only runs for bills that are not imported, not from the SDK and
            // not batch. LIST_OP must equal "LIST_OP_TRUE" to mark a list operation.
            boolean isFromList = HRStringUtils.equals(this.variables.get("LIST_OP"), "LIST_OP_TRUE");
            String billAttachmentStr = this.variables.get(BILL_ATTACHMENT_KEY);
            List<Map<String, Object>> billAttachments = null;
            if (HRStringUtils.isNotEmpty(billAttachmentStr)) {
                // The attachment variable is a JSON array of objects, parsed into a list of maps.
                // When the variable is absent or empty, null is passed on instead.
                billAttachments = SerializationUtils.fromJsonStringToList(billAttachmentStr, Map.class);
            }
            saveFailReasonAndFailData(billHelper.checkAttachmentFile(isFromList, billAttachments), pkIdAndUnCheckInfo);
        }

    }


    /**
     * 检查加班申请所涉及的各个时间段，加班时长是否大于0<br />
     * *若时长为0，则标记为不再进行后续校验。
     *
     * @param billArr
     * @param billHelper
     */
    private void durationZeroCheck(DynamicObject[] billArr, OTBillVerifyAllHelper billHelper) {
        // Iterates billArr, so bills already failed as a whole before the pipeline started are not
        // seen here.
        for (DynamicObject billDy : billArr) {
            OtUnUsedInfo otUnUsedInfo = pkIdAndUnCheckInfo.get(billDy.getLong("id"));
            // Bills that failed as a whole in an earlier pipeline stage are skipped. A bill with
            // no entry yet still needs checking.
            if (otUnUsedInfo == null || otUnUsedInfo.isNeedCheck()) {
                Map<String, String> entryInfo = OTApplyBillAssemblyResultService.getEntryInfo(billDy);
                // The entry collection name depends on the bill's apply type, as resolved by
                // getEntryInfo.
                DynamicObjectCollection entryDys = billDy.getDynamicObjectCollection(entryInfo.get("ENTRY_NAME"));
                for (int i = 0; i < entryDys.size(); i++) {
                    // The duty-date result for entry i is fetched first. needDurationZeroCheck
                    // requires it to be non-null.
                    if (needDurationZeroCheck(billDy, i, entryDys.get(i), billHelper.getDutyDate(billDy, i))) {
                        BillCheckResult billCheckResult = billHelper.checkEntry(OTCheckTypeEnum.LARGETZERO, billDy, i);
                        Map<Long, BillCheckResult> resultMap = Maps.newHashMapWithExpectedSize(1);
                        resultMap.put(billDy.getLong("id"), billCheckResult);
                        // Null or passing results are not saved, so this stage adds to
                        // allErrorInfo only for entries whose duration failed.
                        if (billCheckResult == null || billCheckResult.isVerifyResult()) {
                            continue;
                        }
                        saveFailReasonAndFailData(resultMap, pkIdAndUnCheckInfo);
                    }
                }
            }
        }
    }

    /**
     * 校验加班明细是否满足条件:<br >
     * 1.若明细时间中的加班时长对应已校验不通过，则不再进行校验。<br />
     * 2.若明细时间该需求已取消，则不再进行校验。<br />
     * 3.法定日期满足前件才继续校验。<br />
     *
     * @param entryDy
     * @param i
     * @param dutyDateRes
     * @param billDy
     * @return
     */
    private boolean needDurationZeroCheck(DynamicObject billDy, int i, DynamicObject entryDy,
        BillCheckResult dutyDateRes) {
        // Returns false for entries that should not be checked; see the condition at the end of
        // this method.
        OtUnUsedInfo otUnUsedInfo = pkIdAndUnCheckInfo.get(billDy.getLong("id"));
        String applyType = billDy.getString("otapplytype");
        List<Integer> uncheckIndex =
            otUnUsedInfo == null || CollectionUtils.isEmpty(otUnUsedInfo.getUnCheckIndex()) ? Collections.emptyList()
                : otUnUsedInfo.getUnCheckIndex();
        // 在需求中跳过取消的明细。
        boolean isCancelstatus = false;
        // 需求明细跳过取消的明细
        if (OtApplyTypeEnum.OT_SD.getNum().equals(applyType)) {
            // Cancelled entries are only recognised on OT_SD bills, where cancelstatus must be
            // true. Other apply types never skip on cancellation.
            isCancelstatus = OTApplyUtil.isFieldExpected(entryDy, "cancelstatus", true);
        }
        // An entry is skipped if an earlier stage already failed this index, if it is a cancelled
        // OT_SD entry, or if its duty-date check failed. For example, uncheckIndex [2] makes entry
        // 2 return false.
        if (uncheckIndex.contains(i) || isCancelstatus || !dutyDateRes.isVerifyResult()) {
            return false;
        }
        return true;
    }


    /**
     * 检查单据必填字段
     */
    private void checkFailMustInput() {
        // Each failing field is saved separately, so one bill can add several maps to
        // allErrorInfo.
        List<Map<Long, BillCheckResult>> failCheckMustInputList = handleMustInput();

        for (Map<Long, BillCheckResult> resultMap : failCheckMustInputList) {
            saveFailReasonAndFailData(resultMap, pkIdAndUnCheckInfo);
        }

    }


    /**
     * 构建必填校验的失败结果
     *
     * @return
     */
    private List<Map<Long, BillCheckResult>> handleMustInput() {
        // Collects one single-entry map per missing value across all bills. Bill-level fields use
        // index -1, which fails the whole bill, and entry fields use the entry index.
        List<Map<Long, BillCheckResult>> result = new ArrayList<>(10);
        boolean isFromSdk = this.variables != null
            && HRStringUtils.equals(this.variables.get("VALIDATE_BILL_SOURCE_TYPE"),
                BillSourceTypeEnum.SDK.name());
        // SDK calls require the smaller field set and skip id, employee, originalid and similar
        // fields.
        Set<String> checkBillEvent = isFromSdk ? MUST_REQUIRE_VAL_SDK : MUST_REQUIRE_VAL;
        for (DynamicObject dataEntity : this.dataEntities) {
            long billId = dataEntity.getLong("id");
            int failedBefore = result.size();

            // A field counts as missing only when its value is null. Zero or empty values pass
            // this check.
            for (String val : checkBillEvent) {
                Object obj = dataEntity.get(val);
                if (obj == null) {
                    Map<Long, BillCheckResult> oneBill = new HashMap<>(16);
                    oneBill.put(billId, BillCheckResult.fail(-1, getMustDisplayName(dataEntity, val),
                        OTCheckTypeEnum.MUST_INPUT.getCheckType()));
                    result.add(oneBill);
                }
            }

            // A null ischange or cancel flag is treated as false rather than read as a boolean.
            boolean isChange = dataEntity.get("ischange") != null
                && dataEntity.getBoolean("ischange");
            boolean isCancel = dataEntity.get(WTCBillChangeEnum.OTAPPLY.getCancelKey()) != null
                && dataEntity.getBoolean(WTCBillChangeEnum.OTAPPLY.getCancelKey());

            // sdk变更单须携带父单据
            if (isFromSdk && isChange) {
                String parentKey = WTCBillChangeEnum.OTAPPLY.getPARENT();
                // A change bill from the SDK fails when its parent is null or has id 0.
                if (dataEntity.get(parentKey) == null || dataEntity.getLong(parentKey) == 0) {
                    Map<Long, BillCheckResult> oneBill = new HashMap<>(16);
                    oneBill.put(billId,
                        BillCheckResult.fail(-1, getMustDisplayName(dataEntity, WTCBillChangeEnum.OTAPPLY.getPARENT()),
                            OTCheckTypeEnum.MUST_INPUT.getCheckType()));
                    result.add(oneBill);
                }
            }
            // 本单已有失败结果或sdk变更取消单时不校验明细
            if (result.size() > failedBefore || (isFromSdk && isChange && isCancel)) {
                continue;
            }

            String applyType = dataEntity.getString("otapplytype");
            Map<String, String> entryInfoByType =
                OTApplyBillAssemblyResultService.getEntryInfoByType(applyType);
            DynamicObjectCollection entryColl =
                dataEntity.getDynamicObjectCollection(entryInfoByType.get("ENTRY_NAME"));
            // A bill whose entry collection for its apply type is empty fails as a whole with
            // index -1.
            if (WTCCollections.isEmpty(entryColl)) {
                Map<Long, BillCheckResult> oneBill = new HashMap<>(16);
                oneBill.put(billId,
                    BillCheckResult.fail(-1, ResManager.loadKDString("加班信息不允许为空。", "OTValidateService_1",
                        "wtc-wtom-business", new Object[0]), OTCheckTypeEnum.MUST_INPUT.getCheckType()));
                result.add(oneBill);
                continue;
            }

            // 验证entry属性
            Set<String> entryVerify = null;
            // applyType cannot be null here. otapplytype is required in both field sets, and a
            // null value would already have added a failure and continued above.
            if (applyType.equals(OtApplyTypeEnum.OT_SD.getNum())) {
                entryVerify = SD_MUST_REQUIRE_VAL;
            } else if (applyType.equals(OtApplyTypeEnum.OT_SC.getNum())) {
                entryVerify = SC_MUST_REQUIRE_VAL;
            }
            // Apply types other than OT_SD and OT_SC get no entry-field check.
            if (entryVerify != null) {
                for (String verifyEvent : entryVerify) {
                    for (int index = 0; index < entryColl.size(); index++) {
                        if (entryColl.get(index).get(verifyEvent) == null) {
                            Map<Long, BillCheckResult> oneBill = new HashMap<>(16);
                            // The entry index is recorded, not -1, so only that entry is excluded
                            // from later checks and the bill itself keeps needCheck.
                            oneBill.put(billId, BillCheckResult.fail(index,
                                getMustDisplayName(entryColl.get(index), verifyEvent),
                                OTCheckTypeEnum.MUST_INPUT.getCheckType()));
                            result.add(oneBill);
                        }
                    }
                }
            }


        }
        return result;
    }

    /**
     * 为空错误提示
     *
     * @param dynamicObject
     * @param prop
     * @return
     */
    private String getMustDisplayName(DynamicObject dynamicObject, String prop) {
        // The generic message is used when the object has no type, no such property, or a property
        // without a display name. Otherwise the message names the property's display name.
        String defaultMustTip = ResManager.loadKDString("信息填写不完整。", "OTValidateService_2", "wtc-wtom-business", new Object[0]);
        boolean nullCheck = dynamicObject.getDynamicObjectType() != null
            && dynamicObject.getDynamicObjectType().getProperty(prop) != null
            && dynamicObject.getDynamicObjectType().getProperty(prop).getDisplayName() != null;
        if (nullCheck) {
            defaultMustTip = ResManager.loadKDString("请填写“%1$s”。", "OTValidateService_3",
                "wtc-wtom-business",
                new Object[] {dynamicObject.getDynamicObjectType().getProperty(prop).getDisplayName()});
        }
        return defaultMustTip;
    }

    /**
     * 校验加班时间段情况，并更新返回值
     *
     * @param billDys
     * @param attr
     * @param unCheckInfoMap
     * @param isBatchBill
     */
    private void validateAndUpdateTimeInfo(DynamicObject[] billDys, UnifyBillApplyAttr attr,
        Map<Long, OtUnUsedInfo> unCheckInfoMap, boolean isBatchBill) {
        // Reads the import flag the same way as isImport; variables is non-null after
        // construction.
        boolean isImport = HRStringUtils.equals(Boolean.TRUE.toString(), this.variables.get(IMPORT_TAG_KEY));
        // 校验时间并更新时间
        // 非批量发起时更新加班时段
        if (!isBatchBill) {
            // Time buckets are checked and updated only for non-batch bills, on a helper built
            // from these bills alone, without parent bills.
            OTBillVerifyAllHelper timeBucketCheckHelper =
                new OTBillVerifyAllHelper(billDys, Collections.emptyList(), attr);
            Map<Long, BillCheckResult> timeBucket =
                timeBucketCheckHelper.checkAllTimeBucket(!isImport, unCheckInfoMap);
            saveFailReasonAndFailData(timeBucket, unCheckInfoMap);
            if (LOG.isDebugEnabled()) {
                LOG.debug("OTValidateService_validateProcess timeBucket = {} pkIdAndUnCheckInfo = {}",
                    JSON.toJSONString(timeBucket), JSON.toJSONString(unCheckInfoMap));
            }
            // The bucket update comes after saving the bucket failures, so it receives the updated
            // pkIdAndUnCheckInfo.
            OTApplyValidateAndUpdateHelper.updateOtBucket(billDys, timeBucketCheckHelper, unCheckInfoMap, !isImport);
        }
        // checkAllTime runs for batch and non-batch bills alike, on a fresh helper built from the
        // same attribute object.
        OTBillVerifyAllHelper timeCheckHelper = new OTBillVerifyAllHelper(billDys, Collections.emptyList(), attr);
        Map<Long, BillCheckResult> timeResult = timeCheckHelper.checkAllTime(!isImport, unCheckInfoMap);
        saveFailReasonAndFailData(timeResult, unCheckInfoMap);
        if (LOG.isDebugEnabled()) {
            LOG.debug("OTValidateService_validateProcess timeResult = {} pkIdAndUnCheckInfo = {}",
                JSON.toJSONString(timeResult), JSON.toJSONString(unCheckInfoMap));
        }
    }

    /**
     * 保存验证失败数据
     */
    private void saveFailReasonAndFailData(Map<Long, BillCheckResult> checkResultMap,
        Map<Long, OtUnUsedInfo> unCheckInfoMap) {
        // Null or empty maps are ignored and never reach allErrorInfo.
        if (CollectionUtils.isEmpty(checkResultMap)) {
            return;
        }
        // The whole map is recorded even when every value passes, so mergeAll and the warning
        // lookup also see passing results.
        this.allErrorInfo.add(checkResultMap);
        for (Map.Entry<Long, BillCheckResult> checkResult : checkResultMap.entrySet()) {
            Long billId = checkResult.getKey();
            // An entry is created even for passing bills. Being present in the map therefore does
            // not mean a bill failed; only needCheck and unCheckIndex carry that.
            OtUnUsedInfo otUnUsedInfo = unCheckInfoMap.computeIfAbsent(billId, k -> new OtUnUsedInfo());
            BillCheckResult value = checkResult.getValue();
            // 校验信息没有返回时候，表示业务校验全部通过。
            if (value == null || value.isVerifyResult()) {
                continue;
            }
            Set<Integer> failEntryIndexList = value.getFailEntryIndexList();
            if (CollectionUtils.isEmpty(failEntryIndexList)) {
                continue;
            }
            // needCheck only ever moves from true to false. A later result cannot set it back to
            // true.
            if (otUnUsedInfo.isNeedCheck()) {
                // Index -1 means the whole bill failed. For example, the list {-1, 2} sets
                // needCheck false and adds 2 to unCheckIndex.
                if (failEntryIndexList.contains(-1)) {
                    otUnUsedInfo.setNeedCheck(false);
                }
            }
            for (Integer failIndex : failEntryIndexList) {
                if (failIndex != -1) {
                    otUnUsedInfo.getUnCheckIndex().add(failIndex);
                }
            }
        }
    }

    /**
     * 是否是导入
     *
     * @return
     */
    private boolean isImport() {
        boolean isImport = false;
        // Only the exact string "true" marks an import; a missing key or any other value means not
        // imported.
        if (this.variables.containsKey(IMPORT_TAG_KEY)) {
            isImport = HRStringUtils.equals(Boolean.TRUE.toString(), this.variables.get(IMPORT_TAG_KEY));
        }
        return isImport;
    }

    private boolean isBatchBill() {
        boolean isBatch = false;
        // The bill set is treated as an organisation-level batch only when the applytyperadio
        // variable equals "2".
        if (this.variables != null && this.variables.containsKey("applytyperadio")) {
            isBatch = HRStringUtils.equals("2", this.variables.get("applytyperadio"));
        }
        return isBatch;
    }

    /**
     * Passed to the main helper in validateProcess. Set it before calling a verify method.
     */
    public void setBizValidateContext(BizValidateContext bizValidateContext) {
        this.bizValidateContext = bizValidateContext;
    }

    /**
     * Only a non-null preloaded context is handed to the main helper, so set it before verifying.
     */
    public void setPreloadedContext(PreloadedContext preloadedContext) {
        this.preloadedContext = preloadedContext;
    }

    /**
     * Returns the preloaded context as set, or null if it was never set.
     */
    public PreloadedContext getPreloadedContext() {
        return preloadedContext;
    }
}
