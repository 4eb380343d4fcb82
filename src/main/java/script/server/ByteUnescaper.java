/*
 * Undoes backslash escapes in a string by working on its bytes in the platform default charset, so
 * that any of the listed lead bytes can shield the byte after it. translate walks the bytes once
 * as a small state machine. State -1 copies plain bytes. State -2 means the previous byte was a
 * lead byte. State 0 means a backslash was just read, and states 1 and 2 mean one or two digits
 * have been gathered into code. Output goes into byteData at index k and is turned back into a
 * String with the same default charset.
 */
package script.server;

public class ByteUnescaper implements MessageTranslator, script.client.Translator {
    public String translate(String text) {
        // state starts at -1 (plain copying); k counts the bytes written so far and ends up as the
        // output length.
        int state = -1, k = 0;
        byte code = '?';
        byte[] ca = text.getBytes();
        // No input sequence writes more bytes than it consumed, so the input length is always
        // enough room. A backslash with its letter writes at most 2 bytes for 2 read, and a
        // cut-short digit escape writes 2 bytes for at least 3 read.
        byte[] byteData = new byte[ca.length];

        for (int j = 0; j < ca.length; j++) {
            switch (ca[j]) {
                // lead byte of a double-byte character: the following byte is copied as is
                case (byte) 0x81:
                case (byte) 0x83:
                case (byte) 0x84:
                case (byte) 0x87:
                case (byte) 0x89:
                case (byte) 0x8a:
                case (byte) 0x8b:
                case (byte) 0x8c:
                case (byte) 0x8d:
                case (byte) 0x8e:
                case (byte) 0x8f:
                case (byte) 0x90:
                case (byte) 0x91:
                case (byte) 0x92:
                case (byte) 0x93:
                case (byte) 0x94:
                case (byte) 0x95:
                case (byte) 0x96:
                case (byte) 0x97:
                case (byte) 0x98:
                case (byte) 0x99:
                case (byte) 0x9a:
                case (byte) 0x9b:
                case (byte) 0x9c:
                case (byte) 0x9d:
                case (byte) 0x9e:
                case (byte) 0x9f:
                case (byte) 0xe0:
                case (byte) 0xe1:
                case (byte) 0xe2:
                case (byte) 0xe3:
                case (byte) 0xe4:
                case (byte) 0xe5:
                case (byte) 0xe6:
                case (byte) 0xe7:
                case (byte) 0xe8:
                case (byte) 0xe9:
                case (byte) 0xea:
                case (byte) 0xed:
                case (byte) 0xee:
                    byteData[k++] = ca[j];
                    // A lead byte switches to -2 so that its trail byte is copied untouched. If
                    // this byte is itself the trail of an earlier lead byte (state -2), it is only
                    // copied, and the state goes back to -1 instead of shielding the next byte as
                    // well.
                    state = state == -2 ? -1 : -2;
                    break;
                case '\\':
                    // In state -2 the backslash is a trail byte and is kept as data. Otherwise it
                    // opens an escape, and two backslashes in a row give one. A backslash after
                    // one or two digits first writes the pending code and then opens a new escape.
                    switch (state) {
                        case -2:
                            byteData[k++] = ca[j];
                            state = -1;
                            break;
                        case -1:
                            state = 0;
                            break;
                        case 0:
                            byteData[k++] = '\\';
                            state = -1;
                            break;
                        case 1:
                        case 2:
                            byteData[k++] = code;
                            state = 0;
                            break;
                    }
                    break;
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                    // Digits are copied in plain text. After a backslash they are read as three
                    // base-8 places, e.g. \101 gives 1*64 + 0*8 + 1 = 65, which is written only
                    // when the third digit arrives.
                    switch (state) {
                        case -2:
                            byteData[k++] = ca[j];
                            state = -1;
                            break;
                        case -1:
                            byteData[k++] = ca[j];
                            break;
                        case 0:
                            code = (byte) ((ca[j] - (byte) '0') * (byte) 64);
                            state = 1;
                            break;
                        case 1:
                            code += (byte) ((ca[j] - (byte) '0') * (byte) 8);
                            state = 2;
                            break;
                        case 2:
                            code += (byte) (ca[j] - (byte) '0');
                            byteData[k++] = code;
                            state = -1;
                            break;
                    }
                    break;
                case '"':
                    // An escaped quote becomes a bare quote. A quote that cuts a digit escape
                    // short writes the code gathered so far and then the quote, e.g. \12 followed
                    // by a quote writes byte 1*64 + 2*8 = 80 and then the quote.
                    switch (state) {
                        case -2:
                            byteData[k++] = ca[j];
                            state = -1;
                            break;
                        case -1:
                            byteData[k++] = ca[j];
                            break;
                        case 0:
                            byteData[k++] = '"';
                            break;
                        case 1:
                        case 2:
                            byteData[k++] = code;
                            byteData[k++] = ca[j];
                            break;
                    }
                    // Whatever the state was, each quote ends the escape here by returning to -1.
                    state = -1;
                    break;
                case 'n':
                    // After a backslash, n becomes a newline byte. Outside an escape, or in the
                    // middle of a trail byte, it is copied as the letter.
                    switch (state) {
                        case -2:
                            byteData[k++] = ca[j];
                            state = -1;
                            break;
                        case -1:
                            byteData[k++] = ca[j];
                            break;
                        case 0:
                            byteData[k++] = (byte) '\n';
                            break;
                        case 1:
                        case 2:
                            byteData[k++] = code;
                            byteData[k++] = ca[j];
                            break;
                    }
                    state = -1;
                    break;
                case 'r':
                    switch (state) {
                        case -2:
                            byteData[k++] = ca[j];
                            state = -1;
                            break;
                        case -1:
                            byteData[k++] = ca[j];
                            break;
                        case 0:
                            // An escaped r becomes a carriage return byte.
                            byteData[k++] = (byte) '\r';
                            break;
                        case 1:
                        case 2:
                        case 3:
                            byteData[k++] = code;
                            break;
                    }
                    state = -1;
                    break;
                case 't':
                    // An escaped t becomes a tab. A t that cuts a digit escape short writes the
                    // pending code and then the letter, just as the quote branch does.
                    switch (state) {
                        case -2:
                            byteData[k++] = ca[j];
                            state = -1;
                            break;
                        case -1:
                            byteData[k++] = ca[j];
                            break;
                        case 0:
                            byteData[k++] = (byte) '\t';
                            break;
                        case 1:
                        case 2:
                            byteData[k++] = code;
                            byteData[k++] = ca[j];
                            break;
                    }
                    state = -1;
                    break;
                default:
                    // An unknown escape such as \q is kept as written, with the backslash put back
                    // in front of the byte.
                    switch (state) {
                        case -2:
                            byteData[k++] = ca[j];
                            state = -1;
                            break;
                        case -1:
                            byteData[k++] = ca[j];
                            break;
                        case 0:
                            byteData[k++] = (byte) '\\';
                            byteData[k++] = ca[j];
                            break;
                        case 1:
                        case 2:
                            byteData[k++] = code;
                            break;
                    }
                    state = -1;
                    break;
            }
        }
        // Only the first k bytes were filled, so only they are decoded; any remaining slots of
        // byteData stay unused.
        return new String(byteData, 0, k);
    }
}
