// Stand-in for the base services' BatchBillCheckVo: base of the value object a batch bill check sends to its checker (the bill kind's subclass carries the data).
package kd.wtc.wtbs.common.bill.batchbill;

import java.io.Serializable;

public class BatchBillCheckVo implements Serializable {

    private static final long serialVersionUID = 1L;
}
