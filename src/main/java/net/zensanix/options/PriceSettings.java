package net.zensanix.options;

/**
 * Process-wide price settings held in static fields. Mode starts as NONE until setMode is called.
 */
public final class PriceSettings
{
    private static PriceChoice mode = PriceChoice.NONE;
    public static String code = "";

    /**
     * @return the mode
     */
    public static PriceChoice getMode()
    {
        return mode;
    }

    /**
     * @param mode the mode to set
     */
    public static void setMode(PriceChoice mode)
    {
        PriceSettings.mode = mode;
    }

    /**
     * @return the code
     */
    public static String getCode()
    {
        return code;
    }

    /**
     * @param code the code to set
     */
    public static void setCode(String code)
    {
        PriceSettings.code = code;
    }
}
