package unnamed;

import app.info.AppUtil;

/**
 * One entry of the call log: the number called (kept hex-encrypted), when, and how many calls.
 */
public final class CallLogEntry {
    public String encodedNumber;
    public long time;
    public int duration;

    public final String getNumber() {
        return AppUtil.decryptHex(this.encodedNumber);
    }

    public final void setNumber(String number) {
        this.encodedNumber = AppUtil.encryptHex(number);
    }
}
