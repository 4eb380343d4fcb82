package oz.uds.basic;

/**
 * Key and value pairs of a data store's command (such as the condition of a master-detail
 * command), kept as java.util.Properties.
 */
public class Properties extends java.util.Properties {
}
