/*
 * Gives the adapter framework operations on one document of one case: attach, update content,
 * update metadata, fetch, list all metadata and remove. Each operation takes the case ID, file
 * name and other settings from the CaseDocumentConfiguration bean returned by
 * getConfigurationBean. It fails with AdapterExecutionException when no case ID is set, and
 * otherwise passes the work to CaseDocumentController. The X4Document input supplies the content
 * plus fallback encoding and MIME type. With the Base64 option set, content is decoded on the way
 * in and encoded on the way out. Controller errors for duplicate or absent documents become
 * AdapterExecutionException messages naming the file.
 */
package de.lanritro.x4.server.bpm.casemanagement.adapter;

import de.lanritro.integration.adapter.annotations.AdapterDescription;
import de.lanritro.integration.adapter.annotations.AdapterOperation;
import de.lanritro.integration.adapter.annotations.AdapterParameter;
import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.AdapterExecutionException;
import de.lanritro.integration.adapter.core.AdapterParameterDataType;
import de.lanritro.integration.util.StringUtils;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;
import de.lanritro.x4.server.bpm.casemanagement.CaseDocumentController;
import de.lanritro.x4.server.bpm.casemanagement.adapter.beans.CaseDocumentListWrapper;
import de.lanritro.x4.server.bpm.casemanagement.beans.CaseDocument;
import de.lanritro.x4.server.bpm.casemanagement.exception.CaseDocumentAlreadyExistsException;
import de.lanritro.x4.server.bpm.casemanagement.exception.CaseDocumentDoesNotExistsException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Base64;
import java.util.Optional;
import java.util.UUID;
import java.util.function.BiFunction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@AdapterDescription(
    category = "X4 Tools",
    configurationBeanClass = CaseDocumentAdapter.CaseDocumentConfiguration.class,
    description = "API to access and work with documents.",
    displayName = "Case Management Documents",
    version = "1.0.0"
)
public class CaseDocumentAdapter implements Adapter
{
  private static final Logger LOGGER = LoggerFactory.getLogger(CaseDocumentAdapter.class);

  /**
   * The single settings bean for this adapter instance. Operations read it at call time, so they
   * use whatever values its setters last received.
   */
  private final CaseDocumentConfiguration configuration = new CaseDocumentConfiguration();
  private final CaseDocumentController caseDocumentController = CaseDocumentController.INSTANCE;

  @Override
  public Object getConfigurationBean()
  {
    return this.configuration;
  }

  /**
   * Nothing is held open between calls, so there is nothing to release.
   */
  public void cleanup() throws AdapterException
  {
  }

  @AdapterOperation(name = "AttachDocument")
  public X4Document doAttachDocument(X4Document input)
  {
    return executeAdapterOperationIfCaseIdIsPresent(this::attachDocument, input);
  }

  @AdapterOperation(name = "UpdateDocument")
  public X4Document doUpdateDocument(X4Document input)
  {
    return executeAdapterOperationIfCaseIdIsPresent(this::updateDocument, input);
  }

  @AdapterOperation(name = "UpdateDocumentMetadata")
  public X4Document doUpdateDocumentMetadata(X4Document input)
  {
    return executeAdapterOperationIfCaseIdIsPresent(this::updateDocumentMetadata, input);
  }

  @AdapterOperation(name = "GetDocument")
  public X4Document doGetDocument(X4Document input)
  {
    return executeAdapterOperationIfCaseIdIsPresent(this::getDocument, input);
  }

  @AdapterOperation(name = "GetDocumentMetadata")
  public CaseDocument doGetDocumentMetadata(X4Document input)
  {
    // This operation and ListAllDocumentMetadata repeat the case-ID check inline. They return
    // CaseDocument or a wrapper, not the X4Document that AdapterAction produces.
    Optional<UUID> caseId = this.configuration.getCaseId();

    if (caseId.isPresent())
    {
      return getDocumentMetadata(input, caseId.get());
    }

    throw new AdapterExecutionException("Case ID is missing: A document must be linked to an existing case.");
  }

  @AdapterOperation(name = "ListAllDocumentMetadata")
  public CaseDocumentListWrapper doListAllDocumentMetadata(X4Document input)
  {
    Optional<UUID> caseId = this.configuration.getCaseId();

    if (caseId.isPresent())
    {
      return listAllDocumentMetadata(input, caseId.get());
    }

    throw new AdapterExecutionException("Case ID is missing: A document must be linked to an existing case.");
  }

  @AdapterOperation(name = "RemoveDocument")
  public X4Document doRemoveDocument(X4Document input)
  {
    return executeAdapterOperationIfCaseIdIsPresent(this::removeDocument, input);
  }

  private X4Document attachDocument(X4Document input, UUID caseId)
  {
    try
    {
      CaseDocument caseDocument = new CaseDocument();
      caseDocument.setTitle(this.configuration.getTitle());
      caseDocument.setFileName(this.configuration.getFileName());
      // A configured encoding or MIME type wins unless isEmptyTrim finds it empty; in that case
      // the input document's own value is stored.
      caseDocument.setEncoding(returnValueOrDefaultValue(this.configuration.getEncoding(), input.getEncoding()));
      caseDocument.setMimeType(returnValueOrDefaultValue(this.configuration.getMimeType(), input.getMimeType()));
      // With Base64 on, the input bytes are decoded first, so every 4 Base64 characters become at
      // most 3 stored bytes.
      caseDocument.setData(getCaseDocumentData(input));

      this.caseDocumentController.addDocument(caseId, caseDocument);
    }
    catch (Base64DecodeException e)
    {
      LOGGER.error(e.getMessage(), e);
      // The decode failure is logged with its stack trace, and only its message reaches the
      // caller.
      throw new AdapterExecutionException(e.getMessage());
    }
    catch (CaseDocumentAlreadyExistsException e)
    {
      throw new AdapterExecutionException("Document with the name \"" + this.configuration.getFileName() + "\" already exists for this case.");
    }

    // On success the input document is returned unchanged as the operation's output.
    return input;
  }

  private X4Document updateDocument(X4Document input, UUID caseId)
  {
    try
    {
      String fileName = this.configuration.getFileName();
      String encoding = returnValueOrDefaultValue(this.configuration.getEncoding(), input.getEncoding());
      String mimetype = returnValueOrDefaultValue(this.configuration.getMimeType(), input.getMimeType());
      // Unlike attach, the content is passed on as a stream, and the title is not part of this
      // update.
      InputStream data = getCaseDocumentDataAsStream(input);

      this.caseDocumentController.updateDocument(caseId, data, fileName, encoding, mimetype);
    }
    catch (Base64DecodeException e)
    {
      LOGGER.error(e.getMessage(), e);
      throw new AdapterExecutionException(e.getMessage());
    }
    catch (CaseDocumentDoesNotExistsException e)
    {
      // errorCaseDocumentDoesNotExist throws, so this return never hands back a value; it only
      // ends the catch branch.
      return errorCaseDocumentDoesNotExist();
    }

    return input;
  }

  private X4Document updateDocumentMetadata(X4Document input, UUID caseId)
  {
    String fileName = this.configuration.getFileName();

    try
    {
      // Configured title, MIME type and encoding are passed as they are, with no fallback to the
      // input document. The controller takes the MIME type before the encoding.
      this.caseDocumentController.updateDocumentMetadata(caseId, fileName, this.configuration.getTitle(), this.configuration.getMimeType(), this.configuration.getEncoding());
    }
    catch (CaseDocumentDoesNotExistsException e)
    {
      return errorCaseDocumentDoesNotExist();
    }

    return input;
  }

  private X4Document getDocument(X4Document input, UUID caseId)
  {
    try
    {
      CaseDocument caseDocument = this.caseDocumentController.getDocument(caseId, this.configuration.getFileName());
      final byte[] resultBytes;
      // With Base64 on, the stored bytes become Base64 text bytes, each 3 bytes giving 4. The
      // returned document carries the stored encoding and MIME type, not the configured ones.
      if (this.configuration.isBase64())
      {
        resultBytes = Base64.getEncoder().encode(caseDocument.getData());
      }
      else
      {
        resultBytes = caseDocument.getData();
      }

      return X4DocumentFactory.createX4Document(resultBytes, caseDocument.getEncoding(), caseDocument.getMimeType());
    }
    catch (CaseDocumentDoesNotExistsException e)
    {
      return errorCaseDocumentDoesNotExist();
    }
  }

  private CaseDocument getDocumentMetadata(X4Document input, UUID caseId)
  {
    try
    {
      return this.caseDocumentController.getDocumentMetadata(caseId, this.configuration.getFileName());
    }
    catch (CaseDocumentDoesNotExistsException e)
    {
      // This call always throws. The return after the catch is there only because the compiler
      // cannot see that.
      errorCaseDocumentDoesNotExist();
    }

    return new CaseDocument();
  }

  private CaseDocumentListWrapper listAllDocumentMetadata(X4Document input, UUID caseId)
  {
    // No file name is needed here; the metadata of every document in the case is wrapped for the
    // framework.
    return new CaseDocumentListWrapper(this.caseDocumentController.getDocumentsMetadata(caseId));
  }

  private X4Document removeDocument(X4Document input, UUID caseId)
  {
    // Unlike the other operations, this one does not translate controller exceptions; they reach
    // the caller as thrown.
    this.caseDocumentController.deleteDocument(caseId, this.configuration.getFileName());
    return input;
  }

  private String returnValueOrDefaultValue(String value, String defaultValue)
  {
    return StringUtils.isEmptyTrim(value) ? defaultValue : value;
  }

  private byte[] getCaseDocumentData(X4Document input) throws Base64DecodeException
  {
    if (this.configuration.isBase64())
    {
      try
      {
        // The basic decoder rejects characters outside the Base64 alphabet with
        // IllegalArgumentException. That exception is wrapped in the checked
        // Base64DecodeException, so callers must handle it.
        return Base64.getDecoder().decode(input.getAsByteArray());
      }
      catch (IllegalArgumentException e)
      {
        throw new Base64DecodeException(e);
      }
    }
    return input.getAsByteArray();
  }

  private InputStream getCaseDocumentDataAsStream(X4Document input) throws Base64DecodeException
  {
    if (this.configuration.isBase64())
    {
      try
      {
        // The whole payload is decoded in memory before the stream is built. Without Base64, the
        // input's own stream is passed through.
        return new ByteArrayInputStream(Base64.getDecoder().decode(input.getAsByteArray()));
      }
      catch (IllegalArgumentException e)
      {
        throw new Base64DecodeException(e);
      }
    }
    return input.getAsInputStream();
  }

  private X4Document executeAdapterOperationIfCaseIdIsPresent(AdapterAction methodToExecute, X4Document input)
  {
    // Shared guard for the operations that return X4Document. It passes the configured case ID to
    // the action, or fails before the action runs.
    Optional<UUID> caseId = this.configuration.getCaseId();

    if (caseId.isPresent())
    {
      return methodToExecute.apply(input, caseId.get());
    }

    throw new AdapterExecutionException("Case ID is missing: A document must be linked to an existing case.");
  }

  private X4Document errorCaseDocumentDoesNotExist()
  {
    // Always throws. The X4Document return type lets catch blocks write return
    // errorCaseDocumentDoesNotExist().
    throw new AdapterExecutionException("Document with the name \"" + this.configuration.getFileName() + "\" does not exist for this case.");
  }

  /**
   * Checked exception that keeps the cause's message, thrown by the decode helpers and caught in
   * attach and update.
   */
  class Base64DecodeException extends Exception {
    private static final long serialVersionUID = 180170910147372049L;
    public Base64DecodeException (Throwable cause) {
      super(cause.getMessage(), cause);
    }
  }

  /**
   * Settings bean whose annotated fields describe the adapter parameters. caseId defaults to the
   * placeholder text that setCaseId ignores, and base64 defaults to false.
   */
  public static class CaseDocumentConfiguration
  {
    @AdapterParameter(
        dataType = AdapterParameterDataType.STRING,
        displayName = "CaseId",
        defaultValue = "%CASE_ID%",
        description = "The UUID of the case (e.g.: 2e558787-0579-4897-9f51-98c1d1d9f332)."
    )
    private UUID caseId;

    @AdapterParameter(
        dataType = AdapterParameterDataType.STRING,
        displayName = "Title",
        description = "The title of the document."
    )
    private String title;

    @AdapterParameter(
        dataType = AdapterParameterDataType.STRING,
        displayName = "File Name",
        description = "The technical file name of this document."
    )
    private String fileName;

    @AdapterParameter(
        dataType = AdapterParameterDataType.STRING,
        displayName = "Encoding",
        optional = true,
        description = "The encoding of this document."
    )
    private String encoding;

    @AdapterParameter(
        dataType = AdapterParameterDataType.STRING,
        displayName = "MIME Type",
        optional = true,
        description = "The MIME type of this document."
    )
    private String mimeType;

    @AdapterParameter(
        dataType = AdapterParameterDataType.BOOLEAN,
        displayName = "Base 64 Encoded",
        optional = true,
        defaultValue = "false",
        description = "The document is passed as Base64 encoded string."
    )
    private boolean base64;

    public Optional<UUID> getCaseId()
    {
      return Optional.ofNullable(this.caseId);
    }

    /**
     * A non-blank value that is not a UUID makes UUID.fromString throw IllegalArgumentException. A
     * blank or placeholder value leaves any earlier case ID in place rather than clearing it.
     */
    public void setCaseId(String caseId)
    {
      // An unresolved "%CASE_ID%" placeholder leaves the case ID unset
      if (StringUtils.isNotEmptyTrim(caseId) && !("%CASE_ID%".equals(caseId)))
      {
        this.caseId = UUID.fromString(caseId);
      }
    }

    public String getTitle()
    {
      return title;
    }

    public void setTitle(String title)
    {
      this.title = title;
    }

    public String getFileName()
    {
      return fileName;
    }

    public void setFileName(String fileName)
    {
      this.fileName = fileName;
    }

    public String getEncoding()
    {
      return encoding;
    }

    public void setEncoding(String encoding)
    {
      this.encoding = encoding;
    }

    public String getMimeType()
    {
      return mimeType;
    }

    public void setMimeType(String mimeType)
    {
      this.mimeType = mimeType;
    }

    public boolean isBase64()
    {
      return base64;
    }

    public void setBase64(boolean base64)
    {
      this.base64 = base64;
    }
  }

  /**
   * Lets the private operation methods be passed as method references to
   * executeAdapterOperationIfCaseIdIsPresent.
   */
  @FunctionalInterface
  interface AdapterAction extends BiFunction<X4Document, UUID, X4Document>
  {
  }
}
