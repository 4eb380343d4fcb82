/*
 * Converts bytes and strings to and from the standard Base64 alphabet, using two lookup tables
 * built once in a static block. Encoding packs each three input bytes into four characters and
 * pads a short final group with '='. Decoding strips trailing '=' before sizing its output, then
 * reverses the packing group by group. The string encoder first turns text into bytes with a
 * chosen charset, defaulting to ISO-8859-1, and then reuses the byte encoder. The validity checks
 * read the same decode table, so the checks and the decoder agree on which characters belong to
 * the alphabet.
 */
package oz.dm.meta.xmldtd;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

/**
 *  Base64 encoding and decoding of byte arrays and strings.
 *  Arrays of any length are encoded; incomplete trailing groups are padded.
 */
public final class Base64
{
    /**
     * Charset used by encode(String), and by encode(String, String) whenever it receives a null
     * encoding.
     */
    protected static final String DEFAULT_CHAR_ENCODING = "ISO-8859-1";

    /**
    * Empty byte array returned for empty input.
    */
    private static final byte[] EMPTY_BYTES = new byte[0];
    /**
    * Contains the decode table for all the base64 characters.
    */
    private static byte[] DECODE_TABLE = new byte[255];
    /**
    * Contains the encode table for all the base64 characters.
    */
    private static byte[] ENCODE_TABLE = new byte[64];

    /**
     * Every decode slot starts at -1, so any byte outside the alphabet decodes to -1. Letters,
     * digits, '+' and '/' then receive their 6-bit values 0 to 63, and the encode table maps those
     * values back to the same characters.
     */
    static
    {
        int i;
        int j;

        for (i = 0; i < 255; i++) DECODE_TABLE[i] = (byte) -1;

        for (i = 'Z'; i >= 'A'; i--) DECODE_TABLE[i] = (byte)(i - 'A');

        for (i = 'z'; i >= 'a'; i--) DECODE_TABLE[i] = (byte)(i - 'a' + 26);

        for (i = '9'; i >= '0'; i--) DECODE_TABLE[i] = (byte)(i - '0' + 52);

        DECODE_TABLE['+'] = 62;
        DECODE_TABLE['/'] = 63;

        for (i = 0; i <= 25; i++) ENCODE_TABLE[i] = (byte)('A' + i);

        for (i = 26, j = 0; i <= 51; i++, j++) ENCODE_TABLE[i] = (byte) ('a' + j);

        for (i = 52, j = 0; i <= 61; i++, j++) ENCODE_TABLE[i] = (byte) ('0' + j);

        ENCODE_TABLE[62] = (byte)'+';
        ENCODE_TABLE[63] = (byte)'/';
    }

    
    /**
     * Checks the string's bytes in the platform default charset; a null string throws a
     * NullPointerException from getBytes.
     */
    public static boolean isBase64( String octectString )
    {
        return isBase64(octectString.getBytes());
    }


    
    public static boolean isBase64( byte octect )
    {
        // '=' is accepted at any position, not only at the end. Negative bytes fail the first test
        // before the table is indexed, so the lookup never uses a negative index.
        return (octect == '=' || (octect >= 0 && DECODE_TABLE[ octect ] != -1));
    }


    
    public static boolean isBase64( byte[] octectString )
    {
        int length = octectString.length;

        // An empty array counts as valid Base64.
        if ( length == 0 ) return true;

        for ( int i = 0; i < length; i++ )
        {
            if ( !isBase64( octectString[i] ) )
                return false;
        }

        return true;
    }

    
    public static byte[] encode( byte[] binaryData )
    {
        // A null array is treated like an empty one and yields an empty result.
        if ( binaryData == null ) binaryData = EMPTY_BYTES;

        int lengthDataBits = binaryData.length*8;
        // The leftover bits after whole three-byte groups are 0, 8 or 16, because the length is
        // counted in whole bytes. Example: 4 input bytes give 32 bits, which is one full triplet
        // plus 8 leftover bits, so the output has 8 characters.
        int fewerThan24bits = lengthDataBits%24;

        int numberTriplets = lengthDataBits/24;
        byte encodedData[] = null;

        int fourByteTriplet[] = null;

        // If the bits don't divide evenly, pad with be zeros.
        if (fewerThan24bits != 0)
        {
            encodedData = new byte [ (numberTriplets+1)*4 ];
        } else
        {
            encodedData = new byte [ numberTriplets*4 ];
        }

        byte k,l,b1,b2,b3;
        k=l=b1=b2=b3=0;

        int encodedIndex = 0;
        int dataIndex = 0;

        int i;
        for(i = 0;i < numberTriplets; i++)
        {
            dataIndex = i*3;

            b1 = binaryData[ dataIndex ];
            b2 = binaryData[ dataIndex+1 ];
            b3 = binaryData[ dataIndex+2 ];

            // l keeps the low four bits of the second byte and k the low two bits of the first
            // byte; they become the high parts of the third and second output characters.
            l  = (byte)(b2 & 0x0f);
            k  = (byte)(b1 & 0x03);

            encodedIndex = i*4;

            // Java shifts bytes with sign extension, so for a negative byte the XOR clears the
            // copied sign bits. For 0xFF, -1 >> 2 stays -1, and XOR with 0xC0 gives 63.
            byte val1 = ((b1 & (byte)0x80) == 0) ? (byte)(b1 >> 2) :
                                                   (byte)((b1) >> 2 ^ (byte)0xc0);

            byte val2 = ((b2 & (byte)0x80) == 0) ? (byte)(b2 >> 4) :
                                                   (byte)((b2) >> 4 ^ (byte)0xf0);

            byte val3 = ((b3 & (byte)0x80) == 0) ? (byte)(b3 >> 6) :
                                                   (byte)((b3) >> 6 ^ (byte)0xfc);

            // Example: "Man" is the bytes 77, 97, 110. val1 = 19 gives 'T', 6 | (1 << 4) = 22
            // gives 'W', (1 << 2) | 1 = 5 gives 'F', and 110 & 63 = 46 gives 'u', so the output is
            // "TWFu".
            encodedData[ encodedIndex ] = ENCODE_TABLE[val1];

            encodedData[ encodedIndex+1 ] = ENCODE_TABLE[ val2 | (k<<4)];

            encodedData[ encodedIndex+2 ] = ENCODE_TABLE[ (l << 2) | val3];

            encodedData[ encodedIndex+3 ] = ENCODE_TABLE[ b3 & (byte)0x3f ];
        }

        // One remaining byte
        dataIndex = i*3;
        // After the loop i equals numberTriplets, so these indexes point at the leftover input
        // bytes and at the final four output slots.
        encodedIndex = i*4;
        if (fewerThan24bits == 8)
        {
            b1 = binaryData[dataIndex];
            k = (byte) ( b1 &0x03 );

            byte val1 = ((b1 & (byte)0x80) == 0) ? (byte)(b1 >> 2) :
                                                   (byte)((b1) >> 2 ^ (byte)0xc0);

            encodedData[ encodedIndex ] = ENCODE_TABLE[val1];

            // Only the two low bits of the single byte remain, shifted to the top of the second
            // character; "M" (77) therefore encodes as "TQ==".
            encodedData[ encodedIndex + 1 ] = ENCODE_TABLE[ k<<4 ];

            encodedData[ encodedIndex + 2 ] = (byte) '=';
            encodedData[ encodedIndex + 3 ] = (byte) '=';
        }
        // Two remaining bytes
        else if (fewerThan24bits == 16)
        {
            b1 = binaryData[ dataIndex ];
            b2 = binaryData[ dataIndex+1 ];

            l  = ( byte )( b2 & 0x0f );
            k  = ( byte )( b1 & 0x03 );

            byte val1 = ((b1 & (byte)0x80) == 0) ? (byte)(b1 >> 2) :
                                                   (byte)((b1) >> 2 ^ (byte)0xc0);

            byte val2 = ((b2 & (byte)0x80) == 0) ? (byte)(b2 >> 4) :
                                                   (byte)((b2) >> 4 ^ (byte)0xf0);

            encodedData[ encodedIndex ] = ENCODE_TABLE[val1];
            encodedData[ encodedIndex + 1 ] = ENCODE_TABLE[ val2 | ( k << 4 )];
            // The four low bits of the second byte fill the top of the third character, with two
            // zero bits below them.
            encodedData[ encodedIndex + 2 ] = ENCODE_TABLE[ l << 2 ];
            encodedData[ encodedIndex + 3 ] = (byte) '=';
        }

        return encodedData;
   }


    
    public static String encode( String data )
    {
        try
        {
            // Delegates with ISO-8859-1, a charset every Java runtime must support, so the checked
            // exception is rethrown unchecked instead of being declared.
            return encode( data, DEFAULT_CHAR_ENCODING );

        } catch (UnsupportedEncodingException uee)
        {
            throw new IllegalStateException(uee.toString());
        }
    }


    
    public static String encode( String data, String encoding )
        throws UnsupportedEncodingException
    {
        if ( data == null )
            data = "";

        if ( encoding == null )
            encoding = DEFAULT_CHAR_ENCODING;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The writer converts characters to bytes in the given charset; an unknown charset name
        // throws UnsupportedEncodingException to the caller.
        OutputStreamWriter osw     = new OutputStreamWriter(baos, encoding);

        try
        {
            osw.write(data);
            // Flushing pushes the buffered characters into baos before toByteArray reads them.
            osw.flush();
        } catch (IOException ioe)
        {
            throw new RuntimeException(ioe.toString());
        }

        byte[] dataBytes    = baos.toByteArray();
        byte[] encodedBytes = encode(dataBytes);

        if ( encodedBytes == null )
            return "";

        ByteArrayOutputStream encodedBAOS = new ByteArrayOutputStream(encodedBytes.length);

        try
        {
            encodedBAOS.write(encodedBytes);
            encodedBAOS.flush();

        } catch (IOException ioe)
        {
            throw new RuntimeException(ioe.toString());
        }

        // The encoded bytes are only ASCII letters, digits, '+', '/' and '=', and they are turned
        // back into a String with the same charset used for the input.
        return encodedBAOS.toString(encoding);
    }


    
    public static byte[] decode( byte[] encodedData )
    {
        // An empty array returns the shared empty array; a null array throws a
        // NullPointerException here.
        if (encodedData.length == 0) return EMPTY_BYTES;

        // Only whole four-character groups are decoded; characters past the last multiple of four
        // are never read by the loop.
        int numberQuadruple = (encodedData.length/4);
        int nonData = 0;
        int encodedIndex = 0;
        int dataIndex = 0;

        byte decodedData[] = null;
        int i = encodedData.length;

        // Skip the trailing padding
        do
        {
            if ( encodedData[i-1] != '=' )
                break;

            i--;
        } while ( i != 0 );

        // Input made only of padding
        if ( i == 0 )
            return EMPTY_BYTES;

        // The output size is the unpadded length minus one per group, because each four characters
        // yield three bytes. Example: "TQ==" leaves i = 2 with one group, giving 1 byte; "TWFu"
        // gives 4 - 1 = 3 bytes.
        decodedData = new byte[i - numberQuadruple];
        byte b3B, b4B, b1, b2, b3, b4;

        // Each group of four characters decodes to up to three bytes.
        for (i = 0; i < numberQuadruple; i++)
        {
            encodedIndex = i*4;
            // Input bytes index DECODE_TABLE directly, so they must be non-negative; characters
            // outside the alphabet map to -1.
            b1 = DECODE_TABLE[encodedData[encodedIndex]];
            b2 = DECODE_TABLE[encodedData[encodedIndex + 1]];
            b3B = encodedData[encodedIndex+2];
            b4B = encodedData[encodedIndex + 3];
            // No padding in this group
            if (b3B != '=' && b4B != '=')
            {
                b3 = DECODE_TABLE[b3B];
                b4 = DECODE_TABLE[b4B];
                // b1 supplies six bits and the top two bits of b2 complete the first byte. The
                // next byte takes the low four bits of b2 and the top four of b3, and the last
                // takes the low two bits of b3 plus all of b4.
                decodedData[i*3] = (byte) ((b1 << 2) | (b2 >> 4));
                decodedData[i*3+1] = (byte)(((b2 & 0xf) <<4) | ((b3 >> 2) & 0xf));
                decodedData[i*3+2] = (byte)((b3 << 6) | b4);
            } else if (b3B == '=')
            {
                // When the third character is padding, only the first byte is recovered.
                decodedData[i*3] = (byte) ((b1 << 2) | (b2 >> 4));
            } else if (b4B == '=')
            {
                // When only the fourth character is padding, two bytes are recovered.
                b3 = DECODE_TABLE[b3B];
                decodedData[i*3] = (byte) ((b1 << 2) | (b2 >> 4));
                decodedData[i*3+1] = (byte)(((b2 & 0xf) <<4) | ((b3 >> 2) & 0xf));
            }
        }
        return decodedData;
    }


}
