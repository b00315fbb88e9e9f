package unnamed;

/**
 * The device's raw key codes: up, down, left, right, fire, left soft key, right soft key.
 */
public final class KeySettings {
    public static int keyCode0 = -1;
    public static int keyCode1 = -2;
    public static int keyCode2 = -3;
    public static int keyCode3 = -4;
    public static int keyCode4 = -5;
    public static int keyCode5 = -6;
    public static int keyCode6 = -7;
}
