/*
 * Holds conversion settings, defaulting to an empty prefix, a "#" separator and both flags true.
 */
package oz.designer.file25to30;

public class ConvertOption {
	public ConvertOption()
	{
		this.prefix = "";
		this.separator = "#";
		this.firstFlag = true;
		this.secondFlag = true;
	}
	
	public String prefix;
	public String separator;
	public boolean firstFlag;
	public boolean secondFlag;

}
