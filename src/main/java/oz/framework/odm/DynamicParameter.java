/*
 * Expands a parameter expression against a table of named values. bind stores the table and parses
 * the expression into ParseResult pieces, with "#" as the prefix and "." as the separator.
 * evaluate then joins the pieces in order: constant text as is, and each function-and-argument
 * piece through resolve. bind must run before evaluate, because parseResults stays null until a
 * parse succeeds. A syntax error becomes an OZCPException that carries the column and tokens.
 */
package oz.framework.odm;

import com.ralreto.log4oz.OZLog;

import java.util.Hashtable;

import oz.dm.OZBindException;
import oz.dm.meta.param.ParameterParser;
import oz.dm.meta.param.ParameterParserException;
import oz.dm.meta.param.ParseResult;
import oz.framework.cp.OZCPException;
import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

public class DynamicParameter {

    private static OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".dm.Dynamic-Parameter");

    private String paramPrefix = "#";
    private String source;
    private String expression;

    private Hashtable variables;
    private ParseResult[] parseResults;

    public DynamicParameter(String source) {
        this.source = source;
    }

    public void bind(Hashtable parameters, String expression) throws OZCPException {
        this.variables = parameters;
        this.parse(expression);
    }

    public String evaluate() throws OZCPException {
        String buf = "";
        for (int i = 0; i < parseResults.length; i++) {
            ParseResult parseResult = parseResults[i];
            // Kinds other than 1 and 2 add nothing to the result.
            switch (parseResult.getKind()) {
                // constant text
                case 1:
                buf += parseResult.getConst() ;
                break;
                // function call with an argument name
                case 2:
                String functionName = parseResult.getFunctionName() ;
                String argName = parseResult.getFunctionArgument();
                buf += this.resolve(functionName, argName);
                break;
            }
        }

        return buf;
    }

  private String resolve(String function, String name) throws OZBindException  {
  	final String funcPre = function + ".";

    // A known name yields its value cast to String; an unknown one is written back as function, a
    // dot and the name. For example, function "p" with a missing name "id" yields "p.id".
    if (variables.containsKey(name)) return (String)variables.get(name);
    else {
     	return funcPre + name;
    }
  }

    private void parse(String expr) throws OZCPException {
      this.expression = expr;
      ParameterParser parser = new ParameterParser(paramPrefix, ".");
      try{
      	parseResults = parser.parse(expr);
      }catch(ParameterParserException pe){
			// The message carries the column, the current and previous tokens and the parser's own
			// message.
			String errorMsg = "[Col : " +  pe.getColumn() + "; Current Token : " + pe.getCurrentToken() + "; " +
											"Previous Token : " + pe.getOldToken() + "; Msg : " + pe.getMessage() + "] Invalid syntax parameter.";
			throw new OZCPException(errorMsg);
      }
    }
}
