/*
 * Loads a form description from XML into a DOM and builds a DataSetWindowGrp from it. Read()
 * parses the location given to the constructor, and Read(String) parses XML text held in memory.
 * One of them must run before CalcDataField, which walks the root's children. It builds a set for
 * each OZDTDSET and copies the four locations from OZDTDSTATEMENT. Parse exceptions are printed,
 * not thrown, so document may stay unset.
 */
package oz.dm.meta.xmldtd;

import java.io.ByteArrayInputStream;

import oz.org.apache.xerces.dom.DocumentTypeImpl;
import oz.org.apache.xerces.parsers.DOMParser;
import oz.org.w3c.dom.Attr;
import oz.org.w3c.dom.Document;
import oz.org.w3c.dom.NamedNodeMap;
import oz.org.w3c.dom.Node;
import oz.org.xml.sax.InputSource;


public class FormRead{

	private Document document = null;
	private DataSetWindowGrp grp = null;
    private String source = null;

    public FormRead (String s)
    {
        source = new String(s);
        grp = new DataSetWindowGrp();
    }
    
    /**
     * Leaves source null, so only Read(String) is usable on this instance.
     */
    public FormRead ()
    {
        grp = new DataSetWindowGrp();
    }

    public DataSetWindowGrp GetDataSetWindowGrp()
    {
        return grp;
    }
    
	/**
	 * Master/detail links are left as names; the group's ConstructRelation builds the detail
	 * lists.
	 */
	public void CalcDataField(){
        
        for(Node child = document.getDocumentElement().getFirstChild();child != null;child = child.getNextSibling())
        {
            if(!XMLUtil.IsValidElement(child))
            continue;
            
            if(child.getNodeName().equals("OZDTDSET"))
            {
                DataSetWindow   dsw = new DataSetWindow(grp);
                dsw.Read(child);
                grp.Add(dsw);
            }
            else if(child.getNodeName().equals("OZDTDSTATEMENT"))
            {
                Attr            attr = null;
                NamedNodeMap    attrArray = child.getAttributes();
                if(attrArray != null)
                {
                    // Each attribute must be present on OZDTDSTATEMENT, or getNodeValue throws on
                    // null.
                    attr = (Attr)attrArray.getNamedItem("DESIGNTIMEXMLURL");
                    grp.setDesignTimeXMLURI(attr.getNodeValue());

                    attr = (Attr)attrArray.getNamedItem("DESIGNTIMEDTDPATH");
                    grp.setDesignTimeDTDPath(attr.getNodeValue());

                    attr = (Attr)attrArray.getNamedItem("XMLURL");
                    grp.setXMLURI(attr.getNodeValue());
                          						
                    attr = (Attr) attrArray.getNamedItem("DTDPATH");
                    grp.setDTDPath(attr.getNodeValue());
                    
				}
            }
        }
	}

	public void Read()
    {
		try
        {
            DOMParser	parser = new DOMParser();
			
            // Validation is on while external general and parameter entities are off, and parsing
            // continues after fatal errors; deferred expansion builds DOM nodes lazily.
            parser.setFeature("http://apache.org/xml/features/dom/defer-node-expansion", true);
            parser.setFeature("http://apache.org/xml/features/continue-after-fatal-error", true);
            parser.setFeature("http://apache.org/xml/features/dom/include-ignorable-whitespace", true);
                
            parser.setFeature("http://xml.org/sax/features/validation", true);
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    
            parser.parse(source);
            document = parser.getDocument();
		}
		catch(Exception  e)
        {
			System.out.println(e.toString());
		}
	}

	public void Read(String xsl)
    {
        try
        {
			// The text is turned into bytes with the charset XMLUtil.GetEncoding returns for it,
			// then parsed from those bytes.
			ByteArrayInputStream    in = new ByteArrayInputStream(xsl.getBytes(XMLUtil.GetEncoding(xsl)));
            DOMParser	parser = new DOMParser();
				
            parser.setFeature("http://apache.org/xml/features/dom/defer-node-expansion", true);
			parser.setFeature("http://apache.org/xml/features/continue-after-fatal-error", true);
            parser.setFeature("http://apache.org/xml/features/dom/include-ignorable-whitespace", true);
				  
            parser.setFeature("http://xml.org/sax/features/validation", true);
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			parser.parse(new InputSource(in));
            document = parser.getDocument();

            if(((DocumentTypeImpl)(document.getDoctype())) != null)
            {
            }
        }
		catch(Exception  e)
        {
			System.out.println(e.toString());
		}
    }    

	public void PrintInfo()
    {
        grp.PrintInfo();
    }

	/**
	 * Runs the in-memory path end to end: read a local file's text, parse it, build the group and
	 * print it.
	 */
	public static void main(String[] args)
    {
		
		FormRead	fr = new FormRead();
		try 
        {
			String contents = XMLUtil.GetContent("C:\\Documents and Settings\\Administrator\\My Documents\\받은 파일\\X.xml");
            XMLUtil.GetEncoding(contents);
			fr.Read(contents);
			fr.CalcDataField();
			fr.GetDataSetWindowGrp().PrintInfo();
		}
		catch(Exception  e) 
        {
			System.out.println(e.toString());
		}
	}
}
