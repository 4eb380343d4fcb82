/*
 * Stand-in for Sun's com.sun.xml.parser.DocumentBuilderFactoryImpl (Project X), which no registry serves:
 * hands on to crimson's parser and tree builder; the documents it makes are com.sun.xml.tree.XmlDocument.
 */
package com.sun.xml.parser;

import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.crimson.parser.XMLReaderImpl;
import org.apache.crimson.tree.XmlDocumentBuilder;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import com.sun.xml.tree.XmlDocument;

public class DocumentBuilderFactoryImpl extends org.apache.crimson.jaxp.DocumentBuilderFactoryImpl {

	public DocumentBuilder newDocumentBuilder() throws ParserConfigurationException {
		return new DocumentBuilder() {
			private EntityResolver resolver;
			private ErrorHandler errorHandler;

			public Document parse(InputSource in) throws SAXException, IOException {
				XmlDocumentBuilder builder = new XmlDocumentBuilder() {
					public org.apache.crimson.tree.XmlDocument createDocument() {
						return new XmlDocument();
					}
				};
				XMLReader reader = new XMLReaderImpl();
				reader.setContentHandler(builder);
				reader.setDTDHandler(builder);
				reader.setProperty("http://xml.org/sax/properties/lexical-handler", builder);
				if (resolver != null)
					reader.setEntityResolver(resolver);
				if (errorHandler != null)
					reader.setErrorHandler(errorHandler);
				reader.parse(in);
				return builder.getDocument();
			}

			public Document newDocument() {
				return new XmlDocument();
			}

			public DOMImplementation getDOMImplementation() {
				return newDocument().getImplementation();
			}

			// The builder answers false whatever setNamespaceAware or setValidating was called on
			// the factory, unlike JAXP builders, which follow the factory's settings.
			public boolean isNamespaceAware() {
				return false;
			}

			public boolean isValidating() {
				return false;
			}

			public void setEntityResolver(EntityResolver er) {
				resolver = er;
			}

			public void setErrorHandler(ErrorHandler eh) {
				errorHandler = eh;
			}
		};
	}

	/**
	 * Every feature name is refused, including the secure-processing feature that JAXP requires
	 * every factory to accept.
	 */
	public void setFeature(String name, boolean value) throws ParserConfigurationException {
		throw new ParserConfigurationException(name);
	}

	public boolean getFeature(String name) throws ParserConfigurationException {
		throw new ParserConfigurationException(name);
	}
}
