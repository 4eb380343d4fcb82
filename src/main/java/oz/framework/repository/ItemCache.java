package oz.framework.repository;

import java.util.Hashtable;

/**
 * Items of a repository kept by key.
 */
public class ItemCache extends Hashtable {
}
