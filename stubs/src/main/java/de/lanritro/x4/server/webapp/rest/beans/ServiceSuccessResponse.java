// Stand-in for the host server: the successful answers of a backend execution.
package de.lanritro.x4.server.webapp.rest.beans;

import de.lanritro.x4.server.webapp.rest.beans.properties.DataProperty;

import java.util.ArrayList;
import java.util.List;

public abstract class ServiceSuccessResponse extends ServiceResponse {

	/**
	 * Values to merge into the component's data.
	 */
	public static class Ok extends ServiceSuccessResponse {

		private List<DataProperty> body = new ArrayList<>();

		public List<DataProperty> getBody() {
			return body;
		}
	}

	/**
	 * One page of a list; size is the total number of entries.
	 */
	public static class OkList extends ServiceSuccessResponse {

		private int size;
		private List<DataProperty> body = new ArrayList<>();

		public int getSize() {
			return size;
		}

		public void setSize(int size) {
			this.size = size;
		}

		public List<DataProperty> getBody() {
			return body;
		}

		public void setBody(List<DataProperty> body) {
			this.body = body;
		}
	}

	/**
	 * A download: the file's name, its mime type and its content in Base64.
	 */
	public static class File extends ServiceSuccessResponse {

		private String fileName;
		private String fileType;
		private String fileData;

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
