/*
 * Encrypts each written byte with a keystream built from a 16-byte key and feeds every plaintext
 * byte back into that key, so each output byte depends on all earlier input. For each byte,
 * deriveKeyWords runs mixStep eight times over the schedule words and folds the results into
 * keyWord, whose two bytes are XORed with the plain byte. The key, the schedule words and the
 * mixer registers stay in the instance from byte to byte, so output depends on the exact sequence
 * of writes since construction.
 */
package oz.framework.cp.io;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class EncryptingOutputStream extends FilterOutputStream {
    char[] keyWords = new char[8]; // Derived key schedule
    byte[] key = new byte[17]; // Full key block (16 bytes + terminator)

    // Cipher working variables
    char scratch, multiplier, accumulator, mixed;
    char feedback, swap, state, outByte;
    char index, keyWord, keyHigh, keyLow, counter;

    public EncryptingOutputStream(OutputStream out, byte[] keyBytes) {
        super(out);
        System.arraycopy(keyBytes, 0, key, 0, Math.min(16, keyBytes.length));
        reset();
    }

    public EncryptingOutputStream(OutputStream out, String keyHex, boolean hexInput) {
        super(out);
        int p = 0;
        while (p < key.length)
            key[p++] = 0;

        // The string is parsed only when hexInput is true: two digits make one key byte as
        // hi*16+lo, stopping after 16 bytes; otherwise the key stays as cleared above.
        if (hexInput) {
            byte[] digits = keyHex.getBytes();
            int end = digits.length;
            int i = 0;
            int j = 0;
            while (i < end) {
                if (j < 16) {
                    int hi = HexCodec.digitValue(digits[i++]);
                    int lo = HexCodec.digitValue(digits[i++]);
                    key[j++] = (byte) (hi * 16 + lo);
                } else
                    break;
            }
        }
        key[16] = 0; // Null terminator sentinel
        reset();
    }

    /**
     * Clears the mixer registers and schedule words but not key, so a mid-stream reset restarts
     * the schedule against a key that already holds earlier plaintext feedback.
     */
    public void reset() {
        scratch = multiplier = accumulator = mixed = '\0';
        feedback = swap = state = outByte = '\0';
        index = keyWord = keyHigh = keyLow = counter = '\0';
        for (int i = 0; i < 8; keyWords[i++] = '\0')
            ;
    }

    void deriveKeyWords() {
        // Derive 8 key schedule words from the 16-byte key.
        // Each pair of key bytes feeds one mixer step.

        keyWords[0] = (char) ((key[0] & 0xFF) << 8 | (key[1] & 0xFF));
        mixStep();
        keyWord = outByte;

        // Each word chains from the previous entry after mixStep has replaced it, so keyWords[1]
        // uses the mixed value of word 0, not the raw key pair.
        keyWords[1] = (char) (keyWords[0] ^ ((key[2] & 0xFF) << 8 | (key[3] & 0xFF)));
        mixStep();
        keyWord ^= outByte;

        keyWords[2] = (char) (keyWords[1] ^ ((key[4] & 0xFF) << 8 | (key[5] & 0xFF)));
        mixStep();
        keyWord ^= outByte;

        keyWords[3] = (char) (keyWords[2] ^ ((key[6] & 0xFF) << 8 | (key[7] & 0xFF)));
        mixStep();
        keyWord ^= outByte;

        keyWords[4] = (char) (keyWords[3] ^ ((key[8] & 0xFF) << 8 | (key[9] & 0xFF)));
        mixStep();
        keyWord ^= outByte;

        keyWords[5] = (char) (keyWords[4] ^ ((key[10] & 0xFF) << 8 | (key[11] & 0xFF)));
        mixStep();
        keyWord ^= outByte;

        keyWords[6] = (char) (keyWords[5] ^ ((key[12] & 0xFF) << 8 | (key[13] & 0xFF)));
        mixStep();
        keyWord ^= outByte;

        keyWords[7] = (char) (keyWords[6] ^ ((key[14] & 0xFF) << 8 | (key[15] & 0xFF)));
        mixStep();
        keyWord ^= outByte;

        index = '\0';
    }

    // One step of the key schedule mixer
    private void mixStep() {
        mixed = (char) (state + index);

        scratch = keyWords[index];
        accumulator = '\u015a';
        multiplier = '\u4e35';

        // The swaps leave feedback holding keyWords[index], mixed holding the previous feedback
        // and scratch holding state plus index; all char arithmetic here wraps modulo 65536.
        swap = scratch;
        scratch = feedback;
        feedback = swap;
        swap = scratch;
        scratch = mixed;
        mixed = swap;
        if (scratch != 0)
            scratch = (char) (scratch * multiplier);

        swap = scratch;
        scratch = accumulator;
        accumulator = swap;
        if (scratch != 0) {
            scratch = (char) (scratch * feedback);
            accumulator = (char) (scratch + accumulator);
        }

        swap = scratch;
        scratch = feedback;
        feedback = swap;

        // At this point scratch is the schedule word again, so the stored word becomes
        // keyWords[index] * multiplier + 1, while feedback keeps the product formed above for the
        // next step.
        scratch = (char) (scratch * multiplier);
        mixed += accumulator;
        scratch += 1;

        state = mixed;
        keyWords[index] = scratch;
        outByte = (char) (scratch ^ mixed);

        index++;
    }

    @Override
    public void write(int plainByte) throws IOException {
        deriveKeyWords();

        keyHigh = (char) (keyWord >> 8);
        keyLow = (char) (keyWord & 0xFF);

        // Feed the plain byte back into the key
        for (counter = 0; counter <= 15; counter++)
            key[counter] = (byte) (plainByte ^ key[counter]);

        // The keystream byte is keyHigh XOR keyLow; out.write keeps only the low 8 bits of
        // cipherByte, and the key update above keeps only the low 8 bits of plainByte.
        int cipherByte = plainByte ^ (keyHigh ^ keyLow);
        out.write(cipherByte);
    }

    @Override
    public void write(byte[] data, int off, int len) throws IOException {
        if (len < 1)
            return;

        int posMarker = -1;
        // Encrypts into a separate array and writes it in one call, giving the same bytes as
        // calling write(int) once per input byte.
        byte[] cipher = new byte[len];

        for (int i = 0; i < len; i++) {
            deriveKeyWords();

            keyHigh = (char) (keyWord >> 8);
            keyLow = (char) (keyWord & 0xFF);

            byte plain = data[i + off];

            for (counter = 0; counter <= 15; counter++)
                key[counter] = (byte) (plain ^ key[counter]);

            cipher[i] = (byte) (plain ^ (keyHigh ^ keyLow));
        }

        out.write(cipher, 0, cipher.length);
    }

    // Same as write(byte[], int, int), using an unsigned shift for the high key byte
    public void writeUnsignedShift(byte[] data, int off, int len) throws IOException {
        if (len < 1)
            return;

        int posMarker = -1;
        byte[] cipher = new byte[len];

        for (int i = 0; i < len; i++) {
            deriveKeyWords();

            // keyWord is a char, which promotes to a non-negative int, so >>> and >> give the same
            // keyHigh here.
            keyHigh = (char) (keyWord >>> 8);
            keyLow = (char) (keyWord & 0xFF);

            byte plain = data[i + off];

            for (counter = 0; counter <= 15; counter++)
                key[counter] = (byte) (plain ^ key[counter]);

            cipher[i] = (byte) (plain ^ (keyHigh ^ keyLow));
        }

        out.write(cipher, 0, cipher.length);
    }

    // Convenience: encrypt string to hex-encoded ciphertext
    public static String encryptToHex(byte[] keyBytes, String plaintext) {
        String result = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        FilterOutputStream filter = new EncryptingOutputStream(baos, keyBytes);

        try {
            // FilterOutputStream.write(byte[]) delegates to the overridden write(byte[], int,
            // int), so the whole string is encrypted in one batch; getBytes uses the platform
            // default charset.
            filter.write(plaintext.getBytes());
            filter.flush();
        } catch (IOException e) {
        }

        byte[] raw = baos.toByteArray();
        StringBuffer hex = new StringBuffer("");

        for (int i = 0; i < raw.length; i++) {
            int b = raw[i];
            // Masking with 0x7F and setting 0x80 maps a negative byte into 128..255, for example
            // -1 to "ff", and the padding below makes every byte exactly two hex digits, such as 5
            // to "05".
            if (b < 0)
                b = (b & 0x7F) | 0x80;
            String s = Integer.toHexString(b);
            if (s.length() == 1)
                s = "0" + s;
            hex.append(s);
        }
        result = hex.toString();
        return result;
    }
}
