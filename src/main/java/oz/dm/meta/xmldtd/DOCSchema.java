/*
 * Builds NodeEntry trees from an XML Schema through SchemaParserWrapper, serving the same callers
 * as the DTD-based document. The schema path comes from the constructor or from SetExtraInfo, and
 * DoParse creates the parser. GetChildrenNodeEntries then moves the parser's position along the
 * given path before listing the element's attributes and child elements. Entries carry the schema
 * type name with its namespace prefix removed, and a base64Binary type also sets dataType to -3.
 * An element entry is movable when the element is a leaf, or when any of several parser type
 * checks holds for it.
 */
package oz.dm.meta.xmldtd;

import java.util.Vector;

import oz.dm.util.OZLinkedList;
import oz.org.w3c.dom.Element;
import oz.org.w3c.dom.NamedNodeMap;
import oz.org.w3c.dom.Node;
import oz.org.w3c.dom.NodeList;

public class DOCSchema extends DOC
{
    /**
     * Null until DoParse runs; every lookup method dereferences it, so DoParse must be called
     * first.
     */
    private SchemaParserWrapper schemaParser = null;

    private String schemaPath = null;

    private String rootName = null;

    public DOCSchema()
    {
        super();
    }

    public DOCSchema( String schemaPath )
    {
        this();
        this.schemaPath = schemaPath;
    }

    
    private void applyBase64DataType( NodeEntry nEntry )
    {
        // The comparison ignores case and needs the type name to be set already.
        if ( nEntry.dataTypeName != null &&
             nEntry.dataTypeName.equalsIgnoreCase("base64Binary") )
        {
            nEntry.dataType = -3;
        }
    }

    private NodeEntry createAttributeEntry(Node attrNode, NameProcess processor)
    {
        String nodeName = attrNode.getNodeName();

        // A node named "name", or named like the type attribute, yields no entry, so such nodes
        // never appear as children.
        if ( nodeName.equals("name") )
            return null;

        if ( nodeName.equals(SchemaParserWrapper.TYPE_NAME) )
            return null;
        
        NodeEntry nEntry = new NodeEntry();
        NamedNodeMap nnMap = attrNode.getAttributes();
        Node nNode = nnMap.getNamedItem( "name" );

        // The name comes from "name" first and falls back to "ref"; a node with neither is skipped
        // by returning null.
        if ( nNode == null )
        {
            nNode = nnMap.getNamedItem( "ref" );

            if ( nNode == null )
                return null;
        }
        
        nEntry.name = nNode.getNodeValue();

        nNode = nnMap.getNamedItem( SchemaParserWrapper.TYPE_NAME );

        if ( nNode != null )
        {
            nEntry.dataTypeName = SchemaParserWrapper.TrimNS( nNode.getNodeValue() );
            applyBase64DataType(nEntry);
        }

        nEntry.uniqueName = new String( processor.CloneABSPath() + "/@" + nEntry.name );
        nEntry.nodeType = ATTR_NODE_TYPE;
        nEntry.isMovable = true;
        nEntry.depth = processor.GetDepth();

        return nEntry;
    }

    private NodeEntry createElementEntry(Node elementNode, NameProcess processor)
    {
        NodeEntry nEntry = new NodeEntry();
        NamedNodeMap nnMap = elementNode.getAttributes();
        Node nNode = nnMap.getNamedItem( "name" );

        if ( nNode == null )
        {
            nNode = nnMap.getNamedItem( "ref" );

            if ( nNode == null )
                return null;

        }

        nEntry.name = nNode.getNodeValue();

        nNode = nnMap.getNamedItem( SchemaParserWrapper.TYPE_NAME );

        if ( nNode != null )
        {
            nEntry.dataTypeName = SchemaParserWrapper.TrimNS( nNode.getNodeValue() );
            applyBase64DataType(nEntry);
        }

        String absPath = processor.CloneABSPath();

        // Avoids a double slash when the parent path is the bare root "/".
        if ( absPath.equals("/") )
            nEntry.uniqueName = new String( absPath + nEntry.name );
        else
            nEntry.uniqueName = new String( absPath + "/" + nEntry.name );


        nEntry.nodeType = ELE_NODE_TYPE;

        // Prints only after SetDebug(true) has been called.
        if ( this.DEBUG )
            System.out.println("type data: " + schemaParser.GetAttrValue(elementNode, SchemaParserWrapper.TYPE_NAME));

        if ( isLeafElement(nEntry.name) ) {
            nEntry.isMovable = true;

            // For a leaf, the type the parser reports for its last node replaces the declared
            // type, but only when it is in the simple type table.
            String lastNodeType = schemaParser.GetLastNodeType();

            if ( schemaParser.IsInSimpleTypeTable(lastNodeType) )
            {
                nEntry.dataTypeName  = lastNodeType;
                applyBase64DataType(nEntry);
            }
        } else {
            // A non-leaf element is movable if any one of five parser checks holds for its
            // declared type or its name.
            nEntry.isMovable = schemaParser.IsSimpleType( schemaParser.GetAttrValue(elementNode, SchemaParserWrapper.TYPE_NAME)) ||
                               schemaParser.IsMixedType(nEntry.name) ||
                               schemaParser.includesComplexType(nEntry.name) ||
                               schemaParser.includesSimpleType(nEntry.name) ||
                               schemaParser.isComplexType( schemaParser.GetAttrValue(elementNode, SchemaParserWrapper.TYPE_NAME) );
        }

        nEntry.depth = (short)( processor.GetDepth() + 1 );

        return nEntry;
    }

    private boolean isLeafElement( String elementName )
    {
        // An element the parser cannot find is not a leaf.
        Element tmpEntry = (Element)schemaParser.FindElement( elementName );

        if ( tmpEntry == null )
            return false;

        Vector children = new Vector();
        schemaParser.GetChildren(tmpEntry, children);

        // Any child element found makes the element a non-leaf.
        if ( children.size() > 0 )
            return false;

        String nType = schemaParser.GetAttrValue(tmpEntry, SchemaParserWrapper.TYPE_NAME);
        NodeList nList = tmpEntry.getChildNodes();
        boolean simpleContent = false;

        for ( int i=0; i<nList.getLength();i++)
        {
            Node nNode = nList.item( i );
            String nTypeInner = nNode.getLocalName();

            // The flag is overwritten for each child node that has a local name, so it reflects
            // only the last such node. Names are compared case-insensitively by upper-casing both
            // sides.
            if ( null != nTypeInner )
                simpleContent = XMLUtil.compare(nTypeInner.toUpperCase(),"simpleContent".toUpperCase());
        }

        // An element without children is a leaf when it declares a type, or when its last named
        // child node is simpleContent.
        if ( null == nType && !simpleContent )
            return false;

        return true;
    }
    
    public OZLinkedList GetChildrenNodeEntries(String uniqueName)
    {
        OZLinkedList childrenList = new OZLinkedList();

        // Position the parser along the path before looking up the element.
        NameProcess processor = new NameProcess( uniqueName );
        String elementName = processor.GetLastElement();

        // Resets the parser to the start, so each call walks the path from scratch instead of
        // continuing from a previous call's position.
        schemaParser.SetPostion(0);
        
        short depth = processor.GetDepth();
        
        for (int i=0;i<depth;i++)
        {
            String tagNameAtDepth = processor.GetElementAt(i);
            // On the first pass the index is -1. The parent element is looked up only when
            // GetElementAt returns a name; otherwise null is passed as the context.
            String prefixElementName = processor.GetElementAt(i-1);

            // Stops early when the path holds fewer names than its reported depth.
            if ( tagNameAtDepth == null )
                break;

            Node tmpNode = null;
            
            if ( null != prefixElementName )
                tmpNode = schemaParser.FindElement( prefixElementName );

            schemaParser.SetNextPostion( tagNameAtDepth, tmpNode );
        }

        Node elementEntry = schemaParser.FindElement( elementName );

        // An unknown element gives an empty list, unlike the DTD document's null; DOC.IsLeaf
        // treats both as a leaf.
        if ( elementEntry == null )
            return childrenList;

        //-----------------------------------------------------------
        // Attribute
        //-----------------------------------------------------------
        Vector attrs = new Vector();
        schemaParser.GetAttributes(elementEntry, attrs);

        for (int i = 0; i < attrs.size(); i++) {
            Element attrEntry = (Element)attrs.elementAt( i );

            if ( attrEntry != null ) {
                NodeEntry node = createAttributeEntry(attrEntry, processor);
                // Attribute nodes that createAttributeEntry rejects, such as those with neither
                // "name" nor "ref", are dropped.
                if ( node != null ) {
                    childrenList.addLast(node);
                }
            }
        }

        //-----------------------------------------------------------
        // Element
        //-----------------------------------------------------------
        Vector children = new Vector();
        schemaParser.GetChildren(elementEntry, children);

        for (int i = 0; i < children.size(); i++) {
            Element childElementEntry = (Element)children.elementAt( i );

            if ( childElementEntry != null ) {
                NodeEntry node = createElementEntry(childElementEntry, processor);
                if ( node != null ) {
                    childrenList.addLast(node);
                }
            }
        }

        return childrenList;
    }

    public void DoParse()
            throws Exception
    {
        // Replaces any earlier parser, so a new schema path takes effect only after DoParse is
        // called again.
        schemaParser = new SchemaParserWrapper(this.schemaPath);
        
        
        if ( this.DEBUG ) {
            schemaParser.SetDebug(true);
            System.out.println("encoding: " + schemaParser.getJavaEncoding());
        }
    }
    
    public void SetExtraInfo( String schemaPath, String rootName )
    {
        this.schemaPath = schemaPath;
        // rootName is set only here, and GetRootNode builds its strings from it, so this must be
        // called before GetRootNode.
        this.rootName = rootName;
    }

    public NodeEntry GetRootNode()
    {
        NodeEntry nEntry = new NodeEntry();

        nEntry.name = new String( this.rootName );
        nEntry.uniqueName = new String( "/" + this.rootName );
        nEntry.nodeType = ELE_NODE_TYPE;
        nEntry.depth    = 1;

        return nEntry;
    }
}
