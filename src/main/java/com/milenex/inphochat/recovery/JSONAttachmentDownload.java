package com.milenex.inphochat.recovery;

/**
 * One attachment to download from the archive: the token of its URL and its file type. Equal token and type make equal entries.
 */
public class JSONAttachmentDownload {
    private String token;
    private String fileType;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof JSONAttachmentDownload)) return false;
        JSONAttachmentDownload that = (JSONAttachmentDownload) o;
        return (token != null ? token.equals(that.token) : that.token == null)
                && (fileType != null ? fileType.equals(that.fileType) : that.fileType == null);
    }

    @Override
    public int hashCode() {
        int result = token != null ? token.hashCode() : 0;
        return 31 * result + (fileType != null ? fileType.hashCode() : 0);
    }
}
