package app.display;

/**
 * Stores the supported display dimensions used by the application.
 */
public final class DisplaySizes {
    /**
     * Support screenwidth small
     */
    public static int DISPLAY_WIDTH_SMALL = 480;
    /**
     * Support screenwidth large
     */
    public static int DISPLAY_WIDTH_LARGE = 762;
    /**
     * Support screenheight large
     */
    public static int DISPLAY_HEIGHT_LARGE = 800;
    /**
     * Support screenHeight small
     */
    public static int DISPLAY_HEIGHT_SMALL = 480;
}
