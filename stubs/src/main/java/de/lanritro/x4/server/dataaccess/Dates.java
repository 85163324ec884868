// Stand-in for the host server (BAM data access).
package de.lanritro.x4.server.dataaccess;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.util.Date;

/**
 * Date conversions of the BAM database, whose timestamps hold UTC wall-clock values. Null gives
 * null.
 */
public final class Dates {

	private Dates() {
	}

	/**
	 * Reads a stored timestamp as UTC.
	 */
	public static Date dateAtUTCfromTimestamp(Timestamp timestamp) {
		return timestamp == null ? null : Date.from(timestamp.toLocalDateTime().toInstant(ZoneOffset.UTC));
	}

	public static ZonedDateTime toUTC(ZonedDateTime dateTime) {
		return dateTime == null ? null : dateTime.withZoneSameInstant(ZoneOffset.UTC);
	}

	public static ZonedDateTime fromDateInUTC(Date date) {
		return date == null ? null : ZonedDateTime.ofInstant(date.toInstant(), ZoneOffset.UTC);
	}

	/**
	 * The UTC wall-clock value of the date, as stored.
	 */
	public static LocalDateTime toLocalDateTime(Date date) {
		return date == null ? null : LocalDateTime.ofInstant(date.toInstant(), ZoneOffset.UTC);
	}

	/**
	 * Parses an ISO date-time (as written by asZonedDateTimeString) into its UTC wall-clock value;
	 * without an offset it is taken as UTC.
	 *
	 * @throws java.time.format.DateTimeParseException if the text is no ISO date-time
	 */
	public static LocalDateTime toLocalDateTime(String dateTime) {
		if (dateTime == null) {
			return null;
		}
		TemporalAccessor parsed = DateTimeFormatter.ISO_DATE_TIME.parseBest(dateTime, ZonedDateTime::from,
			LocalDateTime::from);
		if (parsed instanceof ZonedDateTime) {
			return toUTC((ZonedDateTime) parsed).toLocalDateTime();
		}
		return (LocalDateTime) parsed;
	}

	public static String asZonedDateTimeString(Date date) {
		return asZonedDateTimeString(fromDateInUTC(date));
	}

	/**
	 * ISO date-time in UTC, e.g. 2020-01-31T10:15:30Z.
	 */
	public static String asZonedDateTimeString(ZonedDateTime dateTime) {
		return dateTime == null ? null : DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(toUTC(dateTime));
	}
}
