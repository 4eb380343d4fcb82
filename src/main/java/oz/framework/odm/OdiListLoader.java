/*
 * Works as a SAX 1.0 handler that builds an OdiList from ODI list XML. load and loadReport set the
 * flags and maker, parse the stream with this object as handler, and return odiList. startElement
 * does all the work by element name: OZODILIST or DATAINFO starts a fresh list, item elements
 * create a dataset that becomes currentDataset, and later form set, field and parameter elements
 * attach to that dataset or to the list. FX elements count only when fxEnabled is set, and data
 * service and CSV elements only when csvEnabled is set. An instance keeps its list, current
 * dataset, maker and flags from one call to the next.
 */
package oz.framework.odm;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import oz.dm.OZBindException;
import oz.framework.cp.client.OZDMaker;
import oz.framework.log.OZLogManager;
import oz.framework.policy.PolicyExceptionFactory;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.xml.ParserFactory;
import oz.xml.XmlParserException;

public class OdiListLoader extends HandlerBase {

    private static OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".dm.meta.ODI-Loader");

    private String category;
    private String odiName;

    public OdiListLoader() {
    }

    /**
     * These two values are applied only to OZR items, through setLocation; with the no-argument
     * constructor they stay null.
     */
    public OdiListLoader(String category, String odiName) {
        this.category = category;
        this.odiName = odiName;
    }

    /**
     * Replaced by an OZODILIST or DATAINFO element; a document with neither gives this empty list.
     */
    OdiList odiList = new OdiList();

    OdiDataset currentDataset = null;
    private boolean fxEnabled;
    private boolean csvEnabled = false;

    /**
     * Used only for DATASETINFO elements, and set only by load(InputStream, OZDMaker).
     */
    OZDMaker maker = null;

    public void setDocumentLocator(Locator locator) {
    }

    public void startDocument() throws SAXException {
    }

    public void endDocument() throws SAXException {
    }

    /**
     * Both load forms parse with FX disabled; csvEnabled keeps whatever an earlier three-argument
     * call left, false by default.
     */
    public OdiList load(InputStream is, OZDMaker dmaker) throws OZBindException {
        maker = dmaker;
        return loadReport(is, false);
    }

    public OdiList load(InputStream is) throws OZBindException {
        return loadReport(is, false);
    }

    public OdiList loadReport(InputStream is, boolean fx_enabled) throws OZBindException {
        try {
              fxEnabled = fx_enabled;
              // The parser calls startElement during this call, so odiList is complete when parse
              // returns.
              ParserFactory.getSAX10Parser().parse( is, this );
        }catch (IOException ex) {
            String msg = "Occured I/O error during read a report.";
            logger.error(msg, ex);
            throw PolicyExceptionFactory.createBindException("ODI List Loader", msg, ex);
        }catch (SAXParseException reportParseEx){
            String msg = "[" + formatParseError(reportParseEx) + "] Invaild XML or OZ Report.";
            logger.error(msg, reportParseEx);
            throw PolicyExceptionFactory.createBindException("ODI List Loader", msg, reportParseEx);
        }catch (SAXException ex) {
            String msg = "Invaild XML or OZ Report. ";
            logger.error(msg, ex);
            throw PolicyExceptionFactory.createBindException("ODI List Loader", msg, ex);
        }catch (XmlParserException xx){
            String msg = "XML SAX parser error.";
            logger.error(xx.getErrorCode() + msg, xx);
            throw PolicyExceptionFactory.createBindException("ODI List Loader", msg, xx);
        } finally {

          // The stream is closed on success and on failure; a close error is ignored so that it
          // cannot replace the result or the original exception.
          try {
            if( is != null ) is.close();
          }catch (IOException ex) {
          }
        }
      return odiList;

    }

  /**
   * The CSV flag is set before delegating and stays set for later loads on this instance.
   */
  public OdiList loadReport(InputStream is, boolean fx_enabled, boolean csv_enabled) throws OZBindException{
    this.csvEnabled = csv_enabled;
    return loadReport(is, fx_enabled);
  }

  private String formatParseError(SAXParseException ex){
        StringBuffer msg =  new  StringBuffer();
        // Builds text such as "Line :3; Col :7; Msg : ...".
        msg.append("Line :").append(ex.getLineNumber()).append("; ");
        msg.append("Col :").append(ex.getColumnNumber()).append("; ");
        msg.append("Msg : ").append(ex.getMessage());
        return msg.toString();
  }

  public void startElement(String name, AttributeList attrs) throws SAXException {
        try {
          if(name.equals("OZODILIST")){
            odiList = new OdiList();
          }else if(name.equals("OZODIITEM") || (fxEnabled && name.equals("OZFXITEM")) || (csvEnabled && name.equals("OZDATASERVICE")) ) {
                currentDataset = new OdiDataset();
                currentDataset.loadAttributes(attrs);
                if(currentDataset.isOzr){
                  currentDataset.setLocation(category, odiName);
                }
                odiList.addItem(currentDataset);
            }else if(name.equals("OZFORMSET")){
                // These three checks use currentDataset without a null test. An OZFORMSET before
                // any item fails here, and the catch below turns that into a SAXException.
                if (attrs.getValue("USED") != null && attrs.getValue("USED").equalsIgnoreCase("false")) {
                    currentDataset.addUnusedName(attrs.getValue("NAME"));
                }
                if (attrs.getValue("EXPORTABLE") != null && attrs.getValue("EXPORTABLE").equalsIgnoreCase("false")) {
                    currentDataset.setExportable(attrs.getValue("NAME"), "false");
                }
                if (attrs.getValue("MAXROW") != null) {
                    currentDataset.setMaxRow(attrs.getValue("NAME"), attrs.getValue("MAXROW"));
                }
                // Adds the form set that later DATAFIELD, CSVDATAFIELD and FORMCALCULATEFIELD
                // elements fill.
                if(currentDataset != null)
                      currentDataset.addFormSet(attrs.getValue("NAME"));
            }else if(name.equals("PARAMFIELD")){
              if(currentDataset != null) {
                currentDataset.addParameter(attrs) ;
              }
            }else if(name.equals("OZFORMPARAM")){
              // Form parameters belong to the list, not to the current dataset.
              odiList.addParameter(attrs);
            }else if (name.equals("DATAINFO")) {
                odiList = new OdiList();
            }else if(name.equals("DATASETINFO")) {
                currentDataset = new OdiDataset();
                // Needs the maker from load(InputStream, OZDMaker); without one the call fails,
                // and the failure is rethrown as a SAXException.
                currentDataset.loadFromMaker(attrs,maker);
                odiList.addItem(currentDataset);
            }else if(fxEnabled && name.equals("OZFXSET")){
                currentDataset.addFormSet(attrs.getValue("NAME"));
                if (attrs.getValue("EXPORTABLE") != null && attrs.getValue("EXPORTABLE").equalsIgnoreCase("false")) {
                    currentDataset.setExportable(attrs.getValue("NAME"), "false");
                }
            }else if(fxEnabled && name.equals("DATAFIELD")){
                // The field goes into the form set added most recently by OZFORMSET, OZFXSET or
                // OZCSVSET.
                currentDataset.addField(attrs.getValue("FIELDNAME"), attrs.getValue("TYPE"));
            }else if(csvEnabled && name.equals("OZCSVSET")){
              currentDataset.addFormSet(attrs.getValue("NAME"));
              if (attrs.getValue("EXPORTABLE") != null && attrs.getValue("EXPORTABLE").equalsIgnoreCase("false")) {
                currentDataset.setExportable(attrs.getValue("NAME"), "false");
              }
            }else if(csvEnabled && name.equals("CSVDATAFIELD")){
              currentDataset.addField(attrs.getValue("FIELDNAME"), attrs.getValue("TYPE"));
            }else if(csvEnabled && name.equals("FORMCALCULATEFIELD")){
              currentDataset.addField(attrs.getValue("FIELDNAME"), attrs.getValue("TYPE"));
            }else if(csvEnabled && name.equals("OZCSVITEM")){
              // Repeated VIEWDATA values are stored once.
              currentDataset.addViewData(attrs.getValue("VIEWDATA"));
            }
        }
         catch (Throwable ex) {
            // Any failure becomes a SAXException prefixed with the element name, such as
            // "PARAMFIELD :: msg", and loadReport turns it into a bind exception.
            throw new SAXException(name + " :: " + ex.getMessage());
        }
    }

    public void endElement(String name) throws SAXException {
    }

    public void characters(char[] ch, int start, int length) throws SAXException {
    }

    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
    }

    public void processingInstruction(String target, String data) throws SAXException {
    }

}
