package de.lanritro.x4.server.shared.casemanagement.humantask;

import de.lanritro.x4.server.shared.casemanagement.UuidAdapter;

import java.time.Duration;
import java.util.Date;
import java.util.Optional;
import java.util.UUID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * When a task is due, either at a fixed date or a time span after it was opened, and which case
 * state the case continues with once it is reached.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Deadline
{
	@XmlAttribute
	@XmlJavaTypeAdapter(UuidAdapter.class)
	private UUID continueWithCaseState;

	/**
	 * A fixed deadline. It wins over the time span.
	 */
	@XmlAttribute
	private Date date;

	@XmlAttribute
	private Integer days;

	@XmlAttribute
	private Integer hours;

	@XmlAttribute
	private Integer minutes;

	public UUID getContinueWithCaseState()
	{
		return continueWithCaseState;
	}

	public void setContinueWithCaseState(UUID continueWithCaseState)
	{
		this.continueWithCaseState = continueWithCaseState;
	}

	/**
	 * The fixed date, or now plus the time span. Empty when neither is given.
	 */
	public Optional<Date> getCalculatedAbsoluteDeadline()
	{
		if(date != null)
		{
			return Optional.of(date);
		}
		if(days == null && hours == null && minutes == null)
		{
			return Optional.empty();
		}
		Duration duration = Duration.ofDays(valueOf(days)).plusHours(valueOf(hours))
				.plusMinutes(valueOf(minutes));
		return Optional.of(Date.from(new Date().toInstant().plus(duration)));
	}

	private static long valueOf(Integer value)
	{
		return value == null ? 0 : value;
	}
}
