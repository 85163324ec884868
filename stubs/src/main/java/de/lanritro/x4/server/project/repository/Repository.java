// Stand-in for the host server: one repository (named by the user id), the folder <repository.dir>/<repository>.
//
// On-disk form: the project folder is <repository.dir>/<repository>/<project>; a RepositoryPath's segments are the
// folders and the file below it. A file with a known FileType (.bpm, .wrf, .state, .domainmodel, .humantask, .rule)
// can hold child files (private files); they live in the sibling folder "<file name>.children", e.g. the segments
// [a, Main.bpm, states.state] are the file a/Main.bpm.children/states.state and [a, Main.bpm] is the file a/Main.bpm.
// So a plain folder must not be named with one of those extensions. The project type is the one-line marker file
// <project>/.projecttype (BPM when absent).
//
// write/delete/move/copy/importFile run the listener chain of RepositoryRegistry: beforeX in listener order (each
// may replace the content; an exception aborts the change), the change, then afterX (errors are logged; methods
// annotated @RepositoryListener.Asynchronous run on the registry's worker thread, see RepositoryRegistry.awaitAsync).
// delete/move/copy of a file take its child files along, and of a folder its content; every file concerned gets
// its own events.
package de.lanritro.x4.server.project.repository;

import de.lanritro.x4.server.exceptions.RepositoryException;
import de.lanritro.x4.server.shared.project.beans.FileType;
import de.lanritro.x4.server.shared.project.beans.Project;
import de.lanritro.x4.server.shared.project.beans.ProjectType;
import de.lanritro.x4.server.shared.project.beans.RepositoryPath;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class Repository {

	static final String CHILDREN_SUFFIX = ".children";

	private final RepositoryRegistry registry;
	private final String name;

	Repository(RepositoryRegistry registry, String name) {
		this.registry = registry;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Path getProjectFolder(String project) {
		return registry.getRootFolder().resolve(name).resolve(project);
	}

	public InternalProjectExplorer getProjectExplorer(String project) {
		return new InternalProjectExplorer(this, project);
	}

	public List<InternalProjectExplorer> getProjectExplorers() {
		return folderNames(registry.getRootFolder().resolve(name)).stream().map(this::getProjectExplorer)
				.collect(Collectors.toList());
	}

	public boolean exists(RepositoryPath path) {
		return Files.exists(toFile(path));
	}

	public InputStream read(RepositoryPath path) {
		return new ByteArrayInputStream(bytes(path));
	}

	public void write(RepositoryPath path, InputStream inputStream) {
		boolean existing = Files.isRegularFile(toFile(path));
		byte[] content = readAll(inputStream);
		for (RepositoryListener listener : registry.getListeners()) {
			content = readAll(listener.beforeWrite(path, existing, new ByteArrayInputStream(content)));
		}
		store(path, content);
		registry.fire("afterWrite", l -> l.afterWrite(path, existing), RepositoryPath.class, boolean.class);
	}

	public void importFile(RepositoryPath path, InputStream inputStream) {
		byte[] content = readAll(inputStream);
		for (RepositoryListener listener : registry.getListeners()) {
			content = replaced(content, listener.beforeImport(path, new ByteArrayInputStream(content)));
		}
		store(path, content);
		registry.fire("afterImport", l -> l.afterImport(path), RepositoryPath.class);
	}

	public void delete(RepositoryPath path) {
		List<RepositoryPath> files = list(path).stream().filter(p -> !p.isDirectory()).collect(Collectors.toList());
		remove(path);
		Project project = new Project(path.getRepository(), path.getProject());
		files.forEach(f -> registry.fire("afterDelete", l -> l.afterDelete(f, project), RepositoryPath.class, Project.class));
	}

	public void move(RepositoryPath source, RepositoryPath target) {
		transfer(source, target, true);
	}

	public void copy(RepositoryPath source, RepositoryPath target) {
		transfer(source, target, false);
	}

	private void transfer(RepositoryPath source, RepositoryPath target, boolean move) {
		List<RepositoryPath> sources = list(source);
		if (sources.isEmpty()) {
			throw new RepositoryException("No such file: " + source);
		}
		Map<RepositoryPath, RepositoryPath> pairs = new LinkedHashMap<>();
		Map<RepositoryPath, byte[]> contents = new LinkedHashMap<>();
		for (RepositoryPath s : sources) {
			RepositoryPath t = target.resolve(s.getSegments().subList(source.getSegments().size(), s.getSegments().size()), s.isDirectory());
			pairs.put(s, t);
			if (!s.isDirectory()) {
				byte[] content = bytes(s);
				for (RepositoryListener listener : registry.getListeners()) {
					InputStream in = new ByteArrayInputStream(content);
					content = replaced(content, move ? listener.beforeMove(s, t, in) : listener.beforeCopy(s, t, in));
				}
				contents.put(t, content);
			}
		}
		if (move) {
			remove(source);
		}
		for (RepositoryPath t : pairs.values()) {
			if (t.isDirectory()) {
				createDirectories(toFile(t));
			} else {
				store(t, contents.get(t));
			}
		}
		pairs.forEach((s, t) -> {
			if (!s.isDirectory()) {
				if (move) {
					registry.fire("afterMove", l -> l.afterMove(s, t), RepositoryPath.class, RepositoryPath.class);
				} else {
					registry.fire("afterCopy", l -> l.afterCopy(s, t), RepositoryPath.class, RepositoryPath.class);
				}
			}
		});
	}

	/** The file or folder of a path (see the on-disk form above). */
	public Path toFile(RepositoryPath path) {
		Path file = getProjectFolder(path.getProject());
		List<String> segments = path.getSegments();
		for (int i = 0; i < segments.size(); i++) {
			boolean holdsChild = i < segments.size() - 1 && FileType.extractFileType(segments.get(i)).canHoldChildren();
			file = file.resolve(holdsChild ? segments.get(i) + CHILDREN_SUFFIX : segments.get(i));
		}
		return file;
	}

	/** root (unless it is the project itself; a folder flagged as directory) and every file and empty folder below it. */
	public List<RepositoryPath> list(RepositoryPath root) {
		List<RepositoryPath> result = new ArrayList<>();
		Path file = toFile(root);
		if (root.getSegments().isEmpty()) {
			walk(file, root, result);
		} else if (Files.isRegularFile(file)) {
			result.add(new RepositoryPath(root.getRepository(), root.getProject(), false, root.getSegments()));
			if (root.getFileType().canHoldChildren()) {
				walk(childrenFolder(file), root, result);
			}
		} else if (Files.isDirectory(file)) {
			result.add(new RepositoryPath(root.getRepository(), root.getProject(), true, root.getSegments()));
			walk(file, root, result);
		}
		return result;
	}

	private void walk(Path folder, RepositoryPath parent, List<RepositoryPath> result) {
		for (Path entry : entries(folder)) {
			String entryName = entry.getFileName().toString();
			if (parent.getSegments().isEmpty() && entryName.equals(Project.PROJECT_TYPE_MARKER)) {
				continue;
			}
			String base = entryName.endsWith(CHILDREN_SUFFIX) ? entryName.substring(0, entryName.length() - CHILDREN_SUFFIX.length()) : null;
			if (Files.isDirectory(entry) && base != null && FileType.extractFileType(base).canHoldChildren()) {
				walk(entry, parent.resolve(Collections.singletonList(base), false), result);
			} else if (Files.isDirectory(entry)) {
				RepositoryPath dir = parent.resolve(Collections.singletonList(entryName), true);
				if (entries(entry).isEmpty()) {
					result.add(dir);
				} else {
					walk(entry, dir, result);
				}
			} else {
				result.add(parent.resolve(Collections.singletonList(entryName), false));
			}
		}
	}

	private static List<Path> entries(Path folder) {
		if (!Files.isDirectory(folder)) {
			return Collections.emptyList();
		}
		try (Stream<Path> stream = Files.list(folder)) {
			return stream.sorted(Comparator.comparing(p -> p.getFileName().toString())).collect(Collectors.toList());
		} catch (IOException e) {
			throw new RepositoryException("Cannot list " + folder, e);
		}
	}

	static List<String> folderNames(Path folder) {
		return entries(folder).stream().filter(Files::isDirectory).map(p -> p.getFileName().toString())
				.collect(Collectors.toList());
	}

	private static Path childrenFolder(Path file) {
		return file.resolveSibling(file.getFileName() + CHILDREN_SUFFIX);
	}

	private byte[] bytes(RepositoryPath path) {
		Path file = toFile(path);
		if (!Files.isRegularFile(file)) {
			throw new RepositoryException("No such file: " + path);
		}
		try {
			return Files.readAllBytes(file);
		} catch (IOException e) {
			throw new RepositoryException("Cannot read " + path, e);
		}
	}

	private void store(RepositoryPath path, byte[] content) {
		Path file = toFile(path);
		createDirectories(file.getParent());
		try {
			Files.write(file, content);
		} catch (IOException e) {
			throw new RepositoryException("Cannot write " + path, e);
		}
	}

	private void remove(RepositoryPath path) {
		Path file = toFile(path);
		if (Files.isRegularFile(file)) {
			deleteRecursively(childrenFolder(file));
		}
		deleteRecursively(file);
	}

	private static void deleteRecursively(Path path) {
		if (!Files.exists(path)) {
			return;
		}
		try (Stream<Path> stream = Files.walk(path)) {
			for (Path p : stream.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
				Files.delete(p);
			}
		} catch (IOException e) {
			throw new RepositoryException("Cannot delete " + path, e);
		}
	}

	private static void createDirectories(Path folder) {
		try {
			Files.createDirectories(folder);
		} catch (IOException e) {
			throw new RepositoryException("Cannot create " + folder, e);
		}
	}

	private static byte[] replaced(byte[] content, InputStreamProcessing processing) {
		return processing.getInputStream().map(Repository::readAll).orElse(content);
	}

	static byte[] readAll(InputStream inputStream) {
		try (InputStream in = inputStream) {
			return in.readAllBytes();
		} catch (IOException e) {
			throw new RepositoryException(e.getMessage(), e);
		}
	}
}
