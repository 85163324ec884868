/*
 * Translates case management exceptions that escape REST resources into HTTP responses with no
 * body. A missing case, human task or document becomes 404, an illegal human task state 400,
 * disallowed document access or editing 403, and an already existing document 409. Any other
 * subtype becomes 500. The @Provider annotation marks the class for discovery by the JAX-RS
 * runtime, which calls toResponse for any CaseManagementException.
 */
package de.lanritro.x4.server.bpm.casemanagement.rest;

import de.lanritro.x4.server.bpm.casemanagement.exception.CaseDocumentAlreadyExistsException;
import de.lanritro.x4.server.bpm.casemanagement.exception.CaseDocumentDoesNotExistsException;
import de.lanritro.x4.server.bpm.casemanagement.exception.CaseDocumentsEditNotAllowedException;
import de.lanritro.x4.server.bpm.casemanagement.exception.CaseDocumentsNotAllowedException;
import de.lanritro.x4.server.bpm.casemanagement.exception.CaseManagementException;
import de.lanritro.x4.server.bpm.casemanagement.exception.CaseNotFoundException;
import de.lanritro.x4.server.bpm.casemanagement.exception.HumanTaskIllegalStateException;
import de.lanritro.x4.server.bpm.casemanagement.exception.HumanTaskNotFoundException;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This providerclass maps CaseManagementExceptions to the corresponding HTTP status codes.
 */
@Provider
public class CaseManagementExceptionMapper implements ExceptionMapper<CaseManagementException> {
   
   private static final Logger LOGGER = LoggerFactory.getLogger(CaseManagementExceptionMapper.class);
    
   /**
    * Maps a CaseManagementException to a HTTP response.
    * 
    * @param ex    The execption, that should be mapped.
    * @return      The HTTP response with the corresponding HTTP status code for the provided exception.
    */
   public Response toResponse(CaseManagementException ex) {
      // The instanceof checks run top to bottom, so an exception that matches more than one branch
      // gets the status of the first branch it matches; since no response has a body, the message
      // reaches only the log.
      if (ex instanceof CaseNotFoundException || ex instanceof HumanTaskNotFoundException
             || ex instanceof CaseDocumentDoesNotExistsException) {
         // Expected client-side problems are logged at warn level with the message only, without a
         // stack trace.
         LOGGER.warn(ex.getMessage());
         return Response.status(Status.NOT_FOUND).build();
      } else if (ex instanceof HumanTaskIllegalStateException) {
         LOGGER.warn(ex.getMessage());
         return Response.status(Status.BAD_REQUEST).build();
      } else if (ex instanceof CaseDocumentsNotAllowedException || ex instanceof CaseDocumentsEditNotAllowedException) {
         // Forbidden and conflict cases are answered without any log entry.
         return Response.status(Status.FORBIDDEN).build();
      } else if (ex instanceof CaseDocumentAlreadyExistsException) {
         return Response.status(Status.CONFLICT).build();
      } else {
         // Anything not matched above is treated as unexpected, so it is logged at error level
         // with its stack trace.
         LOGGER.error(ex.getMessage(), ex);
         return Response.status(Status.INTERNAL_SERVER_ERROR).build();
      }
   }
   
}
