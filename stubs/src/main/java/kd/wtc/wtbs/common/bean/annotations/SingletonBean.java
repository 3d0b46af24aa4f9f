// Stand-in for the platform type kd.wtc.wtbs.common.bean.annotations.SingletonBean (outside code, not in this repository).
package kd.wtc.wtbs.common.bean.annotations;

public @interface SingletonBean {
}
