// Stand-in for the host platform: marks types and methods for the platform's own SDK use.
package kd.sdk.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.METHOD})
public @interface SdkInternal {
}
