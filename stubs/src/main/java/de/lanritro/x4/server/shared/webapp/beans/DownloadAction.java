// Stand-in for the host server: downloads a file named by bindings.
package de.lanritro.x4.server.shared.webapp.beans;

public class DownloadAction extends ComponentAction {

	private String fileId;
	private String fileName;

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
