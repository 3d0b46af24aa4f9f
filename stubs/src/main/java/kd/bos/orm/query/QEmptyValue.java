// Stand-in for the platform's marker of an empty filter value.
package kd.bos.orm.query;

public class QEmptyValue {

    public static final QEmptyValue value = new QEmptyValue();
}
