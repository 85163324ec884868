// Stand-in for the host server: the "x4db" URL protocol. x4db:/<repository>/<project>/<seg>/... reads that file
// from the repository. Registered in stubs/src/main/resources/META-INF/services/java.net.spi.URLStreamHandlerProvider
// (RepositoryRegistry falls back to a URLStreamHandlerFactory).
package de.lanritro.x4.server.project.repository;

import de.lanritro.x4.server.exceptions.RepositoryException;
import de.lanritro.x4.server.shared.project.beans.PathSegments;
import de.lanritro.x4.server.shared.project.beans.RepositoryPath;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.spi.URLStreamHandlerProvider;
import java.util.List;

public class X4dbUrlStreamHandlerProvider extends URLStreamHandlerProvider {

	public static final URLStreamHandler HANDLER = new URLStreamHandler() {
		@Override
		protected URLConnection openConnection(URL url) {
			return new URLConnection(url) {
				@Override
				public void connect() {
					connected = true;
				}

				@Override
				public InputStream getInputStream() throws IOException {
					List<String> segments = PathSegments.toPathSegments(url.getPath());
					if (segments.size() < 2) {
						throw new FileNotFoundException(url.toString());
					}
					try {
						return RepositoryRegistry.getInstance().getRepository(segments.get(0))
								.read(new RepositoryPath(segments.get(0), segments.get(1), false, segments.subList(2, segments.size())));
					} catch (RepositoryException e) {
						throw (IOException) new FileNotFoundException(url.toString()).initCause(e);
					}
				}
			};
		}
	};

	@Override
	public URLStreamHandler createURLStreamHandler(String protocol) {
		return "x4db".equals(protocol) ? HANDLER : null;
	}
}
