package net.zensanix.model.exception;

/**
 * No label format with this name is known.
 */
public class LabelFormatDoesNotExistException extends Exception {
    public final String formatName;

    public LabelFormatDoesNotExistException(String formatName) {
        super("Label format \"" + formatName + "\" does not exist");
        this.formatName = formatName;
    }
}
