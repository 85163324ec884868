// Stand-in for the host server: describes an adapter class.
package de.lanritro.integration.adapter.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AdapterDescription {

	String displayName();

	String description() default "";

	String category() default "";

	String version() default "";

	/** The class of the object getConfigurationBean() returns. */
	Class<?> configurationBeanClass() default Object.class;
}
