/*
 * Stand-in for Sun's com.sun.xml.parser.SAXParserFactoryImpl (Project X), which no registry serves:
 * oz.xml.ParserFactory loads it by name for the "SUN" SAX parser, its default; crimson's SAX
 * parser, which grew out of it, does the parsing.
 */
package com.sun.xml.parser;

public class SAXParserFactoryImpl extends org.apache.crimson.jaxp.SAXParserFactoryImpl {
}
