package oz.designer.file25to30;

/**
 * What one conversion read from the 2.5 data module: the ODI name and the report flags, with the
 * data module's own defaults (both flags on, "#" as the parameter flag).
 */
public class ConvertResult {
	public ConvertResult()
	{
		this.scriptBce = true;
		this.ignoreNullData = true;
		this.parameterFlag = "#";
	}

	/**
	 * Null until a conversion sets it; the flags keep their defaults when nothing is read.
	 */
	public String odiName;
	public boolean scriptBce;
	public boolean ignoreNullData;
	public String parameterFlag;

}
