/*
 * Compares element names with their namespace prefix ignored and opens XML sources by URL or file
 * path. It can read a whole source, decoding it with the encoding named in its XML declaration,
 * and can strip line breaks from raw bytes.
 */
package oz.dm.meta.xmldtd;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import oz.org.w3c.dom.Node;

/**
 * Helpers of the XML data sets: names compared without their namespace prefix, and the XML, DTD
 * and schema sources opened from a path or a URL.
 */
public class XMLUtil
{
    public static String trimNameSpace(String name)
    {
        if (name == null) return null;
        // Keeps the text after the last colon: "xs:element" gives "element", and a name without a
        // colon stays whole (index -1 + 1 = 0).
        return name.substring(name.lastIndexOf(':') + 1);
    }

    public static boolean compare(String a, String b)
    {
        // Two nulls are equal; one null never matches.
        if (a == null || b == null) return a == b;
        // Prefixes are dropped on both sides, so "a:item", "b:item" and "item" all match each
        // other.
        return a.equals(b) || trimNameSpace(a).equals(trimNameSpace(b));
    }

    public static boolean compare(Node node, String name)
    {
        return compare(node.getNodeName(), name);
    }

    public static boolean IsValidElement(Node node)
    {
        return node.getNodeType() == Node.ELEMENT_NODE;
    }

    private static boolean hasProtocol(String path)
    {
        return path.indexOf("://") > 0 || path.startsWith("file:");
    }

    public static URL CreateURL(String path) throws IOException
    {
        return hasProtocol(path) ? new URL(path) : new File(path).toURI().toURL();
    }

    /**
     * A URL stays as it is; a plain path becomes a file: URL.
     */
    public static String CreateURLVX(String path) throws IOException
    {
        return hasProtocol(path) ? path : CreateURL(path).toString();
    }

    public static InputStream GetContent2(String path) throws IOException
    {
        // The caller owns the returned stream and must close it.
        return hasProtocol(path) ? new URL(path).openStream() : new FileInputStream(path);
    }

    public static InputStream getXSD(String path) throws IOException
    {
        return GetContent2(path);
    }

    public static String GetContent(String path) throws IOException
    {
        InputStream in = GetContent2(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; )
                out.write(buf, 0, n);
            // ISO-8859-1 maps each byte to one char, so the declaration can be read before the
            // real encoding is known; the bytes are then decoded again with it.
            String latin = out.toString("ISO-8859-1");
            return out.toString(GetEncoding(latin));
        } finally {
            in.close();
        }
    }

    /**
     * The encoding that the XML declaration names, UTF-8 when it names none.
     */
    public static String GetEncoding(String xml)
    {
        // Only text that begins exactly with "<?xml" is searched; leading whitespace or a
        // byte-order mark gives UTF-8.
        int end = xml.startsWith("<?xml") ? xml.indexOf("?>") : -1;
        int pos = (end < 0) ? -1 : xml.indexOf("encoding", 0);
        if (pos < 0 || pos > end) return "UTF-8";
        int start = pos + "encoding".length();
        while (start < end && "= \t'\"".indexOf(xml.charAt(start)) >= 0) start++;
        int stop = start;
        while (stop < end && "'\" \t?".indexOf(xml.charAt(stop)) < 0) stop++;
        return xml.substring(start, stop);
    }

    public static InputStream removeCRLF(byte[] data)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
        // Every CR and LF byte is dropped, including those inside text values.
        for (int i = 0; i < data.length; i++)
            if (data[i] != '\r' && data[i] != '\n') out.write(data[i]);
        return new ByteArrayInputStream(out.toByteArray());
    }
}
