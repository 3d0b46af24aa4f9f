package kd.wtc.wtom.business;

public class OTApplyBillInitData {
}
