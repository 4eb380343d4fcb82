/*
 * Describes a component: its name, component name, an extra ETC object, and bean property
 * descriptors for that object and for options.
 */
package oz;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

public interface OZBean {
	public abstract String getName();

	public abstract String getComponentName();

	public abstract Object getETC();

	public abstract PropertyDescriptor[] getETCDescriptors() throws IntrospectionException;

	public abstract PropertyDescriptor[] getOptionPropertyDescriptor();
}
