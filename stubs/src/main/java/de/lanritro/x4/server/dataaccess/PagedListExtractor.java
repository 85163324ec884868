// Stand-in for the host server (BAM data access).
package de.lanritro.x4.server.dataaccess;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.dalesbred.result.ResultSetProcessor;
import org.dalesbred.result.RowMapper;

/**
 * Maps one page of a result set: skips offset rows, then maps at most limit rows.
 */
public class PagedListExtractor<T> implements ResultSetProcessor<List<T>> {

	private final RowMapper<T> rowMapper;

	private final SelectSettings settings;

	public PagedListExtractor(RowMapper<T> rowMapper, SelectSettings settings) {
		this.rowMapper = rowMapper;
		this.settings = settings;
	}

	@Override
	public List<T> process(ResultSet resultSet) throws SQLException {
		int skip = settings.getOffset() == null ? 0 : settings.getOffset();
		int limit = settings.getLimit() == null ? Integer.MAX_VALUE : settings.getLimit();
		List<T> page = new ArrayList<>();
		while (page.size() < limit && resultSet.next()) {
			if (skip > 0) {
				skip--;
			} else {
				page.add(rowMapper.mapRow(resultSet));
			}
		}
		return page;
	}
}
