package oz.dm.meta.xmldtd;

import java.util.Hashtable;

import oz.dm.util.OZLinkedList;
import oz.org.apache.xerces.parsers.DOMParser;
import oz.org.w3c.dom.Document;
import oz.org.w3c.dom.Node;
import oz.org.xml.sax.InputSource;

/**
 * Flattens an XML document into rows for the node entries (fields) of a data set window and its
 * detail windows. Each element path of the fields is an IONode; an element's repeated occurrences
 * give one row each, the rows of sibling paths are joined side by side (ListState), and the
 * values of an occurrence are shared by all its rows, whose numbers each value keeps (rowNOs).
 */
public class XMLDataSet
{
    /** the next id of an element occurrence, taken only while ExtractXMLData holds the class lock */
    public static int ID = 1;

    /**
     * the unique names of the fields, in the order of the values of a row, of the data set that
     * this thread extracted last
     */
    private static ThreadLocal fieldOrder = new ThreadLocal();

    private Document doc;
    private OZLinkedList rowArray = new OZLinkedList();
    private Hashtable children = new Hashtable();
    private Hashtable widths = new Hashtable();

    public static OZLinkedList GetFieldOrder()
    {
        return (OZLinkedList) fieldOrder.get();
    }

    public Document getDoc()
    {
        return doc;
    }

    public void setDoc(Document doc)
    {
        this.doc = doc;
    }

    public OZLinkedList GetRowArray()
    {
        return rowArray;
    }

    public void GetXMLDocument(String uri) throws Exception
    {
        DOMParser parser = new DOMParser();
        parser.setFeature("http://apache.org/xml/features/dom/defer-node-expansion", false);
        parser.setFeature("http://xml.org/sax/features/validation", false);
        parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        parser.parse(new InputSource(XMLUtil.GetContent2(uri)));
        doc = parser.getDocument();
    }

    public void ExtractXMLData(OZLinkedList nodeEntryList)
    {
        synchronized (XMLDataSet.class) {
            IONode top = new IONode();
            top.imgType = 1;
            top.myAbsPath = "";
            children.put("", new OZLinkedList());
            for (int i = 0; i < nodeEntryList.size(); i++) {
                NodeEntry entry = (NodeEntry) nodeEntryList.get(i);
                boolean attribute = entry.nodeType == DOC.ATTR_NODE_TYPE;
                NameProcess name = new NameProcess(entry.uniqueName);
                IONode node = getNode(attribute ? name.GetContentExceptLastAttr() : entry.uniqueName);
                node.imgType = 0;
                if (attribute) {
                    node.aflag = true;
                    node.AddAttrs(name.GetLastContent());
                } else {
                    node.eflag = true;
                }
            }
            fieldOrder.set(new OZLinkedList());
            width(top);

            rowArray = evaluate(top, doc, 0);
            for (int r = 0; r < rowArray.size(); r++) {
                OZLinkedList row = (OZLinkedList) rowArray.get(r);
                for (int i = 0; i < row.size(); i++) {
                    ValueNode value = (ValueNode) row.get(i);
                    if (!value.rowNOs.contains(new Integer(r)))
                        value.rowNOs.addLast(new Integer(r));
                }
            }
        }
    }

    /**
     * The node of an element path, made with the nodes of its parent paths on first use; a node
     * without fields of its own is virtual.
     */
    private IONode getNode(String path)
    {
        String parent = new NameProcess(path).AncestorABSPath();
        OZLinkedList siblings = (OZLinkedList) children.get(parent.equals("/") ? "" : parent);
        if (siblings == null) {
            getNode(parent);
            return getNode(path);
        }
        for (int i = 0; i < siblings.size(); i++)
            if (((IONode) siblings.get(i)).myAbsPath.equals(path)) return (IONode) siblings.get(i);
        IONode node = new IONode();
        node.myAbsPath = path;
        node.parentAbsPath = parent;
        node.elementName = new NameProcess(path).GetLastElement();
        node.depth = new NameProcess(path).GetDepth();
        node.imgType = 1;
        siblings.addLast(node);
        children.put(path, new OZLinkedList());
        return node;
    }

    /**
     * The number of values in a row of the node, recording the field order on the way: the child
     * paths' values come first, then the element's text and its attributes.
     */
    private int width(IONode node)
    {
        int width = 0;
        OZLinkedList kids = (OZLinkedList) children.get(node.myAbsPath);
        for (int i = 0; i < kids.size(); i++)
            width += width((IONode) kids.get(i));
        if (node.eflag) {
            GetFieldOrder().addLast(node.myAbsPath);
            width++;
        }
        for (int i = 0; node.aflag && i < node.GetAttrs().size(); i++) {
            GetFieldOrder().addLast(node.myAbsPath + NameProcess.ATTR_DELIMITER + node.GetAttrs().get(i));
            width++;
        }
        widths.put(node.myAbsPath, new Integer(width));
        return width;
    }

    /**
     * The rows of one occurrence (domNode, or none when null) of a node; the child nodes are
     * evaluated for each of their occurrences under it.
     */
    private OZLinkedList evaluate(IONode node, Node domNode, int parentId)
    {
        OZLinkedList kids = (OZLinkedList) children.get(node.myAbsPath);
        OZLinkedList[] kidRows = new OZLinkedList[kids.size()];
        for (int i = 0; i < kids.size(); i++) {
            IONode kid = (IONode) kids.get(i);
            kidRows[i] = new OZLinkedList();
            kid.nodePtr = firstChild(domNode, kid.elementName);
            kid.id = ID++;
            if (kid.nodePtr == null) {
                kidRows[i].addAll(evaluate(kid, null, node.id));
            } else {
                do {
                    kidRows[i].addAll(evaluate(kid, kid.nodePtr, node.id));
                } while (kid.GetSibling());
            }
        }

        node.ClearSet();
        node.nodePtr = domNode;
        node.GetValue();
        for (int i = 0; i < kids.size(); i++) {
            IONode kid = (IONode) kids.get(i);
            for (int r = 0; r < kidRows[i].size(); r++)
                node.SetPairSet(kid.myAbsPath, (OZLinkedList) kidRows[i].get(r));
        }
        OZLinkedList pairs = node.GetChildPairSet();
        for (int i = 0; i < pairs.size(); i++) {
            KVPairs kv = (KVPairs) pairs.get(i);
            kv.ValueTrim(((Integer) widths.get(kv.key)).intValue());
        }

        node.InitState();
        OZLinkedList rows = new OZLinkedList();
        rows.addLast(node.GetInitValueSet(parentId));
        for (OZLinkedList row; (row = node.GetNextValueSet(parentId)) != null; )
            rows.addLast(row);
        return rows;
    }

    private static Node firstChild(Node parent, String name)
    {
        if (parent == null) return null;
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling())
            if (XMLUtil.IsValidElement(child) && XMLUtil.compare(child, name)) return child;
        return null;
    }
}
