package de.lanritro.x4.server.bpm.casemanagement;

import com.google.common.io.ByteStreams;

import de.lanritro.integration.util.StringUtils;
import de.lanritro.x4.server.bpm.casemanagement.beans.CaseDocument;
import de.lanritro.x4.server.bpm.casemanagement.dao.CaseDocumentDao;
import de.lanritro.x4.server.bpm.casemanagement.exception.CaseDocumentAlreadyExistsException;
import de.lanritro.x4.server.bpm.casemanagement.exception.CaseDocumentDoesNotExistsException;
import de.lanritro.x4.server.bpm.casemanagement.exception.CaseDocumentWriteException;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

/**
 * Singleton over CaseDocumentDao. A document is addressed by its case id plus its file name, and a
 * missing document throws CaseDocumentDoesNotExistsException instead of returning null.
 */
public class CaseDocumentController {

	public static final CaseDocumentController INSTANCE = new CaseDocumentController();
	
	private final CaseDocumentDao caseDocumentDao = CaseDocumentDao.INSTANCE;
	
	private CaseDocumentController() {
		// prevent direct instantiation.
	}
	
	/**
	 * Fügt ein Fall-Dokument hinzu.
	 *  
	 * @param caseId Die ID des zum Dokument zugehörigen Falles.
	 * @param caseDocument Das hinzuzufügende Dokument.
	 */
	public void addDocument(UUID caseId, CaseDocument caseDocument) {
		
		// The duplicate check loads only metadata. A document with this file name in this case
		// makes the add fail.
		Optional<CaseDocument> alreadyExisting = caseDocumentDao.selectCaseDocumentMetadataByFileName(caseId, caseDocument.getFileName());
		
		// check if already exists. isPresent() -> does exist
		if(alreadyExisting.isPresent()){
			throw new CaseDocumentAlreadyExistsException(caseId, caseDocument.getFileName());
		}else{
			// The caseId argument always replaces any relation already set on the document.
			caseDocument.setRelationUuid(caseId);
			caseDocumentDao.persist(caseDocument);
		}
	}
	
	
	/**
	 * Aktualisiert ein bestehendes Fall-Dokument mit den übergebenen Daten.
	 *  
	 * @param caseId Die ID des zum Dokument zugehörigen Falles.
	 * @param document Der {@link InputStream} der neuen Daten.
	 * @param fileName Der Dateiname des zu aktualisierenden Dokuments.
	 * @param encoding Das neue Encoding.
	 * @param mimetype Der neue Mime-Type.
	 */
	public void updateDocument(UUID caseId, InputStream document, String fileName, String encoding, String mimetype) {
		
		// The record to change comes from the metadata query, and its data is then replaced whole
		// by the stream content.
		Optional<CaseDocument> exists = caseDocumentDao.selectCaseDocumentMetadataByFileName(caseId, fileName);
		// check if already exists. isPresent() -> does exist
		if(exists.isPresent()){
			CaseDocument caseDocument = exists.get();
			// Unlike updateDocumentMetadata, encoding and mimetype are set even when null or
			// blank.
			caseDocument.setEncoding(encoding);
			caseDocument.setMimeType(mimetype);
			// the stored updater is replaced by the current user
			caseDocument.setUpdatedBy(null);
			try {
				// Reads the stream fully into memory without closing it. A read failure becomes
				// CaseDocumentWriteException before anything is stored.
				caseDocument.setData(ByteStreams.toByteArray(document));
			} catch (IOException e) {
				throw new CaseDocumentWriteException(caseId, fileName, e);
			}
			caseDocumentDao.updateCaseDocumentData(caseDocument);
		}else{
			throw new CaseDocumentDoesNotExistsException(caseId, fileName);
		}
		
	}
	
	/**
	 * Aktualisiert die Metadaten eines bestehenden Fall-Dokuments mit den übergebenen Daten.
	 *  
	 * @param caseId Die ID des zum Dokument zugehörigen Falles.
	 * @param fileName Der Dateiname des zu aktualisierenden Dokuments.
	 * @param title Der neue Titel.
	 * @param mimetype Der neue Mime-Type.
	 * @param encoding Das neue Encoding.
	 */
	public void updateDocumentMetadata(UUID caseId, String fileName, String title, String mimetype, String encoding) {
		
		Optional<CaseDocument> exists = caseDocumentDao.selectCaseDocumentMetadataByFileName(caseId, fileName);
		// check if already exists. isPresent() -> does exist
		if(exists.isPresent()){
			CaseDocument caseDocument = exists.get();
			// Values that fail isNotEmptyTrim keep the stored title, encoding or mime type.
			if(StringUtils.isNotEmptyTrim(title)){
				caseDocument.setTitle(title);
			}
			// The file name is also the lookup key, so this method cannot rename a document.
			caseDocument.setFileName(fileName);
			if(StringUtils.isNotEmptyTrim(encoding)){
				caseDocument.setEncoding(encoding);
			}
			if(StringUtils.isNotEmptyTrim(mimetype)){
				caseDocument.setMimeType(mimetype);
			}
			caseDocument.setUpdatedBy(null);
			caseDocumentDao.updateCaseDocumentMetadata(caseDocument);
		}else{
			throw new CaseDocumentDoesNotExistsException(caseId, fileName);
		}
		
	}
	
	
	/**
	 * Sucht das Fall-Dokument mit dem angegebenen Dateinamen.
	 *  
	 * @param caseId Die ID des zum Dokument zugehörigen Falles.
	 * @param fileName Der Dateiname des gesuchten Dokuments.
	 */
	public CaseDocument getDocument(UUID caseId, String fileName) {
		// Loads the document with its data, unlike getDocumentMetadata.
		Optional<CaseDocument> caseDocument = caseDocumentDao.selectCaseDocumentByFileName(caseId, fileName);
		if(caseDocument.isPresent()){
			return caseDocument.get();
		}else{
			throw new CaseDocumentDoesNotExistsException(caseId, fileName);
		}
	}
	
	
	/**
	 * Sucht die Metadaten des Fall-Dokuments mit dem angegebenen Dateinamen.
	 *  
	 * @param caseId Die ID des zum Dokument zugehörigen Falles.
	 * @param fileName Der Dateiname des gesuchten Dokuments.
	 */
	public CaseDocument getDocumentMetadata(UUID caseId, String fileName) {
		Optional<CaseDocument> caseDocumentMetadata = caseDocumentDao.selectCaseDocumentMetadataByFileName(caseId, fileName);
		if(caseDocumentMetadata.isPresent()){
			return caseDocumentMetadata.get();
		}else{
			throw new CaseDocumentDoesNotExistsException(caseId, fileName);
		}
	}
	
	
	/**
	 * Löscht das Fall-Dokument mit dem angegebenen Dateinamen.
	 *  
	 * @param caseId Die ID des zum Dokument zugehörigen Falles.
	 * @param fileName Der Dateiname des gesuchten Dokuments.
	 */
	public void deleteDocument(UUID caseId, String fileName) {
		// There is no existence check here, so this method itself does not throw for an unknown
		// file name.
		caseDocumentDao.deleteCaseDocumentByFileName(caseId, fileName);
	}
	
	
	/**
	 * Liefert eine Liste aller Metadaten zu den in diesem Fall hochgeladenen Dokumenten.
	 *  
	 * @param caseId Die ID des zum Dokument zugehörigen Falles.
	 */
	public List<CaseDocument> getDocumentsMetadata(UUID caseId) {
		return caseDocumentDao.selectAllCaseDocumentMetadata(caseId);
	}
	
	
}
