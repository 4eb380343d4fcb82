/*
 * Undoes the same backslash escapes as the byte-based version, but on chars and with no lead-byte
 * state, so each char is judged on its own. State -1 copies plain chars, state 0 follows a
 * backslash, and states 1 and 2 follow one or two digits gathered into code. Output goes into map
 * at index k.
 */
package script.server;

public class CharUnescaper implements MessageTranslator, script.client.Translator {

    public String translate(String text) {
        int state = -1, k = 0;
        char code = '?';
        char[] ca = text.toCharArray();
        // There is one slot beyond the input length, and no escape writes more chars than it
        // consumed, so map never overflows.
        char[] map = new char[ca.length + 1];

        for (int j = 0; j < ca.length; j++) {
            switch (ca[j]) {

                case '\\':
                    // A backslash opens an escape, and two backslashes in a row give one. After
                    // one or two digits, it writes the pending code first and then opens a new
                    // escape.
                    switch (state) {
                        case -1:
                            state = 0;
                            break;
                        case 0:
                            map[k++] = '\\';
                            state = -1;
                            break;
                        case 1:
                        case 2:
                            map[k++] = code;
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
                    // After a backslash, digits are read as three base-8 places, e.g. \101 gives
                    // 1*64 + 0*8 + 1 = 65, which is written as a char when the third digit
                    // arrives.
                    switch (state) {
                        case -1:
                            map[k++] = ca[j];
                            break;
                        case 0:
                            code = (char) ((ca[j] - '0') * 64);
                            state = 1;
                            break;
                        case 1:
                            code += (char) ((ca[j] - '0') * 8);
                            state = 2;
                            break;
                        case 2:
                            code += (ca[j] - '0');
                            map[k++] = code;
                            state = -1;
                            break;
                    }


                    break;

                case '"':
                    // An escaped quote becomes a bare quote. A quote that cuts a digit escape
                    // short writes the partial code and then the quote; every path returns to
                    // state -1.
                    switch (state) {
                        case -1:

                            map[k++] = ca[j];
                            break;
                        case 0:
                            map[k++] = '"';
                            break;
                        case 1:
                        case 2:
                            map[k++] = code;
                            map[k++] = ca[j];
                            break;
                    }
                    state = -1;
                    break;

                case 'n':
                    // After a backslash, n becomes a newline; in plain text it stays the letter n.
                    switch (state) {
                        case -1:
                            map[k++] = ca[j];
                            break;
                        case 0:
                            map[k++] = '\n';
                            break;
                        case 1:
                        case 2:
                            map[k++] = code;
                            map[k++] = ca[j];
                            break;
                    }
                    state = -1;
                    break;

                case 'r':
                    switch (state) {
                        case -1:
                            map[k++] = ca[j];
                            break;
                        case 0:
                            map[k++] = '\r';
                            break;
                        case 1:
                        case 2:
                        case 3:
                            map[k++] = code;
                            break;
                    }
                    state = -1;
                    break;

                case 't':
                    // An escaped t becomes a tab. A t after one or two digits writes the partial
                    // code and then the letter.
                    switch (state) {
                        case -1:
                            map[k++] = ca[j];
                            break;
                        case 0:
                            map[k++] = '\t';
                            break;
                        case 1:
                        case 2:
                            map[k++] = code;
                            map[k++] = ca[j];
                            break;
                    }
                    state = -1;
                    break;

                default:
                    // An unknown escape such as \q is kept as written, backslash included.
                    switch (state) {
                        case -1:
                            map[k++] = ca[j];
                            break;
                        case 0:
                            map[k++] = '\\';
                            map[k++] = ca[j];
                            break;
                        case 1:
                        case 2:
                            map[k++] = code;
                            break;
                    }
                    state = -1;
                    break;
            }
        }
        // Only the first k chars were filled, so the result is cut to that length.
        return new String(map, 0, k);
    }
}
