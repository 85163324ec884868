/*
 * Maps a row to true when the result set reports a current row number above zero.
 */
package de.lanritro.x4.server.bpm.casemanagement.dao;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.validation.constraints.NotNull;

import org.dalesbred.result.RowMapper;

public class ExistsRowMapper implements RowMapper<Boolean> {

	@Override
	public Boolean mapRow(@NotNull final ResultSet resultSet) throws SQLException {
		return resultSet.getRow() > 0;
	}
}
