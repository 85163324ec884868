// Stand-in for the host server: the wait of a timer module, from its parameters "sleepTime" ("d:h:m:s.ms": days,
// hours, minutes, seconds and milliseconds, added up) or "untilTimestamp" (ISO-8601, with offset or in the server's
// zone); untilTimestamp wins when both are set. Without either the wait is zero.
package de.lanritro.integration.engine.module.timer;

import java.io.Serializable;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimerParameters implements Serializable {

	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = LoggerFactory.getLogger(TimerParameters.class);
	private static final Pattern SLEEP_TIME = Pattern.compile("\\s*(\\d+):(\\d+):(\\d+):(\\d+)(?:\\.(\\d+))?\\s*");

	public static final String SLEEP_TIME_PARAMETER = "sleepTime";
	public static final String UNTIL_TIMESTAMP_PARAMETER = "untilTimestamp";

	private long sleepMillis;
	private String sleepUntil;

	/** False (with a log line naming the module) when a value is malformed. */
	public boolean determineParameters(Map<?, ?> parameters, String label) {
		Object until = parameters == null ? null : parameters.get(UNTIL_TIMESTAMP_PARAMETER);
		Object sleepTime = parameters == null ? null : parameters.get(SLEEP_TIME_PARAMETER);
		try {
			if (until != null && !until.toString().trim().isEmpty()) {
				setUntilTimestamp(until.toString().trim());
			} else if (sleepTime != null && !sleepTime.toString().trim().isEmpty()) {
				setSleepTime(sleepTime.toString());
			}
			return true;
		} catch (IllegalArgumentException | DateTimeParseException e) {
			LOGGER.error("Invalid timer parameters of module {}: {}", label, e.getMessage());
			return false;
		}
	}

	public Optional<String> getSleepUntil() {
		return Optional.ofNullable(sleepUntil);
	}

	/** The time left to wait, never negative. */
	public Duration calculateDuration() {
		if (sleepUntil != null) {
			Duration left = Duration.between(Instant.now(), toInstant(sleepUntil));
			return left.isNegative() ? Duration.ZERO : left;
		}
		return Duration.ofMillis(sleepMillis);
	}

	public void setUntilTimestamp(String untilTimestamp) {
		toInstant(untilTimestamp);
		this.sleepUntil = untilTimestamp;
	}

	public void setSleepTime(String sleepTime) {
		Matcher matcher = SLEEP_TIME.matcher(sleepTime);
		if (!matcher.matches()) {
			throw new IllegalArgumentException("Sleep time must have the form d:h:m:s.ms: " + sleepTime);
		}
		this.sleepMillis = Duration.ofDays(Long.parseLong(matcher.group(1))).plusHours(Long.parseLong(matcher.group(2)))
			.plusMinutes(Long.parseLong(matcher.group(3))).plusSeconds(Long.parseLong(matcher.group(4)))
			.plusMillis(matcher.group(5) == null ? 0 : Long.parseLong(matcher.group(5))).toMillis();
		this.sleepUntil = null;
	}

	private static Instant toInstant(String timestamp) {
		try {
			return OffsetDateTime.parse(timestamp).toInstant();
		} catch (DateTimeParseException e) {
			return LocalDateTime.parse(timestamp).atZone(ZoneId.systemDefault()).toInstant();
		}
	}
}
