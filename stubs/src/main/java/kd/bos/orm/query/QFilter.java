// Stand-in for the platform's query filter: property, compare, value and nests. and/or change the
// receiver and return it. test() evaluates the filter on an object; a path through an entry
// collection matches when any row matches. Nests are applied left to right.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class QFilter {

    private String property;

    private String cp;

    private Object value;

    private final List<QFilterNest> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp == null ? "=" : cp.trim().toLowerCase();
        this.value = value;
    }

    public static QFilter of(String property, String cp, Object value) {
        return new QFilter(property, cp, value);
    }

    public QFilter and(QFilter filter) {
        if (filter != null) {
            nests.add(new QFilterNest("and", filter));
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        if (filter != null) {
            nests.add(new QFilterNest("or", filter));
        }
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter copy() {
        QFilter c = new QFilter(property, cp, value);
        for (QFilterNest nest : nests) {
            c.nests.add(new QFilterNest(nest.getOp(), nest.getFilter().copy()));
        }
        return c;
    }

    public List<QFilterNest> getNests(boolean includeChildren) {
        if (!includeChildren) {
            return Collections.unmodifiableList(nests);
        }
        List<QFilterNest> all = new ArrayList<>();
        for (QFilterNest nest : nests) {
            all.add(nest);
            all.addAll(nest.getFilter().getNests(true));
        }
        return all;
    }

    public void clearNests() {
        nests.clear();
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public void __setProperty(String property) {
        this.property = property;
    }

    public void __setCP(String cp) {
        this.cp = cp;
    }

    public void __setValue(Object value) {
        this.value = value;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /** Whether the object passes this filter and its nests. */
    public boolean test(DynamicObject dy) {
        boolean result = testSelf(dy);
        for (QFilterNest nest : nests) {
            boolean other = nest.getFilter().test(dy);
            result = "or".equals(nest.getOp()) ? result || other : result && other;
        }
        return result;
    }

    /** Whether the object passes every filter of the array (null filters are skipped). */
    public static boolean testAll(DynamicObject dy, QFilter... filters) {
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null && !f.test(dy)) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean testSelf(DynamicObject dy) {
        if (property == null) {
            return true;
        }
        if (property.trim().matches("-?\\d+")) {
            return compare(new BigDecimal(property.trim()));
        }
        List<Object> found = new ArrayList<>();
        collect(dy, property, found);
        if (found.isEmpty()) {
            found.add(null);
        }
        if (cp.startsWith("not") || "!=".equals(cp) || "<>".equals(cp)) {
            for (Object v : found) {
                if (!compare(v)) {
                    return false;
                }
            }
            return true;
        }
        for (Object v : found) {
            if (compare(v)) {
                return true;
            }
        }
        return false;
    }

    private static void collect(Object holder, String path, List<Object> out) {
        if (holder instanceof DynamicObjectCollection) {
            for (DynamicObject row : (DynamicObjectCollection) holder) {
                collect(row, path, out);
            }
            return;
        }
        if (!(holder instanceof DynamicObject)) {
            return;
        }
        DynamicObject dy = (DynamicObject) holder;
        if (dy.getValueMap().containsKey(path)) {
            out.add(dy.get(path));
            return;
        }
        int dot = path.indexOf('.');
        if (dot < 0) {
            Object v = dy.get(path);
            if (v instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    out.add(row == null ? null : row.getPkValue());
                }
            } else {
                out.add(v);
            }
            return;
        }
        Object head = dy.get(path.substring(0, dot));
        String rest = path.substring(dot + 1);
        if (head instanceof Number && "id".equals(rest)) {
            out.add(head);
        } else if (head != null) {
            collect(head, rest, out);
        } else {
            out.add(null);
        }
    }

    private boolean compare(Object actual) {
        Object a = normalize(actual);
        switch (cp) {
            case "in":
                return inValues(a);
            case "not in":
                return !inValues(a);
            case "=":
                return equalsValue(a, normalize(value));
            case "!=":
            case "<>":
                return !equalsValue(a, normalize(value));
            case "is null":
                return a == null || "".equals(a);
            case "is not null":
                return a != null && !"".equals(a);
            default:
                int c = compareValues(a, normalize(value));
                if (c == Integer.MIN_VALUE) {
                    return false;
                }
                switch (cp) {
                    case ">=":
                        return c >= 0;
                    case "<=":
                        return c <= 0;
                    case ">":
                        return c > 0;
                    case "<":
                        return c < 0;
                    default:
                        // Any compare not handled above, such as like, ends here with this
                        // exception, while the platform's filter accepts like.
                        throw new IllegalArgumentException("unknown compare " + cp);
                }
        }
    }

    private boolean inValues(Object a) {
        Collection<?> list;
        if (value instanceof Collection) {
            list = (Collection<?>) value;
        } else if (value instanceof Object[]) {
            list = Arrays.asList((Object[]) value);
        } else if (value instanceof long[]) {
            List<Object> l = new ArrayList<>();
            for (long v : (long[]) value) {
                l.add(v);
            }
            list = l;
        } else {
            list = Collections.singletonList(value);
        }
        for (Object v : list) {
            if (equalsValue(a, normalize(v))) {
                return true;
            }
        }
        return false;
    }

    private static Object normalize(Object v) {
        if (v instanceof DynamicObject) {
            return normalize(((DynamicObject) v).getPkValue());
        }
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        if (v instanceof Date) {
            return ((Date) v).getTime();
        }
        if (v instanceof QEmptyValue) {
            return null;
        }
        return v;
    }

    private static boolean equalsValue(Object a, Object b) {
        if (a == null || b == null) {
            return (a == null || "".equals(a)) && (b == null || "".equals(b));
        }
        if (a instanceof BigDecimal && b instanceof BigDecimal) {
            return ((BigDecimal) a).compareTo((BigDecimal) b) == 0;
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return asBoolean(a) == asBoolean(b);
        }
        if (a instanceof BigDecimal || b instanceof BigDecimal) {
            return a.toString().equals(b instanceof BigDecimal ? ((BigDecimal) b).toPlainString() : b.toString())
                || b.toString().equals(a instanceof BigDecimal ? ((BigDecimal) a).toPlainString() : a.toString());
        }
        return a.equals(b);
    }

    private static boolean asBoolean(Object v) {
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        String s = String.valueOf(v);
        return "1".equals(s) || "true".equalsIgnoreCase(s);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return Integer.MIN_VALUE;
        }
        if (a instanceof BigDecimal && b instanceof BigDecimal) {
            return ((BigDecimal) a).compareTo((BigDecimal) b);
        }
        if (a instanceof Long && b instanceof Long) {
            return ((Long) a).compareTo((Long) b);
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        return Integer.MIN_VALUE;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("(").append(property).append(' ').append(cp).append(' ').append(value);
        for (QFilterNest nest : nests) {
            sb.append(' ').append(nest.getOp()).append(' ').append(nest.getFilter());
        }
        return sb.append(')').toString();
    }

    /** A filter joined to this one by "and" or "or". */
    public static class QFilterNest {

        private final String op;

        private final QFilter filter;

        public QFilterNest(String op, QFilter filter) {
            this.op = op;
            this.filter = filter;
        }

        public String getOp() {
            return op;
        }

        public QFilter getFilter() {
            return filter;
        }
    }
}
