/*
 * Builds NodeEntry trees from a DTD file through DTDParserWrapper. SetExtraInfo records the file
 * and root tag, and DoParse creates the parser. Only after that can GetChildrenNodeEntries look up
 * an element by the last name in a path and list its attributes followed by its child elements.
 * Attribute entries keep the depth of the parent path and are always movable. Child elements get
 * one level more and are movable only when the DTD gives them no children. The main method runs
 * this sequence on a local file and prints the first level under the root.
 */
package oz.dm.meta.xmldtd;

import com.wutka.dtd.DTDAttribute;
import com.wutka.dtd.DTDElement;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.Vector;

import oz.dm.util.OZLinkedList;

public class DOCDTD extends DOC
{
    private String filePath;
    private String xmlDocPath;

    public DTDParserWrapper dtd = null;
    
    /**
     * Static, so each SetExtraInfo call overwrites the value seen by every instance; this class
     * itself reads only docRootTag.
     */
    public static String rootTag = null;
    private String docRootTag = null;
    public OZLinkedList nodeEntryList;

    public DOCDTD()
    {
        super();
    }
    
    public void SetExtraInfo( String filePath, String rootTag )
    {
        this.filePath = filePath;
        DOCDTD.rootTag  = rootTag;
        this.docRootTag = rootTag;
    }


    /**
     * Set xml document by call this method for validation.
     * Invoke this method before call DoParse() method.
     *
     * @param xmlDocPath
     */
    public void SetXMLDoc( String xmlDocPath )
    {
        this.xmlDocPath = xmlDocPath;
    }

    private NodeEntry createAttributeNodeEntry(DTDAttribute dtdAttr, NameProcess process)
    {
        NodeEntry nEntry = new NodeEntry();

        nEntry.name = dtdAttr.getName();
        // The unique name is the parent path with "/@" and the attribute name appended, which
        // keeps attributes apart from child elements of the same name.
        nEntry.uniqueName = new String( process.CloneABSPath() + "/@" + nEntry.name );
        nEntry.nodeType = ATTR_NODE_TYPE;
        nEntry.isMovable = true;
        nEntry.depth = process.GetDepth();

        return nEntry;
    }

    private NodeEntry createElementNodeEntry(DTDElement dtdElem, NameProcess process)
    {
        NodeEntry nEntry = new NodeEntry();

        nEntry.name = dtdElem.getName();
        nEntry.uniqueName = new String( process.CloneABSPath() + "/" + nEntry.name );
        nEntry.nodeType = ELE_NODE_TYPE;

        // Only elements that the DTD lists without children are movable; an element missing from
        // the DTD counts as a non-leaf and is not movable.
        if ( isLeafElement(nEntry.name) )
            nEntry.isMovable = true;
        else
            nEntry.isMovable = false;

        nEntry.depth = (short)( process.GetDepth() + 1 );

        return nEntry;
    }

    private boolean isLeafElement(String elementName)
    {
        DTDElement dtdElem = dtd.FindElement( elementName );

        if ( dtdElem == null )
            return false;

        Vector children = dtd.GetChildren( dtdElem );

        // Any non-null child vector, even an empty one, makes the element a non-leaf.
        if ( children != null )
            return false;

        return true;
    }

    public NodeEntry GetRootNode()
    {
        // Needs SetExtraInfo to have run first; the root always sits at depth 1, with a path of
        // "/" plus the root tag.
        NodeEntry nEntry = new NodeEntry();

        nEntry.name = new String( this.docRootTag );
        nEntry.uniqueName = new String( "/" + this.docRootTag );
        nEntry.nodeType = ELE_NODE_TYPE;
        nEntry.depth    = 1;

        return nEntry;
    }
    
    public OZLinkedList GetChildrenNodeEntries(String uniqueName)
    {
        OZLinkedList childrenList = new OZLinkedList();

        NameProcess processor = new NameProcess( uniqueName );
        // Only the final path segment is used for the lookup, so elements of the same name at
        // different paths get the same children.
        String elementName = processor.GetLastElement();

        DTDElement dtdElem = dtd.FindElement( elementName );

        // Returns null rather than an empty list for an unknown element; DOC.IsLeaf treats both as
        // a leaf.
        if ( dtdElem == null )
            return null;

        //-----------------------------------------------------------
        // Attribute
        //-----------------------------------------------------------
        Object attrs[] = dtd.GetAttributes( dtdElem );

        if ( attrs != null ) {
            for (int i = 0; i < attrs.length; i++) {
                DTDAttribute dtdAttr = (DTDAttribute)attrs[i];
                NodeEntry node = createAttributeNodeEntry(dtdAttr, processor);
                childrenList.addLast(node);
            }
        }

        //-----------------------------------------------------------
        // Element
        //-----------------------------------------------------------
        Vector children = dtd.GetChildren(dtdElem);

        // Attributes are added before child elements, and null entries in the child vector are
        // skipped.
        if ( children != null ) {
            for (int i = 0; i < children.size(); i++) {
                DTDElement dtdChildElem = (DTDElement)children.elementAt( i );

                if ( dtdChildElem != null ) {
                    NodeEntry node = createElementNodeEntry(dtdChildElem, processor);
                    childrenList.addLast(node);
                }
            }
        } else {
            return childrenList;
        }


        return childrenList;
    }

    public void DoParse()
        throws Exception
    {
        // Must run after SetExtraInfo, because it reads filePath and this instance's root tag.
        this.dtd = new DTDParserWrapper(this.filePath, this.docRootTag);
    }

    public static void main( String args[] )
    {
        try
        {
            DOCFactory factory = new DOCFactory();
            DOC dtdDocument = factory.GetInstance(DOC.DTD_BASED);
            FileInputStream fis = new FileInputStream("D:\\Documents and Settings\\sample user\\My Documents\\고객지원\\sample customer\\sample.dtd");

            // The value of available() serves as the file size, and the loop reads that many
            // single bytes into the buffer.
            long cnt = fis.available();
            ByteArrayOutputStream baos = new ByteArrayOutputStream( (int)cnt );

            for (long i=0;i<cnt;i++)
            {
                baos.write( fis.read() );

                // After the second and the fourth byte, the bytes read so far are printed in the
                // default charset.
                if ( i == 1 ) {
                    byte firstTwo[] = baos.toByteArray();
                    System.out.println("firstTwo Character : [" + new String( firstTwo ) + "]");
                }
                
                if ( i == 3 ) {
                    byte firstThree[] = baos.toByteArray();
                    System.out.println("firstThree Character : [" + new String( firstThree ) + "]");
                }
            }
            
            ((DOCDTD)dtdDocument).SetExtraInfo( "D:\\Documents and Settings\\sample user\\My Documents\\고객지원\\sample customer\\sample.dtd",
                                      "note" );
            dtdDocument.DoParse();

            // Lists the attributes and child elements directly under the "note" root.
            dtdDocument.PrintOneLevelInfo( dtdDocument.GetChildrenNodeEntries( "/note" ) );
        } catch ( Exception e )
        {
            e.printStackTrace(System.out);
        }
    }
}
