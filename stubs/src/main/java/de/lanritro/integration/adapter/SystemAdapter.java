// Stand-in for the host server: marks an adapter the server uses internally (not offered to process designers).
package de.lanritro.integration.adapter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SystemAdapter {
}
