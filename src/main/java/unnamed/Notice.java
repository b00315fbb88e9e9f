package unnamed;

/**
 * One notice of the notice line.
 */
public final class Notice {
    public String text;

    public Notice(String text) {
        this.text = text;
    }
}
