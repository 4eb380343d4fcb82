/*
 * Computes L % R for two child expressions and pushes an Integer. Double operands are cut toward
 * zero with intValue, and booleans count as 1 or 0, before the integer remainder is taken.
 * Strings, two booleans and any other pairing raise a runtime script error. A zero divisor, such
 * as false or a double between -1 and 1, surfaces as ArithmeticException and is turned into a
 * script error.
 */
package script.server;

public class ModuloOperator extends ScriptNode {

	public ModuloOperator(ScriptParser p, int id) {
		super(p, id);
	}
	

	
	public void execute( ) throws ScriptExecutionException { 
		
		
		getChild(0).execute();		
		getChild(1).execute();
		
		// R was pushed last, so it comes off the stack first.
		Object R = parser.stack.pop();				
		Object L = parser.stack.pop();				

		// L % R
		
		try {  
		
			if (L instanceof Integer) {
				if (R instanceof Integer) {
					// Java's remainder takes the sign of the dividend: 7 % 3 is 1 and -7 % 3 is
					// -1.
					parser.stack.push(new Integer( ((Integer)L).intValue() % ((Integer)R).intValue() ));
					return;
				} 
				
				if (R instanceof Double) {
					parser.stack.push(new Integer( ((Integer)L).intValue() % ((Double)R).intValue() ));
					return;
				}
				
				if (R instanceof Boolean) {
					parser.stack.push(new Integer( ((Integer)L).intValue() % ( ((Boolean)R).booleanValue()? 1 : 0 ) ));	
					return;
				} 
				
				if (R instanceof String) {
					throw new ScriptExecutionException( line,super.column,ScriptExecutionException.ERROR_KIND_RUNTIME , parser.scriptName+":modulus with string! ",R," % ",L); 
				}		
					
				
			} else if (L instanceof Double) {
				
				if (R instanceof Integer) {
					// 7.9 % 2 truncates 7.9 to 7 and pushes 1.
					parser.stack.push(new Integer( ((Double)L).intValue() % ((Integer)R).intValue() ));				
					return;
				} 
				
				if (R instanceof Double) {
					parser.stack.push(new Integer( ((Double)L).intValue() % ((Double)R).intValue() ));
					return;
				} 
				
				if (R instanceof Boolean) {
					parser.stack.push(new Integer( ((Double)L).intValue() % ( ((Boolean)R).booleanValue()? 1 : 0 ) ));
					return;
				}
						
				if (R instanceof String) {
					throw new ScriptExecutionException( line,super.column,ScriptExecutionException.ERROR_KIND_RUNTIME , parser.scriptName+":modulus with string! ",R," % ",L); 
				}				
				
				
			} else if (L instanceof Boolean) {
				
				if (R instanceof Integer) {
					// true % 5 becomes 1 % 5, which is 1.
					parser.stack.push(new Integer( ( ((Boolean)L).booleanValue()? 1 : 0 ) % ((Integer)R).intValue() ));
					return;
				} 
				
				if (R instanceof Double) {
					parser.stack.push(new Integer( ( ((Boolean)L).booleanValue()? 1 : 0 ) % ((Double)R).intValue() ));				
					return;
				}	
				
				if (R instanceof Boolean) {
					throw new ScriptExecutionException( line,super.column,ScriptExecutionException.ERROR_KIND_RUNTIME , parser.scriptName+":modulus between boolean type: ",R," % ",L); 
									
				}
				
				if (R instanceof String) {
					throw new ScriptExecutionException( line,super.column,ScriptExecutionException.ERROR_KIND_RUNTIME , parser.scriptName+":modulus with string type: ", R," % ",L); 
				}
						
				
			} else if (L instanceof String) {
				throw new ScriptExecutionException( line,super.column,ScriptExecutionException.ERROR_KIND_RUNTIME , parser.scriptName+":modulus with string type: ", L," % ",R); 
											
			}								
				// Reached when no branch above returned or threw, for example an Integer left
				// operand with a Date right operand, or a null left operand.
				throw new ScriptExecutionException( line,super.column,ScriptExecutionException.ERROR_KIND_RUNTIME , parser.scriptName+":modulus invalid type: ", L," % ",R); 			 	
		
			
		} catch (ArithmeticException e) {
				// Integer remainder by zero is the only ArithmeticException raised above; 5 % 0.5
				// truncates 0.5 to 0 and ends up here.
				throw 
				new ScriptExecutionException( line,super.column,ScriptExecutionException.ERROR_KIND_RUNTIME , 
						parser.scriptName+":devidend "+ R.toString()+" smaller than 1");
			}	
		
	}
		    
}
