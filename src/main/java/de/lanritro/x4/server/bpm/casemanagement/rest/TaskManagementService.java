/*
 * Serves the JAX-RS resource under /tasks for listing and reading tasks, for the task lifecycle
 * actions (edit, close, forward, resubmit, decline, cancel), and for documents attached to a task.
 * Each handler parses the path id with UUID.fromString and hands it to one of two controllers held
 * as instance fields. The task handlers also pass the caller's user name from
 * getAuthenticatedUserName, while the document handlers pass only the task id and file name.
 * Mutations answer 204 and reads answer 200 with the controller's result as entity. Deprecated v1
 * handlers share paths with the current ones and are told apart only by their v1 media type,
 * converting between v1 beans and current types. OPTIONS handlers answer preflight requests with
 * fixed CORS headers.
 */
package de.lanritro.x4.server.bpm.casemanagement.rest;

import static java.util.UUID.fromString;
import static javax.ws.rs.core.Response.Status.BAD_REQUEST;
import static javax.ws.rs.core.Response.Status.NOT_FOUND;
import static javax.ws.rs.core.Response.noContent;
import static javax.ws.rs.core.Response.ok;

import com.google.common.base.Strings;
import com.google.common.io.ByteStreams;

import de.lanritro.x4.auth.api.AuthenticatedUserLookup;
import de.lanritro.x4.auth.api.AuthenticationRequired;
import de.lanritro.x4.core.api.JaxrsPlugin;
import de.lanritro.x4.server.bpm.casemanagement.TaskDocumentController;
import de.lanritro.x4.server.bpm.casemanagement.TaskManagementController;
import de.lanritro.x4.server.bpm.casemanagement.beans.CaseDocument;
import de.lanritro.x4.server.bpm.casemanagement.beans.FeatureValue;
import de.lanritro.x4.server.bpm.casemanagement.beans.Task;
import de.lanritro.x4.server.bpm.casemanagement.beans.TaskDetail;
import de.lanritro.x4.server.bpm.casemanagement.exception.CaseDocumentWriteException;
import de.lanritro.x4.server.bpm.casemanagement.rest.beans.CloseTaskRequest;
import de.lanritro.x4.server.bpm.casemanagement.rest.beans.DeclineTaskRequest;
import de.lanritro.x4.server.bpm.casemanagement.rest.beans.EditTaskRequest;
import de.lanritro.x4.server.bpm.casemanagement.rest.beans.ForwardTaskRequest;
import de.lanritro.x4.server.bpm.casemanagement.rest.beans.ResubmitTaskRequest;
import de.lanritro.x4.server.bpm.casemanagement.rest.beans.TaskDocument;
import de.lanritro.x4.server.bpm.casemanagement.rest.beans.TaskDocumentListWrapper;
import de.lanritro.x4.server.bpm.casemanagement.rest.beans.TaskDocumentWithData;
import de.lanritro.x4.server.bpm.casemanagement.rest.beans.TaskInformation;
import de.lanritro.x4.server.bpm.casemanagement.rest.beans.TaskInformationListWrapper;
import de.lanritro.x4.server.bpm.casemanagement.rest.beans.v1.TaskManagementBeansV1;

import io.swagger.v3.oas.annotations.Hidden;
import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.enums.SecuritySchemeType;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.parameters.RequestBody;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.security.SecurityRequirement;
import io.swagger.v3.oas.annotations.security.SecurityScheme;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.io.IOException;
import java.io.InputStream;
import java.util.EnumSet;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.OPTIONS;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.CacheControl;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.http.entity.ContentType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/tasks")
@Tag(name = "Task Management", description = "An Interface providing accessability to modelled Tasks and human interaction on the process layer.")
@Consumes({"application/x4.tasks.v1+xml", "application/x4.tasks.v2+xml", "application/xml"})
@Produces({"application/x4.tasks.v1+xml", "application/x4.tasks.v2+xml", "application/xml"})
@AuthenticationRequired
@SecurityScheme(name = "basicAuth", type = SecuritySchemeType.HTTP, scheme = "bearer", bearerFormat = "JWT")
@SecurityRequirement(name = "basicAuth")
@JaxrsPlugin
public class TaskManagementService {
  // One name serves both the path template and @PathParam, so the two cannot drift apart; handlers
  // that write the literal "uuid" instead depend on this value staying "uuid".
  private static final String PARAMETER_UUID = "uuid";
  // A char plus a String constant is still a compile-time constant, "{uuid}", which is required
  // because this value is used inside @Path annotations; e.g. PATH_UUID + "/edit" becomes
  // "{uuid}/edit".
  private static final String PATH_UUID = '{' + PARAMETER_UUID + '}';
  // Swagger's ApiResponse.responseCode takes a String, hence these string codes; they only
  // document responses, and the real statuses come from the Response builders in each handler.
  private static final String STATUS_204 = "204";
  private static final String STATUS_400 = "400";
  private static final String STATUS_401 = "401";
  private static final String STATUS_403 = "403";
  private static final String STATUS_404 = "404";
  private static final String STATUS_409 = "409";
  private static final String STATUS_500 = "500";
  private static final String SUCCESS = "Success";

  // The description strings below are reused across many @Operation and @Parameter annotations, so
  // changing one changes the documentation of every endpoint that uses it.
  private static final String TASK_ID = "The ID of the task";

  private static final String TASK_NOT_FOUND = "Task not found";
  private static final String USER_IS_NOT_AUTHENTICATED = "User is not authenticated";
  private static final String INVALID_USER_DATA =
      "Request can't be processed due to invalid user data";
  private static final String DOCUMENT_ALREDY_EXISTS =
      "A document with the given name already exists.";
  private static final String DOCUMENT_WRITE_FAILED = "The document cannot be written.";
  private static final String DOCUMENTS_NOT_ALLOWED =
      "Documents are not allowed on this task or editing is not allowed.";

  private static final Logger LOGGER = LoggerFactory.getLogger(TaskManagementService.class);
  // Shared static CacheControl; the static block configures it once at class load with no-cache
  // and a max-age of 0.
  private static final CacheControl disableCache = new CacheControl();

  static {
    disableCache.setNoCache(true);
    disableCache.setMaxAge(0);
  }

  // Both controllers and the user lookup are created with the resource instance and used by every
  // handler below; the controllers are built with the argument true.
  private final TaskManagementController taskManagement = new TaskManagementController(true);
  private final TaskDocumentController taskDocuments = new TaskDocumentController(true);
  private final AuthenticatedUserLookup authenticatedUserLookup = new AuthenticatedUserLookup();

  @Operation(
      summary = "Returns all tasks assigned to the user",
      responses = {
          @ApiResponse(
              description = "A list of tasks",
              content =
              @Content(
                  mediaType = MediaType.APPLICATION_XML,
                  schema = @Schema(implementation = TaskInformationListWrapper.class)
              )
          ),
          @ApiResponse(description = USER_IS_NOT_AUTHENTICATED, responseCode = STATUS_401)
      }
  )
  @GET
  public Response getTasks(
      @Parameter(description = "Limit of the requested tasks")
      @QueryParam("limit")
      Integer limit,
      @Parameter(description = "Offset position of the requested tasks")
      @QueryParam("offset")
      Integer offset,
      @Parameter(description = "The state of the requested tasks", required = true)
      @QueryParam("state")
      Task.TaskState state) {

    // A null state means the query parameter did not arrive as a TaskState; the log lists the
    // enum's constant names joined by ", " (two constants A and B would log "A, B"), and the
    // request ends with 400 before any user lookup or selection.
    if (state == null) {
      LOGGER.error(
          "Query parameter \"state\" is missing or invalid. "
              + "Allowed values are: {}",
          EnumSet.allOf(Task.TaskState.class).stream()
              .map(Enum::name)
              .collect(Collectors.joining(", ")));
      return Response.status(BAD_REQUEST).build();
    }

    List<TaskInformation> tasks;
    // Paging is applied only when both values are present; limit=10 without offset falls back to
    // the unpaged select and returns every matching task.
    if (limit != null && offset != null) {
      tasks = taskManagement.select(state, getAuthenticatedUserName(), limit, offset);
    } else {
      tasks = taskManagement.select(state, getAuthenticatedUserName());
    }

    // The list is wrapped so it serializes as one root element instead of a bare collection.
    return ok(new TaskInformationListWrapper(tasks)).build();
  }

  @Operation(
      summary = "Returns a task assigned to the user",
      responses = {
          @ApiResponse(
              description = "The task",
              content = {
                  @Content(
                      mediaType = MediaType.APPLICATION_XML,
                      schema = @Schema(implementation = TaskDetail.class)
                  ),
                  @Content(
                      mediaType = "application/x4.tasks.v1+xml",
                      schema = @Schema(implementation = TaskManagementBeansV1.TaskDetail.class)
                  ),
                  @Content(
                      mediaType = "application/x4.tasks.v2+xml",
                      schema = @Schema(implementation = TaskDetail.class)
                  )
              }
          ),
          @ApiResponse(description = TASK_NOT_FOUND, responseCode = STATUS_404),
          @ApiResponse(description = USER_IS_NOT_AUTHENTICATED, responseCode = STATUS_401)
      }
  )
  @Consumes({"application/x4.tasks.v2+xml", "application/xml"})
  @Produces({"application/x4.tasks.v2+xml", "application/xml"})
  @Path(PATH_UUID)
  @GET
  public Response getTask(
      @Parameter(description = TASK_ID) @PathParam(PARAMETER_UUID) String uuid
  ) {
    // A malformed id makes UUID.fromString throw IllegalArgumentException, so the controller is
    // never reached for such a request.
    UUID taskUuid = UUID.fromString(uuid);

    // An empty Optional from the controller is mapped to 404 below; a present one is returned as
    // the 200 entity.
    Optional<TaskDetail> task = taskManagement.getTask(taskUuid, getAuthenticatedUserName());
    if (task.isPresent()) {
      return ok(task.get()).build();
    }
    return Response.status(NOT_FOUND).build();
  }

  @Operation(
      summary = "Locks the tasks for editing and updates features",
      responses = {
          @ApiResponse(description = SUCCESS, responseCode = STATUS_204),
          @ApiResponse(description = TASK_NOT_FOUND, responseCode = STATUS_404),
          @ApiResponse(description = INVALID_USER_DATA, responseCode = STATUS_400),
          @ApiResponse(description = USER_IS_NOT_AUTHENTICATED, responseCode = STATUS_401)
      }
  )
  @Consumes({"application/x4.tasks.v2+xml", "application/xml"})
  @Produces({"application/x4.tasks.v2+xml", "application/xml"})
  @Path(PATH_UUID + "/edit")
  @PUT
  public Response editTask(
      @Parameter(description = TASK_ID) @PathParam("uuid") String uuid,
      @RequestBody(
          description = "Object to change the features",
          required = true,
          content = {
              @Content(
                  mediaType = MediaType.APPLICATION_XML,
                  schema = @Schema(implementation = EditTaskRequest.class)
              ),
              @Content(
                  mediaType = "application/x4.tasks.v1+xml",
                  schema = @Schema(implementation = TaskManagementBeansV1.EditTaskRequest.class)
              ),
              @Content(
                  mediaType = "application/x4.tasks.v2+xml",
                  schema = @Schema(implementation = EditTaskRequest.class)
              )
          }
      )
      EditTaskRequest request) {
    // The body may be absent, in which case the overload without features is used, so the task is
    // only locked for editing; with a body, its feature list is passed on as well.
    if (request == null) {
      taskManagement.editTask(fromString(uuid), getAuthenticatedUserName());
    } else {
      taskManagement.editTask(
          fromString(uuid),
          getAuthenticatedUserName(),
          request.getFeatures()
      );
    }
    return noContent().build();
  }

  @Operation(
      summary = "Updates features of the task, closes the task and continues the case",
      responses = {
          @ApiResponse(description = SUCCESS, responseCode = STATUS_204),
          @ApiResponse(description = TASK_NOT_FOUND, responseCode = STATUS_404),
          @ApiResponse(description = INVALID_USER_DATA, responseCode = STATUS_400),
          @ApiResponse(description = USER_IS_NOT_AUTHENTICATED, responseCode = STATUS_401)
      }
  )
  @Consumes({"application/x4.tasks.v2+xml", "application/xml"})
  @Produces({"application/x4.tasks.v2+xml", "application/xml"})
  @Path(PATH_UUID + "/close")
  @PUT
  public Response closeTask(
      @Parameter(description = TASK_ID) @PathParam("uuid") String uuid,
      @RequestBody(
          description = "Object to change the features and set an action to continue the case",
          required = true,
          content = {
              @Content(
                  mediaType = MediaType.APPLICATION_XML,
                  schema = @Schema(implementation = CloseTaskRequest.class)
              ),
              @Content(
                  mediaType = "application/x4.tasks.v1+xml",
                  schema = @Schema(implementation = TaskManagementBeansV1.CloseTaskRequest.class)
              ),
              @Content(
                  mediaType = "application/x4.tasks.v2+xml",
                  schema = @Schema(implementation = CloseTaskRequest.class)
              )
          }
      )
      CloseTaskRequest request) {
    // Java evaluates arguments left to right, so fromString(uuid) runs before the user lookup and
    // a bad id fails first; the action and features from the body go to the controller unchanged.
    taskManagement.closeTask(
        fromString(uuid),
        getAuthenticatedUserName(),
        request.getAction(),
        request.getFeatures()
    );
    return noContent().build();
  }

  @Operation(
      summary = "Forwards the task to another user",
      responses = {
          @ApiResponse(description = SUCCESS, responseCode = STATUS_204),
          @ApiResponse(description = TASK_NOT_FOUND, responseCode = STATUS_404),
          @ApiResponse(description = INVALID_USER_DATA, responseCode = STATUS_400),
          @ApiResponse(description = USER_IS_NOT_AUTHENTICATED, responseCode = STATUS_401)
      }
  )
  @Path(PATH_UUID + "/forward")
  @PUT
  public Response forwardTask(
      @Parameter(description = TASK_ID) @PathParam("uuid") String uuid,
      @RequestBody(
          description = "Object to defines the new assignee and deadline with an optional comment",
          required = true
      )
      ForwardTaskRequest request) {
    // The new assignment, optional message and deadline are taken from the body as they are; any
    // validation of them is left to the controller.
    taskManagement.forwardTask(
        fromString(uuid),
        getAuthenticatedUserName(),
        request.getAssignment(),
        request.getMessage(),
        request.getDeadline()
    );
    return noContent().build();
  }

  @Operation(
      summary = "Resubmit the task",
      responses = {
          @ApiResponse(description = SUCCESS, responseCode = STATUS_204),
          @ApiResponse(description = TASK_NOT_FOUND, responseCode = STATUS_404),
          @ApiResponse(description = INVALID_USER_DATA, responseCode = STATUS_400),
          @ApiResponse(description = USER_IS_NOT_AUTHENTICATED, responseCode = STATUS_401)
      }
  )
  @Path(PATH_UUID + "/resubmit")
  @PUT
  public Response resubmitTask(
      @Parameter(description = TASK_ID) @PathParam("uuid") String uuid,
      @RequestBody(
          description = "Object to resubmit the task with an optional comment",
          required = true
      )
      ResubmitTaskRequest request) {
    // The resubmission value and optional message are forwarded as read from the body.
    taskManagement.resubmitTask(
        fromString(uuid),
        getAuthenticatedUserName(),
        request.getResubmission(),
        request.getMessage()
    );
    return noContent().build();
  }

  @Operation(
      summary = "Declines the task and assigns it to the owner",
      responses = {
          @ApiResponse(description = SUCCESS, responseCode = STATUS_204),
          @ApiResponse(description = TASK_NOT_FOUND, responseCode = STATUS_404),
          @ApiResponse(description = INVALID_USER_DATA, responseCode = STATUS_400),
          @ApiResponse(description = USER_IS_NOT_AUTHENTICATED, responseCode = STATUS_401)
      }
  )
  @Path(PATH_UUID + "/decline")
  @PUT
  public Response declineTask(
      @Parameter(description = TASK_ID) @PathParam("uuid") String uuid,
      @RequestBody(
          description = "Object to decline a task with an optional comment",
          required = true
      )
      DeclineTaskRequest request) {
    // Only the message from the body is used; the controller decides how the task is reassigned.
    taskManagement.declineTask(fromString(uuid), getAuthenticatedUserName(), request.getMessage());
    return noContent().build();
  }

  @Operation(
      summary = "Cancels the editing of the task and releases it for other users",
      responses = {
          @ApiResponse(description = SUCCESS, responseCode = STATUS_204),
          @ApiResponse(description = TASK_NOT_FOUND, responseCode = STATUS_404),
          @ApiResponse(description = INVALID_USER_DATA, responseCode = STATUS_400),
          @ApiResponse(description = USER_IS_NOT_AUTHENTICATED, responseCode = STATUS_401)
      }
  )
  @Path(PATH_UUID + "/cancel")
  @PUT
  public Response cancelTask(@PathParam(PARAMETER_UUID) String uuid) {
    // This handler takes no body and needs only the id and the caller's name.
    taskManagement.cancelTask(fromString(uuid), getAuthenticatedUserName());
    return noContent().build();
  }

  @Operation(
      summary = "Adds a new document to the case where the task belongs to.",
      responses = {
          @ApiResponse(description = SUCCESS, responseCode = STATUS_204),
          @ApiResponse(description = TASK_NOT_FOUND, responseCode = STATUS_404),
          @ApiResponse(description = INVALID_USER_DATA, responseCode = STATUS_400),
          @ApiResponse(description = USER_IS_NOT_AUTHENTICATED, responseCode = STATUS_401),
          @ApiResponse(description = DOCUMENTS_NOT_ALLOWED, responseCode = STATUS_403),
          @ApiResponse(description = DOCUMENT_ALREDY_EXISTS, responseCode = STATUS_409),
          @ApiResponse(description = DOCUMENT_WRITE_FAILED, responseCode = STATUS_500)
      }
  )
  @Path(PATH_UUID + "/documents/{fileName}")
  @Consumes(MediaType.APPLICATION_OCTET_STREAM)
  @POST
  public Response addDocument(
      @PathParam(PARAMETER_UUID) String uuid,
      @PathParam("fileName") String fileName,
      @QueryParam("name") String name,
      @Context HttpServletRequest request,
      InputStream inputStream) {

    // The Content-Type header is checked before the id is parsed, so a request missing the header
    // gets 400 with a text entity even when its uuid is malformed.
    if (Strings.isNullOrEmpty(request.getHeader(HttpHeaders.CONTENT_TYPE))) {
      return Response
          .status(BAD_REQUEST)
          .entity("content type header missing")
          .build();
    }

    UUID taskId = UUID.fromString(uuid);
    // Apache's ContentType.parse splits the header into MIME type and charset; e.g. "text/plain;
    // charset=UTF-8" yields mime "text/plain" and charset name "UTF-8", while a header without a
    // charset leaves getCharset() null and the encoding null.
    ContentType contentType = ContentType.parse(request.getHeader(HttpHeaders.CONTENT_TYPE));

    // The file name comes from the path and the title from the optional "name" query parameter,
    // which is null when absent.
    CaseDocument caseDocument = new CaseDocument();
    caseDocument.setFileName(fileName);
    caseDocument.setTitle(name);
    caseDocument.setMimeType(contentType.getMimeType());
    caseDocument.setEncoding(contentType.getCharset() == null ? null : contentType.getCharset().name());

    try {
      // The whole body is read into memory before the controller is called; an IOException is
      // rethrown as CaseDocumentWriteException, which must be unchecked since this method declares
      // no throws clause.
      caseDocument.setData(ByteStreams.toByteArray(inputStream));
    } catch (IOException e) {
      throw new CaseDocumentWriteException(e);
    }

    // Only the task id and the built document are passed; no user name goes to the document
    // controller.
    taskDocuments.addDocument(taskId, caseDocument);

    return noContent().build();
  }

  @Operation(
      summary = "Updates the given document.",
      responses = {
          @ApiResponse(description = SUCCESS, responseCode = STATUS_204),
          @ApiResponse(description = TASK_NOT_FOUND, responseCode = STATUS_404),
          @ApiResponse(description = INVALID_USER_DATA, responseCode = STATUS_400),
          @ApiResponse(description = USER_IS_NOT_AUTHENTICATED, responseCode = STATUS_401),
          @ApiResponse(description = DOCUMENTS_NOT_ALLOWED, responseCode = STATUS_403),
          @ApiResponse(description = DOCUMENT_WRITE_FAILED, responseCode = STATUS_500)
      }
  )
  @Path(PATH_UUID + "/documents/{fileName}")
  @Consumes(MediaType.APPLICATION_OCTET_STREAM)
  @PUT
  public Response updateDocument(
      @PathParam(PARAMETER_UUID) String uuid,
      @PathParam("fileName") String fileName,
      @Context HttpServletRequest request,
      InputStream inputStream) {

    // Same header check as addDocument; without it ContentType.parse would receive a null or empty
    // value.
    if (Strings.isNullOrEmpty(request.getHeader(HttpHeaders.CONTENT_TYPE))) {
      return Response
          .status(BAD_REQUEST)
          .entity("content type header missing")
          .build();
    }

    ContentType contentType = ContentType.parse(request.getHeader(HttpHeaders.CONTENT_TYPE));
    // The stream is handed to the controller unread, and the argument order here is charset before
    // MIME type, the reverse of updateDocumentMetadata, so keep each call matched to its
    // controller signature.
    taskDocuments.updateDocument(
        UUID.fromString(uuid),
        inputStream,
        fileName,
        contentType.getCharset() == null ? null : contentType.getCharset().name(),
        contentType.getMimeType()
    );

    return noContent().build();
  }

  @Operation(
      summary = "Updates the given document's metadata.",
      responses = {
          @ApiResponse(description = SUCCESS, responseCode = STATUS_204),
          @ApiResponse(description = TASK_NOT_FOUND, responseCode = STATUS_404),
          @ApiResponse(description = INVALID_USER_DATA, responseCode = STATUS_400),
          @ApiResponse(description = USER_IS_NOT_AUTHENTICATED, responseCode = STATUS_401),
          @ApiResponse(description = DOCUMENTS_NOT_ALLOWED, responseCode = STATUS_403)
      }
  )
  @Path(PATH_UUID + "/documents/{fileName}/metadata")
  @PUT
  public Response updateDocumentMetadata(
      @PathParam(PARAMETER_UUID) String uuid,
      @PathParam("fileName") String fileName,
      @QueryParam("name") String name,
      @Context HttpServletRequest request) {

    // No body is read here, yet the Content-Type header is still required because its MIME type
    // and charset become the new metadata values.
    if (Strings.isNullOrEmpty(request.getHeader(HttpHeaders.CONTENT_TYPE))) {
      return Response
          .status(BAD_REQUEST)
          .entity("content type header missing")
          .build();
    }

    ContentType contentType = ContentType.parse(request.getHeader(HttpHeaders.CONTENT_TYPE));
    // Argument order is MIME type then charset, and name may be null when the query parameter is
    // absent.
    taskDocuments.updateDocumentMetadata(
        UUID.fromString(uuid),
        fileName,
        name,
        contentType.getMimeType(),
        contentType.getCharset() == null ? null : contentType.getCharset().name()
    );

    return noContent().build();
  }

  @Operation(
      summary = "Get the Document including metadata.",
      responses = {
          @ApiResponse(
              description = "The Document including metadata",
              content = @Content(
                  mediaType = MediaType.APPLICATION_XML,
                  schema = @Schema(implementation = TaskDocumentWithData.class)
              )
          ),
          @ApiResponse(description = TASK_NOT_FOUND, responseCode = STATUS_404),
          @ApiResponse(description = INVALID_USER_DATA, responseCode = STATUS_400),
          @ApiResponse(description = USER_IS_NOT_AUTHENTICATED, responseCode = STATUS_401),
          @ApiResponse(description = DOCUMENTS_NOT_ALLOWED, responseCode = STATUS_403)
      }
  )
  @Path(PATH_UUID + "/documents/{fileName}")
  @GET
  public Response getDocument(
      @PathParam(PARAMETER_UUID) String uuid,
      @PathParam("fileName") String fileName) {
    // The controller's result becomes the 200 entity as it is and is serialized according to the
    // negotiated media type.
    return Response.ok()
        .entity(taskDocuments.getDocument(UUID.fromString(uuid), fileName))
        .build();
  }

  @Operation(
      summary = "Get the Document metadata.",
      responses = {
          @ApiResponse(
              description = "The Document metadata",
              content = @Content(
                  mediaType = MediaType.APPLICATION_XML,
                  schema = @Schema(implementation = TaskDocument.class)
              )
          ),
          @ApiResponse(description = TASK_NOT_FOUND, responseCode = STATUS_404),
          @ApiResponse(description = INVALID_USER_DATA, responseCode = STATUS_400),
          @ApiResponse(description = USER_IS_NOT_AUTHENTICATED, responseCode = STATUS_401),
          @ApiResponse(description = DOCUMENTS_NOT_ALLOWED, responseCode = STATUS_403)
      }
  )
  @Path(PATH_UUID + "/documents/{fileName}/metadata")
  @GET
  public Response getDocumentMetadata(
      @PathParam(PARAMETER_UUID) String uuid,
      @PathParam("fileName") String fileName) {
    // Same routing prefix as getDocument but with the literal "/metadata" suffix, so only the
    // metadata is returned.
    return Response.ok()
        .entity(taskDocuments.getDocumentMetadata(UUID.fromString(uuid), fileName))
        .build();
  }

  @Operation(
      summary = "Deletes the document",
      responses = {
          @ApiResponse(description = SUCCESS, responseCode = STATUS_204),
          @ApiResponse(description = TASK_NOT_FOUND, responseCode = STATUS_404),
          @ApiResponse(description = INVALID_USER_DATA, responseCode = STATUS_400),
          @ApiResponse(description = USER_IS_NOT_AUTHENTICATED, responseCode = STATUS_401),
          @ApiResponse(description = DOCUMENTS_NOT_ALLOWED, responseCode = STATUS_403)
      }
  )
  @Path(PATH_UUID + "/documents/{fileName}")
  @DELETE
  public Response deleteDocument(
      @PathParam(PARAMETER_UUID) String uuid,
      @PathParam("fileName") String fileName) {
    // Deletion returns 204 without content; the controller alone decides whether the task and file
    // exist.
    taskDocuments.deleteDocument(UUID.fromString(uuid), fileName);
    return noContent().build();
  }

  @Operation(
      summary = "Get the Documents metadata.",
      responses = {
          @ApiResponse(
              description = "The Documents metadata",
              content = @Content(
                  mediaType = MediaType.APPLICATION_XML,
                  schema = @Schema(implementation = TaskDocumentListWrapper.class)
              )
          ),
          @ApiResponse(description = TASK_NOT_FOUND, responseCode = STATUS_404),
          @ApiResponse(description = INVALID_USER_DATA, responseCode = STATUS_400),
          @ApiResponse(description = USER_IS_NOT_AUTHENTICATED, responseCode = STATUS_401),
          @ApiResponse(description = DOCUMENTS_NOT_ALLOWED, responseCode = STATUS_403)
      }
  )
  @Path(PATH_UUID + "/documents/metadata")
  @GET
  public Response getDocumentsMetadata(@PathParam(PARAMETER_UUID) String uuid) {
    // JAX-RS prefers the template with more literal characters, so GET {uuid}/documents/metadata
    // reaches this method and not getDocument with fileName "metadata".
    return Response.ok()
        .entity(taskDocuments.getDocumentsMetadata(UUID.fromString(uuid)))
        .build();
  }

  // Shares the GET {uuid} path with getTask; JAX-RS picks this method only when the request's
  // media types match the v1 type, since getTask declares only v2 and plain XML.
  @Deprecated
  @Operation(summary = "DEPRECATED", hidden = true)
  @Consumes("application/x4.tasks.v1+xml")
  @Produces("application/x4.tasks.v1+xml")
  @Path(PATH_UUID)
  @GET
  public Response legacyV1getTask(@PathParam("uuid") String uuid) {
    UUID taskUuid = UUID.fromString(uuid);

    // The current TaskDetail is converted to the v1 bean only when the Optional is present, so an
    // empty result still maps to 404.
    Optional<TaskManagementBeansV1.TaskDetail> task =
        taskManagement.getTask(taskUuid, getAuthenticatedUserName())
            .map(TaskManagementBeansV1.TaskDetail::from);
    if (task.isPresent()) {
      return Response.ok(task.get()).build();
    }

    return Response.status(NOT_FOUND).build();
  }

  @Deprecated
  @Operation(summary = "DEPRECATED", hidden = true)
  @Consumes("application/x4.tasks.v1+xml")
  @Produces("application/x4.tasks.v1+xml")
  @Path(PATH_UUID + "/edit")
  @PUT
  public Response legacyV1editTask(
      @PathParam("uuid") String uuid,
      TaskManagementBeansV1.EditTaskRequest request) {
    // v1 features carry the same name and value pair, and each is copied into a new FeatureValue
    // so the current controller overload can be reused; e.g. two v1 features become a list of two
    // FeatureValue objects in the same order.
    if (request == null) {
      taskManagement.editTask(fromString(uuid), getAuthenticatedUserName());
    } else {
      taskManagement.editTask(
          fromString(uuid),
          getAuthenticatedUserName(),
          request.getFeatures().stream()
              .map(e -> new FeatureValue(e.getName(), e.getValue()))
              .collect(Collectors.toList())
      );
    }

    return noContent().build();
  }

  @Deprecated
  @Operation(summary = "DEPRECATED", hidden = true)
  @Consumes("application/x4.tasks.v1+xml")
  @Produces("application/x4.tasks.v1+xml")
  @Path(PATH_UUID + "/close")
  @PUT
  public Response legacyV1closeTask(
      @PathParam("uuid") String uuid,
      TaskManagementBeansV1.CloseTaskRequest request) {
    // Same conversion as legacyV1editTask, with the action passed through unchanged.
    taskManagement.closeTask(
        fromString(uuid),
        getAuthenticatedUserName(),
        request.getAction(),
        request.getFeatures().stream()
            .map(e -> new FeatureValue(e.getName(), e.getValue()))
            .collect(Collectors.toList())
    );
    return noContent().build();
  }

  // Answers OPTIONS on /tasks itself with 200 and headers allowing any origin and any header for
  // GET, PUT, POST and OPTIONS.
  @Hidden
  @OPTIONS
  public Response options() {
    return ok()
        .header("Access-Control-Allow-Origin", "*")
        .header("Access-Control-Allow-Methods", "GET,PUT,POST,OPTIONS")
        .header("Access-Control-Allow-Headers", "*")
        .build();
  }

  // These overloads cover OPTIONS on paths below /tasks with one to four template segments; each
  // only delegates to options(), so whichever template JAX-RS matches, the response is the same.
  @Hidden
  @Path("{p1:.*}")
  @OPTIONS
  public Response options(@PathParam("p1") String p1) {
    return options();
  }

  @Hidden
  @Path("{p1:.*}/{p2:.*}")
  @OPTIONS
  public Response options(@PathParam("p1") String p1, @PathParam("p2") String p2) {
    return options();
  }

  @Hidden
  @Path("{p1:.*}/{p2:.*}/{p3:.*}")
  @OPTIONS
  public Response options(
      @PathParam("p1") String p1,
      @PathParam("p2") String p2,
      @PathParam("p3") String p3
  ) {
    return options();
  }

  @Hidden
  @Path("{p1:.*}/{p2:.*}/{p3:.*}/{p4:.*}")
  @OPTIONS
  public Response options(
      @PathParam("p1") String p1,
      @PathParam("p2") String p2,
      @PathParam("p3") String p3,
      @PathParam("p4") String p4
  ) {
    return options();
  }

  // Used inside argument lists by the task handlers, so in those calls it runs after
  // UUID.fromString; the user comes from getAuthenticatedUserOrThrow and only its user name is
  // returned.
  private String getAuthenticatedUserName() {
    return authenticatedUserLookup.getAuthenticatedUserOrThrow().getUsername();
  }
}
