/*
 * Computes MD5 hex digests of strings, and also makes six-digit random strings. md5 creates a
 * fresh instance and feeds the message bytes through update. update buffers input into 64-byte
 * blocks and runs transform on each full block. md5 then feeds the padding and the 8-byte bit
 * length it captured beforehand, and writes the four state words out little-endian as hex. The
 * fields state, bitCount and buffer carry the running hash between update calls, so the steps must
 * run in this order.
 */
package unnamed;

import java.util.Random;

public final class Md5 {

    private String hexDigest;
    
    private static final char HEX_DIGITS[] = {
                    '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                    'A', 'B', 'C', 'D', 'E', 'F'                 
    };
    /**
     * The four chaining words are held in longs, but only their low 32 bits count: each rotation
     * casts to int, and toBytes keeps only the low four bytes.
     */
    private long state[] = new long[4];
    /**
     * Message length in bits, low word first, advanced by update; md5 reads it before padding to
     * get the length to append.
     */
    private long bitCount[] = new long[2];
    /**
     * Holds the bytes of a partial block between update calls; the count of valid bytes is
     * bitCount[0]/8 mod 64.
     */
    private byte buffer[] = new byte[64];
    private byte[] digest = new byte[16];
    /**
     * A 0x80 byte followed by zeros; md5 takes between 1 and 64 bytes from its start.
     */
    private static byte PADDING[] = { -128, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,      
                    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };

    public Md5() {
        reset();
    }
    /**
     * Loads the standard MD5 starting words and zeroes the length; buffer is not cleared because
     * bitCount decides how much of it is valid.
     */
    private void reset() {
        bitCount[0] = bitCount[1] = 0L;
        state[0] = 0x67452301L;
        state[1] = 0xefcdab89L;
        state[2] = 0x98badcfeL;
        state[3] = 0x10325476L;
    }

    /**
     * Each round step adds its mixing function of b, c and d, plus message word x and constant t,
     * to a. It then rotates the low 32 bits left by s and adds b.
     */
    private long roundF(long a, long b, long c, long d, long x, long s, long t) {
        a += b & c | ~b & d;
        a += x;
        a += t;
       // The int casts make the shift and >>> work on 32 bits, so bits leaving the top wrap to the
       // bottom.
       return (long)((int) a << (int)s | (int) a >>> (int)(32L - s)) + b;
    }

    private long roundG(long a, long b, long c, long d, long x, long s, long t) {
        a += b & d | c & ~d;
        a += x;
        a += t;
        return (long)((int) a << (int)s | (int) a >>> (int)(32L - s)) + b;
    }

    private long roundH(long a, long b, long c, long d, long x, long s, long t) {
        a += b ^ c ^ d;
        a += x;
        a += t;
        return (long)((int) a << (int)s | (int) a >>> (int)(32L - s)) + b;
    }

    private long roundI(long a, long b, long c, long d, long x, long s, long t) {
        a += c ^ (b | ~d);
        a += x;
        a += t;
        return (long)((int) a << (int)s | (int) a >>> (int)(32L - s)) + b;
    }

    /**
     * Tops up the partial block and hashes it, then hashes each further full 64-byte block
     * straight from the input, and keeps the remainder in this.buffer.
     */
    private void update(byte buffer[], int length) {
        byte block[] = new byte[64];
        // Bytes already waiting in the partial block, from the running byte count mod 64.
        int index = (int)(bitCount[0] >>> 3) & 0x3f;
        // Adds length*8 to the low bit count, and the part of length above bit 29 to the high
        // word.
        if((bitCount[0] += length << 3) < length << 3)
        	bitCount[1]++;
	bitCount[1] += length >>> 29;
        int partLen = 64 - index;
        int i;
        // Example: with 10 bytes buffered and length 150, partLen is 54. The first 54 bytes
        // complete a block, bytes 54 to 117 form a second block, and the last 32 bytes are kept
        // with index 0.
        if(length >= partLen) {
            copyBytes(this.buffer, buffer, index, 0, partLen);
            transform(this.buffer);
	    for(i = partLen; i + 63 < length; i += 64) {
                copyBytes(block, buffer, 0, i, 64);
                transform(block);
            }
            index = 0;
        } else {
	    // Too few bytes to fill the block, so all of them are appended after the waiting bytes.
	    i = 0;
        }
	copyBytes(this.buffer, buffer, index, i, length - i);
    }

    private static void copyBytes(byte[] dst, byte[] src, int dst_offset, 
                                  int src_offset, int length) {
	for(int i = 0; i < length; i++) {
	    dst[dst_offset + i] = src[src_offset + i];
        }
    }

    /**
     * Runs the four 16-step rounds of MD5 on one 64-byte block and adds the results into state.
     */
    private void transform(byte block[]) {
        long a = state[0];
        long b = state[1];
        long c = state[2];
        long d = state[3];
        long x[] = new long[16];
        int j = 0;
        for(int i = 0; i < 64; i += 4) {
            // Reads each 32-bit word little-endian; toUnsigned keeps sign extension from setting
            // high bits.
            x[j] = toUnsigned(block[i]) | toUnsigned(block[i + 1]) << 8 | toUnsigned(block[i + 2]) << 16 | toUnsigned(block[i + 3]) << 24;
            j++;
        }
	    a = roundF(a, b, c, d, x[0], 7L, 0xd76aa478L);
        d = roundF(d, a, b, c, x[1], 12L, 0xe8c7b756L);
        c = roundF(c, d, a, b, x[2], 17L, 0x242070dbL);
        b = roundF(b, c, d, a, x[3], 22L, 0xc1bdceeeL);
        a = roundF(a, b, c, d, x[4], 7L, 0xf57c0fafL);
        d = roundF(d, a, b, c, x[5], 12L, 0x4787c62aL);
        c = roundF(c, d, a, b, x[6], 17L, 0xa8304613L);
        b = roundF(b, c, d, a, x[7], 22L, 0xfd469501L);
        a = roundF(a, b, c, d, x[8], 7L, 0x698098d8L);
        d = roundF(d, a, b, c, x[9], 12L, 0x8b44f7afL);
        c = roundF(c, d, a, b, x[10], 17L, 0xffff5bb1L);
        b = roundF(b, c, d, a, x[11], 22L, 0x895cd7beL);
        a = roundF(a, b, c, d, x[12], 7L, 0x6b901122L);
        d = roundF(d, a, b, c, x[13], 12L, 0xfd987193L);
        c = roundF(c, d, a, b, x[14], 17L, 0xa679438eL);
        b = roundF(b, c, d, a, x[15], 22L, 0x49b40821L);
        a = roundG(a, b, c, d, x[1], 5L, 0xf61e2562L);
        d = roundG(d, a, b, c, x[6], 9L, 0xc040b340L);
        c = roundG(c, d, a, b, x[11], 14L, 0x265e5a51L);
        b = roundG(b, c, d, a, x[0], 20L, 0xe9b6c7aaL);
        a = roundG(a, b, c, d, x[5], 5L, 0xd62f105dL);
        d = roundG(d, a, b, c, x[10], 9L, 0x2441453L);
        c = roundG(c, d, a, b, x[15], 14L, 0xd8a1e681L);
        b = roundG(b, c, d, a, x[4], 20L, 0xe7d3fbc8L);
        a = roundG(a, b, c, d, x[9], 5L, 0x21e1cde6L);
        d = roundG(d, a, b, c, x[14], 9L, 0xc33707d6L);
        c = roundG(c, d, a, b, x[3], 14L, 0xf4d50d87L);
        b = roundG(b, c, d, a, x[8], 20L, 0x455a14edL);
        a = roundG(a, b, c, d, x[13], 5L, 0xa9e3e905L);
        d = roundG(d, a, b, c, x[2], 9L, 0xfcefa3f8L);
        c = roundG(c, d, a, b, x[7], 14L, 0x676f02d9L);
        b = roundG(b, c, d, a, x[12], 20L, 0x8d2a4c8aL);
        a = roundH(a, b, c, d, x[5], 4L, 0xfffa3942L);
        d = roundH(d, a, b, c, x[8], 11L, 0x8771f681L);
        c = roundH(c, d, a, b, x[11], 16L, 0x6d9d6122L);
        b = roundH(b, c, d, a, x[14], 23L, 0xfde5380cL);
        a = roundH(a, b, c, d, x[1], 4L, 0xa4beea44L);
        d = roundH(d, a, b, c, x[4], 11L, 0x4bdecfa9L);
        c = roundH(c, d, a, b, x[7], 16L, 0xf6bb4b60L);
        b = roundH(b, c, d, a, x[10], 23L, 0xbebfbc70L);
        a = roundH(a, b, c, d, x[13], 4L, 0x289b7ec6L);
        d = roundH(d, a, b, c, x[0], 11L, 0xeaa127faL);
        c = roundH(c, d, a, b, x[3], 16L, 0xd4ef3085L);
        b = roundH(b, c, d, a, x[6], 23L, 0x4881d05L);
        a = roundH(a, b, c, d, x[9], 4L, 0xd9d4d039L);
        d = roundH(d, a, b, c, x[12], 11L, 0xe6db99e5L);
        c = roundH(c, d, a, b, x[15], 16L, 0x1fa27cf8L);
        b = roundH(b, c, d, a, x[2], 23L, 0xc4ac5665L);
        a = roundI(a, b, c, d, x[0], 6L, 0xf4292244L);
        d = roundI(d, a, b, c, x[7], 10L, 0x432aff97L);
        c = roundI(c, d, a, b, x[14], 15L, 0xab9423a7L);
        b = roundI(b, c, d, a, x[5], 21L, 0xfc93a039L);
        a = roundI(a, b, c, d, x[12], 6L, 0x655b59c3L);
        d = roundI(d, a, b, c, x[3], 10L, 0x8f0ccc92L);
        c = roundI(c, d, a, b, x[10], 15L, 0xffeff47dL);
        b = roundI(b, c, d, a, x[1], 21L, 0x85845dd1L);
        a = roundI(a, b, c, d, x[8], 6L, 0x6fa87e4fL);
        d = roundI(d, a, b, c, x[15], 10L, 0xfe2ce6e0L);
        c = roundI(c, d, a, b, x[6], 15L, 0xa3014314L);
        b = roundI(b, c, d, a, x[13], 21L, 0x4e0811a1L);
        a = roundI(a, b, c, d, x[4], 6L, 0xf7537e82L);
        d = roundI(d, a, b, c, x[11], 10L, 0xbd3af235L);
        c = roundI(c, d, a, b, x[2], 15L, 0x2ad7d2bbL);
        b = roundI(b, c, d, a, x[9], 21L, 0xeb86d391L);
        // Adding into state, rather than replacing it, chains this block onto every earlier one.
        state[0] += a;
        state[1] += b;
        state[2] += c;
        state[3] += d;
    }

    /**
     * Writes four bytes per word of buf, low byte first, stepping length in fours.
     */
    private static void toBytes(byte[] data, long buf[], int length) {
        int j = 0;
        for(int i = 0; i < length; i += 4) {
            data[i] = (byte)(int)(buf[j] & 255L);
            data[i + 1] = (byte)(int)(buf[j] >>> 8 & 255L);
            data[i + 2] = (byte)(int)(buf[j] >>> 16 & 255L);
            data[i + 3] = (byte)(int)(buf[j] >>> 24 & 255L);
            j++;
        }
    }

    /**
     * For example, byte -1 becomes 255.
     */
    private static long toUnsigned(byte signed) {
        if(signed >= 0)
            return (int)signed;
        else
            return (long)signed & 255L;
    }

    /**
     * MD5
     */
    public static String md5(String mess){
        Md5 md5 = new Md5();
        int last;
        int padding;
        md5.reset();
        // getBytes uses the platform default charset, so non-ASCII text can hash differently on
        // devices with other defaults.
        byte[] bytes = mess.getBytes();
        md5.update(bytes, bytes.length);
        byte bits[] = new byte[8];
        // The length is captured before padding, because the padding updates change bitCount.
        toBytes(bits, md5.bitCount, 8);
        last = (int)(md5.bitCount[0] >>> 3) & 0x3f;
        // Pads to 56 bytes mod 64 so the 8 length bytes end a block. For a 3-byte message, last is
        // 3 and 53 bytes are added: 3+53+8 = 64. For last 60, 60 bytes are added to reach 120, and
        // 120+8 = 128.
        padding = last >= 56 ? 120 - last : 56 - last;
        md5.update(PADDING, padding);
        md5.update(bits, 8);
        toBytes(md5.digest, md5.state, 16);
        md5.hexDigest = "";
        // Each digest byte becomes two digits, high nibble first; masking with 0xf drops the sign
        // bits that >>> leaves on a negative byte.
        for(int i = 0; i < 16; i++)
            md5.hexDigest = new StringBuffer(md5.hexDigest).append(HEX_DIGITS[md5.digest[i] >>> 4 & 0xf])
                .append(HEX_DIGITS[md5.digest[i] & 0xf]).toString();
        // The digit table is uppercase, so the result is lowercased here.
        return md5.hexDigest.toLowerCase();
    }
    
    /**
     * random digits
     */
    public static String randomDigits() {
        String checkStr = "";
        Random rndm = new Random();
        // Six draws of 0 to 9 each, so leading zeros are kept, as in "042917".
        for (int i = 0; i < 6; i++) {
            checkStr = new StringBuffer(checkStr).append(rndm.nextInt(10)).toString();
        }
        return checkStr;
    }
	
}
