/*
 * Callback taking a result object, typed only as Object, with a string action code.
 */
package unnamed;

public interface DataCallback {
	public void onCommand(Object result, String actionCode);
}
