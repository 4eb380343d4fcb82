/*
 * Parses a report definition with a SAX 2.0 parser into an OZComponent tree and returns the root
 * OZDataModule, through DefaultHandler callbacks. startElement creates components by qualified
 * name, links each to the top of componentStack and pushes it, adapting SAX attributes through one
 * reused Attributes2List. endElement pops, completes text and loads included reports with a nested
 * loader. Unknown elements are skipped silently. Failures become OZBindException with negative
 * error codes.
 */
package oz.dm.meta;

import com.ralreto.file.OZCommonFileHeader;
import com.ralreto.log4oz.OZLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;

import javax.xml.parsers.SAXParser;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import oz.dm.OZBindException;
import oz.framework.log.OZLogManager;
import oz.framework.policy.PolicyExceptionFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.util.OZAttributeList;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.xml.ParserFactory;
import oz.xml.CDataInputStream;
import oz.xml.XmlParserException;

/**
 * SAX 2.0 파서를 사용하는 보고서정의서 DataModuleLoader
 */
public final class DataModuleLoaderImpl2 extends DefaultHandler implements
		DataModuleLoader {
	public static final int ERR_BASE = 11500;

	private static OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER
			.getLogVer()
			+ ".dm.loader2");

	private OZDataModule dataModule;

	private Stack componentStack = new Stack();

	/**
	 * One instance reused for every element; setAttributes refills it just before setAttr, so at
	 * that point it holds only the current element's attributes.
	 */
	private Attributes2List attList = new Attributes2List();

	private OZAttributeList qdAttList = null;

	/**
	 * Passed on to nested loaders created for include fields.
	 */
	private Object owner;

	private boolean createObjStream = false;

	public DataModuleLoaderImpl2(Object owner) {
		super();
		this.owner = owner;
	}

	/**
	 * Delegates with createObjStream false; a missing file becomes bind error -1003, and any other
	 * exception is wrapped with its message.
	 */
	public OZDataModule getDataModule(File source) throws OZBindException {
		try {
			InputStream is = new BufferedInputStream(
					new FileInputStream(source));
			return getDataModule(is, false);
		} catch (FileNotFoundException e) {
			String msg = "Can't find report file : '"
					+ source.getAbsolutePath() + "'";
			logger.error(msg, e);
			throw PolicyExceptionFactory.createBindException(
					-1003,
					"ReportLoader", msg, e);
		} catch (Exception e) {
			throw PolicyExceptionFactory.createBindException("ReportLoader", e
					.getMessage(), e);
		}
	}

	public OZDataModule getDataModule(InputStream is, boolean createObjStream)
			throws OZBindException {
		try {
			this.createObjStream = createObjStream;
			SAXParser parser = ParserFactory.getSAX20Parser();

			OZCommonFileHeader header = new OZCommonFileHeader("ODI");
			is = header.FetchHeader(is);

			CDataInputStream cdataInputStream = new CDataInputStream(is);

			parser.parse(new InputSource(cdataInputStream), this);

			dataModule.setCreateObjStream(createObjStream);
			dataModule.endLoading();
			return dataModule;
		} catch (IOException e) {
			String msg = "Fail to error read a report";
			logger.error(msg, e);
			throw PolicyExceptionFactory.createBindException(
					-1004, "ReportLoader",
					msg, e);
		} catch (SAXParseException e) {
			String msg = "Invaild XML or OZ Report. ";
			logger.error(msg, e);
			throw PolicyExceptionFactory.createBindException(
					-1008, "ReportLoader",
					msg, e);
		} catch (SAXException e) {
			logger.error("Invalid XML or OZ Report.", e);
			throw PolicyExceptionFactory.createBindException(
					-1008, "ReportLoader",
					"Invalid XML or OZ Report file.", e);
		} catch (XmlParserException e) {
			String msg = e.getMessage();
			logger.error(msg);
			throw PolicyExceptionFactory.createBindException("ReportLoader",
					msg, e);
		} catch (Exception e) {
			throw PolicyExceptionFactory.createBindException("ReportLoader", e
					.getMessage(), e);
		} finally {
			// Closes the header-stripped stream whatever the outcome.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					// escape
				}
			}
		}
	}

	/**
	 * Components are looked up by qualified name (elemName); a null result means the element and
	 * its text are ignored. Any exception is wrapped in a SAXException.
	 */
	public void startElement(String namespaceURI, String localName,
			String elemName, Attributes atts) throws SAXException {
		try {
			OZComponent component = OZComponentFactory
					.getComponent(elemName);

			if (component == null) {
				return;
			}

			if (component instanceof OZDataModule) {
				dataModule = (OZDataModule) component;
			}

			if (!componentStack.empty()) {
				component.setParent((OZComponent) componentStack.peek());
      }

			componentStack.push(component);

			attList.setAttributes(atts);
			component.setAttr(attList);
		} catch (Exception e) {
			throw new SAXException(e);
		}
	}

	/**
	 * Pops only for component tags, matching the pushes in startElement. An include field's report
	 * is read from the repository at category + "/" + server file name, with a null session, and
	 * merged under its field name.
	 */
	public void endElement(String namespaceURI, String localName, String elemName)
			throws SAXException {
		try {
			if (OZComponentFactory
					.isDataModuleComponentTag(elemName)) {
        OZComponent component = (OZComponent) componentStack.pop();

				if (elemName.equals("OZDATAMODULE")) {
					if (component instanceof OZDataModule) {
						this.dataModule = (OZDataModule) component;
					} else {
						String msg = "[endElement] [Popped component is expected OZDataModule but "
								+ component.getName();
						throw new SAXException(msg);
					}
				}

				if (component instanceof OZTextable) {
					((OZTextable) component).completeText();
				}

				if (component instanceof OZIncludeField) {
					OZIncludeField inc = (OZIncludeField) component;
					DataModuleLoader loader = new DataModuleLoaderImpl2(owner);

					InputStream inputStream = OZRepositoryAdapterFactory
							.getInstance().getItem(
									null,
									inc.getCategory() + "/"
											+ inc.getServerFileName());

					OZDataModule included = loader.getDataModule(inputStream, createObjStream);
					dataModule.include(included, inc.getFieldName());
				}
			}
		} catch (Exception e) {
			throw new SAXException(e);
		}
	}

	/**
	 * Appends text to the open textable component; completeText in endElement finishes it, since
	 * SAX may split one run of text across several calls.
	 */
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		OZComponent component = null;
		if (componentStack.empty()) {
			return;
		}
		component = (OZComponent) componentStack.peek();

		if (component instanceof OZTextable) {
			((OZTextable) component).addChars(ch, start, length);
		}
	}

	/**
	 * Recoverable errors are logged and rethrown, which aborts the parse; warnings are only
	 * logged.
	 */
	public void error(SAXParseException exception) throws SAXParseException {
		logger.error(formatParseError(exception));
		throw exception;
	}

	public void warning(SAXParseException exception) throws SAXParseException {
		logger.warn(formatParseError(exception));
	}

	public void fatalError(SAXParseException exception) throws SAXException {
		String msg = formatParseError(exception);
		logger.error(msg);
		throw exception;
	}

	/**
	 * Produces, for example, "(Line :3 Col :15) unexpected token".
	 */
	private String formatParseError(SAXParseException e) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("(Line :").append(e.getLineNumber()).append(" Col :")
				.append(e.getColumnNumber()).append(") ").append(e.getMessage());
		return buffer.toString();
	}

	/**
	 * Only stores the list; nothing else in this class reads it.
	 */
	public void setQDAttributeList(OZAttributeList attList) {
		this.qdAttList = attList;
	}

}
