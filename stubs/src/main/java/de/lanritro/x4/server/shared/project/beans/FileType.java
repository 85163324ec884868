// Stand-in for the host server: the type of a repository file, taken from its extension.
package de.lanritro.x4.server.shared.project.beans;

public enum FileType {
	bpm(".bpm"), process(".wrf"), state(".state"), domainmodel(".domainmodel"), humantask(".humantask"), rule(".rule"),
	/** any other file, and folders */
	other(null);

	private final String extension;

	FileType(String extension) {
		this.extension = extension;
	}

	/** The type for a file name by its extension (case-insensitive); {@link #other} if none fits. */
	public static FileType extractFileType(String fileName) {
		if (fileName != null) {
			String name = fileName.toLowerCase();
			for (FileType type : values()) {
				if (type.extension != null && name.endsWith(type.extension) && name.length() > type.extension.length()) {
					return type;
				}
			}
		}
		return other;
	}

	/** Files of this type may hold child files (see Repository). */
	public boolean canHoldChildren() {
		return this != other;
	}

	public boolean isProcess() {
		return this == bpm || this == process;
	}
}
