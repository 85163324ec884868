/*
 * Turns one row of the joined cases and object-ids query into CaseMetadata. Dates stored without
 * zone are read as UTC, and a duration is filled only for closed cases. The process name is cut
 * out of the stored x4db URL, and the technical state is parsed from text.
 */
package de.lanritro.x4.server.bpm.casemanagement.dao;

import de.lanritro.x4.server.bpm.casemanagement.beans.CaseMetadata;
import de.lanritro.x4.server.bpm.casemanagement.beans.TechnicalState;
import de.lanritro.x4.server.dataaccess.Dates;
import de.lanritro.x4.server.dataaccess.UuidRowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.Duration;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.Optional;

import org.dalesbred.result.RowMapper;

public class CaseMetadataRowMapper implements RowMapper<CaseMetadata> {

	@Override
	public CaseMetadata mapRow(final ResultSet resultSet) throws SQLException {
		final CaseMetadata caseMetadata = new CaseMetadata();

		caseMetadata.setCaseId(UuidRowMapper.DEFAULT.mapRow(resultSet));
		// The stored value is taken as UTC wall-clock time. A null CREATED throws here.
		caseMetadata.setStartDate(
			Dates.fromDateInUTC(Date.from(resultSet.getTimestamp("CREATED").toLocalDateTime().toInstant(ZoneOffset.UTC))));
		caseMetadata.setEndDate(Optional
			.ofNullable(resultSet.getTimestamp("CLOSED_AT"))
			.map(Timestamp::toLocalDateTime)
			.map(e -> e.toInstant(ZoneOffset.UTC))
			.map(Date::from)
			.map(Dates::fromDateInUTC)
			.orElse(null));

		// Duration in milliseconds, only for closed cases: created 10:00:00 and closed 10:01:30
		// gives 90000.
		if (caseMetadata.getEndDate() != null) {
			caseMetadata.setDuration(Duration.between(caseMetadata.getStartDate().toInstant(), caseMetadata.getEndDate().toInstant()).toMillis());
		}

		caseMetadata.setCaseState(resultSet.getString("STATE"));

		final String x4dbUrl = resultSet.getString("PROCESSDEFINITION");
		// Keeps the path after the first slash after the "x4db:/" prefix, e.g. "x4db:/proj/a/b"
		// gives "a/b". A null URL or one without that slash throws.
		caseMetadata.setProcessName(x4dbUrl.substring(x4dbUrl.indexOf("/", "x4db:/".length()) + 1));

		caseMetadata.setTechnicalState(translateTechnicalState(resultSet));

		return caseMetadata;
	}

	/**
	 * A missing, null or unrecognized value falls back to UNKNOWN, because valueOf throws for each
	 * and every exception is caught.
	 */
	private TechnicalState translateTechnicalState(final ResultSet resultSet) throws SQLException {
		try {
			return TechnicalState.valueOf(resultSet.getString("TECHNICALSTATE"));
		} catch (final Exception e) {
			return TechnicalState.UNKNOWN;
		}
	}
}
