// Stand-in for the host server: classpath resources of an adapter's icons.
package de.lanritro.integration.adapter.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AdapterIcon {

	String icon16() default "";

	String icon24() default "";

	String icon32() default "";

	String icon48() default "";
}
