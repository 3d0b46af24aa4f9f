// Stand-in for the platform's SdkDeprecated: marks SDK-visible members kept only for older callers.
package kd.sdk.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.CLASS)
public @interface SdkDeprecated {
}
