/*
 * Reads the licence XML file into a DOM and turns the OZ-prefixed children of an OZ-LICENSE root
 * into LicenseRequest objects built from their attributes. loadNodes maps each I/O or parse
 * failure to a logged LicenseBindException with its own code. parseNodes returns the special node
 * alone if the file has one, otherwise the requested product nodes, and then requires each
 * returned node to carry a key.
 */
package oz.system2;

import com.ralreto.log4oz.OZLog;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import oz.Helper;
import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.xml.ParserFactory;
import oz.xml.XmlParserException;

public final class XmlLicenseLoader {
  private static final OZLog log;

	/**
	 * Logs once per instance; LicenseChecker creates a new instance on each checkLicense call.
	 */
	public XmlLicenseLoader() {
    log.info("[.xml] loader");
	}

  static {
    log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.LOG_VERSION + ".license.XML-License-Loader");
  }

  public LicenseRequest[] loadNodes(String fileName, final String[] nodeNames, final String specialNode)
		throws LicenseBindException
  {
    Document doc = null;
    try {
      // FileNotFoundException is caught before its superclass IOException, so a missing file gets
      // its own code.
      doc = ParserFactory.getDOM10Parser().parse(new FileInputStream(fileName));
    return parseNodes(doc, nodeNames, specialNode);
    }
  catch (FileNotFoundException e) {
    final String msg = "[Licese File Name "+ fileName +"] Can't find license file.";
    log.error(Helper.msg(13001006, msg), e);
    throw new LicenseBindException(13001006, msg, e);
  }
  catch (IOException e) {
    final String msg = "Occured I/O error during read XML.";
    log.error(Helper.msg(13001007, msg), e);
    throw new LicenseBindException(13001007, msg,e);
  }
  catch (SAXParseException e) {
    final String msg = "[" + describeParseError(e) + "] Invaild XML document.";
    log.error(Helper.msg(13001008, msg), e);
    throw new LicenseBindException(13001008, msg, e);
  }
  catch (SAXException e) {
    final String msg = "Invaild XML document. ";
    log.error(Helper.msg(13001008, msg), e);
    throw new LicenseBindException(13001008, msg, e);
  }
  catch (XmlParserException e)
  {
    final String msg = "XML DOM parser error.";
    log.error(Helper.msg(e.getErrorCode(), msg));
    // Uses the exception's default code; the parser's own code appears only in the log.
    throw new LicenseBindException(msg, e);
  }
 }

  /**
   * return license entries
   */
  private LicenseRequest[] parseNodes(Document doc, String[] nodeNames, String specialLicenseName)
      throws LicenseBindException
  {
    Node node = doc.getDocumentElement();
    String nodeName = node.getNodeName();
    if (null == nodeName || (!nodeName.equals("OZ-LICENSE"))) {
      final String msg = "Root tag isn't OZ-LICENSE. Maybe, this file isn't OZ License file.";
      log.error(Helper.msg(13001009, msg));
      throw new LicenseBindException(13001009, msg);
    }
    Hashtable h = new Hashtable();
    final NodeList nl = node.getChildNodes();
    final int size = nl.getLength();
    for (int i = 0; i < size; i++) {
      node = nl.item(i);
      // Only element names starting with OZ are collected; text nodes and other tags are skipped.
      if (node.getNodeName().startsWith("OZ")) {
        String pname = node.getNodeName();
        // Duplicates are tested on the name as written, before the DEAMON to DAEMON rewrite below,
        // and are rejected.
        if (h.containsKey(pname)) {
          log.error("There is too many node : " + pname);
          throw new LicenseBindException("There is too many node : " + pname);
        }
        // For example, OZ-SERVER-FRAMEWORK-DEAMON-REPORT is stored as
        // OZ-SERVER-FRAMEWORK-DAEMON-REPORT; the offset 6 is the length of DEAMON.
        final int ix = pname.indexOf("DEAMON");
        if (ix >= 0) {
          pname = pname.substring(0,ix) + "DAEMON" + pname.substring(ix + 6);
        }
        LicenseRequest nodeElm = new LicenseRequest(pname);
        final NamedNodeMap nnm = node.getAttributes();
        // Each attribute becomes an entry, which LicenseChecker reads with getValue and hashes for
        // the key check.
        for (int j = 0; j < nnm.getLength(); j++) {
          Node nd = nnm.item(j);
          nodeElm.addEntry(nd.getNodeName(),
		                       nd.getNodeValue());
		    }
        h.put(pname, nodeElm);
  	  }
	  }

    LicenseRequest[] resultArray = null;
    // A special node present in the file wins and is returned alone; otherwise only nodes named in
    // nodeNames are kept.
    if (null == specialLicenseName || !h.containsKey(specialLicenseName)){
      resultArray = new LicenseRequest[h.size()];
      //put in proper order
      int count = 0;
      // count products of interest
      for(int i=0; i<nodeNames.length;i++) {
        if( h.containsKey(nodeNames[i]) ) count ++;
      }

      resultArray = new LicenseRequest[count];
      // The array fills from the end, so found nodes come out in reverse of nodeNames: with names
      // A, B, C and only nodes A and C present, the result is C then A.
      for(int i=0; i<nodeNames.length;i++) {
        final LicenseRequest n = (LicenseRequest)h.get(nodeNames[i]);
        if( n != null ) resultArray[--count] = n;
      }
    }//if
    else {
      resultArray = new LicenseRequest[1];
      resultArray[0] = (LicenseRequest)h.get(specialLicenseName);
    }

    // An empty result, such as a file without the requested product, is an error rather than an
    // empty array.
    if (resultArray.length == 0) throw new LicenseBindException("Can't find any node");
    LicenseChecker.validate(resultArray);
    return resultArray;
  }

  /**
   * Builds a prefix like "(Line :4 Col :17)" followed by the parser's message.
   */
  private String describeParseError(SAXParseException e) {
    StringBuffer sb = new StringBuffer();
    sb.append("(Line :").append(e.getLineNumber()).
      append(" Col :").append(e.getColumnNumber()).
      append(") ").append(e.getMessage());
    return sb.toString();
  }

}
