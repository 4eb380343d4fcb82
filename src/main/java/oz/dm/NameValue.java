/*
 * Plain mutable holder pairing a name and value string with an int field type.
 */
package oz.dm;

class NameValue {
    public String name  = null;
    public String value = null;
    public int    fieldType;
}
