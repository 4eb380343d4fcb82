package oz.xml;

import com.wutka.dtd.DTD;
import com.wutka.dtd.DTDElement;
import com.wutka.dtd.DTDParser;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The design-time file of an XML form (a DTD or an XML schema), handed to the parser that reads
 * its root name: it reads as an empty document of the root element that the file describes, so
 * that the root name is the one under which the DTD and schema readers find that element. The
 * root is the element that no other one contains or refers to, else the first one declared. Any
 * other XML reads as it is.
 */
public class XMLInputWrapper extends FilterInputStream
{
	private static final String XSD = "http://www.w3.org/2001/XMLSchema";

	public XMLInputWrapper(InputStream in) throws IOException
	{
		// The whole input is read now, and this stream then reads the rewritten copy; in is not
		// closed here.
		super(wrap(in.readAllBytes()));
	}

	private static InputStream wrap(byte[] data) throws IOException
	{
		String root;
		try {
			DOMParser parser = new DOMParser();
			// Stops the parser from fetching an external DTD that a document names.
			parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// DefaultHandler ignores errors and warnings and throws only on fatal ones, so only
			// input that isn't well-formed XML goes to the DTD reader.
			parser.setErrorHandler(new DefaultHandler());
			parser.parse(new InputSource(new ByteArrayInputStream(data)));
			root = schemaRoot(parser.getDocument().getDocumentElement());
		} catch (SAXException notXml) {
			root = dtdRoot(data);
		}
		// A schema whose unreferenced top-level element is named "order" reads as "<order/>"; with
		// no root found, the original bytes pass through.
		return new ByteArrayInputStream((root == null) ? data : ("<" + root + "/>").getBytes("UTF-8"));
	}

	/** The root element of an XML schema, null for any other XML. */
	private static String schemaRoot(Element schema)
	{
		if (!XSD.equals(schema.getNamespaceURI()) || !"schema".equals(schema.getLocalName()))
			return null;
		Set refs = new HashSet();
		// Declarations at every depth are collected; a ref's prefix is dropped, so "x:item" counts
		// as "item".
		NodeList all = schema.getElementsByTagNameNS(XSD, "element");
		for (int i = 0; i < all.getLength(); i++) {
			String ref = ((Element)all.item(i)).getAttribute("ref");
			refs.add(ref.substring(ref.lastIndexOf(':') + 1));
		}
		String first = null;
		// Only top-level declarations can be the root, taken in document order.
		for (Node n = schema.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && XSD.equals(n.getNamespaceURI()) && "element".equals(n.getLocalName())) {
				String name = ((Element)n).getAttribute("name");
				if (!refs.contains(name))
					return name;
				if (first == null)
					first = name;
			}
		}
		return first;
	}

	/** The root element of a DTD, read as the DTD reader reads the file. */
	private static String dtdRoot(byte[] data) throws IOException
	{
		// The bytes are decoded with the platform default charset.
		DTD dtd = new DTDParser(new InputStreamReader(new ByteArrayInputStream(data))).parse(true);
		if (dtd.rootElement != null)
			return dtd.rootElement.getName();
		// When the reader sets no root, the first declared element is used; a DTD with no elements
		// gives null.
		Vector elements = dtd.getItemsByType(DTDElement.class);
		return elements.isEmpty() ? null : ((DTDElement)elements.get(0)).getName();
	}
}
