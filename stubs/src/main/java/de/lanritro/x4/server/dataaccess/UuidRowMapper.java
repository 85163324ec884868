// Stand-in for the host server (BAM data access).
package de.lanritro.x4.server.dataaccess;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;

import org.dalesbred.result.RowMapper;

/**
 * Reads a UUID column of the current row; NULL gives null.
 */
public class UuidRowMapper implements RowMapper<UUID> {

	public static final UuidRowMapper DEFAULT = new UuidRowMapper("UUID");

	private final String column;

	public UuidRowMapper(String column) {
		this.column = column;
	}

	@Override
	public UUID mapRow(ResultSet resultSet) throws SQLException {
		Object value = resultSet.getObject(column);
		if (value == null || value instanceof UUID) {
			return (UUID) value;
		}
		return UUID.fromString(value.toString());
	}
}
