/*
 * Turns DMN rule files of BPM projects into deployed KIE modules. Rule files are not held in
 * memory: get reads and parses a file from its repository on each call, register runs the document
 * through a Saxon XSLT stylesheet and deploys the result as a DMN resource under a release id
 * derived from the file's URL, and unregister removes that module. loadedModules records which
 * paths this registry deployed, and only those are removed. scanAndRegister reads all rule files
 * of a project first, then unregisters and registers them.
 */
package de.lanritro.x4.server.bpm.casemanagement.registry;

import com.google.common.collect.Sets;

import de.lanritro.x4.server.bpm.rules.ReleaseIds;
import de.lanritro.x4.server.project.repository.InternalProjectExplorer;
import de.lanritro.x4.server.project.repository.Projects;
import de.lanritro.x4.server.project.repository.RepositoryRegistry;
import de.lanritro.x4.server.repository.registry.FileModelController;
import de.lanritro.x4.server.repository.registry.FileModelRegistry;
import de.lanritro.x4.server.shared.project.beans.FileType;
import de.lanritro.x4.server.shared.project.beans.Project;
import de.lanritro.x4.server.shared.project.beans.ProjectType;
import de.lanritro.x4.server.shared.project.beans.RepositoryPath;
import de.lanritro.x4.server.shared.xml.XmlTools;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;

import net.sf.saxon.TransformerFactoryImpl;

import org.kie.api.KieServices;
import org.kie.api.builder.KieModule;
import org.kie.api.builder.ReleaseId;
import org.kie.api.io.Resource;
import org.kie.api.io.ResourceType;
import org.kie.dmn.core.util.KieHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

public class RuleRegistry implements FileModelRegistry<Document>, FileModelController<Document> {

  public static final RuleRegistry INSTANCE = new RuleRegistry();

  private static final Logger LOG = LoggerFactory.getLogger(RuleRegistry.class);

  private final XmlTools xmlTools = new XmlTools();
  private final KieServices kieServices = KieServices.Factory.get();
  private final ReleaseIds releaseIds = new ReleaseIds();

  /**
   * A path is added only after its module deployed and is removed together with the module.
   */
  private final Set<RepositoryPath> loadedModules = Sets.newConcurrentHashSet();

  private RuleRegistry() {
  }

  public void scanAndRegister() {
    for (InternalProjectExplorer project : Projects.getProjects(EnumSet.of(ProjectType.LEGACY_BPM, ProjectType.BPM))) {
      scanAndRegister(project.getProject());
    }
  }

  public void scanAndRegister(Project project) {
    // An unreadable file (null) is logged by readAndUnmarshal and left out.
    Map<RepositoryPath, Document> filesToRegister = new HashMap<>();
    // get re-reads each file; only documents parsed successfully land in the map.
    project.getAllFilesAndEmptyDirectories().stream()
        .filter(this::isRuleFile)
        .forEach(path -> get(path).ifPresent(model -> filesToRegister.put(path, model)));

    // register removes the old module again itself; files that failed to read keep whatever module
    // was deployed before.
    filesToRegister.keySet().forEach(this::unregister);
    filesToRegister.forEach(this::register);
  }

  @Override
  public void register(RepositoryPath path, Document model) {
    if (isRuleFile(path)) {
      try {
        // Parse, transform and DMN compile errors are logged, not thrown. After a parse or
        // transform error any module deployed earlier for this path stays in place.
        registerBpmDecitionTables(xmlTools.asBytes(transformBpmWorkflow(model)), path);
      } catch (TransformerFactoryConfigurationError | TransformerException | IllegalStateException e) {
        LOG.error("DMN Rule can't be parsed: " + path, e);
      }
    } else {
      // Only rule files may be registered; any other file type is rejected.
      throw new IllegalArgumentException();
    }
  }

  public void unregister(RepositoryPath path) {
    if (isRuleFile(path)) {
      // Non-rule paths are ignored here, unlike in register.
      removeBpmDecitionTables(path);
    }
  }

  @Override
  public Document updateObjectIdentifier(RepositoryPath path, Document model) {
    // Changes the root element in place, setting namespace to the file's URL and name to its file
    // name, and returns the same document.
    model.getDocumentElement().setAttribute("namespace", path.toX4dbUrl().toString());
    model.getDocumentElement().setAttribute("name", path.getFileName());
    return model;
  }

  @Override
  public Document unmarshal(InputStream inputStream) {
    // The caller's stream is closed here too; readAndUnmarshal closes it again, which the
    // Closeable contract allows.
    try (InputStream ruleFileAsStream = inputStream) {
      return xmlTools.readFrom(ruleFileAsStream);
    } catch (TransformerFactoryConfigurationError e) {
      throw new AssertionError(e.getMessage(), e);
    } catch (IOException e) {
      // Wrapped as unchecked, so readAndUnmarshal's IOException handler does not catch it and it
      // propagates out of get.
      throw new UncheckedIOException(e);
    }
  }

  @Override
  public InputStream marshal(Document model) {
    return new ByteArrayInputStream(xmlTools.asBytes(model));
  }

  private Document readAndUnmarshal(RepositoryPath path) {
    // An IOException from opening, reading or closing the repository stream is logged and becomes
    // null, which get turns into an empty Optional.
    try (InputStream inputStream = RepositoryRegistry.getInstance().getRepository(path.getRepository()).read(path)) {
      return unmarshal(inputStream);
    } catch (IOException e) {
      LOG.error("DMN Rule can't be parsed: " + path, e);
      return null;
    }
  }

  private void registerBpmDecitionTables(final byte[] ruleFile, final RepositoryPath ruleRepositoryPath) {
    // Computed before the old module is removed; the same id names both the module replaced and
    // the new one.
    final ReleaseId releaseID = releaseIds.createReleaseIdForBpmProcess(ruleRepositoryPath.toX4dbUrl());
    // If the deploy below throws, the path is left with no module and out of loadedModules.
    removeBpmDecitionTables(ruleRepositoryPath);
    final Resource resource = kieServices.getResources().newByteArrayResource(ruleFile).setResourceType(ResourceType.DMN).setSourcePath(ruleRepositoryPath.toX4dbUrl() + ".dmn");
    KieHelper.createAndDeployJar(kieServices, releaseID, resource);
    // Recorded only after a deploy that did not throw.
    loadedModules.add(ruleRepositoryPath);
  }

  private void removeBpmDecitionTables(final RepositoryPath bpmPath) {
    // Paths never deployed here are skipped, so a module with this release id deployed elsewhere
    // is left alone.
    if (loadedModules.contains(bpmPath)) {
      final ReleaseId releaseID = releaseIds.createReleaseIdForBpmProcess(bpmPath.toX4dbUrl());
      final KieModule existingModule = kieServices.getRepository().getKieModule(releaseID);
      if (existingModule != null) {
        kieServices.getRepository().removeKieModule(releaseID);
      }
      // The path is forgotten even when the KIE repository no longer holds the module.
      loadedModules.remove(bpmPath);
    }
  }

  private boolean isRuleFile(RepositoryPath path) {
    return path.getFileType() == FileType.rule;
  }

  private Document transformBpmWorkflow(Document bpmWorkflow) throws TransformerFactoryConfigurationError, TransformerException {
    Source xmlSource = new DOMSource(bpmWorkflow);
    // The stylesheet is loaded from the classpath and compiled anew on every call; if it is
    // absent, getResource returns null and this throws NullPointerException.
    Source xsltSource = new StreamSource(this.getClass().getClassLoader().getResource("definitionsMapping.xsl").toExternalForm());
    DOMResult result = new DOMResult();

    TransformerFactoryImpl saxonTransformerFactory = new TransformerFactoryImpl();
    Transformer transformer = saxonTransformerFactory.newTransformer(xsltSource);
    transformer.transform(xmlSource, result);
    // With no node given, DOMResult receives a new Document built by the transformer.
    return (Document) result.getNode();
  }

  public Optional<Document> get(RepositoryPath path) {
    // Never cached: each call reads the repository again.
    return Optional.ofNullable(readAndUnmarshal(path));
  }
}
