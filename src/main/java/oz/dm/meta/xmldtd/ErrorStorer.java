package oz.dm.meta.xmldtd;

import java.util.Vector;

import oz.org.xml.sax.ErrorHandler;
import oz.org.xml.sax.SAXParseException;

/**
 * Keeps the parse errors of a schema instead of stopping the parse at the first one.
 */
public class ErrorStorer implements ErrorHandler
{
    private Vector errors = new Vector();

    public void resetErrors()
    {
        errors.removeAllElements();
    }

    /**
     * Warnings are dropped.
     */
    public void warning(SAXParseException ex)
    {
    }

    public void error(SAXParseException ex)
    {
        // Errors are kept in the order reported. Returning without throwing lets the parser go on.
        errors.addElement(ex);
    }

    public void fatalError(SAXParseException ex)
    {
        errors.addElement(ex);
    }
}
