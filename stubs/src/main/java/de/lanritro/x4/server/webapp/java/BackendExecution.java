// Stand-in for the host server: a Java backend call of a web app ("java:<id>" in the model).
package de.lanritro.x4.server.webapp.java;

import de.lanritro.x4.server.webapp.rest.beans.Request;
import de.lanritro.x4.server.webapp.rest.beans.ServiceResponse;

public interface BackendExecution {

	ServiceResponse execute(Request request);
}
