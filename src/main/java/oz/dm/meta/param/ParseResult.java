/*
 * One piece of a parsed template, either constant text or a function that holds a dataset name and
 * an argument; the constructor used fixes the kind. The percent fields are set by
 * _ParamterHandler.getPrepareQuery and wrapped around the bound value in setPrepareValue.
 */
package oz.dm.meta.param;

public final class ParseResult {
	
	public final static int CONST = 1;
	public final static int FUNCTION = 2;
	
	private int kind;

	private String constant;

	private String functionName;
	private String functionArgument;
	
	/**
	 * Both start as "" so concatenating them adds nothing until a marker is set.
	 */
	private String nextCharPercent = "";
	private String prevCharPercent = "";
	
	ParseResult(String c)
	{
		this.kind = CONST;
		this.constant = c;
	}

	ParseResult(String functionName, String functionArgument)
	{
		this.kind = FUNCTION;
		this.functionName = functionName;
		this.functionArgument = functionArgument;
	}

	public String getConst() { return constant; }
	
	public String getFunctionName() { return functionName;	}

	public String getFunctionArgument() { return functionArgument;	}

	public int getKind() { return this.kind; }
	
	public String getPrevCharPercent()
	{
		return prevCharPercent;
	}
	
	public void setPrevCharPercent( String pp )
	{
		prevCharPercent = pp;
	}
	
	public String getNextCharPercent()
	{
		return nextCharPercent;
	}
	
	public void setNextCahrPercent( String np )
	{
		nextCharPercent = np;
	}
}
