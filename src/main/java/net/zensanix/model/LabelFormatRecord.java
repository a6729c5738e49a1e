package net.zensanix.model;

/**
 * A row of PrintingFormatsTable of the LabelFormat database: a label format file, by the path it
 * was downloaded from, with its text and revision.
 */
public final class LabelFormatRecord {

    public String remotePath;
    public String contents;
    public int sequenceNumber;

    public LabelFormatRecord() {
    }

    public LabelFormatRecord(String remotePath, String contents, int sequenceNumber) {
        this.remotePath = remotePath;
        this.contents = contents;
        this.sequenceNumber = sequenceNumber;
    }
}
