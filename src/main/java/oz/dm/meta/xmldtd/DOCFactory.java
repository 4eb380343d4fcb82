/*
 * Maps a DOC type constant to a new DTD-based or schema-based document, and returns null for any
 * other value.
 */
package oz.dm.meta.xmldtd;

public class DOCFactory
{
    public DOCFactory()
    {
    }

    public static DOC GetInstance( int type )
    {
        switch ( type ) {
            case DOC.DTD_BASED:
                return new DOCDTD();
            case DOC.SCHEMA_BASED:
                return new DOCSchema();
        }

        return null;
    }
}
