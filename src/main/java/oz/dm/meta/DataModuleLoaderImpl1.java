/*
 * Parses a report definition stream with a SAX 1.0 parser into a tree of OZComponent objects and
 * returns the root OZDataModule. getDataModule strips the file header and passes this object to
 * the parser as its handler. startElement builds each component through OZComponentFactory, links
 * it to the component on top of componentStack and pushes it. characters feeds text to the top
 * component, and endElement pops it, completes its text and, for include fields, loads the
 * referenced report through a fresh loader and merges it in. Parse failures are logged and
 * rethrown as OZBindException with an error code that depends on the failure.
 */
package oz.dm.meta;

import com.ralreto.file.OZCommonFileHeader;
import com.ralreto.file.OZInvalidPasswordException;
import com.ralreto.log4oz.OZLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;

import javax.xml.parsers.SAXParser;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import oz.Helper;
import oz.dm.OZBindException;
import oz.dm.util.OZLinkedList;
import oz.framework.log.OZLogManager;
import oz.framework.policy.PolicyExceptionFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import oz.util.OZAttributeList;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.xml.ParserFactory;
import oz.xml.CDataInputStream;
import oz.xml.XmlParserException;

/**
 * SAX 1.0 파서를 사용하는 리포트정의서 구문분석기(DataModuleLoader)
 */

public final class DataModuleLoaderImpl1 extends HandlerBase implements
		DataModuleLoader {
	private static OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".dm.meta.Report-Loader");

	/**
	 * Assigned in startElement when the root OZDataModule component is created, and again when
	 * OZDATAMODULE closes; getDataModule reads it after parsing, so a document without that
	 * element leaves it null.
	 */
	private OZDataModule dataModule;

	/**
	 * Components whose elements are still open, in nesting order; the top is the parent of the
	 * next started element and receives character data.
	 */
	private Stack componentStack = new Stack();

	/**
	 * Holds the most recent element that OZComponentFactory did not recognize; the setParent
	 * failure message in startElement quotes it.
	 */
	private String elementName;

	/**
	 * Filled in parallel with nameList as textable components close, so entry i of both lists
	 * refers to the same component.
	 */
	private OZLinkedList textList = null;

	private OZLinkedList nameList = null;

	/**
	 * QD attribute list; in this class it is only tested for null, and when set, each caught
	 * exception also has its stack trace printed.
	 */
	private OZAttributeList attList = null;

	/**
	 * -1 means no code; startElement sets it for an unknown element, and if parsing later fails
	 * with a SAXException, getDataModule reports this code instead of a generic one.
	 */
	private int errorCode = -1;

	/**
	 * Passed to repository calls and to nested loaders created for include fields.
	 */
	private Object session;

	/**
	 * Kept from getDataModule so nested include loaders receive the same flag.
	 */
	private boolean createObjStream = false;

	public DataModuleLoaderImpl1(Object session) {
		super();
		textList = new OZLinkedList();
		nameList = new OZLinkedList();
		this.session = session;
	}

	/**
	 * Opens the file as a buffered stream and delegates with createObjStream false; the delegate's
	 * finally block closes it. A missing file becomes bind error 10140001 carrying the absolute
	 * path.
	 */
	public OZDataModule getDataModule(File source)
			throws OZBindException, OZInvalidPasswordException {
		try {
			InputStream is = new BufferedInputStream(new FileInputStream(source));
			return getDataModule(is, false);
		} catch (FileNotFoundException fex) {
			StringBuffer buf = new StringBuffer();
			buf.append("[Report Path : ").append(source.getAbsolutePath())
					.append("] Can't find report file.");
			logger.error(Helper.msg(10140001, buf.toString()), fex);
			throw PolicyExceptionFactory.createBindException(10140001,
					"Report Loader", buf.toString(), fex);
		}
	}

	public OZDataModule getDataModule(InputStream is, boolean createObjStream)
			throws OZBindException, OZInvalidPasswordException {
		try {
			this.createObjStream = createObjStream;
			SAXParser parser = ParserFactory.getSAX10Parser();

			// FetchHeader reads the "ODI" header and returns the stream to parse; reassigning is
			// means the finally block closes that returned stream.
			OZCommonFileHeader header = new OZCommonFileHeader("ODI");
			is = header.FetchHeader(is);

			CDataInputStream cdataInputStream = new CDataInputStream(is);

			parser.parse(new InputSource(cdataInputStream), this);

			// Runs only after parsing has finished, so the module and any include set are
			// finalized with the complete tree; the flag is set before endLoading runs.
			dataModule.setCreateObjStream(createObjStream);
			dataModule.endLoading();

			if (dataModule.getIncludeSet() != null) {
				dataModule.getIncludeSet().endLoading();
			}
			return dataModule;
		} catch (IOException e) {
      if (this.attList != null) {
        e.printStackTrace();
      }
			String msg = "Occured I/O error during read a report.";
			logger.error(Helper.msg(10140002, msg), e);
			throw PolicyExceptionFactory.createBindException(10140002,
					"Report Loader", msg, e);
		} catch (SAXParseException e) {
      if (this.attList != null) {
        e.printStackTrace();
      }
			StringBuffer buf = new StringBuffer();
			// The message carries the position from formatParseError, for example "[Line :3; Col
			// :15; Msg : ...] Invaild XML or OZ Report.".
			buf.append("[").append(formatParseError(e)).append(
					"] Invaild XML or OZ Report.");
			logger.error(Helper.msg(10140003, buf.toString()), e);
			throw PolicyExceptionFactory.createBindException(10140003,
					"Report Loader", buf.toString(), e);
		} catch (SAXException e) {
      if (this.attList != null) {
        e.printStackTrace();
      }
			// A code recorded by startElement wins; otherwise a message containing "Script parser
			// error :" maps to 10101008, and anything else to 10140003.
			if (-1 != errorCode) {
				logger.error(Helper.msg(errorCode, e.getMessage()), e);
				throw PolicyExceptionFactory.createBindException(errorCode,
						"Report Loader", e.getMessage(), e);
			} else if (e.getMessage() != null && e.getMessage().indexOf("Script parser error :") >= 0) {
				logger.error(Helper.msg(10101008, e.getMessage()), e);
				throw PolicyExceptionFactory.createBindException(10101008,
						"Report Loader", e.getMessage(), e);
			} else {
				String msg = "Invaild XML or OZ Report. " + e.getMessage();
				logger.error(Helper.msg(10140003, msg), e);
				throw PolicyExceptionFactory.createBindException(10140003,
						"Report Loader", msg, e);
			}
		} catch (XmlParserException e) {
      if (this.attList != null) {
        e.printStackTrace();
      }
			String msg = "XML SAX parser error.";
			logger.error(Helper.msg(e.getErrorCode(), msg));
			throw PolicyExceptionFactory.createBindException("Report Loader",
					msg, e);
		} catch (OZInvalidPasswordException cpe) {
			logger.error(cpe.getMessage(), cpe);
			throw cpe;
		} catch (Exception e) {
      if (this.attList != null) {
        e.printStackTrace();
      }
			String msg = "Error : ";
			logger.error(msg + e.getMessage(), e);
			if (e.getMessage() != null && e.getMessage().indexOf("Script parser error :") >= 0) {
				throw PolicyExceptionFactory.createBindException(10101008,
						"Report Loader", msg + e.getMessage(), e);
			} else {
				throw PolicyExceptionFactory.createBindException(
						"Report Loader", msg + e.getMessage(), e);
			}
		} catch (Throwable t) {
      if (this.attList != null) {
        t.printStackTrace();
      }
			throw PolicyExceptionFactory.createBindException(
					"Report Loader", t.toString(), t);
		} finally {
			// Closes the stream on success and on every failure path; each nested include load
			// closes its own stream the same way.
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
	 * An unrecognized element is not pushed. Apart from the two wrapper tags it records errorCode
	 * 10903000 without stopping the parse; endElement pops only for tags accepted by
	 * isDataModuleComponentTag.
	 */
	public void startElement(String elementName, AttributeList l)
			throws SAXException {
		OZComponent component = OZComponentFactory
				.getComponent(elementName);
		if (component == null) {
			if (!"OZDATAINFO".equals(elementName) && !"OZQUERYDESIGNERINFO".equals(elementName)) {
				errorCode = 10903000;
				this.elementName = elementName;
			}
			return;
		} else {
			if (component instanceof OZDataModule) {
				this.dataModule = (OZDataModule) component;
			}
		}

		try {
			// The parent is linked before the push, so the top of the stack is still the enclosing
			// component. Any Throwable becomes a SAXException whose message names
			// this.elementName.
			if (!componentStack.empty()) {
				component.setParent((OZComponent) componentStack.peek());
      }
		} catch (Throwable t) {
			String msg = "Runtime error occurred. It may caused by unknown element "
					+ this.elementName;
			logger.error(msg, t);
			throw new SAXException(msg);
		}

		componentStack.push(component);
		component.setAttr(l);
	}

	/**
	 * Pops the component of a closing tag. When OZDATAMODULE closes, the popped object must be an
	 * OZDataModule or parsing stops with a SAXException.
	 */
	public void endElement(String elementName) throws SAXException {
		try {
			if (OZComponentFactory.isDataModuleComponentTag(elementName)) {
				OZComponent component = (OZComponent) componentStack.pop();

				if (elementName.equals("OZDATAMODULE")) {
					if (component instanceof OZDataModule) {
						this.dataModule = (OZDataModule) component;
					} else {
						String msg = "[endElement] [Popoed component is expected OZDataModule but "
								+ component.getName();
						throw new SAXException(msg);
					}
				}

				// completeText finalizes the characters gathered since the element opened. If a
				// script event closes directly inside an OZCalculatedFieldEx (now on top of the
				// stack), the parent's buffer is set to "ozjs:" plus the script; script "a+b"
				// gives "ozjs:a+b".
				if (component instanceof OZTextable) {
					((OZTextable) component).completeText();
					textList.add(((OZTextable) component).GetText());
					nameList.add(component.getName());
					if (component instanceof OZScriptEvent) {
						OZComponent tocCom1 = (OZComponent) componentStack
								.peek();
						if (tocCom1 instanceof OZCalculatedFieldEx) {
							((OZCalculatedFieldEx) tocCom1)
									.setTextBuff("ozjs:"
											+ ((OZScriptEvent) component)
													.GetText());
						}
					}
				}

				if (component instanceof OZIncludeField) {
					OZIncludeField inc = (OZIncludeField) component;
					InputStream inputStream = null;
					OZRepositoryAdapterManager repA = OZRepositoryAdapterFactory.getInstance();
					repA.getOZRepository().updateSesssionState(session, 2);
					if ((inc.getOZURL() != null) && (inc.getOZURL().length() > 0)) {
						try {
							String path = inc.getOZURL();
							if (path.startsWith("ozp://")) {
								path = path.substring(6);
							}
							if (!path.startsWith("/")) {
								path = "/" + path;
            }
							inputStream = repA.getItem(session, path);
						} catch (Exception e) {
							logger.error(e);
              if (this.attList != null) {
                e.printStackTrace();
              }
						}
					} else {
						StringBuffer temp = new StringBuffer();
						temp.append(inc.getCategory()).append("/")
								.append(inc.getServerFileName());
						inputStream = repA.getItem(session, temp.toString());
					}

					// A separate loader instance keeps the included report's stack and fields
					// apart from this parse. Its module is merged under the include field's name,
					// with the same session and createObjStream.
					DataModuleLoader loader = new DataModuleLoaderImpl1(session);
					OZDataModule included = loader.getDataModule(inputStream, createObjStream);
					dataModule.include(included, inc.getFieldName());
				}
			}
		} catch (Exception e) {
      if (this.attList != null) {
        e.printStackTrace();
      }
			throw new SAXException(e);
		}
	}

	/**
	 * Rethrowing turns recoverable parser errors into a failed load; warning only logs and parsing
	 * goes on.
	 */
	public void error(SAXParseException exception) throws SAXParseException {
    if (this.attList != null) {
      exception.printStackTrace();
    }
		logger.error(formatParseError(exception));
		throw exception;
	}

	public void warning(SAXParseException exception) throws SAXParseException {
		logger.warn(formatParseError(exception));
	}

	public void fatalError(SAXParseException exception) throws SAXException {
    if (this.attList != null) {
      exception.printStackTrace();
    }
		String msg = formatParseError(exception);
		logger.error(msg);
		throw exception;
	}

	/**
	 * Text outside any component is dropped. SAX may split one text run over several calls, so
	 * addChars accumulates until endElement calls completeText.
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
	 * Builds, for example, "Line :3; Col :15; Msg : unexpected token" for log and bind messages.
	 */
	private String formatParseError(SAXParseException e) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("Line :").append(e.getLineNumber()).append("; Col :")
				.append(e.getColumnNumber()).append("; Msg : ").append(
						e.getMessage());
		return buffer.toString();
	}

  public void setQDAttributeList(OZAttributeList attList) {
    this.attList = attList;
  }

  public static void main(String[] args) throws Exception {
	}
}
