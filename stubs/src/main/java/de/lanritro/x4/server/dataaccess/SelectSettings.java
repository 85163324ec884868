// Stand-in for the host server (BAM data access).
package de.lanritro.x4.server.dataaccess;

/**
 * Paging of a select: rows to skip (offset) and the most rows to return (limit); null means no
 * paging.
 */
public class SelectSettings {

	private Integer limit;

	private Integer offset;

	public Integer getLimit() {
		return limit;
	}

	public void setLimit(Integer limit) {
		this.limit = limit;
	}

	public Integer getOffset() {
		return offset;
	}

	public void setOffset(Integer offset) {
		this.offset = offset;
	}
}
