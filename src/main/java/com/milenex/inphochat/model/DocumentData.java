/*
 * Describes a shared document on top of the transfer and progress state it inherits from
 * FileSharingData. It adds the document's display and local names, URI, size text, path, extension
 * and a document type category. update copies another instance's fields into this one, so an
 * existing object can be refreshed in place. getDocumentType(String) maps a file extension to a
 * category, and the caller stores the result through setDocumentType.
 */
package com.milenex.inphochat.model;

import android.net.Uri;

public class DocumentData extends FileSharingData {

    private String documentName;
    private String documentLocalName;
    private Uri documentUri;
    private String documentSize;
    private String documentPath;
    private DocumentType documentType;

    public DocumentData() {
    }

    /**
     * Refreshes this object from another in place so holders of this reference see the new values;
     * a null argument leaves everything unchanged. Because setImageProgressStatus recomputes the
     * download flag, the value copied by setDownload above ends up true only when the source
     * status is UPLOADING. For example, with source status FINISH and download true, the result is
     * download false.
     */
    public void update(final DocumentData data)
    {
        if (data != null) {
            this.setDocumentName(data.getDocumentName());
            this.setDocumentLocalName(data.getDocumentLocalName());
            this.setDocumentSize(data.getDocumentSize());
            this.setDocumentPath(data.getDocumentPath());
            this.setDocumentType(data.getDocumentType());
            this.setDownload(data.isDownload());
            this.setDocumentUri(data.getDocumentUri());
            this.setFileExist(data.isFileExist());

            // Inherited FileSharingData fields; the progress status is set after setDownload, and
            // that order decides the final download flag.
            this.setImageType(data.getImageType());
            this.setImageLink(data.getImageLink());
            this.setImageProgress(data.getImageProgress());
            this.setImageProgressStatus(data.getImageProgressStatus());
            this.setExtension(data.getExtension());
        }
    }

    private String extension;

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    /**
     * Compares case-insensitively against bare extensions without a dot. "DOCX" gives WORD, while
     * ".pdf" or an unlisted value such as "png" falls through to FILE. A null extension throws
     * NullPointerException. The result is only returned; the stored documentType field is left
     * unchanged.
     */
    public DocumentType getDocumentType(final String extension)
    {
        if (extension.equalsIgnoreCase("doc") || extension.equalsIgnoreCase("docx")) {

            return DocumentType.WORD;
        } else if (extension.equalsIgnoreCase("xls") || extension.equalsIgnoreCase("xlsx")) {

            return DocumentType.EXCEL;
        } else if (extension.equalsIgnoreCase("ppt") || extension.equalsIgnoreCase("pptx")) {

            return DocumentType.POWER_POINT;
        } else if (extension.equalsIgnoreCase("pdf")) {

            return DocumentType.PDF;
        } else if (extension.equalsIgnoreCase("txt")) {

            return DocumentType.TXT;

        }
        else if (extension.equalsIgnoreCase("zip")) {

            return DocumentType.ZIP;

        }
        else if (extension.equalsIgnoreCase("apk")) {

            return DocumentType.APK;

        }

        return DocumentType.FILE;
    }


    public Uri getDocumentUri() {
        return documentUri;
    }

    public void setDocumentUri(Uri documentUri) {
        this.documentUri = documentUri;
    }

    /**
     * Categories produced by getDocumentType(String); FILE is the catch-all for unrecognized
     * extensions.
     */
    public enum DocumentType {
        WORD,
        EXCEL,
        POWER_POINT,
        PDF,
        TXT,
        FILE,
        APK,
        ZIP
    }

    public String getDocumentName() {
        return documentName;
    }

    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }

    /**
     * Size is kept as preformatted text rather than a byte count.
     */
    public String getDocumentSize() {
        return documentSize;
    }

    public void setDocumentSize(String documentSize) {
        this.documentSize = documentSize;
    }

    public String getDocumentPath() {
        return documentPath;
    }

    public void setDocumentPath(String documentPath) {
        this.documentPath = documentPath;
    }

    public DocumentType getDocumentType() {
        return documentType;
    }

    public void setDocumentType(DocumentType documentType) {
        this.documentType = documentType;
    }

    public String getDocumentLocalName() {
        return documentLocalName;
    }

    public void setDocumentLocalName(String documentLocalName) {
        this.documentLocalName = documentLocalName;
    }
}
