// Stand-in for the base services' AbstractUnifyEntryService: a unify-bill match service answering per bill row, by bill and row or by attendance file and span.
package kd.wtc.wtbs.business.web.applybill.matchcore.entry;

import java.util.Date;

import kd.wtc.wtbs.business.web.applybill.matchcore.AbstractUnifyMatchService;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;

public abstract class AbstractUnifyEntryService<T> extends AbstractUnifyMatchService<T> {

    protected AbstractUnifyEntryService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    /**
     * The answer for the row of a bill of that attendance file whose query span is start..end.
     */
    protected abstract T getResult(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime);
}
