// Stand-in for the platform's base-data service: the platform's base-data sharing rules cannot be known, so the org filter passes every row (1 = 1).
package kd.bos.servicehelper.basedata;

import kd.bos.orm.query.QFilter;

public class BaseDataServiceHelper {

    public static QFilter getBaseDataFilter(String entityNumber, long orgId) {
        return new QFilter("1", "=", 1);
    }
}
