package unnamed;

/**
 * The device's raw key codes: up, down, left, right, fire, left soft key, right soft key.
 */
public final class KeySettings {
    public static int upKey = -1;
    public static int downKey = -2;
    public static int leftKey = -3;
    public static int rightKey = -4;
    public static int fireKey = -5;
    public static int leftSoftKey = -6;
    public static int rightSoftKey = -7;
}
