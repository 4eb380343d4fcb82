/*
 * Lets a component receive a parameter Dictionary through one setter.
 */
package oz.udd;

public interface IParameterRef
{
	public void setParameter(java.util.Dictionary param);
}
