// Stand-in for the base services' BatchBillUnifyService: prefixes a batch row's message with the row's attendance file (number, name).
package kd.wtc.wtbs.business.bill.batchbill;

import java.text.MessageFormat;

import kd.bos.dataentity.entity.DynamicObject;

public class BatchBillUnifyService {

    private static final BatchBillUnifyService INSTANCE = new BatchBillUnifyService();

    public static BatchBillUnifyService getInstance() {
        return INSTANCE;
    }

    /** prefixPattern ({0} = file number, {1} = file name) filled from the bill's attfilebasef7, then the message. */
    public String handleBatchBillFailMsg(DynamicObject billDy, String msg, String prefixPattern) {
        if (prefixPattern == null || prefixPattern.isEmpty()) {
            return msg;
        }
        return MessageFormat.format(prefixPattern, billDy.getString("attfilebasef7.number"),
                billDy.getString("attfilebasef7.textname")) + msg;
    }
}
