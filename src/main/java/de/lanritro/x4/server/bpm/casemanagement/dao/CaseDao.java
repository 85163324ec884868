/*
 * Stores cases in X4_CASES, with their creator and creation time kept in a matching X4_OBJECT_IDS
 * row that reads join back on UUID. insertWithMetadata writes that object-ids row first and then
 * the case row, whose technical state starts as RUNNING. close later sets CLOSED_AT and a
 * technical state derived from an integer status. getCaseMetadata builds a filtered query with
 * generateCaseMetadataQuery and maps its rows through CaseMetadataRowMapper. The private
 * constructor leaves INSTANCE as the only instance.
 */
package de.lanritro.x4.server.bpm.casemanagement.dao;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;

import de.lanritro.x4.core.api.ServerInformation;
import de.lanritro.x4.server.bpm.casemanagement.beans.Case;
import de.lanritro.x4.server.bpm.casemanagement.beans.CaseMetadata;
import de.lanritro.x4.server.bpm.casemanagement.beans.CaseMetadataFilter;
import de.lanritro.x4.server.bpm.casemanagement.beans.TechnicalState;
import de.lanritro.x4.server.dataaccess.Dates;
import de.lanritro.x4.server.dataaccess.UuidRowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import org.dalesbred.query.SqlQuery;

public class CaseDao extends Dao<Case> {

	private static final String TECHNICALSTATE_COLUMN = "TECHNICALSTATE";

	public static final CaseDao INSTANCE = new CaseDao();

	final static String SELECT_STATEMENT_CASE_METADATA = "SELECT * FROM X4_CASES"
		+ " INNER JOIN X4_OBJECT_IDS ON X4_CASES.UUID = X4_OBJECT_IDS.UUID ";

	// WHERE conditions
	final static String WHERE_CONDITION_CASESTATE_FILTER = "STATE = ?";
	final static String WHERE_CONDITION_NAME_FILTER = "PROCESSDEFINITION LIKE ?";
	final static String WHERE_CONDITION_WAITING_FILTER = TECHNICALSTATE_COLUMN + " = 'WAITING'";
	final static String WHERE_CONDITION_FINISHED_FILTER = TECHNICALSTATE_COLUMN + " = 'FINISHED'";
	final static String WHERE_CONDITION_FAILED_FILTER = TECHNICALSTATE_COLUMN + " = 'FAILED'";
	final static String WHERE_CONDITION_CRASHED_FILTER = TECHNICALSTATE_COLUMN + " = 'CRASHED'";
	final static String WHERE_CONDITION_RUNNING_FILTER = TECHNICALSTATE_COLUMN + " = 'RUNNING'";
	/**
	 * Bound in the order to, from, from, to: a case matches if it was created before the window
	 * end and is still open or closed after the window start, or if it both starts and closes
	 * inside the window.
	 */
	final static String WHERE_CONDITION_TIME_FILTER = "((CREATED <= ? AND (CLOSED_AT >= ? OR CLOSED_AT IS NULL)) "
		+ "OR (CREATED >= ? AND CLOSED_AT <= ?))";

	/**
	 * Fallback bounds used when a filter gives only one of from and to: the epoch, and a fixed
	 * far-future UTC instant.
	 */
	final static Date DEFAULT_START_DATE = new Date(0);
	final static Date DEFAULT_END_DATE = Date.from(LocalDateTime.of(2099, 12, 31, 0, 0).toInstant(ZoneOffset.UTC));

	private final CaseMetadataRowMapper caseStatisticRowMapper = new CaseMetadataRowMapper();

	private final UuidRowMapper caseDefUuidRowMapper = new UuidRowMapper("CASE_DEF_UUID");

	private CaseDao() {
	}

	public List<CaseMetadata> getCaseMetadata(final CaseMetadataFilter filter) {
		return getDatabase().findAll(caseStatisticRowMapper, generateCaseMetadataQuery(filter));
	}

	/**
	 * Status 998 only marks the case WAITING and leaves CLOSED_AT unset. Any other status sets
	 * CLOSED_AT and then a state: -999 gives CRASHED, 0 or more gives FINISHED, and any other
	 * negative gives FAILED. For example, 0 gives FINISHED and -1 gives FAILED.
	 */
	public void close(final UUID caseUuid, final ZonedDateTime closedAt, final int withStatus) {
		final Case uuidObject = new Case(caseUuid);
		// status 998 marks a waiting case, -999 a crashed one
		if (withStatus == 998) {
			update(getTableName(), TECHNICALSTATE_COLUMN, TechnicalState.WAITING.name(), uuidObject);
		} else {
			// update close date
			update(getTableName(), "CLOSED_AT", Dates.toUTC(closedAt).toLocalDateTime(), uuidObject);

			// update technical state
			TechnicalState technicalState = TechnicalState.RUNNING;
			if (withStatus == -999) {
				technicalState = TechnicalState.CRASHED;
			} else if (withStatus > -1 && withStatus != 998) {
				technicalState = TechnicalState.FINISHED;
			} else if (withStatus < 0 && withStatus != -999) {
				technicalState = TechnicalState.FAILED;
			}

			update(getTableName(), TECHNICALSTATE_COLUMN, technicalState.name(), uuidObject);
		}
	}

	@Override
	public Optional<Case> select(final UUID objectUuid) {
		// Lists its columns and joins X4_OBJECT_IDS so that mapRow finds CREATED and CREATOR.
		// X4_CASES.UUID is aliased because both tables have a UUID column.
		return getDatabase().findOptional(this, "SELECT X4_CASES.UUID AS UUID, CREATED, CREATOR, STATE, CASE_DEF_UUID "
			+ "FROM " + getTableName() + " INNER JOIN X4_OBJECT_IDS ON X4_CASES.UUID = X4_OBJECT_IDS.UUID "
			+ "WHERE X4_CASES.UUID = ?", objectUuid);
	}

	@Override
	protected void insert(final Case object) {
		insertWithMetadata(object, nowAtUTC());
	}

	@VisibleForTesting
	protected void insertWithMetadata(final Case object, final LocalDateTime created) {
		// The definition check runs only after this X4_OBJECT_IDS insert has been issued.
		getDatabase().update("INSERT INTO X4_OBJECT_IDS (UUID, OBJECT_TYPE, CREATOR, CREATED) " + "VALUES (?, ?, ?, ?)",
			object.getId(), object.getClass().getSimpleName(), getCurrentUser(), created);
		if (object.getDefUUID() != null) {
			// PROCESSDEFINITION stores the object's x4db URL, which CaseMetadataRowMapper later
			// cuts down to a process name.
			getDatabase().update("INSERT INTO " + getTableName() + " (UUID, STATE, CASE_DEF_UUID, "
					+ "TECHNICALSTATE, HOSTNAME, PROCESSDEFINITION) " + "VALUES (?, ?, ?, ?, ?, ?)", object.getId(),
				object.getState(), object.getDefUUID(), TechnicalState.RUNNING.name(), ServerInformation.getHostName(),
				object.getBpmX4dbUrl());
		} else {
			throw new IllegalStateException("Can't create a case instance without an case definition.");
		}
	}

	@Override
	protected void update(final Case object) {
		// Only the STATE column changes here; technical state and close time change only through
		// close.
		update(getTableName(), "STATE", object.getState(), object);
	}

	@Override
	protected String getTableName() {
		return "X4_CASES";
	}

	@Override
	public Case mapRow(final ResultSet resultSet) throws SQLException {
		// Expects the columns produced by select(UUID), including CREATED and CREATOR from
		// X4_OBJECT_IDS and CASE_DEF_UUID.
		final Case caze = new Case();
		caze.setId(UuidRowMapper.DEFAULT.mapRow(resultSet));
		caze.setCreated(dateAtUTC(resultSet, "CREATED"));
		caze.setCreator(resultSet.getString("CREATOR"));
		caze.setState(resultSet.getString("STATE"));
		caze.setDefUUID(caseDefUuidRowMapper.mapRow(resultSet));
		return caze;

	}

	@VisibleForTesting
	SqlQuery generateCaseMetadataQuery(final CaseMetadataFilter filter) {
		// Conditions and their parameters are appended in the same order so the placeholders line
		// up. For example, with only from set, the parameters are the default end, from, from, the
		// default end, followed by any state or name values.
		final StringBuilder sqlStatement = new StringBuilder(SELECT_STATEMENT_CASE_METADATA);

		if (filter.isAnyFieldPresent()) {

			final List<String> conditions = new ArrayList<>();
			final List<Object> parameters = new ArrayList<>();

			sqlStatement.append(" WHERE ");

			if (filter.getTo() != null || filter.getFrom() != null) {
				conditions.add(WHERE_CONDITION_TIME_FILTER);

				parameters.add(Optional.ofNullable(filter.getTo()).orElse(DEFAULT_END_DATE));
				parameters.add(Optional.ofNullable(filter.getFrom()).orElse(DEFAULT_START_DATE));
				parameters.add(Optional.ofNullable(filter.getFrom()).orElse(DEFAULT_START_DATE));
				parameters.add(Optional.ofNullable(filter.getTo()).orElse(DEFAULT_END_DATE));
			}

			if (!Strings.isNullOrEmpty(filter.getCaseState())) {
				conditions.add(WHERE_CONDITION_CASESTATE_FILTER);
				parameters.add(filter.getCaseState());
			}

			if (!Strings.isNullOrEmpty(filter.getProcessName())) {
				conditions.add(WHERE_CONDITION_NAME_FILTER);
				// The name is bound unchanged to LIKE, so any wildcards must come from the caller.
				parameters.add(filter.getProcessName());
			}

			if (filter.getTechnicalState() != null) {
				// The technical-state condition is a literal and adds no parameter.
				conditions.add(generateSqlWhereCondition(filter.getTechnicalState()));
			}

			sqlStatement.append(conditions.stream().collect(Collectors.joining(" AND ")));

			return SqlQuery.query(sqlStatement.toString(), parameters);
		}

		return SqlQuery.query(sqlStatement.toString());
	}

	@VisibleForTesting
	String generateSqlWhereCondition(final TechnicalState technicalState) {
		// Any state without a case here, such as UNKNOWN, throws.
		switch (technicalState) {
			case RUNNING:
				return WHERE_CONDITION_RUNNING_FILTER;
			case CRASHED:
				return WHERE_CONDITION_CRASHED_FILTER;
			case FAILED:
				return WHERE_CONDITION_FAILED_FILTER;
			case FINISHED:
				return WHERE_CONDITION_FINISHED_FILTER;
			case WAITING:
				return WHERE_CONDITION_WAITING_FILTER;
			default:
				throw new IllegalStateException("Technical state " + technicalState.name() + " is not supported.");
		}
	}
}
