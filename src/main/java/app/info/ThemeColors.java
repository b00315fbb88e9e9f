/*
 * Holds integer color settings as class-wide state shared by every reader.
 */
package app.info;

/**
 * Color values used by the UI.
 */
public final class ThemeColors {
    /**
     * Fields are not final, so any class may reassign them and later reads see the change.
     */
    public static int bgColor = 0;
    public static int fgColor = 0;
    public static int titleBgColor = 16777215;
    public static int titleFgColor = 16777215;
    public static int borderColor = 0;
    public static int buttonColor = 3905221;
    public static int buttonTextColor = 5155019;
    public static int focusColor = 995912;
    public static int accentColor = 16752651;
}
