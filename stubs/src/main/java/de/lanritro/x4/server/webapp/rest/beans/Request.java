// Stand-in for the host server: a call of a web-app backend execution, with the calling component
// and the bound values as body.
package de.lanritro.x4.server.webapp.rest.beans;

import de.lanritro.x4.server.webapp.rest.beans.properties.DataProperty;

import java.util.ArrayList;
import java.util.List;

public class Request {

	private String component;
	private List<DataProperty> body = new ArrayList<>();

	public String getComponent() {
		return component;
	}

	public void setComponent(String component) {
		this.component = component;
	}

	public List<DataProperty> getBody() {
		return body;
	}

	public void setBody(List<DataProperty> body) {
		this.body = body;
	}

	/**
	 * An upload: the file's name, its mime type and its content in Base64.
	 */
	public static class File extends Request {

		private String fileName;
		private String fileType;
		private String fileData;

		public String getFileName() {
			return fileName;
		}

		public void setFileName(String fileName) {
			this.fileName = fileName;
		}

		public String getFileType() {
			return fileType;
		}

		public void setFileType(String fileType) {
			this.fileType = fileType;
		}

		public String getFileData() {
			return fileData;
		}

		public void setFileData(String fileData) {
			this.fileData = fileData;
		}
	}
}
