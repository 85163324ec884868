/*
 * Exposes the task web app to the web app runtime as a JavaWebappProvider and keeps no state of
 * its own. The id comes from HumanTaskMetadataRepository. The app and its configuration are
 * fetched from WebAppGenerator on every call, so the host sees whatever was generated last without
 * needing a new provider.
 */
package de.lanritro.x4.server.bpm.casemanagement.webapp;

import de.lanritro.x4.server.shared.webapp.beans.WebApp;
import de.lanritro.x4.server.shared.webapp.beans.configuration.Configuration;
import de.lanritro.x4.server.webapp.runtime.java.JavaWebappProvider;

import java.util.UUID;

/**
 * Hands the task app, as last built by WebAppGenerator, to the host under TASK_APP_ID.
 */
public class WebAppModelHumanTaskProvider implements JavaWebappProvider {

	public static final WebAppModelHumanTaskProvider INSTANCE = new WebAppModelHumanTaskProvider();

	private WebAppModelHumanTaskProvider() { }

	@Override
	public UUID getId() {
		return HumanTaskMetadataRepository.TASK_APP_ID;
	}

	@Override
	public WebApp getWebApp() {
		return WebAppGenerator.INSTANCE.getWebApp();
	}

	@Override
	public Configuration getConfiguration() {
		return WebAppGenerator.INSTANCE.getWebAppConfiguration();
	}

}
