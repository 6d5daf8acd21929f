/*
 * Implements the RC4 stream cipher: the constructor runs the key schedule, shuffling the 256-entry
 * table s by the key, and each encrypt call advances the x and y fields, so consecutive calls
 * continue one keystream instead of restarting it. Decryption is the same XOR, so recovering data
 * needs a fresh instance with the same key fed the bytes in the same order.
 */
package com.zenvaza.basecomm.util;

public class RC4Utils {
    private final byte[] s = new byte[256];
    private int x;
    private int y;

    public RC4Utils(byte[] bKey) {

        for (int i = 0; i < 256; i++) {
            s[i] = (byte) i;
        }

        for (int i = 0, j = 0; i < 256; i++) {
            // An empty bKey makes the modulo divide by zero and throws ArithmeticException.
            j = (j + (s[i] & 0xFF) + (bKey[i % bKey.length] & 0xFF)) & 0xFF;
            byte temp = s[i];
            s[i] = s[j];
            s[j] = temp;
        }
    }

    public int encrypt(byte[] Data, int BeginPos, byte[] Buf, int BufPos, int Counts) {
        int i;

        int x = this.x;
        int y = this.y;

        for (i = 0; i < Counts; i++) {
            x = (x + 1) & 0xFF;
            y = (y + (s[x] & 0xFF)) & 0xFF;

            byte temp = s[x];
            s[x] = s[y];
            s[y] = temp;

            Buf[BufPos + i] = (byte) (s[((s[x] & 0xFF) + (s[y] & 0xFF)) & 0xFF] ^ (Data[BeginPos + i] & 0xFF));
        }

        this.x = x;
        this.y = y;
        return (0);
    }

    public int decrypt(byte[] Data, int BeginPos, byte[] Buf, int BufPos, int Counts) {
        return encrypt(Data, BeginPos, Buf, BufPos, Counts);
    }

    public byte[] encrypt(byte[] data) {
        byte[] buf = new byte[data.length];
        encrypt(data, 0, buf, 0, data.length);
        return buf;
    }

    public byte[] decrypt(byte[] data) {
        byte[] buf = new byte[data.length];
        decrypt(data, 0, buf, 0, data.length);
        return buf;
    }

}
