// Stand-in for the platform type kd.sdk.annotation.SdkDeprecated (outside code, not in this repository).
package kd.sdk.annotation;

public @interface SdkDeprecated {
}
