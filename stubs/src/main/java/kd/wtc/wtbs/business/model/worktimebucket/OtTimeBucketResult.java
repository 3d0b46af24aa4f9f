// Stand-in for the base services' OtTimeBucketResult: a placed bucket with its result code (the enum's number) and message.
package kd.wtc.wtbs.business.model.worktimebucket;

import kd.wtc.wtbs.common.enums.overwork.OtTimeBucketResultEnum;

public class OtTimeBucketResult {

    private String resultCode;

    private String resultMsg;

    private OtTimeBucket otTimeBucket;

    public static OtTimeBucketResult getSuccessResult(OtTimeBucket otTimeBucket) {
        return getFailResult(OtTimeBucketResultEnum.SUCCESS_CODE, otTimeBucket);
    }

    public static OtTimeBucketResult getFailResult(OtTimeBucketResultEnum resultEnum, OtTimeBucket otTimeBucket) {
        OtTimeBucketResult result = new OtTimeBucketResult();
        result.setResultCode(resultEnum.getNumber());
        result.setResultMsg(resultEnum.getDesc());
        result.otTimeBucket = otTimeBucket;
        return result;
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    public OtTimeBucket getOtTimeBucket() {
        return otTimeBucket;
    }
}
