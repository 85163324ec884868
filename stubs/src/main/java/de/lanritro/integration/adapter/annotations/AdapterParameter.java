// Stand-in for the host server: a configuration parameter of an adapter (a field of its configuration bean).
// The engine stand-in applies defaultValue when a step does not set the parameter.
package de.lanritro.integration.adapter.annotations;

import de.lanritro.integration.adapter.core.AdapterParameterDataType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface AdapterParameter {

	String displayName();

	String description() default "";

	String defaultValue() default "";

	AdapterParameterDataType dataType() default AdapterParameterDataType.STRING;

	boolean optional() default false;
}
