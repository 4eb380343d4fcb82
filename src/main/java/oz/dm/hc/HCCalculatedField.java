/*
 * Field that carries an expression string instead of stream data. Reading consumes nothing,
 * getString returns the expression, and Write appends the expression after the base field data.
 */
package oz.dm.hc;

import oz.dm.stream.DMInputStream;

/**
 * 
 *
 * save the field information
 */

public class HCCalculatedField extends BasicField
{

    private String expression;
    /**
     * Opaque object stored for callers; this class does not use it.
     */
    private Object env;

    public HCCalculatedField(int fieldType)
    {
        super(2, fieldType);
    }

    public final String getString()
    {
        return expression;
    }

    /**
     * Reads nothing, so the stream position is unchanged.
     */
    public final void readValue(DMInputStream iStream)
            throws java.io.IOException
    {
        // u dont need read value
    }

    public final void setExpression(String expression)
    {
        this.expression = expression;
    }

    public final void setEnv(Object env)
    {
        this.env = env;
    }

    public final Object getEnv()
    {
        return env;
    }

    public void Write(oz.framework.cp.io.OZDataOutputStream out)
            throws java.io.IOException
    {

        super.Write(out);

        // The base part is already written when a null expression raises the error.
        if (expression == null) throw (new java.io.IOException(
                "[Write]: expr is null"));

        out.writeUTF2(expression);
    }

    public void PrintInfo(java.io.PrintStream out)
    {

        super.PrintInfo(out);
        out.println("expression : " + expression);
        out.println();
    }
}
