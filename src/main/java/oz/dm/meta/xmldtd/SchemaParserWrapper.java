/*
 * Parses an XSD into a DOM and flattens it into two parallel lists, one of name attribute values
 * and one of the elements carrying them, following include and import schemaLocation references
 * recursively. Lookups such as GetNode scan these lists from a shared position cursor, wrapping to
 * the start, and move the cursor to each hit, so results depend on earlier calls; SetPostion and
 * SetNextPostion steer it. GetChildren and GetAttributes walk wrapper, extension and restriction
 * nodes to gather element and attribute declarations, resolving base and ref targets through the
 * same lookup.
 */
package oz.dm.meta.xmldtd;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import oz.dm.util.OZLinkedList;
import oz.org.apache.xerces.parsers.DOMParser;
import oz.org.apache.xerces.readers.MIME2Java;
import oz.org.w3c.dom.Attr;
import oz.org.w3c.dom.Document;
import oz.org.w3c.dom.NamedNodeMap;
import oz.org.w3c.dom.Node;
import oz.org.w3c.dom.NodeList;
import oz.org.xml.sax.InputSource;
import oz.util.StringUtil;

public class SchemaParserWrapper extends DOMParser
{
	private ErrorStorer errorStorer;
	private Document document;
	public String encoding;
	/**
	 * Maps each built-in XSD simple type name to its array index; the lookups only test whether a
	 * key is present.
	 */
	Hashtable simpleTypeTable;
	private boolean debug;
	public static String NAME_NAME = "name";
	public static String TYPE_NAME = "type";
	/**
	 * Raw value of the last base or ref attribute resolved by getAttributeTarget; GetLastNodeType
	 * hands it out once and clears it.
	 */
	private String lastTypeName;
	/**
	 * names and nodes are parallel: entry i of names is the name attribute (or "schema") of the
	 * element at entry i of nodes.
	 */
	private OZLinkedList names;
	private OZLinkedList nodes;
	/**
	 * Index into names where every lookup starts scanning; successful lookups move it onto their
	 * hit.
	 */
	private int position;
	/**
	 * Keyed by the file-name part of each schemaLocation already parsed, so two locations ending
	 * in the same file name are parsed only once.
	 */
	private Map includedFiles;
	private final Object includeMarker;
	private String baseDirectory;

	public SchemaParserWrapper()
		throws Exception
	{
		errorStorer = null;
		document = null;
		encoding = "DEFAULT";
		simpleTypeTable = null;
		debug = false;
		lastTypeName = null;
		names = new OZLinkedList();
		nodes = new OZLinkedList();
		position = 0;
		includedFiles = new HashMap();
		includeMarker = new Object();
		// simpleTypeTable was set to null just above, so the table is always built here.
		if (simpleTypeTable == null)
			initSimpleTypeTable();
		errorStorer = new ErrorStorer();
		errorStorer.resetErrors();
		setErrorHandler(errorStorer);
		// Disables deferred DOM expansion so nodes are fully built during parse, keeps parsing
		// after fatal errors so they collect in errorStorer, and accepts Java encoding names.
		setFeature("http://apache.org/xml/features/dom/defer-node-expansion", false);
		setFeature("http://apache.org/xml/features/continue-after-fatal-error", true);
		setFeature("http://apache.org/xml/features/allow-java-encodings", true);
	}

	public SchemaParserWrapper(String schemapath)
		throws Exception
	{
		this();
		// Keeps the path up to and including the last slash or backslash, e.g. "dir/a.xsd" gives
		// "dir/"; with no separator the max is -1, so the base is empty.
		baseDirectory = schemapath.substring(0, Math.max(schemapath.lastIndexOf('\\'), schemapath.lastIndexOf('/')) + 1);
		try
		{
			parseSchemaFile(schemapath);
		}
		catch (Exception ex)
		{
			throw ex;
		}
		document = getDocument();
		// Collection runs once here, so the top-level schema and every included file feed names
		// and nodes before any lookup is possible.
		collectSchemaNames(document, names, nodes, baseDirectory);
	}

	Document parseSchemaFile(String schemapath)
		throws Exception
	{
		InputStream in = XMLUtil.getXSD(schemapath);
		parse(new InputSource(in));
		in.close();
		return getDocument();
	}

	/**
	 * Turns on console tracing in GetAttributes and isSimpleTypeAttr; collection in the path
	 * constructor runs before this can be called, so it is not traced.
	 */
	public void SetDebug(boolean flag)
	{
		debug = flag;
	}

	public static String TrimNS(String item)
	{
		return XMLUtil.trimNameSpace(item);
	}

	public boolean HaveNameAttr(Node node)
	{
		NamedNodeMap attrs = node.getAttributes();
		return attrs != null && attrs.getNamedItem(NAME_NAME) != null;
	}

	/**
	 * Gathers element declarations into children depth-first in document order, descending through
	 * anonymous complexType, sequence, all, choice, content and restriction wrappers; a
	 * complexType with a name attribute is not entered.
	 */
	public void GetChildren(Node me, Vector children)
	{
		if (me == null)
			return;
		NodeList nodes = me.getChildNodes();
		if (nodes == null)
			return;
		for (int i = 0; i < nodes.getLength(); i++)
		{
			Node node = nodes.item(i);
			String name = node.getNodeName();
			short type = node.getNodeType();
			// Node types 3 and 8 are DOM text and comment nodes, skipped before name matching.
			if (type == 3 || type == 8)
				continue;
			String shortName = XMLUtil.trimNameSpace(name);
			if (shortName.equals("complexType") && !HaveNameAttr(node))
				GetChildren(node, children);
			else
			if (shortName.equals("sequence"))
				GetChildren(node, children);
			else
			if (shortName.equals("all"))
				GetChildren(node, children);
			else
			if (shortName.equals("choice"))
				GetChildren(node, children);
			else
			if (shortName.equals("extension"))
			{
				// The base type's elements are added before the extension's own; a base that
				// cannot be found yields null, which the recursive call ignores, and lastTypeName
				// is updated as a side effect.
				Node target = getAttributeTarget(node, "base");
				GetChildren(target, children);
				GetChildren(node, children);
			} else
			if (shortName.equals("complexContent") || shortName.equals("simpleContent"))
				GetChildren(node, children);
			else
			if (shortName.equals("restriction"))
				GetChildren(node, children);
			else
			if (shortName.equals("element"))
				children.add(node);
		}

	}

	/**
	 * Index values follow array order; the trailing null entry is skipped by the loop.
	 */
	private void initSimpleTypeTable()
	{
		simpleTypeTable = new Hashtable();
		String simpleTypes[] = {
			"string", "normalizedString", "token", "byte", "unsignedByte", "base64Binary", "hexBinary", "integer", "positiveInteger", "negativeInteger", 
			"nonNegativeInteger", "nonPositiveInteger", "int", "unsignedInt", "long", "unsignedLong", "short", "unsignedShort", "decimal", "float", 
			"double", "boolean", "time", "dateTime", "duration", "date", "gMonth", "gYear", "gYearMonth", "gDay", 
			"gMonthDay", "Name", "QName", "NCName", "anyURI", "language", "ID", "IDREF", "IDREFS", "ENTITY", 
			"ENTITIES", "NOTATION", "NMTOKEN", "NMTOKENS", null
		};
		for (int i = 0; i < simpleTypes.length; i++)
			if (simpleTypes[i] != null)
			{
				Integer index = new Integer(i);
				simpleTypeTable.put(simpleTypes[i], index);
			}

	}

	/**
	 * Strips any prefix first, so "xs:int" and "int" both match.
	 */
	public boolean IsInSimpleTypeTable(String type)
	{
		if (type == null)
			return false;
		String ctl = XMLUtil.trimNameSpace(type);
		if ((Integer)simpleTypeTable.get(ctl) != null)
			return true;
		else
			return false;
	}

	/**
	 * True when the node's type attribute is a built-in simple type, or names a schema node that
	 * XMLUtil.compare matches to simpleType; the second case goes through GetNode and so moves
	 * position.
	 */
	private boolean isSimpleTypeAttr(Node cur)
	{
		NamedNodeMap attrs = cur.getAttributes();
		if (attrs != null)
		{
			Node attr = attrs.getNamedItem(TYPE_NAME);
			if (attr != null)
			{
				String attrName = XMLUtil.trimNameSpace(attr.getNodeValue());
				if ((Integer)simpleTypeTable.get(attrName) != null)
					return true;
				debugPrint(attr);

				Node node = GetNode(attrName, true);
				if (XMLUtil.compare(node, "simpleType"))
					return true;
			}
		}
		return false;
	}

	public boolean IsSimpleType(String type)
	{
		return IsInSimpleTypeTable(type);
	}

	/**
	 * Reports whether the declared type's definition carries a mixed attribute at all; its true or
	 * false value is not examined.
	 */
	private boolean isMixedTypeAttr(Node cur)
	{
		NamedNodeMap attrs = cur.getAttributes();
		if (attrs != null)
		{
			Node attr = attrs.getNamedItem(TYPE_NAME);
			if (attr != null)
			{
				Node node = GetNode(TrimNS(attr.getNodeValue()), true);
				if (node != null && node.getAttributes().getNamedItem("mixed") != null)
					return true;
			}
		}
		return false;
	}

	/**
	 * Returns the last resolved base or ref value without prefix and clears it, so a second call
	 * returns null until another target is resolved.
	 */
	public String GetLastNodeType()
	{
		if (lastTypeName == null)
		{
			return null;
		} else
		{
			String tmp = new String(lastTypeName);
			lastTypeName = null;
			return TrimNS(tmp);
		}
	}

	/**
	 * type is looked up without skipping element declarations, and the found node's own type
	 * attribute then decides the result.
	 */
	public boolean IsMixedType(String type)
	{
		Node node = GetNode(type);
		if (node == null)
			return false;
		else
			return isMixedTypeAttr(node);
	}

	/**
	 * Only direct children are checked, by upper-cased name suffix, so any prefix such as xs: or
	 * xsd: matches; includesSimpleType below works the same way.
	 */
	public boolean includesComplexType(String type)
	{
		Node node = GetNode(type);
		if (null == node)
			return false;
		NodeList children = node.getChildNodes();
		int length = children.getLength();
		for (int i = 0; i < length; i++)
		{
			Node child = children.item(i);
			String name = child.getNodeName();
			if (name.toUpperCase().endsWith("COMPLEXTYPE"))
				return true;
		}

		return false;
	}

	public boolean includesSimpleType(String type)
	{
		Node node = GetNode(type);
		if (null == node)
			return false;
		NodeList children = node.getChildNodes();
		int length = children.getLength();
		for (int i = 0; i < length; i++)
		{
			Node child = children.item(i);
			String name = child.getNodeName();
			if (name.toUpperCase().endsWith("SIMPLETYPE"))
				return true;
		}

		return false;
	}

	/**
	 * True when the first node named type is itself a complexType definition, compared by name
	 * suffix ignoring case.
	 */
	public boolean isComplexType(String type)
	{
		if (null == type)
			return false;
		Node node = GetNode(type);
		if (null == node)
			return false;
		String name = node.getNodeName();
		return name.toUpperCase().endsWith("COMPLEXTYPE");
	}

	/**
	 * Gathers attribute declarations depth-first, expanding attributeGroup refs and the bases of
	 * extensions and restrictions; unlike GetChildren it enters named complexTypes as well.
	 */
	public void GetAttributes(Node me, Vector attributes)
	{
		if (me == null)
			return;
		NodeList nodes = me.getChildNodes();
		if (nodes == null)
			return;
		for (int i = 0; i < nodes.getLength(); i++)
		{
			Node node = nodes.item(i);
			String name = node.getNodeName();
			short type = node.getNodeType();
			if (debug)
				System.out.print((new StringBuffer("\nnode name: ")).append(name).toString());
			if (debug)
				System.out.println((new StringBuffer("\nnode type: ")).append(type).toString());
			if (type == 3 || type == 8)
				continue;
			String shortName = TrimNS(name);
			if (shortName.equals("complexType") || shortName.equals("sequence"))
			{
				GetAttributes(node, attributes);
				continue;
			}
			if (shortName.equals("complexContent") || shortName.equals("simpleContent"))
			{
				GetAttributes(node, attributes);
				continue;
			}
			if (shortName.equals("extension"))
			{
				// isSimpleTypeAttr reads the extension's type attribute, not base; when that is
				// absent it returns false and the base's attributes are gathered before the
				// extension's own.
				if (!isSimpleTypeAttr(node))
				{
					Node target = getAttributeTarget(node, "base");
					GetAttributes(target, attributes);
				}
				GetAttributes(node, attributes);
				continue;
			}
			if (shortName.equals("restriction"))
			{
				if (isSimpleTypeAttr(node))
					GetAttributes(node, attributes);
				else
				{
					// For a restriction not judged simple, attributes reachable through ref, then
					// base, then the restriction's own children are appended in that order.
					Node target = getAttributeTarget(node, "ref");
					GetAttributes(target, attributes);
					target = getAttributeTarget(node, "base");
					GetAttributes(target, attributes);
					GetAttributes(node, attributes);
				}
			} else
			{
				if (shortName.equals("attributeGroup"))
				{
					Node target = getAttributeTarget(node, "ref");
					GetAttributes(target, attributes);
					continue;
				}
				if (shortName.equals("attribute"))
					attributes.add(node);
			}
		}

	}

	/**
	 * Records the raw attribute value in lastTypeName, then resolves it with element declarations
	 * skipped, so the result is a type or group definition, or null when none matches.
	 */
	private Node getAttributeTarget(Node cur, String attrName)
	{
		NamedNodeMap attributes = cur.getAttributes();
		if (attributes != null)
		{
			Node namedItem = attributes.getNamedItem(attrName);
			if (namedItem != null)
			{
				lastTypeName = namedItem.getNodeValue();
				return GetNode(namedItem.getNodeValue(), true);
			}
		}
		return null;
	}

	public String GetAttrValue(Node cur, String attrName)
	{
		NamedNodeMap attributes = cur.getAttributes();
		if (attributes != null)
		{
			Node namedItem = attributes.getNamedItem(attrName);
			if (namedItem != null)
				return namedItem.getNodeValue();
		}
		return null;
	}

	/**
	 * Walks DOM element nodes (type 1) depth-first, appending each node that has a name attribute;
	 * an include or import with schemaLocation is parsed by a fresh wrapper and its nodes enter
	 * these same lists before the include element's own subtree.
	 */
	private void collectSchemaNames(Node cur, OZLinkedList names, OZLinkedList nodes, String baseDirectory)
		throws Exception
	{
		NodeList children = cur.getChildNodes();
		if (children == null)
			return;
		for (int i = 0; i < children.getLength(); i++)
		{
			Node node = children.item(i);
			NamedNodeMap attrs = node.getAttributes();
			String shortName = XMLUtil.trimNameSpace(node.getNodeName());
			if (node.getNodeType() == 1)
			{
				if (shortName.equals("include") || shortName.equals("import"))
				{
					for (int j = 0; j < attrs.getLength(); j++)
					{
						Attr attr = (Attr)attrs.item(j);
						if (attr.getNodeName().equals("schemaLocation"))
						{
							String schemalocation = attr.getNodeValue();
							int pos = Math.max(schemalocation.lastIndexOf('\\'), schemalocation.lastIndexOf('/')) + 1;
							String name = schemalocation.substring(pos);
							// The file name is claimed before parsing, so a cycle of includes
							// stops at its second visit.
							if (includedFiles.get(name) == null)
							{
								includedFiles.put(name, includeMarker);
								Document includedDocument = null;
								String includedBaseDirectory = null;
								try
								{
									SchemaParserWrapper wrapper = new SchemaParserWrapper();
									// Locations with a scheme, any colon (such as a drive letter)
									// or a leading slash are used as given; others join the
									// current base, e.g. base "dir/" and "sub/b.xsd" parse
									// "dir/sub/b.xsd", and nested includes resolve against the
									// canonical form of "dir/sub/".
									if (schemalocation.startsWith("http:") || schemalocation.startsWith("https:") || schemalocation.indexOf(":") != -1 || schemalocation.startsWith("/"))
									{
										includedDocument = wrapper.parseSchemaFile(schemalocation);
										includedBaseDirectory = resolveBaseDirectory(schemalocation, "");
									} else
									{
										includedDocument = wrapper.parseSchemaFile(baseDirectory + schemalocation);
										includedBaseDirectory = resolveBaseDirectory(baseDirectory, schemalocation);
									}
								}
								catch (Exception ex)
								{
									// A failure while parsing an included file is rethrown with
									// the location prepended; only the original message text is
									// kept.
									String message = "error occurred during parsing included XSD\n" + schemalocation + "\n" + ex.getMessage();
									throw new Exception(message);
								}
								collectSchemaNames(includedDocument, names, nodes, includedBaseDirectory);
							}
						}
					}

				}
				debugPrint(node);
				String value = null;
				if (attrs != null)
				{
					for (int j = 0; j < attrs.getLength(); j++)
					{
						Attr attr = (Attr)attrs.item(j);
						debugPrint(attr);
						if (XMLUtil.compare(attr, NAME_NAME))
							value = attr.getNodeValue();
					}

				}
				// Only elements with a name attribute are recorded; a named schema element is
				// stored under "schema", the key FindElement("") looks up.
				if (value != null)
				{
					if (shortName.equals("schema"))
						value = "schema";
					names.add(value);
					nodes.add(node);
				}
				// Descendants of this document resolve their includes against this file's
				// baseDirectory.
				collectSchemaNames(node, names, nodes, baseDirectory);
			}
		}

	}

	private void debugPrint(Node message)
	{
		if (!debug)
		{
			return;
		} else
		{
			System.out.println(message);
			return;
		}
	}

	private String resolveBaseDirectory(String curBaseDirectory, String schemalocation)
		throws Exception
	{
		int pos = 0;
		String resolvedBaseDirectory = null;
		try
		{
			if (curBaseDirectory.startsWith("http:") || curBaseDirectory.startsWith("https:"))
			{
				URL schemaUrl = new URL(curBaseDirectory + schemalocation);
				String hostUrl = schemaUrl.getProtocol() + "://" + schemaUrl.getHost();
				String absoluteFile = schemaUrl.toURI().normalize().getRawPath();
				String pieceFile = absoluteFile.startsWith("/") ? absoluteFile.substring(1) : absoluteFile;
				pos = Math.max(pieceFile.lastIndexOf('\\'), pieceFile.lastIndexOf('/')) + 1;
				pieceFile = pieceFile.substring(0, pos);
				pieceFile = pieceFile.replace('\\', '/');
				resolvedBaseDirectory = hostUrl + "/" + pieceFile;
			} else
			{
				File tmp = new File(curBaseDirectory, schemalocation);
				String canonicalPath = tmp.getCanonicalPath();
				pos = Math.max(canonicalPath.lastIndexOf('\\'), canonicalPath.lastIndexOf('/')) + 1;
				resolvedBaseDirectory = canonicalPath.substring(0, pos);
			}
			return resolvedBaseDirectory;
		}
		catch (Exception ex)
		{
			String message = "error occurred during parsing included XSD\n" + schemalocation + "\n" + ex.getMessage();
			throw new Exception(message);
		}
	}

	/**
	 * An empty name means the schema root; a found node whose type attribute is not simple is
	 * replaced by that type's definition with element declarations skipped, so an unresolvable
	 * type returns null even though the name matched.
	 */
	public Node FindElement(String name)
	{
		Node node;
		if (name.equals(""))
			name = "schema";
		node = GetNode(name);
		if (null == node)
			throw new IllegalArgumentException("XSD does not matches with XML document.\nChoose exactly matching XSD file.");
		if (!isSimpleTypeAttr(node))
		{
			NamedNodeMap attrs = node.getAttributes();
			if (attrs != null)
			{
				Node attr = attrs.getNamedItem(TYPE_NAME);
				if (attr != null)
				{
					return GetNode(attr.getNodeValue(), true);
				}
			}
		}
		return node;
	}

	/**
	 * "DEFAULT" maps to the JVM's file.encoding; other names go through MIME2Java, and an unmapped
	 * name or a missing property falls back to UTF8.
	 */
	public String getJavaEncoding()
	{
		String jvwEncoding = null;
		String enc = encoding;
		if (enc != null)
		{
			if (enc.equals("DEFAULT"))
				jvwEncoding = System.getProperty("file.encoding");
			else
			if ((jvwEncoding = MIME2Java.convert(enc)) == null)
				jvwEncoding = "UTF8";
		}
		if (jvwEncoding == null)
			jvwEncoding = "UTF8";
		return jvwEncoding;
	}

	public void startDocument(int rootElementType, int PublicId, int SystemId)
	{
		// When PublicId is not -1, the pooled string at that index becomes encoding before the
		// normal start-of-document handling runs.
		if (PublicId != -1)
			encoding = fStringPool.toString(PublicId);
		super.startDocument();
	}

	/**
	 * Sets the cursor every later lookup starts from; 0 makes the next lookup scan the whole list
	 * in order.
	 */
	public void SetPostion(int _position)
	{
		position = _position;
	}

	/**
	 * Moves position to the next entry at or after it named elemName; when parentNode is given and
	 * the match's parent is not schema, the grandparent's name attribute must equal parentNode's,
	 * else the search goes on, and a missing name on either side accepts the match.
	 */
	public void SetNextPostion(String elemName, Node parentNode)
	{
		String pn = elemName;
		String parentName = null;
		String curNodeName = null;
		Node curNode = null;
		Node currentParentNode = null;
		NamedNodeMap attrs = null;
		for (int i = position; i < names.size(); i++)
		{
			String curName = (String)names.get(i);
			if (XMLUtil.compare(curName, pn))
			{
				position = i;
				curNode = (Node)nodes.get(i);
				currentParentNode = curNode.getParentNode();
				if (false == "schema".equalsIgnoreCase(currentParentNode.getLocalName()) && null != parentNode)
				{
					Node pn2 = currentParentNode.getParentNode();
					if (null == pn2)
						continue;
					attrs = pn2.getAttributes();
					NamedNodeMap attrs2 = parentNode.getAttributes();
					Node t = null;
					parentName = null;
					if (null != attrs)
					{
						t = attrs.getNamedItem("name");
						if (null != t)
							parentName = t.getNodeValue();
					}
					curNodeName = null;
					t = null;
					if (null != attrs2)
					{
						t = attrs2.getNamedItem("name");
						if (null != t)
							curNodeName = t.getNodeValue();
					}
					if (null != parentName && null != curNodeName && false == StringUtil.equalsSafe(parentName, curNodeName))
						continue;
				}
				String curNodeType = GetAttrValue(curNode, TYPE_NAME);
				if (curNodeType != null)
					GetNode(curNodeType, true);
				position = i;
				return;
			}
		}
	}

	/**
	 * Returns the first match that is not an element declaration (node name containing "element"),
	 * scanning from position to the end and then from the start; every name match, even a rejected
	 * one, moves position, e.g. names [A as element, A as complexType] from 0 returns entry 1.
	 */
	public Node GetNode(String name, boolean adjust)
	{
		name = TrimNS(name);
		Node node = null;
		int i;
		for (i = position; i < names.size(); i++)
		{
			String curName = (String)names.get(i);
			if (XMLUtil.compare(curName, name))
			{
				position = i;
				node = (Node)nodes.get(i);
				if (node.getNodeName().indexOf("element") == -1)
					return node;
			}
		}

		for (i = 0; i < names.size(); i++)
		{
			String curName = (String)names.get(i);
			if (XMLUtil.compare(curName, name))
			{
				position = i;
				node = (Node)nodes.get(i);
				if (node.getNodeName().indexOf("element") == -1)
					return node;
			}
		}

		return null;
	}

	/**
	 * Returns the first node of any kind with this name, scanning from position to the end and
	 * then from the start, and leaves position on it; with names [a, b, a] and position 1, "a"
	 * returns entry 2, while a miss leaves position unchanged.
	 */
	public Node GetNode(String name)
	{
		name = TrimNS(name);
		Node node = null;
		int i;
		for (i = position; i < names.size(); i++)
		{
			String curName = (String)names.get(i);
			if (XMLUtil.compare(curName, name))
			{
				position = i;
				node = (Node)nodes.get(i);
				return node;
			}
		}

		for (i = 0; i < names.size(); i++)
		{
			String curName = (String)names.get(i);
			if (XMLUtil.compare(curName, name))
			{
				position = i;
				node = (Node)nodes.get(i);
				return node;
			}
		}

		return null;
	}

}
