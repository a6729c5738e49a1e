package net.zensanix.model;

/**
 * A row of the documents table: a document offered for download. fileSize is the size in bytes,
 * as text; dateCreated is in epoch milliseconds.
 */
public final class DocumentInfo {

    public Long id;
    public String folder;
    public String name;
    public String identifier;
    public String title;
    public String mimeType;
    public String fileSize;
    public long dateCreated;

    public DocumentInfo() {
    }

    public DocumentInfo(Long id, String folder, String name, String identifier, String title,
                        String mimeType, String fileSize, long dateCreated) {
        this.id = id;
        this.folder = folder;
        this.name = name;
        this.identifier = identifier;
        this.title = title;
        this.mimeType = mimeType;
        this.fileSize = fileSize;
        this.dateCreated = dateCreated;
    }
}
