/*
 * Reacts to repository events on bpm files so that decision services and their embedded case
 * models stay consistent with where the files live. Before a new bpm file is written or copied,
 * the XML is parsed, any embedded case model gets fresh UUIDs, and the decisions element is
 * stamped with the target path's namespace and name. Before a move, only the namespace and name
 * are restamped. After writes, deletes, moves and copies, the decision is registered or
 * unregistered with the DecisionController, and writes and deletes also refresh the task watchdog.
 * The listener joins the RepositoryRegistry at server start, and decisions are scanned once the
 * licence is loaded.
 */
package de.lanritro.x4.server.bpm;

import de.lanritro.x4.server.bootstrap.BootstrapListener;
import de.lanritro.x4.server.bpm.casemanagement.CaseDefinitionReader;
import de.lanritro.x4.server.bpm.casemanagement.TasksWatchdog;
import de.lanritro.x4.server.bpm.rules.DecisionController;
import de.lanritro.x4.server.exceptions.RepositoryException;
import de.lanritro.x4.server.project.repository.InputStreamProcessing;
import de.lanritro.x4.server.project.repository.RepositoryListenerAdapter;
import de.lanritro.x4.server.project.repository.RepositoryRegistry;
import de.lanritro.x4.server.shared.casemanagement.Case;
import de.lanritro.x4.server.shared.casemanagement.CaseModelCloner;
import de.lanritro.x4.server.shared.project.beans.FileType;
import de.lanritro.x4.server.shared.project.beans.Project;
import de.lanritro.x4.server.shared.project.beans.ProjectType;
import de.lanritro.x4.server.shared.project.beans.RepositoryPath;
import de.lanritro.x4.server.shared.xml.XmlTools;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * listens to project repository changes and manages e.g. decision services
 */
public class BpmRepositoryListener extends RepositoryListenerAdapter implements BootstrapListener
{
	private static final Logger LOGGER = LoggerFactory.getLogger(BpmRepositoryListener.class);
	
	private final CaseDefinitionReader caseDefinitionReader = new CaseDefinitionReader();
	private final DecisionController decisionController = new DecisionController();
	private final XmlTools xmlTools = new XmlTools();
	private final TasksWatchdog taskWatchdog = TasksWatchdog.INSTANCE;
	private final CaseModelCloner caseModelCloner = new CaseModelCloner();
	
	/**
	 * each new decision must have a unique namespace and unique UUIDs. We will set them here.
	 * if a decision is overwritten the UUIDs of the original will be retained
	 */
	public InputStream beforeWrite(RepositoryPath path, boolean existingFile, InputStream inputStream)
	{
		// An overwrite of an existing file, or any non-bpm file, passes through untouched, so
		// neither UUIDs nor namespace are restamped in that case.
		if(!existingFile && path.getFileType() == FileType.bpm)
		{
			return updateDecisionsNamespaceAndUUIDs(path, inputStream);
		}
		else
		{
			return inputStream;
		}
	}
	
	public void afterWrite(RepositoryPath path, boolean existingFile)
	{
		if(path.getFileType() == FileType.bpm)
		{
			// Runs for new and overwritten files alike, since existingFile is not checked. The
			// watchdog is refreshed only after the controller holds the new definition.
			decisionController.registerDecision(path);
			taskWatchdog.refresh();
		}
	}
	
	public void afterDelete(RepositoryPath path, Project project)
	{
		if(path.getFileType() == FileType.bpm)
		{
			decisionController.unregisterDecision(path);
			taskWatchdog.refresh();
		}
	}
	
	/**
	 *  after a decision service has been moved the namespace must be adapted
	 */
	public InputStreamProcessing beforeMove(RepositoryPath source, RepositoryPath target, InputStream inputStream)
	{
		// Both ends must be bpm. Moving a file into or out of the bpm type leaves its content as
		// it is, and afterMove then does nothing either.
		if(source.getFileType() == FileType.bpm && target.getFileType() == FileType.bpm)
		{
			// A move keeps the case UUIDs, because it is the same decision at a new path; only
			// namespace and name follow the target.
			return InputStreamProcessing.newInputStream(updateDecisionsNameAndNamespace(target, inputStream));
		}
		else
		{
			return InputStreamProcessing.noProcessing();
		}
	}
	
	public void afterMove(RepositoryPath source, RepositoryPath target)
	{
		if(source.getFileType() == FileType.bpm && target.getFileType() == FileType.bpm)
		{
			// The old path is unregistered before the new one is registered, so the decision ends
			// up known only under the target path.
			decisionController.unregisterDecision(source);
			decisionController.registerDecision(target);
		}
	}
	
	/**
	 * each new decision must have a unique namespace. We will set it here.
	 */
	public InputStreamProcessing beforeCopy(RepositoryPath source, RepositoryPath target, InputStream inputStream)
	{
		if(source.getFileType() == FileType.bpm && target.getFileType() == FileType.bpm)
		{
			// A copy is treated like a new file and gets fresh case UUIDs. Otherwise source and
			// copy would share UUIDs, and in CaseModelRegistry's UUID-keyed maps one would
			// overwrite the other.
			return InputStreamProcessing.newInputStream(updateDecisionsNamespaceAndUUIDs(target, inputStream));
		}
		else
		{
			return InputStreamProcessing.noProcessing();
		}
	}
	
	public void afterCopy(RepositoryPath source, RepositoryPath target)
	{
		if(source.getFileType() == FileType.bpm && target.getFileType() == FileType.bpm)
		{
			decisionController.registerDecision(target);
		}
	}
	
	@Override
	public void projectUpdated(Project project)
	{
		if(project.getProjectType() == ProjectType.BPM
			|| project.getProjectType() == ProjectType.LEGACY_BPM)
		{
			// Each path goes through afterWrite's bpm filter, so directories and non-bpm files are
			// skipped, while every bpm file is registered again and triggers its own watchdog
			// refresh.
			project.getAllFilesAndEmptyDirectories()
				.forEach(e->afterWrite(e, true));
		}
	}
	
	private InputStream updateDecisionsNamespaceAndUUIDs(final RepositoryPath repositoryPath, final InputStream inputStream)
	{
		// The caller's stream is consumed and closed here; what is returned is a new in-memory
		// stream over the rewritten bytes.
		try(InputStream closeInputStream = inputStream)
		{
			Document document = xmlTools.readFrom(closeInputStream);
			
			// replace case definition UUIDs
			Optional<Case> caseModel = caseDefinitionReader.extractCaseModelFromXmlDocument(document);
			if(caseModel.isPresent())
			{
				// replaceCaseDefinition returns empty only when no Case element exists, which the
				// check above has already excluded. It works on a deep copy, hence the
				// reassignment of document.
				document = caseDefinitionReader.replaceCaseDefinition(document, caseModelCloner.cloneWithNewUUIDs(caseModel.get()))
					.orElseThrow(IllegalStateException::new);
			}
			
			// Stamped after the case replacement so the attributes land on the document that is
			// actually serialised.
			updateDecisionsNameAndNamespace(repositoryPath, document);
			
			return new ByteArrayInputStream(xmlTools.asBytes(document));
		}
		catch (IOException e)
		{
			LOGGER.error(e.getMessage(), e);
			// The IOException is logged and rethrown unchecked, so the caller gets a failure
			// instead of a stream.
			throw new RepositoryException(e.getMessage(), e);
		}
	}
	
	private InputStream updateDecisionsNameAndNamespace(final RepositoryPath repositoryPath, final InputStream inputStream)
	{
		try(InputStream closeInputStream = inputStream)
		{
			Document document = xmlTools.readFrom(closeInputStream);
	
			updateDecisionsNameAndNamespace(repositoryPath, document);
	
			return new ByteArrayInputStream(xmlTools.asBytes(document));
		}
		catch (IOException e)
		{
			LOGGER.error(e.getMessage(), e);
			throw new RepositoryException(e.getMessage(), e);
		}
	}

	/**
	 * Mutates the document in place. A document without a decisions element is left unchanged.
	 */
	private void updateDecisionsNameAndNamespace(final RepositoryPath repositoryPath, Document document)
	{
		Optional<Element> definitions = decisionController.selectDecisionsElement(document);
		if(definitions.isPresent())
		{
			definitions.get().setAttribute("namespace", repositoryPath.toX4dbUrl().toString());
			definitions.get().setAttribute("name", repositoryPath.getFileName());
		}
	}
	
	@Override
	public void serverStarted()
	{
		// Until the server has started, this listener receives no repository events.
		RepositoryRegistry.getInstance().addListener(this);
	}
	
	@Override
	public void serverShutdown()
	{
	}

	/**
	 * Decisions are only scanned and registered after the licence is available, not at server
	 * start.
	 */
	@Override
	public void licenseLoaded()
	{
		// licence is available - conditionally we can now start up decisions
		decisionController.scanAndRegisterDecisions();
	}
}
