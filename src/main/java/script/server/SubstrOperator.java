/*
 * Pushes the substring of a string given by a zero-based start and a length, taken from the first,
 * second and third children in that order; wrong types raise runtime script errors naming the
 * value.
 */
package script.server;

public class SubstrOperator extends ScriptNode {

	public SubstrOperator(ScriptParser p, int id) {
		super(p, id);
	}

	public void execute() throws ScriptExecutionException {

		getChild(0).execute();
		getChild(1).execute();
		getChild(2).execute();						

		// Values come off the stack in reverse: length, then start, then the string.
		Object l = parser.stack.pop();
		Object i = parser.stack.pop();
		Object s = parser.stack.pop();

		if (s instanceof String) { 

			if (i instanceof Integer) {

				if (l instanceof Integer) {

					try {
						// The String(char[], offset, count) constructor reads count chars from
						// offset, so "abcdef", 2, 3 gives "cde"; a start or length past the end
						// throws StringIndexOutOfBoundsException, which is turned into a script
						// error below.
						parser.stack.push(new String( 
								((String)s).toCharArray(),
								((Integer)i).intValue(),
								((Integer)l).intValue()));  					
					} catch (StringIndexOutOfBoundsException e) {
						throw new ScriptExecutionException( 
								line,super.column, ScriptExecutionException.ERROR_KIND_RUNTIME , 
								parser.scriptName+":substr: out of string region, check start & length arguemnt");
					}
					
				} else {
					throw new ScriptExecutionException( 
							line,super.column, ScriptExecutionException.ERROR_KIND_RUNTIME , 
							parser.scriptName+":substr: third argument must be integer",l,null,null);
				}

			} else {
				throw new ScriptExecutionException( 
						line,super.column, ScriptExecutionException.ERROR_KIND_RUNTIME , 
						parser.scriptName+":substr: second arguement must be integer",i,null,null);
			}

		} else {
			throw new ScriptExecutionException( 
					line,super.column, ScriptExecutionException.ERROR_KIND_RUNTIME , 
					parser.scriptName+":substr: first arguement must be string",s,null,null);
		}
	}

}
