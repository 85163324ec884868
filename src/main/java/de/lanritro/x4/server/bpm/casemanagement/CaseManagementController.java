package de.lanritro.x4.server.bpm.casemanagement;

import de.lanritro.integration.engine.context.api.EngineContext;
import de.lanritro.x4.server.bpm.casemanagement.beans.Case;
import de.lanritro.x4.server.bpm.casemanagement.beans.Comment;
import de.lanritro.x4.server.bpm.casemanagement.beans.Feature;
import de.lanritro.x4.server.bpm.casemanagement.beans.HasParent;
import de.lanritro.x4.server.bpm.casemanagement.beans.Task;
import de.lanritro.x4.server.bpm.casemanagement.dao.CaseDao;
import de.lanritro.x4.server.bpm.casemanagement.dao.CommentDao;
import de.lanritro.x4.server.bpm.casemanagement.dao.Dao;
import de.lanritro.x4.server.bpm.casemanagement.dao.FeatureDao;
import de.lanritro.x4.server.bpm.casemanagement.dao.TaskDao;
import de.lanritro.x4.server.dataaccess.IdObject;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;

/**
 * Singleton. Persisting a case also persists its tasks, features and comments, all inside one
 * caseDao transaction.
 */
public class CaseManagementController {

	public static final CaseManagementController INSTANCE = new CaseManagementController();
	
	private final TasksWatchdog taskWatchdog = TasksWatchdog.INSTANCE;
	private final CaseDao caseDao = CaseDao.INSTANCE;
	private final TaskDao taskDao = TaskDao.INSTANCE;
	private final FeatureDao featureDao = FeatureDao.INSTANCE;
	private final CommentDao commentDao = CommentDao.INSTANCE;
	
	private CaseManagementController() {
		// prevent direct instantiation.
	}
	
	/**
	 * context is read inside the transaction, so a null context throws NullPointerException there.
	 */
	public void persist(Case object, EngineContext context){//TODO was, wenn context = null, Instanz muss erzeugt werden?
		
		caseDao.withVoidTransaction(() -> {
			caseDao.persist(object);
			// Lets CaseTracing close this case when the top-level process instance ends. Only the
			// first case registered for an instance is kept.
			CaseTracing.registerCaseWithProcessInstance(object.getId(), context.getRoot().getId());
			
			// Children are persisted after the case, and each gets its relation to this case set
			// first.
			persistAllTasks(object);
			persistAllFeatures(object);
			persistAllComments(object);
		});
		
	}
	
	/**
	 * Deletes a case.
	 * @param withId id of the case
	 */
	public void deleteCase(UUID withId){
		caseDao.delete(withId);
	}
	
	public Optional<Case> selectCase(UUID withId) {
		return caseDao.select(withId);
	}
	
	/**
	 * Opens a task for the given owner.
	 * @param object Case in which the Task shall be persisted.
	 * @param taskOwner of the Task.
	 * @param taskSetup You can set the properties of the Task you'd like.
	 * @return the persisted task
	 */
	public Task openTask(Case object, String taskOwner, Consumer<Task> taskSetup){
		
		Task task = new Task();
		
		task.setOwner(taskOwner);
		task.setState(Task.TaskState.OPEN);
		// taskSetup runs after owner, state and relation are set, so it can override any of them.
		task.applyRelation(object);// Hierarchie
		taskSetup.accept(task);
		
		persist(task);
		// Refreshed after persisting so the watchdog sees the new task.
		taskWatchdog.refresh();
		
		return task;
	}
	
	
	/**
	 * Updates a Task state.
	 * @param taskId id of the task
	 * @param taskState new state of the task
	 */
	public void updateTaskState(UUID taskId, Task.TaskState taskState){
		// The object handed to persist carries only id and state. It does not refresh the
		// watchdog, unlike openTask.
		Task updateTask = new Task();
		// only technical id and state has to be set!!!
		updateTask.setId(taskId);
		updateTask.setState(taskState);
		
		persist(updateTask);
	}
	
	/**
	 * Loads the comments of a case.
	 * @param caseId id of the case
	 * @return the comments of the case
	 */
	public List<Comment> loadComments(UUID caseId){
		return commentDao.selectAll(caseId);
	}
	
	
	/**
	 * Returns fresh copies in input order. Comments that no longer exist are left out.
	 */
	public List<Comment> refreshComments(List<Comment> comments) {
		return refresh(comments, commentDao);
	}
	
	
	/**
	 * Loads the features of a case.
	 * @param caseId id of the case
	 * @return the features of the case
	 */
	public List<Feature> loadFeatures(UUID caseId){
		return featureDao.selectAll(caseId);
	}
	
	
	public List<Feature> refreshFeatures(List<Feature> features) {
		return refresh(features, featureDao);
	}
	
	
	/**
	 * Loads the tasks of a case.
	 * @param caseId id of the case
	 * @return the tasks of the case
	 */
	public List<Task> loadTasks(UUID caseId){
		return taskDao.selectAll(caseId);
	}
	
	
	public List<Task> refreshTasks(List<Task> tasks) {
		return refresh(tasks, taskDao);
	}

	
	
	
	/**
	 * These helpers open no transaction of their own. Called from persist(Case), they run inside
	 * the case transaction.
	 */
	private void persist(Task taskInstance) {
		taskDao.persist(taskInstance);
	}

	private void persist(Feature feature){
		featureDao.persist(feature);
	}
	
	private void persist(Comment comment){
		commentDao.persist(comment);
	}
	
	private void persistAllComments(Case object) {
		persist(object, object.getComments(), this::persist);
	}

	private void persistAllFeatures(Case object) {
		persist(object, object.getFeatures(), this::persist);
	}

	private void persistAllTasks(Case object) {
		persist(object, object.getTasks(), this::persist);
	}

	/**
	 * A null or empty list is skipped. Otherwise the relation to parent is applied to each child
	 * before it is persisted.
	 */
	private <P extends IdObject<UUID>, C extends HasParent<P>> void persist(P parent, List<C> objects, Consumer<C> persistMethod) {

		if (objects != null && !objects.isEmpty()) {
			objects.forEach(object -> {
				object.applyRelation(parent);
				persistMethod.accept(object);
			});
		}
	}
	
	/**
	 * An empty input gives an empty list, and a null input throws NullPointerException.
	 */
	private <T extends HasParent<?>> List<T> refresh(List<T> refresh, Dao<T> dao) {
		// reloads each object by its id, objects no longer present are dropped
		return refresh.stream()
						.map(IdObject::getId)
						.map(dao::select)
						.filter(Optional::isPresent)
						.map(Optional::get)
					.collect(Collectors.toList());
	}

	
}
