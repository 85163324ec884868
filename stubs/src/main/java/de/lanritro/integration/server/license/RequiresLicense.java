// Stand-in for the host server: a module or adapter that needs a licence. The stand-in server has none, so the engine
// applies violationReaction on every run.
package de.lanritro.integration.server.license;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RequiresLicense {

	Reaction violationReaction();
}
