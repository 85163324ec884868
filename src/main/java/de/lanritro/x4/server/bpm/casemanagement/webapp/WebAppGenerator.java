/*
 * Singleton that holds the one WebApp model and Configuration for task management. The constructor
 * builds both once and registers the logo resource with the shared Backend. Each generate call
 * re-registers the backend actions and replaces the app's menu and modules with components freshly
 * built for the given human tasks. Because generate mutates humanTasksWebApp in place, references
 * taken earlier through getWebApp see the new content. Calls to generate are not synchronized.
 */
package de.lanritro.x4.server.bpm.casemanagement.webapp;

import static de.lanritro.x4.server.bpm.casemanagement.webapp.TaskManagementConstans.APP_NAME;

import de.lanritro.x4.server.bpm.casemanagement.webapp.component.ClosedTaskComponent;
import de.lanritro.x4.server.bpm.casemanagement.webapp.component.DeadlineReachedComponent;
import de.lanritro.x4.server.bpm.casemanagement.webapp.component.OpenTaskComponent;
import de.lanritro.x4.server.bpm.casemanagement.webapp.component.ProgressTaskComponent;
import de.lanritro.x4.server.bpm.casemanagement.webapp.component.ResubmissionTaskComponent;
import de.lanritro.x4.server.shared.casemanagement.businessdata.CaseCategory;
import de.lanritro.x4.server.shared.casemanagement.humantask.HumanTask;
import de.lanritro.x4.server.shared.webapp.beans.Menu;
import de.lanritro.x4.server.shared.webapp.beans.Module;
import de.lanritro.x4.server.shared.webapp.beans.Property;
import de.lanritro.x4.server.shared.webapp.beans.PropertyType;
import de.lanritro.x4.server.shared.webapp.beans.WebApp;
import de.lanritro.x4.server.shared.webapp.beans.configuration.Configuration;
import de.lanritro.x4.server.shared.webapp.beans.configuration.general.General;
import de.lanritro.x4.server.shared.webapp.beans.forms.layout.Unit;
import de.lanritro.x4.server.webapp.java.Backend;
import de.lanritro.x4.server.webapp.java.ExecutionKey;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebAppGenerator {

	public static final WebAppGenerator INSTANCE = new WebAppGenerator();
	private static final Logger LOGGER = LoggerFactory.getLogger(WebAppGenerator.class);

	/**
	 * Created once in the constructor and then changed in place by every generate call.
	 */
	private WebApp humanTasksWebApp;
	private Configuration humanTasksWebAppConfig;
	private TaskManagementBackendExecution backendExecution;
	private TaskManagementUtil util;

	private WebAppGenerator() {
		humanTasksWebApp = generateWebApp();
		humanTasksWebAppConfig = generateWebAppConfiguration();
		backendExecution = new TaskManagementBackendExecution();
		util = new TaskManagementUtil();
		// Registered under the key "logo" within APP_NAME, the same name the configuration's
		// "classpath:logo" logo URL uses.
		Backend.INSTANCE.registerResource(new ExecutionKey(APP_NAME, "logo"), "/de/lanritro/x4/server/bpm/casemanagement/img/X4TaskManagement.png");
	}

	public WebApp getWebApp() {
		return humanTasksWebApp;
	}

	public Configuration getWebAppConfiguration() {
		return humanTasksWebAppConfig;
	}

	/**
	 * Generate and register the table list WebApp dynamically by a given list of
	 * human tasks.
	 *
	 * @param humanTasks are the tasks for which the table structure should be generated.
	 * @param caseCategories are the case categories used to determine the feature types.
	 */
	public void generate(List<HumanTask> humanTasks, List<CaseCategory> caseCategories) {
		// register java execution backends
		backendExecution.registerTaskManagementExecutions();

		// create and register menu entry
		Menu menu = new Menu();
		// With the pixels unit, the width of "210" means 210 pixels.
		menu.setUnit(Unit.pixels);
		menu.setWidth("210");
		// Each call replaces the previous menu.
		humanTasksWebApp.setMenu(menu);


		// add initial/open task module
		Module module = new Module();
		module.setPath(APP_NAME);
		module.setDisplayName("Task Management");

		// generate standard components
		Map<String, PropertyType> featureTypes = util.getFeatureTypes(caseCategories);
		// The feature types derived from the case categories feed both the root property and every
		// component below.
		Property root = util.getRootProperty(humanTasks, featureTypes);

		// Only the open-task component gets true; the other four, one per remaining TaskState, get
		// false.
		module.getComponents().add(new OpenTaskComponent().createComponent(true, humanTasks, root, featureTypes));
		module.getComponents().add(new ProgressTaskComponent().createComponent(false, humanTasks, root, featureTypes));
		module.getComponents().add(new ResubmissionTaskComponent().createComponent(false, humanTasks, root, featureTypes));
		module.getComponents().add(new ClosedTaskComponent().createComponent(false, humanTasks, root, featureTypes));
		module.getComponents().add(new DeadlineReachedComponent().createComponent(false, humanTasks, root, featureTypes));

		// remove all previously generated components
		humanTasksWebApp.getModules().clear();

		// add task management module to the web app with all generated components
		humanTasksWebApp.getModules().add(module);

		// Reached after the old modules are cleared and the new module is added.
		LOGGER.info("Task management WebApp generated");
	}

	private WebApp generateWebApp() {
		WebApp webApp = new WebApp();
		webApp.setPath(APP_NAME);
		return webApp;
	}

	private Configuration generateWebAppConfiguration() {
		Configuration config = new Configuration();
		General general = new General();

		general.setDisplayName("X4 Task Management");
		// "classpath:logo" refers to the "logo" resource registered in the constructor.
		general.setLogoUrl("classpath:logo");

		config.setGeneral(general);
		return config;
	}
}
