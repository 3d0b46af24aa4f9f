package kd.wtc.wtom.business.unifybill.matchcore.afterrulecal;

public class UnifyARCNeedReasonService {
}
