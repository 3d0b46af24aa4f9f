/*
 * Adjusts the list query for overtime apply bills. It keeps only new bills and sorts them by
 * creation time and then modification time, newest first. It also replaces the user's entryotdate
 * condition with conditions on the bill's startdate and enddate. setBtbillFilter builds that
 * replacement from the original filters, setBtDateQFilter then turns every entryotdate condition
 * into 1 = 1 and ANDs the replacement onto the first filter, and otFilter builds the range test
 * for a top-level condition.
 */
package kd.wtc.wtom.business.web;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QEmptyValue;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

public class OtApplyFilterService {

    public static void setFilter(SetFilterEvent env){
        env.addCustomQFilter(new QFilter("isnewbill", "=", Boolean.TRUE));
        env.setOrderBy("createtime desc,modifytime desc");
        setBtDateQFilter(env);
    }
    private static void setBtDateQFilter(SetFilterEvent event) {

        // This must run before the loop below, because the loop rewrites the entryotdate
        // conditions in place and would leave nothing to read.
        QFilter cusQFilter = setBtbillFilter(event);
        // The list holds the top-level filters plus the filters that getNests(true) returns for
        // each, so an entryotdate condition is rewritten both at the top level and inside a nest.
        List<QFilter> qFilters = new ArrayList<>(event.getQFilters());
        qFilters.addAll(event.getQFilters()
                .stream()
                .map(qFilter -> qFilter.getNests(true)
                        .stream()
                        .map(QFilter.QFilterNest::getFilter)
                        .collect(Collectors.toList()))
                .flatMap(Collection::stream)
                .collect(Collectors.toList()));
        for(QFilter qFilter : qFilters){
            if(StringUtils.equals("entryotdate",qFilter.getProperty())){
                // The condition is changed in place to 1 = 1, which matches every row, so the date
                // range limits the result only through the replacement filter.
                qFilter.__setProperty("1");
                qFilter.__setCP("=");
                qFilter.__setValue(1);
            }
        }
        Optional<QFilter> eleFromList = WTCCollectionIndexUtil.getEleFromList(event.getQFilters(), 0);

        // When there are no filters, nothing is attached; otherwise the replacement is ANDed into
        // element 0, so it combines with whatever the user selected.
        if(cusQFilter != null && eleFromList.isPresent()){
            eleFromList.get().and(cusQFilter);
        }

    }

    /**
     * 获取参加加班日期的日期范围
     */
    private static QFilter setBtbillFilter(SetFilterEvent event) {

        // The first replacement found is returned, and later filters are not examined.
        for(QFilter filter : event.getQFilters()){
            if(filter.getProperty().equals("entryotdate")){
                return otFilter(filter);
            }
            List<QFilter.QFilterNest> nests = filter.getNests(true);
            for(QFilter.QFilterNest nest : nests){
                if(nest.getFilter().getProperty().equals("entryotdate")){
                    QFilter qFilter1 = nest.getFilter().copy();
                    // A nested entryotdate condition that has a second bound becomes enddate op1
                    // v1 AND startdate op2 v2. For entryotdate >= A with a nested <= B, that gives
                    // enddate >= A and startdate <= B.
                    if(qFilter1.getNests(false).size()>0){
                        QFilter qFilter2 = qFilter1.getNests(false).get(0).getFilter().copy();
                        qFilter1.clearNests();
                        qFilter1.__setProperty("enddate");
                        qFilter2.__setProperty("startdate");
                        return qFilter1.and(qFilter2);
                    }
                    return otFilter(qFilter1);
                }
            }

        }
        return null;
    }

    private static QFilter otFilter(QFilter filter){
        Object value = filter.getValue();
        // An empty value yields 1 != 1, which matches no rows.
        if (value instanceof QEmptyValue){
            return new QFilter("1", "!=", 1);
        }
        QFilter qFilter1 = filter.copy();
        if(qFilter1.getNests(false).size()>0){
            QFilter qFilter2 = qFilter1.getNests(false).get(0).getFilter().copy();
            qFilter1.clearNests();
            qFilter1.__setProperty("enddate");
            qFilter2.__setProperty("enddate");

            // The copies are taken before the and and or calls, because those calls add to the
            // receiver, which is what gets returned.
            QFilter qFilter3 = qFilter1.copy();
            QFilter qFilter4 = qFilter2.copy();
            qFilter3.__setProperty("startdate");
            qFilter4.__setProperty("startdate");
            QFilter qFilter5 = qFilter1.copy();
            QFilter qFilter6 = qFilter2.copy();
            // qFilter6 keeps the second operator but takes the first value and moves to startdate.
            qFilter6.__setValue(qFilter5.getValue());
            qFilter6.__setProperty("startdate");
            qFilter5.and(qFilter6);

            qFilter1.and(qFilter2);
            qFilter3.and(qFilter4);
            // For entryotdate >= A with a nested <= B, the result is (enddate >= A and enddate <=
            // B) or (startdate >= A and startdate <= B) or (enddate >= A and startdate <= A).
            qFilter1.or(qFilter3)
                    .or(qFilter5);
            return qFilter1;
        }
        // A single comparison, e.g. entryotdate >= A, becomes enddate >= A or startdate >= A.
        QFilter qFilter2 = qFilter1.copy();
        qFilter1.__setProperty("enddate");
        qFilter2.__setProperty("startdate");
        return qFilter1.or(qFilter2);
    }

}
