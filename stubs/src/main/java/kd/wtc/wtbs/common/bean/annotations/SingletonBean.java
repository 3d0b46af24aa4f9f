// Stand-in for the platform's marker of a service kept as one instance; here a plain marker with no effect.
package kd.wtc.wtbs.common.bean.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SingletonBean {
}
