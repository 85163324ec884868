// Stand-in for the host server: uploads a file (a Request.File).
package de.lanritro.x4.server.shared.webapp.beans;

public class UploadAction extends ComponentAction {

	private String fileId;

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}
}
