/*
 * Lists the price-selection modes that CatalogPicker reads through PriceSettings, each carrying a
 * display label and a stored value string.
 */
package net.zensanix.options;

public enum PriceChoice implements Choice
{
    NONE("Off (Show prompt)", "NONE"),
    DEFAULT("Default", "DEFAULT"),
    HIGH("High", "HIGH"),
    LOW("Low", "LOW");

    private final String label;
    public final String value;

    PriceChoice(String text, String value)
    {
        this.label = text;
        this.value = value;
    }

    /**
     * @return the label
     */
    @Override
    public final String getLabel()
    {
        return label;
    }

    /**
     * @return the value
     */
    @Override
    public final String getValue()
    {
        return value;
    }

    /**
     * Matches v case-sensitively against each value: "LOW" gives LOW, while "low", an unknown
     * string or null gives NONE, since equals with null is false.
     */
    public static PriceChoice fromValue(String v)
    {
        for(PriceChoice p : values())
        {
            if(p.value.equals(v))
            {
                return p;
            }
        }
        return NONE;
    }
}
