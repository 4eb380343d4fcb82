/*
 * Empty class that declares no members and adds no behaviour.
 */
package oz.dm.meta;

public  class OZSybase
{
}
