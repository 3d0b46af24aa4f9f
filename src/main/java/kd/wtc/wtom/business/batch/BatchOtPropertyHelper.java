/*
 * Holds a fixed lookup from overtime apply bill property names (the keys) to the matching batch
 * overtime form property names (the values), shared by all callers through one static map.
 */
package kd.wtc.wtom.business.batch;

import java.util.AbstractMap;
import java.util.Map;

import kd.hr.hbp.common.util.guava.ImmutableMapUtil;

/**
 *
 * <p> 批量加班信息与加班单据实体属性联动配置信息 </p>
 */
public class BatchOtPropertyHelper {

    /**
     * Several bill fields map to the same form field: startdate and otstartdate both map to
     * starttime, intottime and applytime both map to applytime, and entryotdate and otdutydate
     * both map to otdate. Reading the map in reverse therefore cannot recover a single bill field.
     * For example, a change to sdottype on the bill side is looked up as ottype.
     */
    private static final Map<String, String> BILLPROPERTYMAP = ImmutableMapUtil.ofEntries(
            new AbstractMap.SimpleEntry<String, String>("attfilebasef7", "attfilebasef7"),
            new AbstractMap.SimpleEntry<String, String>("attfilename", "attfilename"),
            new AbstractMap.SimpleEntry<String, String>("startdate", "starttime"),
            new AbstractMap.SimpleEntry<String, String>("enddate", "endtime"),
            new AbstractMap.SimpleEntry<String, String>("applytime", "applytime"),
            new AbstractMap.SimpleEntry<String, String>("applytimetxt", "applytimetxt"),
            new AbstractMap.SimpleEntry<String, String>("intottime", "applytime"),
            new AbstractMap.SimpleEntry<String, String>("ottime", "applytimetxt"),
            new AbstractMap.SimpleEntry<String, String>("entryotdate", "otdate"),
            new AbstractMap.SimpleEntry<String, String>("unit", "unit"),
            new AbstractMap.SimpleEntry<String, String>("entrycompentype", "compentyped"),
            new AbstractMap.SimpleEntry<String, String>("compentyped", "compentyped"),
            new AbstractMap.SimpleEntry<String, String>("otapplytype", "otapplytype"),
            new AbstractMap.SimpleEntry<String, String>("sdottype", "ottype"),
            new AbstractMap.SimpleEntry<String, String>("otstartdate", "starttime"),
            new AbstractMap.SimpleEntry<String, String>("otenddate", "endtime"),
            new AbstractMap.SimpleEntry<String, String>("otdutydate", "otdate")
    );

    /**
     * Returns the same shared instance on every call rather than a copy.
     */
    public static Map<String, String> getBillModelPropertyMap() {
        return BILLPROPERTYMAP;
    }
}
