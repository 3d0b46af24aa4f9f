// Stand-in for the platform's collection helper: the same checks as kd.bos.orm.util.CollectionUtils.
package kd.bos.util;

public class CollectionUtils extends kd.bos.orm.util.CollectionUtils {
}
