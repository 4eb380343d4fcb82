/*
 * Declares an empty class with no fields or methods.
 */
package oz.dm.meta.xmldtd;

public class Form {
}
