// Stand-in for the host server: a request of a list component that asks for one page.
package de.lanritro.x4.server.webapp.rest.beans;

public class Search extends Request {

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
