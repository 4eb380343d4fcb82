/*
 * Stand-in for Sun's com.sun.xml.tree.XmlDocument (Project X), which no registry serves: hands on to
 * crimson's XmlDocument, which grew out of it.
 */
package com.sun.xml.tree;

public class XmlDocument extends org.apache.crimson.tree.XmlDocument {
}
