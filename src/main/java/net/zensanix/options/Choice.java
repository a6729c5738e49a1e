/*
 * Pairs a display label with a stored value for a selectable option.
 */
package net.zensanix.options;

public interface Choice
{
    String getLabel();
    String getValue();
}
