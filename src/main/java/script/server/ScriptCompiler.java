package script.server;

import java.io.StringReader;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import oz.dm.hc.HCDataSet;
import oz.dm.meta.OZDataModule;

/**
 *  Compiles and evaluates OZ script source on the server.
 *
 */
public class ScriptCompiler
{
    /**
     *  Constructor for the ScriptCompiler object
     *
     * @param  dm    oz data-model
     * @param  hc    oz high-connect object
     * @param  name  script id , it need to report error message
     * @param  ozc   oz script data
     */
    public ScriptCompiler(OZDataModule dm, HCDataSet hc, String name, String ozc)
    {
        try
        {
            String code;
            // Only text starting with '!' goes through decodeScript here, so plain text keeps its
            // ~OZ# markers, unlike a direct decodeScript call.
            if (ozc.length() > 0 && ozc.indexOf('!') == 0)
            {
                code = decodeScript(ozc);
            }
            else
            {
                code = ozc;
            }

            // Three trailing spaces are appended to the source before it reaches the parser.
            String szBuf = code + "   ";

            parser = new ScriptParser(new StringReader(szBuf));

            // The shared table is static and created once, so it is shared by every compiler
            // instance.
            if (ScriptParser.sharedTable == null)
            {
                ScriptParser.sharedTable = new Hashtable();
            }

            parser.dataModule = dm;
            parser.dataSet = hc;
            parser.message = "";
            parser.scriptName = name;
            parser.debug = false;

            parser.variables = new Hashtable();
            parser.stack = new Stack();
            parser.current = null;
            parser.halted = false;
            parser.firstPass = true;
            // The calculated-field mode is on only when the script name starts with
            // "CalculatedField".
            parser.calculatedField = (name.indexOf("CalculatedField") == 0);
            parser.active = true;
        }
        catch (Exception e)
        {
        }
    }


    /**
     *  Constructor for the ScriptCompiler object
     */
    public ScriptCompiler()
    {
    }


    /**
     *  Sets the value lists and the attribute passed to the parser.
     */
    public void setValueLists(String[] chartLabel, String[] reportCol, String[] reportRow, String[] reportMasterRow, String attr)
    {
        parser.chartLabels = chartLabel;
        parser.reportCols = reportCol;
        parser.reportRows = reportRow;
        parser.reportMasterRows = reportMasterRow;
        parser.attr = attr;
    }


    /**
     *  evaluation result string
     *
     * @return    String
     */
    public String getResultString()
    {
        return parser.resultString;
    }


    /**
     *  evaluation result
     *
     * @return    Object
     */
    public Object getResult()
    {
        return parser.result;
    }


    /**
     *  value of a script variable
     *
     * @return    Object
     */
    public Object getVariable(String name)
    {
        // Throws NullPointerException if the variable is not defined, because the table returns
        // null.
        return ((FieldReference) parser.variables.get(name)).value;
    }


    public void parse() throws ScriptParseException
    {
        parser.parse();
    }


    public void evaluate() throws ScriptExecutionException
    {
        // evaluate requires a successful parse() first; the tree root is the bottom element of the
        // node stack.
        ScriptNodeContract cu = parser.treeState.getRoot();
        cu.execute();
    }


	/**
	 *  parse server-side vector string data
	 *
	 * @param  data  vector-format "1,5,21,30,"
	 * @return       vector of Integer positions, null on error
	 */
	static Vector parseIndexList(String data)
	{
		// Each number must end with a comma; text after the last comma is dropped, e.g. "1,5,2"
		// gives [1,5]. An empty string gives an empty vector.
		try
		{
			// データ切り出し
			int start = 0;
			Vector vc = new Vector();
			for(int i = 0; i < data.length(); i++)
			{
				if(data.startsWith(",", i))
				{
					vc.addElement(new Integer(Integer.parseInt(
							new String(data.getBytes(), start, i - start))));
					start = i + 1;
				}
			}
			return vc;
		}
		catch(Exception e)
		{
			return null;
		}
	}


    /**
     *  convert ozc --> ozs
     *  The text between the first two '!' lists the positions that become newlines.
     *
     * @param  ozc  ozc_string
     * @return      ozs_string
     */
    public static String decodeScript(String ozc)
    {
        try
        {
            // Text without a leading '!' is either the literal "null", giving "", or unescaped by
            // decodeEscapes.
            if (ozc.indexOf('!') != 0)
            {
                if (ozc.equals("null"))
                {
                    return "";
                }
                else
                {
                    return decodeEscapes(ozc);
                }
            }

            int endindex = 0;
            int pos = 0;

            pos = ozc.indexOf('!', 1);

            // Header "!3,7,!abcdefghij" gives positions [3,7]; the body becomes "abc\nefg\nij".
            Vector vc = parseIndexList(new String(ozc.getBytes(), 1, pos));

            byte[] src = null;
            byte[] val = ozc.getBytes();
            pos++;
            src = new String(val, pos, val.length - pos).getBytes();
            for (int i = 0; i < vc.size(); i++)
            {
                // Positions at or past the body length are ignored; positions are byte offsets
                // into the body.
                if ((pos = ((Integer) vc.elementAt(i)).intValue()) < src.length)
                {
                    src[pos] = 0x0A;
                }
            }

            return new String(src);
        }
        catch (Exception e)
        {
        }
        // Null on any failure, for example a missing second '!', which makes pos -1.
        return null;
    }


    /**
     *  replaces the ~OZ#TAB and ~OZ#CRLF markers with tab and newline
     *
     * @param  utf  escaped text
     * @return      decoded text
     */
    public static String decodeEscapes(String utf)
    {

        utf = StrReplaceNode.replaceAll(utf, "~OZ#TAB", "\t");
        utf = StrReplaceNode.replaceAll(utf, "~OZ#CRLF", "\n");

        return utf;
    }


    public ScriptParser parser;
    public static byte mode = -2;
}
