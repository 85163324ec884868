// Stand-in for the host server: the type of a project, read from the one-line marker file ".projecttype" in the
// project folder (BPM when absent).
package de.lanritro.x4.server.shared.project.beans;

public enum ProjectType {
	BPM, LEGACY_BPM, ESB
}
