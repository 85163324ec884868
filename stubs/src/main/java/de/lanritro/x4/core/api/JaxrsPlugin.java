// Stand-in for the host server: marks a JAX-RS resource class the server publishes (the stand-in server scans
// de.lanritro for it).
package de.lanritro.x4.core.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface JaxrsPlugin {
}
