/*
 * Single no-argument callback, onFinish, which passes no data to the implementer.
 */
package unnamed;

public interface StatListener {
	public void onFinish();
}
