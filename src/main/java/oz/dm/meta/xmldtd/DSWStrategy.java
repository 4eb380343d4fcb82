/*
 * Decides whether nodes may be shown in a data set window by comparing their depth and path with
 * the entries the window already holds. Both checks first find the smallest depth among the
 * window's entries, and the common prefix of those entries' parent paths at that depth. A node
 * deeper than that depth is visible, a node at the same depth is visible only when its path starts
 * with the common prefix, and a shallower node is hidden. The strategy-type dispatchers handle
 * only type 0x1.
 */
package oz.dm.meta.xmldtd;

import oz.dm.util.OZLinkedList;
import oz.util.PathUtils;

public class DSWStrategy
{
    public static boolean StrategyList( OZLinkedList nodeList, DataSetWindow dsw )
    {
        OZLinkedList windowNodeList = dsw.getNodeList();

        // Only entries at the smallest depth add to the common parent path, and shallower ones
        // found later replace the depth and reset the prefix.
        int minDepth = Integer.MAX_VALUE;
        String commonPath = "";

        for (int i = 0; i < windowNodeList.size(); i++) {
            NodeEntry nEntry = (NodeEntry)windowNodeList.get( i );

            if ( nEntry.depth < minDepth )
                commonPath = "";
            minDepth = Math.min(minDepth, nEntry.depth);
            if ( minDepth == nEntry.depth) {
                // The parent path is the unique name up to its last slash.
                int uNameEndPos = nEntry.uniqueName.lastIndexOf( "/" );

                commonPath = PathUtils.commonPrefix( commonPath, nEntry.uniqueName.substring( 0, uNameEndPos ) );
            }
        }

        // With an empty window, minDepth stays at Integer.MAX_VALUE, so every node counts as
        // shallower and the first one makes the result false.
        for (int i = 0; i < nodeList.size(); i++) {
            NodeEntry nEntry = (NodeEntry)nodeList.get( i );

            nEntry.visible = false;

            if ( nEntry.depth < minDepth ) {
                nEntry.visible = false;
            } else if ( nEntry.depth == minDepth ) {
                if ( nEntry.uniqueName.startsWith(commonPath) )
                    nEntry.visible = true;

            } else {
                nEntry.visible = true;
            }

            // Returns at the first hidden node, leaving the visible flag of later nodes unchanged;
            // an empty node list returns true.
            if ( nEntry.visible == false )
                return false;
        }

        return true;
    }

    /**
     * Applies the same depth and prefix rule to a single entry and reports the result only through
     * its visible flag.
     */
    public static void StrategyOne( NodeEntry nEntry, DataSetWindow dsw )
    {
        OZLinkedList windowNodeList = dsw.getNodeList();

        int minDepth = Integer.MAX_VALUE;
        String commonPath = "";

        for (int i = 0; i < windowNodeList.size(); i++) {
            NodeEntry nEntrySrc = (NodeEntry)windowNodeList.get( i );

            if ( nEntrySrc.depth < minDepth )
                commonPath = "";
            minDepth = Math.min(minDepth, nEntrySrc.depth);

            if ( minDepth == nEntrySrc.depth) {
                int uNameEndPos = nEntrySrc.uniqueName.lastIndexOf( "/" );
                
                commonPath = PathUtils.commonPrefix( commonPath, nEntrySrc.uniqueName.substring( 0, uNameEndPos ) );
            }
        }

        nEntry.visible = false;

        if ( nEntry.depth < minDepth ) {
            nEntry.visible = false;
        } else if ( nEntry.depth == minDepth ) {
            if ( nEntry.uniqueName.startsWith(commonPath) )
                nEntry.visible = true;
        } else {
            nEntry.visible = true;
        }
    }
    
    public static void Strategy( int strategyType, NodeEntry nEntry, DataSetWindow dsw )
    {
        // Any type other than 0x1 leaves the entry unchanged.
        switch ( strategyType ) {
            case 0x1:
                DSWStrategy.StrategyOne( nEntry, dsw );
                break;
        }
    }

    public static boolean Strategys( int strategyType, OZLinkedList nodeList, DataSetWindow dsw )
    {
        switch ( strategyType ) {
            case 0x1:
                return DSWStrategy.StrategyList( nodeList, dsw );
        }

        // Unknown strategy types report false.
        return false;
    }
    
}
