package unnamed;

import app.info.AppUtil;

/**
 * One entry of the call log: the number called (kept hex-encrypted), when, and how many calls.
 */
public final class HistoryItem {
    public String encodedNumber;
    public long time;
    public int duration;

    public final String getName() {
        return AppUtil.decryptHex(this.encodedNumber);
    }

    public final void setName(String number) {
        this.encodedNumber = AppUtil.encryptHex(number);
    }
}
