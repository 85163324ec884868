/*
 * Finds DMN decision tables embedded in BPM process files and deploys them as KIE modules, one per
 * process URL. `scanAndRegisterDecisions` walks every ESB and BPM project, while
 * `registerDecision` and `unregisterDecision` handle single files. `checkForDecisions` reads the
 * process XML, runs it through the `definitionsMapping.xsl` stylesheet and deploys the resulting
 * `dmn:definitions` element. `loadedModules` records which URLs this instance has deployed, and
 * removal only touches those URLs.
 */
package de.lanritro.x4.server.bpm.rules;

import com.google.common.collect.Sets;

import de.lanritro.x4.server.project.repository.InternalProjectExplorer;
import de.lanritro.x4.server.project.repository.Projects;
import de.lanritro.x4.server.shared.project.beans.FileType;
import de.lanritro.x4.server.shared.project.beans.ProjectType;
import de.lanritro.x4.server.shared.project.beans.RepositoryPath;
import de.lanritro.x4.server.shared.xml.XmlTools;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.EnumSet;
import java.util.Optional;
import java.util.Set;

import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;

import org.kie.api.KieServices;
import org.kie.api.builder.KieModule;
import org.kie.api.builder.ReleaseId;
import org.kie.api.io.Resource;
import org.kie.api.io.ResourceType;
import org.kie.dmn.core.util.KieHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DecisionController {
    private static final Logger LOG = LoggerFactory.getLogger(DecisionController.class);

    private static final String DMN_PREFIX = "dmn";
    private static final String DMN_ELEMENT_XPATH = "//dmn:definitions";
    private static final String DMN_NAMESPACE_URI = "http://www.omg.org/spec/DMN/20151101/dmn.xsd";

    private final XmlTools xmlTools = new XmlTools();
    private final KieServices kieServices = KieServices.Factory.get();
    private final ReleaseIds releaseIds = new ReleaseIds();
    /**
     * A concurrent set, since scans and single-file updates may arrive from different threads.
     */
    private final Set<URL> loadedModules = Sets.newConcurrentHashSet();

    public void scanAndRegisterDecisions() {
        // Only files whose type is `bpm` are read; every other file in the project is filtered
        // out.
        for (InternalProjectExplorer project : Projects.getProjects(EnumSet.of(ProjectType.ESB, ProjectType.BPM))) {
            project.getProject().getAllFilesAndEmptyDirectories().stream()
                    .filter(this::isBpmProcess)
                    .map(RepositoryPath::toX4dbUrl)
                    .forEach(this::checkForDecisions);
        }
    }

    public void registerDecision(RepositoryPath path) {
        if (isBpmProcess(path)) {
            checkForDecisions(path.toX4dbUrl());
        } else {
            // Unlike `unregisterDecision`, passing a non-BPM path here is rejected with an
            // exception instead of being ignored.
            throw new IllegalArgumentException();
        }
    }

    public void unregisterDecision(RepositoryPath path) {
        if (isBpmProcess(path)) {
            removeModule(path.toX4dbUrl());
        }
    }

    /**
     * Binds the `dmn` prefix to the namespace in `DMN_NAMESPACE_URI`, so only a `definitions`
     * element in that exact namespace matches.
     */
    public Optional<Element> selectDecisionsElement(Document document) {
        return xmlTools.selectOneElement(DMN_ELEMENT_XPATH, document, DMN_PREFIX, DMN_NAMESPACE_URI);
    }

    private void checkForDecisions(URL url) {
        try {
            Document bpmWorkflow = xmlTools.readFrom(url);

            Optional<Element> definitions = xmlTools.selectOneElement(DMN_ELEMENT_XPATH, bpmWorkflow, DMN_PREFIX, DMN_NAMESPACE_URI);
            if (definitions.isPresent()) {
                // Counts child nodes of any kind, including whitespace text. An element with no
                // children at all leaves any previously deployed module in place, because neither
                // registration nor removal runs.
                int definitionsCount = definitions.get().getChildNodes().getLength();
                if (definitionsCount > 0) {
                    Document transformedBpmWorkflow = transformBpmWorkflow(bpmWorkflow);
                    Optional<Element> transformeDefinitions = selectDecisionsElement(transformedBpmWorkflow);
                    if (transformeDefinitions.isPresent()) {
                        registerBpmDecitionTables(transformeDefinitions.get(), url);
                    }
                }
            } else {
                // A process with no `dmn:definitions` element gets its earlier module removed, so
                // deleting the decisions from a file undeploys them on the next check.
                removeBpmDecitionTables(url);
            }
        } catch (Exception e) {
            // Any failure while reading, transforming or deploying is logged with the URL and
            // swallowed, so one bad process does not stop a scan.
            LOG.error("dmn rules cannot be parsed of process: " + url, e);
        }
    }

    private void registerBpmDecitionTables(Element definitions, URL bpmPath) {
        final ReleaseId releaseID = releaseIds.createReleaseIdForBpmProcess(bpmPath);

        // The old module for the same release id is removed before the new jar is built, so
        // redeploying a changed process replaces the module instead of adding to it.
        removeBpmDecitionTables(bpmPath);

        final Resource resource = kieServices.getResources()
                .newByteArrayResource(xmlTools.asString(definitions).getBytes(StandardCharsets.UTF_8))
                .setResourceType(ResourceType.DMN)
                .setSourcePath(bpmPath + ".dmn");

        // The URL is recorded only after the deploy call returns; if the deploy throws, the URL
        // stays out of `loadedModules`.
        KieHelper.createAndDeployJar(kieServices, releaseID, resource);
        loadedModules.add(bpmPath);
    }

    private void removeBpmDecitionTables(URL bpmPath) {
        removeModule(bpmPath);
    }

    private void removeModule(URL url) {
        // URLs never deployed by this instance are ignored, even if the KIE repository holds a
        // module under the same release id.
        if (loadedModules.contains(url)) {
            ReleaseId releaseID = releaseIds.createReleaseIdForBpmProcess(url);

            KieModule existingModule = kieServices.getRepository().getKieModule(releaseID);
            if (existingModule != null) {
                kieServices.getRepository().removeKieModule(releaseID);
            }
            loadedModules.remove(url);
        }
    }

    private boolean isBpmProcess(RepositoryPath path) {
        return path.getFileType() == FileType.bpm;
    }

    private Document transformBpmWorkflow(Document bpmWorkflow) throws TransformerFactoryConfigurationError, TransformerException {
        Source xmlSource = new DOMSource(bpmWorkflow);
        // The stylesheet is loaded from the classpath and compiled again by a new
        // `TransformerFactory` on every call.
        Source xsltSource = new StreamSource(getClass().getClassLoader().getResource("definitionsMapping.xsl").toExternalForm());

        DOMResult result = new DOMResult();
        Transformer transformer = TransformerFactory.newInstance().newTransformer(xsltSource);
        transformer.transform(xmlSource, result);

        return (Document) result.getNode();
    }
}
