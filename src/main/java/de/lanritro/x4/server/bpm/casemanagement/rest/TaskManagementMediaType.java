package de.lanritro.x4.server.bpm.casemanagement.rest;

/**
 * Utilityclass, that extends {@see javax.ws.rs.core.MediaType} with task management specific media types.
 * 
 */
public class TaskManagementMediaType {

   /**
    * Vendor media types that distinguish version 1 and version 2 of the task XML format.
    */
   public static final String V1_APPLICATION_XML = "application/x4.tasks.v1+xml";
   
   public static final String V2_APPLICATION_XML = "application/x4.tasks.v2+xml";

   /**
    * Private constructor, so this constants holder is never instantiated.
    */
   private TaskManagementMediaType() {
   }

}
