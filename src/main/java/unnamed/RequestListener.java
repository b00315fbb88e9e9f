/*
 * Two callbacks: onStart takes no arguments, and onComplete receives an HttpRequestThread
 * instance.
 */
package unnamed;

public interface RequestListener {
	public void onStart();
    public void onComplete(HttpRequestThread request);
}
