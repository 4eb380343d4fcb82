/*
 * Wraps command-line arguments for flag lookup and bounds-checked positional access.
 */
package oz.dm;

public class Arguments
{
	private String[] args;
	
	public Arguments(String[] args)
	{
		this.args = args;
	}
	
	public boolean existFlag(String flag)
	{
		int cnt = args.length;
		
		String targetFlag = "-"+flag;
		for(int a=0; a<cnt; a++) {
			// Flags match case-insensitively after a leading dash is added, so existFlag("v")
			// finds "-V".
			if(targetFlag.equalsIgnoreCase(args[a])) {
				return true;
			}
		}
		
		return false;
	}
	
	public String argumentAt(int index)
	{
		// Returns null past the end; a negative index still throws.
		if(index >= args.length) return null;
		
		return args[index];
	}
	
	public int size()
	{
		return args.length;
	}
}
