package unnamed;

/**
 * Logical keys the screens handle; digit keys keep their raw codes.
 */
public final class Keys {
    public static final int UP = -1;
    public static final int DOWN = -2;
    public static final int LEFT = -3;
    public static final int RIGHT = -4;
    public static final int FIRE = -5;
    /** the left soft key */
    public static final int SELECT = -6;
    /** the right soft key */
    public static final int BACK = -7;
}
