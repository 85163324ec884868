// Stand-in for the host server: one allowed value of a configuration parameter.
package de.lanritro.integration.adapter.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface AllowedPropertyValue {

	String displayName();

	String value();
}
