package kd.wtc.wtom.common.model.otapply;

public class OTBillServiceResult {
}
