/*
 * Computes a field's value on demand from an expression held as element text, choosing one of
 * three routes: a scripting-module event when the field is flagged as JavaScript, a ScriptCompiler
 * run when the expression starts with '!', or an ExpressionParser calculation whose
 * "DataSet.Field" variables are filled with other fields' string values. SAX loading feeds the
 * text through addChars and completeText, which must run before any getter because toAttributeList
 * reads expression. Every typed getter calls toAttributeList and either parses a String result or
 * casts the object it gets back. The parser, its variable list and the script compiler are built
 * on first use and reused on later calls.
 */
package oz.dm.meta;

import com.ralreto.log4oz.OZLog;

import java.io.PrintStream;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Hashtable;

import org.xml.sax.AttributeList;

import oz.Helper;
import oz.dm.OZBindException;
import oz.dm.intermediate.IBasicField;
import oz.framework.cp.OZCPException;
import oz.framework.log.OZLogManager;
import oz.framework.policy.PolicyExceptionFactory;
import oz.parser.server.ExpressionParser;
import oz.script.js.Event;
import oz.script.js.OZJavaScriptException;
import script.server.ScriptCompiler;
import script.server.ScriptParseException;
import script.server.ScriptExecutionException;
import oz.version.OZSERVERFRAMEWORKVER;

 public class OZCalculatedField extends OZAbstractField implements OZTextable
 {
     /**
      * Collects raw element text across addChars calls; it is only appended to and never cleared,
      * so completeText sees every chunk received so far.
      */
     private StringBuffer textBuffer = new StringBuffer();
 
     private String expression;
 
     /**
      * Created lazily in toAttributeList and reused; its expression is set again on each
      * calculation.
      */
     private ExpressionParser parser = null;
 
     /**
      * Built and parsed once, on the first runScript call, from the expression at that moment;
      * later setExpression calls do not reach it.
      */
     private ScriptCompiler scriptRunner = null;
 
     private String[] dataSetNames;
 
     private String[] fieldNames;
 
     /**
      * Variable names reported by the parser on the first calculation only; they are also the keys
      * of the parameter table.
      */
     private String[] references = null;
     
     private boolean isJavaScript;
     
     /**
      * Incremented before each JavaScript evaluation, so the first event sees 0, the second 1, and
      * so on.
      */
     protected int rowIndex = -1;
 
     private static OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".dm.meta" + ".Calculated-Field");
 
 
     public int getType()
     {
         return 2;
     }
 
 
     /**
      * Reports non-null without evaluating anything, so a null result cannot be detected through
      * this method.
      */
     public boolean isNull()
     {
         return false;
     }
 
 
     /**
      * Copies the current expression into the intermediate field built by the superclass before
      * handing it out.
      */
     public IBasicField getBCField()
     {
         IBasicField bc = super.getBCField();
         bc.SetExpr( expression );
         return bc;
     }
 
 
     /**
      * Uses toString of whatever toAttributeList returns, so a Double 3.0 result comes back as
      * "3.0".
      */
     public String getString() throws OZBindException
     {
         return toAttributeList().toString();
     }
 
 
     /**
      * A String result must be in the yyyy-[m]m-[d]d form Date.valueOf accepts; any other result
      * is cast to java.util.Date and its millisecond value is copied.
      */
     public Date getDate() throws OZBindException
     {
         Object value = toAttributeList();
         if ( value instanceof String )
         {
             return Date.valueOf( value.toString() );
         }
         else
         {
             return new Date( ( ( java.util.Date ) value ).getTime() );
         }
     }
 
 
     /**
      * A String result must be in hh:mm:ss form for Time.valueOf; otherwise the result is cast to
      * java.util.Date.
      */
     public Time getTime() throws OZBindException
     {
         Object value = toAttributeList();
         if ( value instanceof String )
         {
             return Time.valueOf( value.toString() );
         }
         else
         {
             return new Time( ( ( java.util.Date ) value ).getTime() );
         }
     }
 
 
     /**
      * A String result must match Timestamp.valueOf's yyyy-mm-dd hh:mm:ss[.f...] form; otherwise
      * the result is cast to java.util.Date.
      */
     public Timestamp getTimestamp() throws OZBindException
     {
         Object value = toAttributeList();
         if ( value instanceof String )
         {
             return Timestamp.valueOf( value.toString() );
         }
         else
         {
             return new Timestamp( ( ( java.util.Date ) value ).getTime() );
         }
     }
 
 
     /**
      * A String result is parsed in base 10; otherwise the result is cast to Integer and narrowed,
      * so Integer 300 yields 44.
      */
     public byte getByte() throws OZBindException
     {
         Object value = toAttributeList();
         if ( value instanceof String )
         {
             return Byte.parseByte( value.toString() );
         }
         else
         {
             return ( ( Integer ) value ).byteValue();
         }
     }
 
 
     /**
      * A non-string result is cast to Integer and narrowed, so Integer 70000 yields 4464.
      */
     public short getShort() throws OZBindException
     {
         Object value = toAttributeList();
         if ( value instanceof String )
         {
             return Short.parseShort( value.toString() );
         }
         else
         {
             return ( ( Integer ) value ).shortValue();
         }
     }
 
 
     public int getInt() throws OZBindException
     {
         Object value = toAttributeList();
         if ( value instanceof String )
         {
             return Integer.parseInt( value.toString() );
         }
         else
         {
             return ( ( Integer ) value ).intValue();
         }
     }
 
 
     /**
      * Unlike getInt, a non-string result is cast to Double here, and the fraction is dropped:
      * Double 3.9 yields 3.
      */
     public long getLong() throws OZBindException
     {
         Object value = toAttributeList();
         if ( value instanceof String )
         {
             return Long.parseLong( value.toString() );
         }
         else
         {
             return ( ( Double ) value ).longValue();
         }
     }
 
 
     /**
      * A non-string result is cast to Double before narrowing to float.
      */
     public float getFloat() throws OZBindException
     {
         Object value = toAttributeList();
         if ( value instanceof String )
         {
             return Float.valueOf( value.toString() ).floatValue();
         }
         else
         {
             return ( ( Double ) value ).floatValue();
         }
     }
 
 
     public double getDouble() throws OZBindException
     {
         Object value = toAttributeList();
         if ( value instanceof String )
         {
             return Double.valueOf( value.toString() ).doubleValue();
         }
         else
         {
             return ( ( Double ) value ).doubleValue();
         }
     }
 
 
     /**
      * Returns false without evaluating the expression.
      */
     public boolean getBoolean() throws OZBindException
     {
         return false;
     }
     
     /**
      * JavaScript fields go through toAttributeList and its event path. All other fields go
      * straight to runScript, so their expression is compiled as a script whether or not it starts
      * with '!'. Any failure is logged under code 10101008, and the method then returns null
      * instead of throwing.
      */
     public Object getWebServiceValue()
     {
         String msg;
         Object temp = null;
         try
         {
        	 if(isJavaScript)
        	 {
        		 temp = this.toAttributeList();
        	 }
        	 else
        	 {
        		 temp = this.runScript();
        	 }    
        	 return temp;
         }
         catch(Exception e)
         {
             msg = "[Script : " + expression + "] Srcipt Error.";
             logger.error(Helper.msg(10101008, getDataModule().getODIFilename(), getName(), msg), e);
             return null;
         }
     }
 
     private Object toAttributeList() throws OZBindException
     {
         String msg;
         // Takes the event path for JavaScript fields unless the data module reports a QD
         // execution that is not also a QDSDM execution. In that case a JavaScript field falls
         // through to the expression path below.
         if ((isJavaScript && !getDataModule().getIsQDExecute() ) || (isJavaScript && getDataModule().getIsQDSDMExecute()) )
         {
             rowIndex++;
             boolean calculated = false;
             try
             {
            	 // executeScriptEvent reports whether a handler produced a result, and this field
            	 // is passed as the event source. A JavaScript error is only logged, which leaves
            	 // calculated false. An OZCPException becomes bind exception 25001000.
            	 calculated = getDataModule().getScriptModule().executeScriptEvent( 4001, this.getName(), this);
            	 
             }
             catch ( OZJavaScriptException e )
             {
                 logger.error( "<" + this.getName() + "> Java Script " + Event.getEventDescription( 4001 ) + " error :" + e.getMessage() );
             }
             catch ( OZCPException e )
             {
                 throw PolicyExceptionFactory.createBindException( 25001000, this.getName(), e.getMessage() );
             }
             // When no handler calculated a result, the field's current value is returned as is,
             // which may be null.
             if ( calculated )
             {
                 return getDataModule().getScriptModule().getEventResult();
             }
             else
             {
                 return value;
             }
         }
         else
         {
        	 try
             {
		        // A value that is already present wins over any calculation, so the expression is
		        // evaluated only while value is null.
		        if ( value != null )
		        {
		            return value;
		        }
		        
		        // An empty expression makes the charAt check below throw, which ends in the
		        // generic handler as code 10101008.
		        Object temp;
		        // 수식 시작에 !가 있을경우 스트립트 처리기로 큐디파인드문 처리
		        if( this.expression.charAt(0) == '!')
		        {
		        	temp = runScript();
		        }
		        else
		        {
		        if ( parser == null )
		        {
		            parser = new ExpressionParser();
		        }
		        // The expression is set again on every call, but references keeps the variable
		        // names from the first parse only.
		        parser.setExpression( expression );
		
		        if ( references == null )
		        {
		            references = parser.getVariableNames();
		        }
		        // The referenced fields' strings are read again on every call rather than reused
		        // from an earlier calculation.
		        parseReferences();
		        Hashtable table = buildParamTable();
		        parser.setVariables( table );
		        temp = parser.calculate();
		        }
		        // A null result from either route is rejected rather than returned.
		        if ( temp == null )
		        {
		        	throw PolicyExceptionFactory.createBindException( "[OZ Internal Error] " + "Calculated value is null." );
		        }
		        return temp;
            }
	         catch ( ScriptExecutionException e )
	         {
	             msg = "[Script : " + expression + "] Srcipt Error.";
	             logger.error(Helper.msg(10101008, getDataModule().getODIFilename(), getName(), msg), e);
	             throw PolicyExceptionFactory.createBindException( 10101008, getName(), msg, e );
	         }
	         catch ( ScriptParseException e )
	         {
	             msg = "[Script : " + expression + "] Srcipt Error.";
	             logger.error(Helper.msg(10101008, getDataModule().getODIFilename(), getName(), msg), e);
	             throw PolicyExceptionFactory.createBindException( 10101008, getName(), msg, e );
	         }
	         catch ( Exception e )
	         {
	             // This handler also catches the bind exceptions raised inside the try: a missing
	             // '.', an unknown data set or field, or a null result. It rethrows them under
	             // code 10101008 with this script message.
	             msg = "[Script : " + expression + "] Srcipt Error.";
	             logger.error(Helper.msg(10101008, getDataModule().getODIFilename(), getName(), msg), e);
	             throw PolicyExceptionFactory.createBindException( 10101008, getName(), msg, e );
	         }
         }
     }
 
 
     /**
      * @return Object
      * @throws ScriptExecutionException
      * @throws ScriptParseException
      */
     private Object runScript() throws ScriptExecutionException, ScriptParseException
     {
         if ( scriptRunner == null )
         {
             scriptRunner = new ScriptCompiler( getDataModule(), null, "CalculatedField", expression );
             scriptRunner.parse();
         }
         // evaluate runs on every call, so each call executes the already-parsed script again.
         scriptRunner.evaluate();
         return scriptRunner.getResult();
     }
 
 
     /**
      * Splits each reference at its first '.' and trims both sides, so " SALES . AMT.X" gives
      * "SALES" and "AMT.X". The arrays are rebuilt on each call. A reference without any '.'
      * aborts with code 10150003.
      */
     private void parseReferences() throws OZBindException
     {
         int refCount = references.length;
         dataSetNames = new String[refCount];
         fieldNames = new String[refCount];
         for ( int i = 0; i < refCount; i++ )
         {
             int dotPos = references[i].indexOf( '.' );
             if ( dotPos == -1 )
             {
                 logger.error( "Can't find '.' in " + references[i] );
                 throw PolicyExceptionFactory.createBindException( 10150003, this.getName(), "Can't find '.' in " + references[i] );
             }
             dataSetNames[i] = references[i].substring( 0, dotPos ).trim();
             fieldNames[i] = references[i].substring( dotPos + 1, references[i].length() ).trim();
         }
     }
 
 
     /**
      * The keys are the untrimmed reference strings, so they match the parser's variable names
      * exactly; the values come from getParamValue. Hashtable rejects null values, so a field
      * whose getString returns null makes put throw NullPointerException, which toAttributeList
      * reports as code 10101008.
      */
     private Hashtable buildParamTable() throws OZBindException
     {
         Hashtable table = new Hashtable();
         for ( int i = 0; i < dataSetNames.length; i++ )
         {
             String fieldValue = getParamValue( dataSetNames[i], fieldNames[i] );
             table.put( references[i], fieldValue );
         }
         return table;
     }
 
 
     /**
      * 데이터셋 이름과 필드 이름으로 해당 필드 값을 리턴
      * @param dataSetName <code>String</code> 데이터셋 이름
      * @param fieldName <code>String</code> 필드 이름
      * @exception OZBindException
      */
     protected final String getParamValue( String dataSetName, String fieldName ) throws OZBindException
     {
         // An unknown data set ends with code 10150001 and an unknown field with code 10150002;
         // otherwise the field's string form is returned.
         OZDataSet dataSet = getDataModule().getDataSet( dataSetName );
         String msg;
         if ( dataSet == null )
         {
             msg = "[DataSet Name " + dataSetName + "] Can't find this DataSet.";
             logger.error( msg );
             throw PolicyExceptionFactory.createBindException( 10150001, getName(), msg );
         }
         OZField field = dataSet.getField( fieldName );
         if ( field == null )
         {
             msg = "[Field Name " + dataSetName + "." + fieldName + "] Can't find this DataSet.";
             logger.error( msg );
             throw PolicyExceptionFactory.createBindException( 10150002, getName(), msg );
 
         }
         return field.getString();
     }
 
     /*********************************
      * 
      * OZTextable
      * 
      ********************************/
     /**
      * @param ch
      * @param start
      * @param length
      */
     public final void addChars( char ch[], int start, int length )
     {
         // SAX may deliver one text node in several chunks, so each chunk is appended to what came
         // before.
         textBuffer.append( ch, start, length );
     }
 
 
     public final void completeText()
     {
         // Trims only the joined text, so outer whitespace is dropped while inner spacing is kept.
         setExpression( ( new String( textBuffer ) ).trim() );
     }
 
     public void setExpression(String expr)
     {       
         // Does not reset parser, references or scriptRunner, so a field that has already been
         // evaluated keeps its first compiled script and variable list.
         expression = expr;
     }
     
     public String getExpression()
     {       
         return expression;
     }
 
     public final void _write( PrintStream ps )
     {
         ps.print( "    <OZCalculatedField> " + "[NAME:" + this.getName() + "]" );
         ps.print( "  [FieldName:" + this.getFieldName() + "]" );
         ps.print( "  [FieldType:" + this.getFieldType() + "]" );
         ps.println( "  [Expression:" + this.expression + "]" );
 
     }
 
 
     /**
      * Returns the raw, untrimmed buffer, which can differ from expression.
      */
     public String GetText()
     {
         return textBuffer.toString();
     }
 
 
     public void PrintInfo( PrintStream os )
     {
         os.println( "<<OZCalculatedField Info>>" );
         super.PrintInfo( os );
         os.println( "_text buffer : " + textBuffer.toString() );
         os.println( "expr: " + expression );
         os.println( "<</OZCalculatedField Info>>" );
         os.println( );
     }
 
     /**
      * ODI_ClassID를 리턴한다.
      */
     public int getODI_ClassID()
     {
         return OZComponent.OZCALFIELD;
     }
     
     /**
      * This is the same number toAttributeList passes literally to executeScriptEvent, so
      * overriding this method does not change that call.
      */
     public int getJavaScriptEventID(){
     	return 4001;
     }
     
     /**
      * Selects the route in both toAttributeList and getWebServiceValue.
      */
     protected void setIsJavaScript(boolean argIsJavaScript)
     {
             isJavaScript = argIsJavaScript;
     }
     
     protected boolean getIsJavaScript()
     {
             return isJavaScript;
     }
     
     /**
      * Appends rather than replaces, so the string joins whatever addChars already collected;
      * expression changes only once completeText runs afterwards.
      */
     protected void setTextBuff(String str)
     {
         this.textBuffer.append(str);
     }

     public AttributeList getAttr()
	{
        // Stores the current expression under PARSINGCODE in the inherited attribute list on each
        // call, so the returned list reflects later setExpression changes.
        backupAttributeList.put( "PARSINGCODE", this.getExpression() );
        return backupAttributeList;
	}
 
 }
