package de.lanritro.x4.server.bpm.casemanagement;

import de.lanritro.x4.server.bootstrap.BootstrapListener;
import de.lanritro.x4.server.bpm.casemanagement.webapp.HumanTaskMetadataRepository;
import de.lanritro.x4.server.project.repository.RepositoryListenerAdapter;
import de.lanritro.x4.server.project.repository.RepositoryRegistry;
import de.lanritro.x4.server.shared.project.beans.FileType;
import de.lanritro.x4.server.shared.project.beans.Project;
import de.lanritro.x4.server.shared.project.beans.ProjectType;
import de.lanritro.x4.server.shared.project.beans.RepositoryPath;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CaseDefinitionChangeListener extends RepositoryListenerAdapter implements BootstrapListener
{
	private static final Logger LOGGER = LoggerFactory
			.getLogger(CaseDefinitionChangeListener.class);

	/**
	 * A single worker thread, so two scans never run at the same time.
	 */
	private ExecutorService scanService = Executors
			.newSingleThreadScheduledExecutor();
	/**
	 * True while a scan is queued or waiting to read the files. Repository events arriving meanwhile
	 * are merged into that scan.
	 */
	private AtomicBoolean scanRequest = new AtomicBoolean();

	@Override
	public void afterWrite(RepositoryPath path, boolean existingFile)
	{
		triggerHumanTaskScanIfNecessary(path);

	}

	@Override
	public void afterDelete(RepositoryPath path, Project project)
	{
		triggerHumanTaskScanIfNecessary(path);
	}

	@Override
	public void afterMove(RepositoryPath source, RepositoryPath target)
	{
		triggerHumanTaskScanIfNecessary(source, target);
	}

	@Override
	public void afterCopy(RepositoryPath source, RepositoryPath target)
	{
		triggerHumanTaskScanIfNecessary(source, target);

	}

	@Override
	public void licenseLoaded()
	{
		// do not register this listener here - we need the registry already at startup

	}

	@Override
	public void serverStarted()
	{
		RepositoryRegistry.getInstance().addListener(this);

		// trigger on startup
		scanRequest.set(true);
		scanHumanTasks();
	}

	@Override
	public void serverShutdown()
	{
		scanService.shutdown();
	}

	@Override
	public void projectUpdated(Project project)
	{
		if(project.getProjectType() == ProjectType.BPM
				|| project.getProjectType() == ProjectType.LEGACY_BPM)
		{
			triggerScanAsync();
		}
	}

	private void triggerHumanTaskScanIfNecessary(RepositoryPath... paths)
	{
		if(Stream.of(paths).map(RepositoryPath::getFileType)
				.anyMatch(e -> e == FileType.bpm))
		{
			triggerScanAsync();
		}
	}

	private void triggerScanAsync()
	{
		// Only the first event after a finished scan submits a task. Later ones rely on the
		// pending scan.
		if(scanRequest.compareAndSet(false, true))
		{
			scanService.execute(this::scanHumanTasks);
		}
	}

	private void scanHumanTasks()
	{
		try
		{
			// wait a little - many updates first and then scan once
			sleep(2, TimeUnit.SECONDS);
			// Reset before the files are read, so an event from now on gets a scan of its own. sleep
			// throws nothing, so it is reset even when the scan fails.
			scanRequest.set(false);
			HumanTaskMetadataRepository.INSTANCE.scanHumanTasks();
			CaseModelRegistry.INSTANCE.scan();
		}
		catch(Exception e)
		{
			LOGGER.error(e.getMessage(), e);
		}
	}

	private void sleep(int amount, TimeUnit unit)
	{
		try
		{
			Thread.sleep(unit.toMillis(amount));
		}
		catch(InterruptedException ie)
		{
			// Restores the interrupt flag. The scan still continues without the full wait.
			Thread.currentThread().interrupt();
		}
	}
}
