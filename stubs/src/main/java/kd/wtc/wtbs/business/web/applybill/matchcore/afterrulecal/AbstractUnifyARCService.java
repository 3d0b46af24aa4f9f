// Stand-in for the base services' AbstractUnifyARCService: a unify-bill match service working after the rule calculation rows are matched (per row, optionally per type).
package kd.wtc.wtbs.business.web.applybill.matchcore.afterrulecal;

import java.util.Date;

import kd.wtc.wtbs.business.web.applybill.matchcore.AbstractUnifyMatchService;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;

public abstract class AbstractUnifyARCService<T> extends AbstractUnifyMatchService<T> {

    protected AbstractUnifyARCService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    /**
     * The answer for the row of a bill of that attendance file whose query span is start..end and,
     * when needMatchTypeId is given, whose type is that one.
     */
    protected abstract T getResult(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime,
                                   Long needMatchTypeId);
}
