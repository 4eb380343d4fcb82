/*
 * Empty class: declares the name OZOracle with no fields or methods.
 */
package oz.dm.meta;

public class OZOracle {
}
