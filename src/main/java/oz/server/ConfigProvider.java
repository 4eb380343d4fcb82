/*
 * Marker interface implemented by ConfigHolder; it declares no methods.
 */
package oz.server;

public interface ConfigProvider {
}
