// Stand-in for the host server: what a beforeMove/beforeCopy/beforeImport listener returns: a replacement content or none.
package de.lanritro.x4.server.project.repository;

import java.io.InputStream;
import java.util.Optional;

public final class InputStreamProcessing {

	private static final InputStreamProcessing NONE = new InputStreamProcessing(null);

	private final InputStream inputStream;

	private InputStreamProcessing(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	public static InputStreamProcessing newInputStream(InputStream inputStream) {
		return new InputStreamProcessing(inputStream);
	}

	public static InputStreamProcessing noProcessing() {
		return NONE;
	}

	public Optional<InputStream> getInputStream() {
		return Optional.ofNullable(inputStream);
	}
}
