package unnamed;

/**
 * Base64 encoding, which CLDC lacks.
 */
public final class Codec {
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    public static byte[] encode(byte[] data) {
        byte[] out = new byte[(data.length + 2) / 3 * 4];
        for (int i = 0, o = 0; i < data.length; i += 3, o += 4) {
            int n = (data[i] & 0xff) << 16;
            if (i + 1 < data.length) {
                n |= (data[i + 1] & 0xff) << 8;
            }
            if (i + 2 < data.length) {
                n |= data[i + 2] & 0xff;
            }
            out[o] = (byte) ALPHABET.charAt(n >> 18);
            out[o + 1] = (byte) ALPHABET.charAt((n >> 12) & 63);
            out[o + 2] = (byte) (i + 1 < data.length ? ALPHABET.charAt((n >> 6) & 63) : '=');
            out[o + 3] = (byte) (i + 2 < data.length ? ALPHABET.charAt(n & 63) : '=');
        }
        return out;
    }
}
