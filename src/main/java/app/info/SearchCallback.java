package app.info;

final class SearchCallback implements unnamed.StatListener {
    SearchCallback(MainScreen screen) {
    }

    public final void onFinish() {
        MIDletKeepc.exit();
    }
}
