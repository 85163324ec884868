/*
 * Rebuilds the task management web app from the current registries. It unregisters the app under
 * TASK_APP_ID, lets the shared WebAppGenerator regenerate its model from all human tasks and case
 * categories, and then registers the provider again.
 */
package de.lanritro.x4.server.bpm.casemanagement.webapp;

import de.lanritro.x4.server.bpm.casemanagement.registry.CaseDomainModelRegistry;
import de.lanritro.x4.server.bpm.casemanagement.registry.HumanTaskRegistry;
import de.lanritro.x4.server.webapp.runtime.java.JavaWebappRegistration;

import java.util.UUID;

public class HumanTaskMetadataRepository {

	public static final HumanTaskMetadataRepository INSTANCE = new HumanTaskMetadataRepository();

	/**
	 * Fixed id under which the previously registered app is removed before each rescan.
	 */
	public static final UUID TASK_APP_ID = UUID.fromString("0bbd8c47-22cd-48ad-86be-b01bce51171d");

	private final CaseDomainModelRegistry caseDomainModelRegistry = CaseDomainModelRegistry.INSTANCE;
	private final HumanTaskRegistry humanTaskRegistry = HumanTaskRegistry.INSTANCE;

	private HumanTaskMetadataRepository() { }

	public void scanHumanTasks() {
		// Unregistering comes first and registering last, so the regeneration happens while the
		// old app is no longer registered.
		JavaWebappRegistration.INSTANCE.unregisterWebapp(TASK_APP_ID);
		WebAppGenerator.INSTANCE.generate(
				humanTaskRegistry.getAllHumanTasks(),
				caseDomainModelRegistry.getAllCaseCategories()
		);
		JavaWebappRegistration.INSTANCE.registerWebapp(WebAppModelHumanTaskProvider.INSTANCE);
	}

}
