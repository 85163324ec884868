/*
 * Base for registries that load XML case-management files from BPM projects and index the objects
 * each file holds by UUID. Subclasses decide which paths qualify, how objects of type T come out
 * of a model M, and how their UUID is read or set. register and unregister keep three maps in
 * step, path to model, path to objects and UUID to object, all guarded by one read-write lock. The
 * JAXB context and a schema derived from it are built once per model type, used to validate on
 * unmarshal and to write formatted XML on marshal.
 */
package de.lanritro.x4.server.bpm.casemanagement.registry;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import de.lanritro.x4.server.project.repository.InternalProjectExplorer;
import de.lanritro.x4.server.project.repository.Projects;
import de.lanritro.x4.server.project.repository.RepositoryRegistry;
import de.lanritro.x4.server.repository.registry.FileModelController;
import de.lanritro.x4.server.repository.registry.FileModelRegistry;
import de.lanritro.x4.server.shared.exception.xml.XmlParseException;
import de.lanritro.x4.server.shared.project.beans.Project;
import de.lanritro.x4.server.shared.project.beans.ProjectType;
import de.lanritro.x4.server.shared.project.beans.RepositoryPath;
import de.lanritro.x4.server.shared.xml.schema.SchemaFromJaxb;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.validation.Schema;

import org.xml.sax.SAXException;

public abstract class CaseManagementRegistry<T, M> implements FileModelRegistry<M>, FileModelController<M> {

  protected final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

  protected final Map<UUID, T> caseManagementObjectRegistry = new HashMap<>();

  protected final Map<RepositoryPath, M> modelRegistry = new HashMap<>();

  /**
   * Objects keep the order of their file; get on a path with no objects returns an empty view.
   */
  private Multimap<RepositoryPath, T> repositoryPathToCaseManangementObject = ArrayListMultimap.create();

  private JAXBContext jaxbContext;
  private final Schema schema;
  private final Class<M> modelType;

  /**
   * A JAXB or schema error becomes a RuntimeException; in a subclass that builds a static INSTANCE
   * this fails class initialisation.
   */
  protected CaseManagementRegistry(Class<M> modelType) {
    try {
      this.modelType = modelType;
      this.jaxbContext = JAXBContext.newInstance(modelType);
      this.schema = new SchemaFromJaxb().generateSchema(jaxbContext);
    } catch (JAXBException | SAXException e) {
      throw new RuntimeException(e);
    }
  }

  protected abstract boolean isCaseManagementFile(RepositoryPath path);

  protected abstract List<T> getCaseManagementObjectsFromModel(M model);

  protected abstract UUID getCaseManagementObjectIdentifier(T caseManagementObject);

  protected abstract void reassignCaseManagementObjectIdentifier(T caseManagementObject, UUID uuid);

  public void scanAndRegister() {
    for (InternalProjectExplorer projectExplorer : Projects.getProjects(EnumSet.of(ProjectType.BPM, ProjectType.LEGACY_BPM))) {
      scanAndRegister(projectExplorer.getProject());
    }
  }

  public void scanAndRegister(Project project) {
    // Every matching file is read before any is registered, so one unreadable file throws
    // XmlParseException and leaves the whole project unregistered; a path listed twice makes toMap
    // throw IllegalStateException.
    project.getAllFilesAndEmptyDirectories().stream().filter(this::isCaseManagementFile)
        .collect(Collectors.toMap(Function.identity(), this::readCaseManagementFile))
        .forEach(this::register);
  }

  @Override
  public void register(RepositoryPath path, M model) {
    lock.writeLock().lock();
    try {
      // Old objects go first, so UUIDs that no longer appear in the file do not stay registered.
      // If two files share a UUID, the later registration wins; once that file is removed or
      // registered anew, the other file's object is found again.
      removeFromRegistries(path);
      final List<T> caseManagementObjects = getCaseManagementObjectsFromModel(model);
      repositoryPathToCaseManangementObject.putAll(path, caseManagementObjects);
      caseManagementObjects.stream().forEach(e -> caseManagementObjectRegistry.put(getCaseManagementObjectIdentifier(e), e));
      modelRegistry.put(path, model);
    } finally {
      lock.writeLock().unlock();
    }
  }

  public void unregister(RepositoryPath path) {
    lock.writeLock().lock();
    try {
      // The model goes first; removeFromRegistries then drops the file's objects and restores
      // same-UUID objects of other files.
      modelRegistry.remove(path);
      removeFromRegistries(path);
    } finally {
      lock.writeLock().unlock();
    }
  }

  public Optional<M> get(RepositoryPath path) {
    lock.readLock().lock();
    try {
      return Optional.ofNullable(modelRegistry.get(path));
    } finally {
      lock.readLock().unlock();
    }
  }

  public Optional<T> getCaseManagementObject(UUID uuid) {
    lock.readLock().lock();
    try {
      return Optional.ofNullable(caseManagementObjectRegistry.get(uuid));
    } finally {
      lock.readLock().unlock();
    }
  }

  /**
   * Always present: an unknown path gives an empty list, not an empty Optional.
   */
  public Optional<Collection<T>> getCaseManagementObject(RepositoryPath path) {
    lock.readLock().lock();
    try {
      // A copy, so the caller never sees a later registration of the path.
      return Optional.of(new ArrayList<>(repositoryPathToCaseManangementObject.get(path)));
    } finally {
      lock.readLock().unlock();
    }
  }

  @Override
  public M updateObjectIdentifier(RepositoryPath path, M model) {
    lock.writeLock().lock();
    try {
      // Gives every object of the model a fresh random UUID, changing the model in place; nothing
      // is registered, and the lock covers subclass hooks that write shared maps while extracting.
      getCaseManagementObjectsFromModel(model).forEach(e -> reassignCaseManagementObjectIdentifier(e, UUID.randomUUID()));
      return model;
    } finally {
      lock.writeLock().unlock();
    }
  }

  private M readCaseManagementFile(RepositoryPath path) {
    // The stream is closed here after unmarshal has read it; an IOException from reading or
    // closing becomes XmlParseException.
    try (InputStream inputStream = RepositoryRegistry.getInstance().getRepository(path.getRepository()).read(path)) {
      return unmarshal(inputStream);
    } catch (IOException e) {
      throw new XmlParseException(e);
    }
  }

  @Override
  public M unmarshal(InputStream inputStream) {
    try {
      // A new Unmarshaller per call, since JAXB unmarshallers are not thread-safe while the
      // context is shared.
      Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
      // With the schema set, a document that does not validate fails with a JAXBException,
      // rethrown as XmlParseException.
      unmarshaller.setSchema(schema);
      XMLInputFactory factory = XMLInputFactory.newFactory();
      factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
      XMLStreamReader sr = factory.createXMLStreamReader(inputStream);
      // Unmarshalling against modelType binds the root element to that type whatever its element
      // name.
      return unmarshaller.unmarshal(sr, modelType).getValue();
    } catch (XMLStreamException | JAXBException e) {
      throw new XmlParseException(e);
    }
  }

  @Override
  public InputStream marshal(M model) {
    try {
      // The whole document is buffered in memory and handed back as a new stream over those bytes.
      final ByteArrayOutputStream baos = new ByteArrayOutputStream();
      final Marshaller marshaller = jaxbContext.createMarshaller();
      marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
      marshaller.marshal(model, baos);
      return new ByteArrayInputStream(baos.toByteArray());
    } catch (JAXBException e) {
      throw new XmlParseException(e);
    }
  }

  private void removeFromRegistries(RepositoryPath path) {
    // This can also remove an entry that another file won for the same UUID; the last step repairs
    // that.
    repositoryPathToCaseManangementObject.get(path).stream().forEach(e -> caseManagementObjectRegistry.remove(getCaseManagementObjectIdentifier(e)));
    repositoryPathToCaseManangementObject.removeAll(path);
    // Example: files A and B both define UUID X and B, registered last, holds X; removing B drops
    // X, then A's object is put back. putIfAbsent leaves entries still present alone, and this
    // pass walks every registered object on each call.
    repositoryPathToCaseManangementObject.values().forEach(e -> caseManagementObjectRegistry.putIfAbsent(getCaseManagementObjectIdentifier(e), e));
  }
}
