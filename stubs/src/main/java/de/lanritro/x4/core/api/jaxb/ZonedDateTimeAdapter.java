// Stand-in for the host server: JAXB form of ZonedDateTime, ISO-8601 with offset (e.g. 2024-05-01T10:15:30Z).
package de.lanritro.x4.core.api.jaxb;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class ZonedDateTimeAdapter extends XmlAdapter<String, ZonedDateTime> {

	@Override
	public ZonedDateTime unmarshal(String value) {
		return value == null || value.trim().isEmpty() ? null : ZonedDateTime.parse(value.trim());
	}

	@Override
	public String marshal(ZonedDateTime value) {
		return value == null ? null : DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(value);
	}
}
