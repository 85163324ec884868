/*
 * Base for the case-management DAOs, all on the BAMDatabaseProvider database. Each subclass
 * supplies the table name, insert, update and row mapping. Because the DAO is its own RowMapper,
 * finders pass this to map rows. The generic select, delete and single-column update SQL is built
 * from the table name, with the id column qualified by the table so it stays unambiguous in joins.
 */
package de.lanritro.x4.server.bpm.casemanagement.dao;

import de.lanritro.x4.auth.api.AuthenticatedUser;
import de.lanritro.x4.auth.api.AuthenticatedUserLookup;
import de.lanritro.x4.server.dataaccess.AbstractDatabaseDao;
import de.lanritro.x4.server.dataaccess.BAMDatabaseProvider;
import de.lanritro.x4.server.dataaccess.Dates;
import de.lanritro.x4.server.dataaccess.IdObject;
import de.lanritro.x4.server.dataaccess.PagedListExtractor;
import de.lanritro.x4.server.dataaccess.SelectSettings;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.dalesbred.result.RowMapper;

public abstract class Dao<T extends IdObject<UUID>> extends AbstractDatabaseDao<UUID, T> implements RowMapper<T> {

	private final AuthenticatedUserLookup authenticatedUserLookup = new AuthenticatedUserLookup();

	protected Dao() {
		super(BAMDatabaseProvider.INSTANCE);
	}

	protected final ExistsRowMapper existsRowMapper = new ExistsRowMapper();

	public List<T> selectAll() {
		return getDatabase().findAll(this, createSelectStatement());
	}

	public List<T> selectPage(final SelectSettings settings) {
		return getDatabase().executeQuery(new PagedListExtractor<>(this, settings), createSelectStatement());
	}

	/**
	 * No WHERE clause: this removes every row of the table.
	 */
	public void deleteAll() {
		getDatabase().update(createDeleteStatement());
	}

	@Override
	public Optional<T> select(final UUID objectId) {
		return getDatabase().findOptional(this, createSelectStatement() + " WHERE " + getIdColumnName() + " = ?",
			objectId);
	}

	/**
	 * The table and column names are concatenated into the SQL text; only the value and the
	 * object's id are bound as parameters.
	 */
	protected <V> void update(final String table, final String column, final V value, final T uuid) {
		getDatabase().update(
			"UPDATE " + table + " SET " + column + " = ? WHERE " + getIdColumnName() + " = ?",
			value,
			uuid.getId());
	}

	protected String getCurrentUser() {
		// Falls back to "System" when no user is authenticated.
		return authenticatedUserLookup.getAutheticatedUser().map(AuthenticatedUser::getUsername).orElse("System");
	}

	protected String getIdColumnName() {
		// For example, X4_CASES.UUID; the table prefix keeps it unambiguous when X4_OBJECT_IDS is
		// joined.
		return getTableName() + ".UUID";
	}

	protected String createSelectStatement() {
		return "SELECT * FROM " + getTableName();
	}

	protected String createDeleteStatement() {
		return "DELETE FROM " + getTableName();
	}

	protected LocalDateTime nowAtUTC() {
		// Current UTC wall-clock time without an offset, the same form that dateAtUTC reads back.
		return Instant.now().atOffset(ZoneOffset.UTC).toLocalDateTime();
	}

	protected Date dateAtUTC(final ResultSet resultSet, final String dateColumnName) throws SQLException {
		final Timestamp timestamp = resultSet.getTimestamp(dateColumnName);
		return Dates.dateAtUTCfromTimestamp(timestamp);
	}
}
