// Stand-in for the host server: a date-time value of a web-app body; the name is set separately.
package de.lanritro.x4.server.webapp.rest.beans.properties;

import java.time.ZonedDateTime;

public class DateTimeProperty extends DataProperty {

	private ZonedDateTime value;

	public DateTimeProperty() {
	}

	public DateTimeProperty(ZonedDateTime value) {
		this.value = value;
	}

	public ZonedDateTime getValue() {
		return value;
	}
}
