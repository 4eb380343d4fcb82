/*
 * Defines the abstract document model that exposes an XML structure as a tree of NodeEntry
 * objects, one level at a time. Subclasses supply the parse step, the root entry and the child
 * lookup by unique path name. IsLeaf and the printing helpers build on that lookup. The type
 * constants select a subclass in DOCFactory and mark each entry as an attribute or an element.
 */
package oz.dm.meta.xmldtd;

import oz.dm.util.OZLinkedList;

/**
 *
 * Document Object Model 클래스
 *
 */
public abstract class DOC
{
    public static final int DTD_BASED = 0x1;

    public static final int SCHEMA_BASED = 0x2;
    public static final int ATTR_NODE_TYPE = 0x0;

    public static final int ELE_NODE_TYPE = 0x1;

    /**
     * Read by subclasses to turn on extra console output.
     */
    protected boolean DEBUG = false;
    
    public DOC()
    {
    }
    
    public void SetDebug(boolean debugFlag)
    {
        this.DEBUG = debugFlag;
    }

    public boolean IsLeaf(NodeEntry node)
    {
        // Attributes are always leaves. An element is a leaf when the subclass returns no child
        // list or an empty one, so an unknown path also counts as a leaf.
        if ( node.nodeType == DOC.ATTR_NODE_TYPE )
            return true;

        OZLinkedList childList = this.GetChildrenNodeEntries( node.uniqueName );

        if ( childList == null )
            return true;

        if ( childList.size() == 0 )
            return true;

        return false;
    }

    public abstract void SetExtraInfo( String filePath, String rootName );
    public abstract NodeEntry GetRootNode();
    
    public void PrintOneLevelInfo( OZLinkedList nodeList )
    {
        for (int i = 0; i < nodeList.size(); i++) {
            NodeEntry nEntry = (NodeEntry)nodeList.get( i );
            nEntry.PrintInfo();
        }
    }

    /**
     * Prints each entry's GetString text between separator lines.
     */
    public void PrintOneLevelInfoWithString( OZLinkedList nodeList )
    {
        for (int i = 0; i < nodeList.size(); i++) {
            NodeEntry nEntry = (NodeEntry)nodeList.get( i );
            
            System.out.println("");
            System.out.println("//===========================================================================");
            System.out.println( nEntry.GetString() );
            System.out.println("//===========================================================================");
            System.out.println("");
        }
    }
    
    public abstract OZLinkedList GetChildrenNodeEntries(String uniqueName);

    public abstract void DoParse() throws Exception;
}
