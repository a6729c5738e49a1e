package net.zensanix.app.activities;

/**
 * How labels handed to the print service are printed: SINGLE prints one label at once, outside
 * any batch.
 */
public enum PrintMode {
	SINGLE
}
