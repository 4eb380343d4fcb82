package oz.dm.meta;

import oz.dm.OZBindException;

/**
 * The store of a data module's include set; the included fields bind no data of their own.
 */
public final class OZIncludeStore extends OZAbstractDataStore
{
    /**
     * Both methods do nothing, because the include store binds no data.
     */
    public void init() throws OZBindException
    {
    }

    public void free()
    {
    }
}
