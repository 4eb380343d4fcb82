package oz.uds.rs;

import oz.uds.ResultSetSkeleton;

/**
 * Base for the result sets here: subclasses supply next, getString and getMetaData; the typed
 * getters convert the string value (see ResultSetSkeleton).
 */
public abstract class DefaultResultSet extends ResultSetSkeleton {
}
