/*
 * Contract for a source giving a namespace and its document as W3C DOM or dom4j, either able to
 * fail with OZBindException.
 */
package oz.dm.meta;

import org.w3c.dom.Document;

import oz.dm.OZBindException;

public interface IXPath {
	public String getNamespace();
	public Document getXercesSourceDocument()throws OZBindException;
	public org.dom4j.Document getDom4jSourceDocument()throws OZBindException;

}
