/*
 * Runs an assignment in the script tree through the parser's shared value stack. The right-hand
 * child pushes its value, and that value is popped. It is converted to the type recorded on the
 * symbol's entry in either the global or the local symbol table, then written back under the same
 * name. Each target type is accepted under two index codes, and a symbol absent from its table
 * raises an undefined L-value error.
 */
package script.server;

import java.util.Date;
import java.util.Hashtable;

/**
 * Assignment node: with one child, evaluates it and stores the value as the parser's result;
 * otherwise child 1 is the right-hand expression, child 0 must be a FieldReference naming
 * the target symbol.
 */
public class AssignOp extends ScriptNode implements AssignmentNode
{
	
	public AssignOp( ScriptParser p , int ch )
	{
		super( p , ch );
	}
	
	/**
	 * Maps a runtime value to the type word used in error messages, and is also how NullValue is
	 * detected by comparing against "null"; a value of any unlisted class, such as a Long, gives
	 * "unknown".
	 */
	String typeName( Object val )
	{
		if( val instanceof Integer )
			return "int";
			else if( val instanceof Boolean )
				return "bool";
			else if( val instanceof Double )
				return "double";
			else if( val instanceof String )
				return "string";
			else if(val instanceof Date )
				return "Date";
			else if( val instanceof NullValue )
				return "null";
		else return "unknown";
	}
	public void execute() throws ScriptExecutionException
	{
		// A statement expression has only its expression: the value, a NullValue included, is
		// stored as the parser's result.
		if( getChildCount() == 1 )
		{
			getChild( 0 ).execute();
			// Relies on the child having pushed exactly one value, which becomes the script's
			// result.
			parser.result = parser.stack.pop();
			return;
		}
		// The right-hand side is evaluated before the target is checked, so its side effects
		// happen even when child 0 turns out not to be a FieldReference.
		getChild( 1 ).execute();
		Object val1 = parser.stack.pop();
		FieldReference target;
		Hashtable table;
		try
		{
			// Only FieldReference nodes can be assigned to; any other node fails the cast and is
			// reported as an illegal context, quoting the value.
			target = ( FieldReference ) getChild( 0 );
		}
		catch( ClassCastException e )
		{
			throw new ScriptExecutionException( line , column, ScriptExecutionException.ERROR_KIND_RUNTIME , parser.scriptName +
			                 ":illegal context error occured while type casting: " + val1 +"" );
		}
		// 左オペランドのシンボルを取得
		String sym = target.symbolName;

		// A GlobalSymbolReference target writes to the parser's global symbols; every other
		// FieldReference writes to the local variables table.
		if( target instanceof GlobalSymbolReference )
			table = parser.globalSymbols;
		else table = parser.variables;
		
		// ターゲットを定義表から取得
		if( ( target = ( FieldReference ) table.get( sym) ) != null )
		{
			// ターゲットのタイプに応じて型変換
			try 
			{
				// From here target is the table entry, not the parse node, and its index picks the
				// conversion; an index outside the listed codes leaves the stored value as it was,
				// but the entry is still put back.
				switch( target.index )
				{
					case 1:			// BOOL
					case 51:
						// Numbers are true when non-zero; strings go through Boolean's string
						// constructor, so only "true" in any letter case gives true, and "1" or
						// "yes" give false.
						if( val1 instanceof Boolean )
							target.value = val1;
							else if( val1 instanceof Integer )
								target.value = new Boolean( ((Integer)val1).intValue() != 0 );
								else if( val1 instanceof Double )
									target.value = new Boolean( ((Double)val1).doubleValue() != 0 );
									else if( val1 instanceof String )
										target.value = new Boolean( (String) val1 );
										else if( typeName( val1 ).equals( "null" ) )
											throw new ScriptExecutionException( line , column, ScriptExecutionException.ERROR_KIND_RUNTIME , parser.scriptName + ": 'null' value assignment is illegal" );
										else throw new ScriptExecutionException( line , column, ScriptExecutionException.ERROR_KIND_RUNTIME , parser.scriptName + ": illegal type conversion '" + typeName( val1 )+ "' to BOOL" );
						break;
					case 2:					// INT
					case 52:
						// A Double is truncated toward zero, so 5.9 stores 5 and -5.7 stores -5;
						// true stores 1 and false stores 0.
						if( val1 instanceof Boolean )
							target.value = ( ( Boolean ) val1 ).booleanValue() ? new Integer( 1 ) : new Integer( 0 );
							else if( val1 instanceof Integer )
								target.value = val1;
								else if( val1 instanceof Double )
									target.value = new Integer(  ((Double)val1).intValue());
									else if( val1 instanceof String )
									{
										try
										{
											// Whole-number strings such as "42" parse here; "5.6"
											// or "1e3" throw and fall to the decimal path below.
											target.value = new Integer( Integer.parseInt( ( (String) val1 ) ) );
										}
										catch( NumberFormatException e )
										{
											// 小数点記法による場合を考慮する（小数部は切り捨て）
											//  例「5.10」--> 5    「5.6」 -> 5　「-5.7」→ -5
											Double dd = Double.valueOf( ( (String) val1 ) );
											// Double.intValue clamps at the int range, so "1e10"
											// stores 2147483647 instead of failing.
											int i = dd.intValue();
											target.value = new Integer( i );
										}
									}
									else throw new ScriptExecutionException( line , column, ScriptExecutionException.ERROR_KIND_RUNTIME , parser.scriptName + ":illegal type conversion '" + typeName( val1 )+ "' to INT" );
						break;
					case 3:					// DOUBLE
					case 53:
						// Booleans become 1.0 or 0.0 and integers widen exactly; a string that
						// Double.valueOf cannot parse throws, and the handler below turns that
						// into the DOUBLE number-format message.
						if( val1 instanceof Boolean )
							target.value = ( ( Boolean ) val1 ).booleanValue() ? new Double( 1 ) : new Double( 0 );
							else if( val1 instanceof Integer )
								target.value = new Double( ((Integer)val1).doubleValue() );
								else if( val1 instanceof Double )
									target.value = val1;
									else if( val1 instanceof String )
										target.value = new Double( Double.valueOf( ( (String) val1 ) ).doubleValue() );
										else if( typeName( val1 ).equals( "null" ) )
											throw new ScriptExecutionException( line , column, ScriptExecutionException.ERROR_KIND_RUNTIME , parser.scriptName + ": 'null' value assignment is illegal");
										else throw new ScriptExecutionException( line , column, ScriptExecutionException.ERROR_KIND_RUNTIME , parser.scriptName + ":illegal type conversion '" + typeName( val1 )+ "' to DOUBLE" );
						break;
					case 4:					// STRING
					case 54:
						// A Double here uses Double.toString, so 2.0 is stored as "2.0", unlike
						// CastToStringOp which yields "2"; a Date uses Date.toString's default
						// format.
						if( val1 instanceof Integer )
							target.value = new String( String.valueOf( ((Integer)val1).intValue() ) );
							else if( val1 instanceof Double )
								target.value = new String( val1.toString() );
								else if( val1 instanceof String )
									target.value = val1;
									else if( val1 instanceof Boolean )
									{
										target.value = ( ( Boolean ) val1 ).booleanValue() ? new String( "true" ) : new String( "false" );
									}
									else if( val1 instanceof Date )
										target.value = ((Date)val1).toString();
									else if( typeName( val1 ).equals( "null" ) )
										throw new ScriptExecutionException( line , column, ScriptExecutionException.ERROR_KIND_RUNTIME , parser.scriptName + ": 'null' value assignment is illegal");
									else throw new ScriptExecutionException( line , column, ScriptExecutionException.ERROR_KIND_RUNTIME , parser.scriptName + ":illegal type conversion '" + typeName( val1 )+ "' to STRING" );
						break;
					case 5:					// Date
					case 55:
						// Copying through getTime gives the variable its own Date object, so later
						// changes to the source Date do not reach the stored value.
						if( val1 instanceof Date )
							target.value = new Date( ((Date)val1).getTime() );
							else if( typeName( val1 ).equals( "null" ) )
								throw new ScriptExecutionException( line , column, ScriptExecutionException.ERROR_KIND_RUNTIME , parser.scriptName + ": 'null' value assignment is illegal");
							else throw new ScriptExecutionException( line , column, ScriptExecutionException.ERROR_KIND_RUNTIME , parser.scriptName + ":illegal type conversion '" + typeName( val1 ) + "' to Date." );
						break;
				}
				// The entry's value was already changed in place; the put stores the same entry
				// object again under its symbol name.
				table.put( sym , target );
			}
			catch( Throwable e )
			{
				// Any failure, including a ScriptExecutionException thrown above, is replaced here, so INT
				// and DOUBLE targets always report a number-format message.
				switch( target.index )
				{
					case 2:
					case 52:
						throw new ScriptExecutionException( line , column, ScriptExecutionException.ERROR_KIND_RUNTIME , parser.scriptName + ":string is not a INT type number representation" + " or excess the representaion limit.\nsym: [" + sym + "] <= val: [" + val1 + "]" );
					case 3:
					case 53:
						throw new ScriptExecutionException( line , column, ScriptExecutionException.ERROR_KIND_RUNTIME , parser.scriptName + ":string is not a DOUBLE type number representation" + " or excess the representaion limit.\nsym: [" + sym + "] <= val :[" + val1 + "]" );
					default:
						// The original throwable is printed to standard output before the generic
						// message is raised, which keeps its detail visible.
						System.out.println(e);
						throw new ScriptExecutionException( line , column, ScriptExecutionException.ERROR_KIND_RUNTIME , parser.scriptName + ": unknown error occured while type casting: " + "sym: [" + sym + "] <= val: [" + val1 + "]" );
				}
			}
		}
		else throw new ScriptExecutionException( line , column, ScriptExecutionException.ERROR_KIND_RUNTIME , parser.scriptName + ":undefied L-value symbol : " + sym + "[" + val1 + "]" );
		}
	}
