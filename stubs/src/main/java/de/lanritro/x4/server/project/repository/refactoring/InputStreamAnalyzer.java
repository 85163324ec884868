// Stand-in for the host server: analyzes a UTF-8 text file line by line with a LineMatcher; line ends are kept.
package de.lanritro.x4.server.project.repository.refactoring;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

public class InputStreamAnalyzer<X> implements FileAnalyzer<X> {

	private final LineMatcher<X> lineMatcher;

	public InputStreamAnalyzer(LineMatcher<X> lineMatcher) {
		this.lineMatcher = lineMatcher;
	}

	@Override
	public Optional<InputStream> updateReferences(InputStream content, X search, X replaceWith) {
		String text;
		try (InputStream in = content) {
			text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		LineMatcher<X> matcher = lineMatcher.withSearch(search);
		StringBuilder result = new StringBuilder(text.length());
		boolean changed = false;
		for (String piece : text.split("(?<=\n)", -1)) {
			int end = piece.endsWith("\r\n") ? piece.length() - 2 : piece.endsWith("\n") ? piece.length() - 1 : piece.length();
			String line = piece.substring(0, end);
			if (matcher.find(line)) {
				String replaced = matcher.replace(line, replaceWith);
				changed |= !replaced.equals(line);
				line = replaced;
			}
			result.append(line).append(piece, end, piece.length());
		}
		return changed ? Optional.of(new ByteArrayInputStream(result.toString().getBytes(StandardCharsets.UTF_8))) : Optional.empty();
	}
}
