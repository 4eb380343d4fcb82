package oz.designer.file25to30;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** A 2.5 designer file (XML) converted to a 3.0 report (OZR) and its data module (ODI), as the designer calls it. */
public class OZ25To30Test {

	/** The XML after the file's binary header, which begins with the given type. */
	static Element read(File file, String type) throws Exception {
		// The whole file is read as UTF-8. The binary header ends where the first "<?xml" begins.
		String text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
		assertTrue(text.startsWith(type));
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(text.substring(text.indexOf("<?xml")).getBytes("UTF-8")));
		return doc.getDocumentElement();
	}

	static Element first(Element parent, String tag) {
		return (Element) parent.getElementsByTagName(tag).item(0);
	}

	@Test
	public void aDesignerFileBecomesAReportAndItsDataModule() throws Exception {
		File out = Files.createTempDirectory("oz25to30").toFile();
		// Mode 103 is given a single file path here. The result is the printed report, returned as
		// text.
		String printed = OZ25To30.utill2(new String[] { "103", "../src/test/resources/oz/designer/file25to30/sales.xml", out.getPath() });
		assertTrue(printed, printed.contains("Convert end   : sales.ozr <odi : sales>"));

		Element odi = read(new File(out, "sales.odi"), "ODI");
		assertEquals("OZDATAMODULE", odi.getTagName());
		// As element text, the script keeps its line break.
		assertEquals("\"Sales\"\n+year", first(odi, "CALCULATEFIELD").getTextContent());

		Element report = read(new File(out, "sales.ozr"), "OZR");
		// The report carries no module of its own. It refers to the ODI by name through OZODIITEM.
		assertEquals(0, report.getElementsByTagName("OZDATAMODULE").getLength());
		assertEquals("false", report.getAttribute("SCRIPTBCE"));
		assertEquals("$", report.getAttribute("PARAMETERFLAG"));
		assertEquals("sales", first(report, "OZODIITEM").getAttribute("ODINAME"));
		assertEquals(2, report.getElementsByTagName("OZFORMSET").getLength());
		assertEquals("2004", first(report, "OZFORMPARAM").getAttribute("VALUE"));
		// the same decoded script, in an attribute (where a reader sees its line break as a space)
		assertEquals("\"Sales\" +year", first(report, "OZFORMCALCULATEDPARAM").getAttribute("VALUE"));

		// a label that stretches takes 2 more on each margin (its defaults from DEFAULTLABEL), and a thinner line
		Element label = first(report, "OZLABEL");
		assertEquals("setvalue(#sales.orders.amount#)", label.getAttribute("SCRIPTCODE"));
		assertEquals("sales", label.getAttribute("ODINAME"));
		assertEquals("5.0", label.getAttribute("LEFTMARGIN"));
		assertEquals("3.0", label.getAttribute("TOPMARGIN"));
		assertEquals("2.0", label.getAttribute("DRAWTOP"));
		// one that doesn't, wrapped and aligned left and top, takes them on its left and its bottom
		Element data = first(report, "OZDATALABEL");
		assertEquals("3.0", data.getAttribute("LEFTMARGIN"));
		// DOM returns "" for an absent attribute, so no right margin was written.
		assertEquals("", data.getAttribute("RIGHTMARGIN"));
		assertEquals("5.0", data.getAttribute("BOTTOMMARGIN"));
		assertEquals("sales", data.getAttribute("ODINAME"));

		// a folder: its own files only (101), or its sub-folders too (102), each under its relative path as category
		File in = new File(out, "in/sub");
		in.mkdirs();
		Files.copy(new File("../src/test/resources/oz/designer/file25to30/sales.xml").toPath(), new File(in, "sales.xml").toPath());
		OZ25To30.utill2(new String[] { "101", in.getParent(), out + "/flat" });
		// Mode 101 does not descend into sub, so nothing appears under flat/sub.
		assertTrue(!new File(out, "flat/sub/sales.ozr").exists());
		OZ25To30.utill2(new String[] { "102", in.getParent(), out + "/deep" });
		assertEquals("/sub", first(read(new File(out, "deep/sub/sales.ozr"), "OZR"), "OZODIITEM").getAttribute("CATEGORY"));
		// An unknown mode is reported in the returned text, not thrown.
		assertTrue(OZ25To30.utill2(new String[] { "104", "sales.xml", out.getPath() }).contains("104 is invalid."));
	}
}
