/*
 * Parses a parameter XML stream with a SAX 1.0 parser and turns selected elements into Parameter
 * objects, returned in document order. startElement records the open set element in setName. It
 * takes OZFORMPARAM anywhere, but PARAMFIELD only inside OZPARAMETERSET or OZFXITEM. FX fields
 * also copy the name, URL and charset of their enclosing OZFXITEM. The fields hold the state of
 * the parse in progress, so one instance should read one stream at a time.
 */
package oz.dm.meta;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Types;
import java.util.Vector;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import oz.dm.OZBindException;
import oz.dm.Parameter;
import oz.framework.policy.PolicyExceptionFactory;
import oz.xml.CDataInputStream;
import oz.xml.ParserFactory;

/**
 * Reads the user parameters of a data module (the PARAMFIELDs of its parameter set) or of a
 * report (its OZFORMPARAMs, and the PARAMFIELDs of its FX items, named by their item).
 */
public class UserParameterLoader extends HandlerBase
{
    private Vector parameters;
    private String setName;
    private String fxItemName;
    private String fxURL;
    private String fxCharSet;

    public Parameter[] load(InputStream is) throws OZBindException
    {
        // A new list on each call keeps parameters from an earlier load out of this result.
        parameters = new Vector();
        try {
            ParserFactory.getSAX10Parser().parse(new InputSource(new CDataInputStream(is)), this);
        } catch (Exception e) {
            // Any failure, SAX or I/O, becomes a bind exception that carries the cause's message.
            throw PolicyExceptionFactory.createBindException("Parameter Loader", "Fail to read parameters: " + e.getMessage(), e);
        } finally {
            try {
                // The stream is closed on success and on failure; a failing close is ignored so it
                // cannot replace the result or the bind exception.
                if (is != null) is.close();
            } catch (IOException e) {
            }
        }
        Parameter[] params = new Parameter[parameters.size()];
        parameters.copyInto(params);
        return params;
    }

    public void startElement(String name, AttributeList attrs) throws SAXException
    {
        // OZODIITEM only marks the set: no branch below takes PARAMFIELDs under it, so they are
        // skipped.
        if (name.equals("OZPARAMETERSET") || name.equals("OZODIITEM")) {
            setName = name;
        } else if (name.equals("OZFXITEM")) {
            setName = name;
            // Absent attributes give null here and are copied to each FX parameter as null.
            fxItemName = attrs.getValue("NAME");
            fxURL = attrs.getValue("URL");
            fxCharSet = attrs.getValue("CHARSET");
        } else if (name.equals("OZFORMPARAM")) {
            parameters.addElement(toParameter(attrs));
        } else if (name.equals("PARAMFIELD") && "OZPARAMETERSET".equals(setName)) {
            parameters.addElement(toParameter(attrs));
        } else if (name.equals("PARAMFIELD") && "OZFXITEM".equals(setName)) {
            Parameter p = toParameter(attrs);
            p.isFxParameter = true;
            p.fxItemName = fxItemName;
            p.frameworkURL = fxURL;
            p.paramcharSet = fxCharSet;
            parameters.addElement(p);
        }
    }

    public void endElement(String name) throws SAXException
    {
        // Only the closing tag of the set element itself clears the set; closing PARAMFIELDs leave
        // it open.
        if (name.equals(setName))
            setName = null;
    }

    private static Parameter toParameter(AttributeList attrs)
    {
        String name = attrs.getValue("NAME");
        // A field without NAME falls back to FIELDNAME.
        if (name == null) name = attrs.getValue("FIELDNAME");
        String value = attrs.getValue("VALUE");
        String desc = attrs.getValue("DESCRIPTION");
        int type;
        try {
            // A missing TYPE (parseInt(null)) or a non-numeric TYPE such as "abc" throws and falls
            // back to VARCHAR.
            type = Integer.parseInt(attrs.getValue("TYPE"));
        } catch (Exception e) {
            type = Types.VARCHAR;
        }
        return new Parameter(name, value == null ? "" : value, type, desc == null ? "" : desc);
    }
}
