/*
 * A JSON-bound holder for the set of attachment download entries in a recovery payload.
 */
package com.milenex.inphochat.recovery;

import java.util.Set;

public class JSONAttachment {
    private Set<JSONAttachmentDownload> fileInfo;

    public Set<JSONAttachmentDownload> getFileInfo() {
        return fileInfo;
    }

    public void setFileInfo(Set<JSONAttachmentDownload> fileInfo) {
        this.fileInfo = fileInfo;
    }
}
