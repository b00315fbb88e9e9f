/*
 * Exits the application once the exit-time statistics post finishes.
 */
package app.info;

import unnamed.StatListener;

final class SearchCallback implements StatListener {
    SearchCallback(MainScreen screen) {
    }

    public final void onFinish() {
        MIDletKeepc.exit();
    }
}
