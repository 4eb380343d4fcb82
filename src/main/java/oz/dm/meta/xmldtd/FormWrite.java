package oz.dm.meta.xmldtd;

import oz.org.apache.xerces.dom.DocumentImpl;
import oz.org.w3c.dom.Document;
import oz.org.w3c.dom.Element;

/**
 * Writes a data set window group as the form document that FormRead reads.
 */
public class FormWrite
{
    private DataSetWindowGrp grp;
    private Document document;

    public void SetDataSetWindowGrp(DataSetWindowGrp grp)
    {
        this.grp = grp;
    }

    /**
     * SetDataSetWindowGrp must come first. Each call builds a new document with an OZDATAINFO root
     * for the group to write into.
     */
    public void SetDocument()
    {
        document = new DocumentImpl();
        Element root = document.createElement("OZDATAINFO");
        document.appendChild(root);
        grp.Write(document, root);
    }
}
