/*
 * Converts report XML files into a pair of output files: a report file (".ozr") and a data-info
 * file (".odi"). Each output is a binary header followed by UTF-8 XML. utill2 captures all console
 * output while convertByMode picks single-file or directory conversion, and convertXmlFile writes
 * the headers and hands the streams to convertDocument. convertDocument moves each OZDATAMODULE
 * into the separate ODI document and rewrites every other top-level element recursively through
 * convertElement (ODINAME, borders, margins, scripts, chart labels, image DPI). It then appends an
 * OZODILIST and an OZFORMPARAMS summary to the report root. The static fields hold per-document
 * state that convertDocument resets and the element rules read, so two conversions running at the
 * same time would overwrite each other's state.
 */
package oz.designer.file25to30;

import com.ralreto.file.OZCommonFileHeader;
import com.ralreto.file.VERSION_INFO;
import com.sun.xml.parser.DocumentBuilderFactoryImpl;
import com.sun.xml.tree.XmlDocument;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Reader;
import java.io.Writer;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import script.client.ScriptCodec;
import oz.script.convert.ScriptConverter;
import oz.xml.XmlStreamReader;

/**
 * All members are static; the class keeps no per-instance state, only the shared static fields
 * further down.
 */
public class OZ25To30 {
	
	/**
	 * Both bounds are exclusive, so only 401 through 499 give true and 400 and 500 give false.
	 * convertElement stores the result in crossTabStyle for the current chart, which makes
	 * adjustMargins look for label type 10 instead of 6.
	 */
	public static final boolean isCrossTabRange(int shapeStyle) {
		if (shapeStyle > 400 && shapeStyle < 500) {
			return true;
		}
		return false;
	}

	/**
	 * Integer division keeps the hundreds digit, so this is true only for 100 through 199; for
	 * example 150/100 = 1 gives true, while 99 and 200 give false.
	 */
	public static final boolean isInHundredBand(int style) {
		if (style / 100 == 1)
			return true;
		return false;
	}

	/**
	 * Inside 200 to 300 inclusive, the result is true only for odd values, because x / 2 * 2 drops
	 * the low bit (201 / 2 * 2 = 200, which differs from 201). Even values in that range and every
	 * value outside it give false.
	 */
	public static final boolean needsLegacyFlag(int style) {
		int x = style;
		if (x >= 200 && x <= 300) {
			if (x / 100 == 5)
				return true;
			if (x != x / 2 * 2)
				return true;
			return false;
		}
		return false;	
	}
	
	/**
	 * Drops the last digit and matches the tens groups 9, 28, 39, 48 and 49, so 90–99, 280–289,
	 * 390–399 and 480–499 give true; for example 395 / 10 = 39 matches.
	 */
	public static final boolean isSpecialCode(int i) {
		int j = i / 10;
		if (j == 9 || j == 39 || j == 28 || j == 48 || j == 49)
			return true;
		return false;
	}
	
	/**
	 * Works on the tens part, so the true ranges are 40–99, 240–289, 340–349, 410–499 and 550–569;
	 * for example 444 / 10 = 44 falls in the 41–49 test.
	 */
	public static final boolean isTextRange( int style ){
		int x = style / 10;
		if( x>3 && x<10 ) return true;
		if( 23<x && x<29 ) return true;
		if( 54<x && x<57 ) return true;
		if( 34==x ) return true;
		if( 40<x && x<50 ) return true;
		return false;
	}

	/**
	 * Kind numbers run from 1 to 8, but E is 6 and F is 5, out of letter order, so code that
	 * compares kinds must use the fields and not assume alphabetical order.
	 */
	public static int BAND_KIND_A = 1;
	public static int BAND_KIND_B = 2;
	public static int BAND_KIND_C = 3;
	public static int BAND_KIND_D = 4;
	public static int BAND_KIND_E = 6;
	public static int BAND_KIND_F = 5;
	public static int BAND_KIND_G = 7;
	public static int BAND_KIND_H = 8;
	

	// 要素名から図形種別コードを求める
	protected static int getShapeType(String shapeName ) {

		// -1 is returned for any name not listed; none of the switch statements below has a -1
		// case, so unknown elements get no border, margin, DPI or ODINAME-by-DATATYPE rule.
		int shapeType = -1;
		
		// Matching is case-insensitive: "ozLabel" becomes "OZLABEL" and maps to 0x130, which is
		// 304, the OZLABEL case in the switches below. A null name throws NullPointerException
		// here.
		String name = shapeName.toUpperCase();
		
		if( name.equals("HOTSPRING" ) ) {
			// HOTSPRING and OZREPORT share the code 0x01.
			shapeType = 0x01;		
		} else if( name.equals( "VERSION" ) ) {
			shapeType = 0x00;		
		} else if( name.equals( "ONESHAPE" ) ) {
			// 0x186 is 390, the ONESHAPE case used by the border, margin, DPI and DATATYPE rules.
			shapeType = 0x186;		
		} else if( name.equals("OZBAND") ){
			shapeType = 0x03;
		} else if( name.equals( "OZBACKBAND" ) ) {
			shapeType = 0x21;		
		} else if( name.equals( "OZDATABAND" ) ) {
			shapeType = 0x04;		
		} else if( name.equals( "OZREPORT" ) ) {
			shapeType = 0x01;		
		} else if( name.equals( "OZFONTDESC" ) ) {
			shapeType = 0x385;		
		} else if( name.equals( "OZFONTFAMILY" ) ) {
			shapeType = 0x386;		
		} else if( name.equals( "OZSIDEBAND" ) ) {
			shapeType = 0x05;
		} else if( name.equals( "OZLINE" ) ) {
			// 0x12d to 0x12f are 301 to 303, which applyBorderDefaults, together with OZARROW at
			// 320, treats as shapes with a single THICKNESS value.
			shapeType = 0x12d;		
		} else if( name.equals( "OZRECT" ) ) {
			shapeType = 0x12e;		
		} else if( name.equals( "OZCIRCLE" ) ) {
			shapeType = 0x12f;		
		} else if( name.equals( "OZTABLELABEL" ) ) {
			// 0x32a is 810, listed as OZTABLELABEL in the later switches.
			shapeType = 0x32a;		
		} else 
		// Crosstab ---------------------------------
		if( name.equals( "OZCROSSTAB" ) ) {
			// The crosstab codes run from 0x191 (401) to 0x1a7 (423); 402–405 and 407 are the
			// crosstab cell shapes handled by the border, margin, DPI and DATATYPE rules.
			shapeType = 0x191;
		} else
		if( name.equals( "OZCROSSTAB2" ) ) { 	
			shapeType = 0x196;
		} else if( name.equals( "OZCTMAINTITLESHAPE" ) ) {
			shapeType = 0x195;
		} else if( name.equals( "OZCTTITLESHAPE" ) ) {
			shapeType = 0x192;
		} else if( name.equals( "OZCTVALUESHAPE" ) ) {
			shapeType = 0x193;
		} else if( name.equals( "OZCTVALUETITLESHAPE" ) ) {
			shapeType = 0x194;
		} else if( name.equals( "OZGROUPVALUESHAPE" ) ) {
			shapeType = 0x197;
		} else if( name.equals( "OZCTPIVOTS" ) ) {
			shapeType = 0x19b;
		} else if( name.equals( "OZCTGROUPPIVOT" ) ) {
			shapeType = 0x1a5;
		} else if( name.equals( "OZCTVALUEPIVOTS" ) ) {
			shapeType = 0x19c;
		} else if( name.equals( "OZCTVALUEPIVOT" ) ) {
			shapeType = 0x1a7;
		} else if( name.equals( "OZCTSUMMARYPIVOT" ) ) {
			shapeType = 0x1a6;
		} else
		// Chart
		if( name.equals("CHARTLABEL") ) {
			// 0x2ee is 750 and 0x1f5 is 501; these two codes get the chart-specific border and
			// label handling.
			shapeType = 0x2ee;
		} else if( name.equals( "OZCHART" ) ) {
			shapeType = 0x1f5;
		} else
		if( name.equals( "OZGROUP" ) ) {
			shapeType = 0x1ff;
		} else if( name.equals( "OZGROUP2" ) ) {
			shapeType = 0x203;
		} else if( name.equals( "OZTABLE" ) ) {
			shapeType = 0x202;
		} else if( name.equals( "OZGROUPLABEL2" ) ) {
			// 0x13a is 314, one of the label codes that get the border, margin and DPI rules.
			shapeType = 0x13a;
		} else if( name.equals( "OZGROUPTEXT" ) ) {
			shapeType = 0x201;
		} else if( name.equals( "OZEXPANDER" ) ) {
			shapeType = 0x2bd;
		} else if( name.equals( "OZDATAEXPANDER" ) ) {
			shapeType = 0x2be;
		} else if( name.equals( "OZGROUP3" ) ) {
			shapeType = 0x259;
		} else if( name.equals( "GROUPBASIS" ) ) {
			shapeType = 0x25a;
		} else if( name.equals( "GBODY" ) ) {
			shapeType = 0x25b;
		} else if( name.equals( "GHEADER" ) ) {
			shapeType = 0x25c;
		} else if( name.equals( "GFOOTER" ) ) {
			shapeType = 0x25d;
		} else if( name.equals( "GPHEADER" ) ) {
			shapeType = 0x25e;
		} else if( name.equals( "GPFOOTER" ) ) {
			shapeType = 0x25f;
		} else if( name.equals( "OZNOTE" ) ) {
			shapeType = 0x13c;
		} else if( name.equals( "OZARROW" ) ) {
			shapeType = 0x140;
		} else if( name.equals( "OZREGION" ) ) {
			shapeType = 0x2c1;
		} else if( name.equals( "REPORTINFO" ) ) {
			// 0x68 and 0x69 are 104 and 105; they appear only in the border rule, so DEFAULTLABEL
			// and BASICLABEL have their border widths reduced like ordinary labels.
			shapeType = 0x65;
		} else if( name.equals( "DEFAULTLABEL" ) ) {
			shapeType = 0x68;
		} else if( name.equals( "BASICLABEL" ) ) {
			shapeType = 0x69;
		} else if( name.equals("OZFORMPARAMS" ) ) {
			shapeType = 0x388;
		} else if( name.equals( "OZFORMPARAM" ) ) {
			shapeType = 0x389;
		} else if( name.equals( "OZFORMCALCULATEDPARAM" ) ) {
			shapeType = 0x38a;
		} else if( name.equals("OZODILIST") ) {
			shapeType = 0x38B;
		} else if( name.equals("OZODIITEM") ) {
			shapeType = 0x38C;
		} else if( name.equals("PARAMFIELD" ) ) {
			shapeType = 0xCE;
		} else if( name.equals( "FORMCALCULATEFIELD" ) ) {
			shapeType = 0x104;
		} else if( name.equals( "OZFORMSET" ) ) {
			shapeType = 0x105;
		} else if( name.equals( "OZGRIDINFO" ) ) {
			shapeType = 0x38D;
		} else if( name.equals("OZDATALABEL") ) {
			shapeType = 0x132;
		} else if( name.equals("OZIMAGE") ) {
			shapeType = 0x138;
		} else if( name.equals("OZFORMATLABEL") ) {
			shapeType = 0x131;
		} else if( name.equals( "OZGROUPLABEL" ) ) {
			// 0x200 is 512, the OZGROUPLABEL case in the later switches.
			shapeType = 0x200;
		} else if( name.equals( "OZEXPLABEL" ) ) {
			shapeType = 0x139;
		} else if( name.equals( "OZBARCODE" ) ) {
			shapeType = 0x135;
		} else if( name.equals( "OZBARCODE2" ) ) {
			shapeType = 0x13b;
		} else if( name.equals( "OZDBURLIMAGE" ) ) {
			shapeType = 0x134;
		} else if( name.equals( "OZLABEL" ) ) {
			shapeType = 0x130;
		} else if( name.equals( "OZIMAGEDATALABEL" ) ) {
			shapeType = 0x133;
		} else if( name.equals( "OZPARAMLABEL" ) ) {
			shapeType = 0x136;
		} else if( name.equals( "OZSYSTEMLABEL" ) ) {
			shapeType = 0x137;
		} else if( name.equals( "OZTABLESTATIC" ) ) {
			shapeType = 0x334;
		} else if( name.equals( "OZTTLABEL" ) ) {
			shapeType = 0x208;
		} else if( name.equals( "OZICBUTTON" ) ) {
			shapeType = 0x213;
		} else if( name.equals( "OZICRADIOBUTTON" ) ) {
			shapeType = 0x214;
		} else if( name.equals( "OZICCHECKBOX" ) ) {
			shapeType = 0x215;
		} else if( name.equals( "OZICTEXTBOX" ) ) {
			shapeType = 0x216;
		} else if( name.equals( "OZICLISTBOX" ) ) {
			shapeType = 0x217;
		} else if( name.equals( "OZGANTT" ) ) {
			// The Gantt codes 0x321 to 0x326 are 801 to 806; 802 to 806 take the label rules.
			shapeType = 0x321;
		} else if( name.equals( "OZGTBAR" ) ) {
			shapeType = 0x322;
		} else if( name.equals( "OZGANTTLABEL" ) ) {
			shapeType = 0x323;
		} else if( name.equals( "OZGTBARTITLE" ) ) {
			shapeType = 0x324;
		} else if( name.equals( "GTPLANLABEL" ) ) {
			shapeType = 0x325;
		} else if( name.equals( "GTRESULTLABEL" ) ) {
			shapeType = 0x326;
		} 
		return shapeType;
    }
	
	/**
	 * args[0] is the mode, args[1] the input file or directory and args[2] the output directory.
	 * All console output of the run is captured and returned as text, and the original streams are
	 * restored in every case.
	 */
	public static String utill2(String[] args) {
		PrintStream orgOut = System.out;
		PrintStream orgErr = System.err;

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintStream strOut = null;

		try {
			// Autoflush is on so that each println reaches the byte buffer at once and nothing is
			// lost when the buffer is read.
			strOut = new PrintStream(baos, true);
			System.setOut(strOut);
			System.setErr(strOut);

			// An args array shorter than three throws ArrayIndexOutOfBoundsException; the catch
			// below turns its stack trace into the returned text.
			if (convertByMode(args[0], new File(args[1]), new File(args[2]))) {
				// 変換処理の出力をキャプチャした文字列を返す
				System.setOut(orgOut);
				// The streams are restored before the buffer is read; the finally block restores
				// them a second time, which has no further effect.
				System.setErr(orgErr);
				// The bytes are decoded with the platform default charset, the same one
				// PrintStream used to encode them.
				return new String(baos.toByteArray());
				
			} else {
				// 変換対象が指定されていない場合は空文字を返す
				return "";
			}
			

		} catch (Throwable t) {

			// System.err still points at the capture stream here, because finally runs only after
			// this block, so the trace becomes part of the returned string.
			t.printStackTrace();
			return new String(baos.toByteArray());
			
		} finally {
			System.setOut(orgOut);
			System.setErr(orgErr);

		}
	}


	/**
	 * バッチ変換起動<br/>
	 * @param cmd　起動モード
	 * @param fileOrDirectory　変換処理対象XMLファイル/ディレクトリ
	 * @param outDir　変換後ファイル出力ディレクトリ 
	 * @return 変換対象が指定されていればtrue
	 * @throws Exception
	 */
	private static boolean convertByMode(String cmd, File fileOrDirectory,
			File outDir) throws Exception {
		// A null input means nothing to convert, which utill2 reports as an empty string.
		if (fileOrDirectory == null)
			return false;
				
		// Modes are matched case-insensitively, each by a name or a numeric alias. For a single
		// file, its own parent acts as the base and the relative path is "", so the output lands
		// directly in outDir.
		if (cmd.equalsIgnoreCase("25to30(a file)") || cmd.equalsIgnoreCase("103")) {

			convertXmlFile(fileOrDirectory, fileOrDirectory.getAbsoluteFile()
					.getParentFile(), outDir, "");

		} else if (cmd.equalsIgnoreCase("25to30") || cmd.equalsIgnoreCase("101")) {

			// 101 converts only the XML files directly inside the directory; the directory also
			// serves as baseDir, which makes the top-level relative path "".
			convertDirectory(fileOrDirectory, fileOrDirectory, outDir, false,
					false);

		} else if (cmd.equalsIgnoreCase("25to30(recursive)")
				|| cmd.equalsIgnoreCase("102")) {

			// 102 also descends into subdirectories, keeping the same baseDir so that output paths
			// mirror the input tree.
			convertDirectory(fileOrDirectory, fileOrDirectory, outDir, true,
					false);

		} else if (cmd.equalsIgnoreCase("201")) {

			// 201 and 202 repeat 101 and 102 with the last flag set to true.
			convertDirectory(fileOrDirectory, fileOrDirectory, outDir, false,
					true);

		} else if (cmd.equalsIgnoreCase("202")) {

			convertDirectory(fileOrDirectory, fileOrDirectory, outDir, true,
					true);

		} else {

			// An unknown mode is only reported; true is still returned, so utill2 returns this
			// message as its captured output.
			System.out.println(cmd + " is invalid.");

		}
		

		return true;
	}

	/**
	 * ディレクトリ内のXMLファイルを変換する<br/>
	 * @param fileOrDirectory　変換処理対象ディレクトリ
	 * @param baseDir　親ディレクトリ
	 * @param outDir　変換後ファイル出力ディレクトリ
	 * @param subDir　サブディレクトリも変換するかどうか
	 * @param normal　再帰呼び出しにそのまま渡されるフラグ（変換処理では未使用）
	 */
	private static void convertDirectory(File fileOrDirectory, File baseDir,
			File outDir, boolean subDir, boolean normal) {

		try {

			// The message does not include the path, so with several directories the failing one
			// is found only from the surrounding output.
			if (!fileOrDirectory.isDirectory()) {
				System.out.println(" is not Directory");
				return;
			}

			File[] list = fileOrDirectory.listFiles();
			// listFiles returns null when the path cannot be read, and an empty array for an empty
			// directory; both stop here.
			if (list == null || list.length < 1) {
				System.out.println("XML File is not exit");
				return;
			}

			// Both paths are absolute so that the prefix cut below lines up.
			String basePath = baseDir.getAbsolutePath();
			String path = fileOrDirectory.getAbsolutePath();
			// Gives the subdirectory relative to baseDir with forward slashes; for example, base
			// "/in" and directory "/in/a/b" give "/a/b". The top directory gives "". The value
			// becomes the output subfolder and the CATEGORY attribute.
			path = path.substring(basePath.length(), path.length()).replace(
					'\\', '/');
			for (int i = 0; i < list.length; i++) {
				if (list[i].isDirectory()) {
					// When subDir is false, subdirectories are skipped silently.
					if (subDir)
						convertDirectory(list[i], baseDir, outDir, subDir,
								normal);
				} else {
					// The extension test ignores case, so "REPORT.XML" is converted as well.
					if (list[i].getName().toLowerCase().endsWith(".xml")) {
						convertXmlFile(list[i], fileOrDirectory, outDir, path);
					}
				}
			}
		} catch (Throwable t) {
			// A failure ends the loop for this directory only; in a recursive run the parent
			// directory's loop then continues with its next entry.
			t.printStackTrace();
			return;
		}
	}

	// 変換中のドキュメントの状態
	private static Element basicLabel = null;
	/**
	 * DEFAULTLABEL and BASICLABEL elements of the current document, set only when convertDocument
	 * meets them as direct children of the root. Elements converted before them in document order
	 * find null and get no defaults.
	 */
	private static Element defaultLabel = null;
	/**
	 * Set when an OZCHART is entered and kept for the rest of the document, so adjustMargins reads
	 * chart state from the most recently entered chart.
	 */
	private static Element chartElement = null;
	/**
	 * Result of getChartAlignment for the current chart: 1, 0 or -1, which decides which
	 * CHARTLABELTYPE values get one-sided padding.
	 */
	private static int chartLabelGroup = 0;
	private static boolean crossTabStyle = false;

	// ラベル余白の補正量
	private static final int MARGIN_H = 2;
	/**
	 * Each padded side gains 2; when only the top or only the bottom is padded, the code adds
	 * MARGIN_V * 2, which is 4.
	 */
	private static final int MARGIN_V = 2;

	/**
	 * XML変換処理実装<br/>
	 * 1.OZRファイル作成
	 * 2.ODIファイル作成
	 * @param xmlFile　変換処理対象XMLファイル
	 * @param baseDir　親ディレクトリ
	 * @param outDir　OZR/ODIファイル出力ディレクトリ
	 * @param basePath　出力ディレクトリからの相対パス
	 */
	private static void convertXmlFile(File xmlFile, File baseDir, File outDir,
			String basePath) {

		Reader reader = null;
		Writer writer = null;

		try {

			// Output goes to outDir plus the relative path; mkdirs creates any missing levels and
			// does nothing if they already exist.
			File outPath = new File(outDir, basePath);
			outPath.mkdirs();
			
			// XML変換処理実行
			File outFile = new File(outPath, xmlFile.getName().substring(0,
					xmlFile.getName().length() - 4)
					+ ".ozr");
			// The output name drops the last four characters, which the directory scan guarantees
			// are ".xml"; for example "sales.xml" becomes "sales.ozr".
			System.out.println("Convert start : " + xmlFile.getName() + " >> "
					+ outFile.getName());
			FileOutputStream fos = new FileOutputStream(outFile);
			writer = new OutputStreamWriter(fos, "UTF-8");
			// The binary header goes to the raw stream before anything passes through the UTF-8
			// writer, so the header bytes come first in the file. On failure the partly written
			// file stays on disk.
			if (!writeReportHeader(fos)) {
				System.out.println("Failed In " + xmlFile);
				return;
			}
			// The source is read through XmlStreamReader, and the XML parser receives only
			// characters.
			reader = new BufferedReader(new XmlStreamReader( new FileInputStream(
					xmlFile)));
			// The data-info file sits beside the report file with the same base name, for example
			// "sales.odi".
			ConvertResult p = convertWithOdi(reader, writer, new File(outPath,
					xmlFile.getName().substring(0,
							xmlFile.getName().length() - 4)
							+ ".odi"), outPath, basePath);

			System.out.println("Convert end   : " + outFile.getName()
					+ " <odi : " + p.odiName + ">");
			
		} catch (Throwable t) {
			// Any failure is logged with the input file and does not stop a directory run; output
			// files already created remain.
			System.out.println("Failed In " + xmlFile);
			t.printStackTrace();
		} finally {
			try {
				// Closing the writer also closes the FileOutputStream it wraps; close errors are
				// ignored so that the reader is still closed.
				if (writer != null)
					writer.close();
				if (reader != null)
					reader.close();
			} catch (Throwable t) {
			}
		}
	}
	
	/**
	 * XML変換実行<br/>
	 * @param reader 変換元XML読み込み
	 * @param writer OZRファイル書き込み
	 * @param odiFile ODIファイル
	 * @param targetDir 出力ディレクトリ
	 * @param category 出力ディレクトリからの相対パス
	 */
	private static ConvertResult convertWithOdi(Reader reader, Writer writer,
			File odiFile, File targetDir, String category) throws Exception {
		Writer odiWriter = null;
		try {
			// The ODI header is written to the raw stream first, for the same reason as the report
			// header, and the stream is closed before throwing when that write fails.
			FileOutputStream fosOdi = new FileOutputStream(odiFile);
			if( !writeOdiHeader(fosOdi) ) {
				fosOdi.close();
				throw new Exception( "odi header write error!");
			}
			
			odiWriter = new OutputStreamWriter( fosOdi, "UTF-8");

			// 変換処理実行
			ConvertResult result = convertDocument(reader, writer, odiWriter,
					odiFile, category);
			return result;
			
		} catch (Exception ex) {
			// The exception is rethrown unchanged; convertXmlFile reports it.
			throw ex;
		} finally {
			// Closing here flushes and closes the ODI file even when convertDocument throws; the
			// report writer belongs to the caller.
			if (odiWriter != null)
				odiWriter.close();
		}
		
	}

	/**
	 * 変換処理を実行する。<br>
	 * 変換したドキュメントをOZRファイルに、データモジュールをODIファイルに書き出す。
	 * @param reader ファイルを読み込むためのReader
	 * @param writer OZRファイルを書き出すためのWriter
	 * @param odiWriter ODIファイルを書き出すためのWriter
	 * @param odiFile ODIファイル
	 * @param category OZODIITEMのCATEGORY属性に設定する値
	 * @throws Exception
	 */
	private static ConvertResult convertDocument(
			Reader reader, Writer writer, Writer odiWriter, File odiFile,
			String category) throws Exception {
			
		// These fields outlive a single call, so they are cleared first; otherwise labels or chart
		// state from the previous file in a batch would leak into this one.
		basicLabel = null;
		defaultLabel = null;
		
		chartElement = null;
		chartLabelGroup = 0;
		crossTabStyle = false;
			
		// The base name is the ODI file name without its four-character ".odi" suffix.
		String name = odiFile.getName().substring(0,
				odiFile.getName().length() - 4);
		
		String odiName = name;
		if( odiName.startsWith("/") )
			odiName = odiName.substring( 1 );
		// A leading slash is dropped and the remaining slashes become underscores; for example
		// "/a/b" gives "a_b". The raw name is kept separately for the ODINAME attribute.
		odiName = odiName.replace( '/', '_');
		
		ConvertResult p = new ConvertResult();
		p.odiName = odiName;
			
		// This parser implementation is used directly because the documents are later cast to
		// XmlDocument for writing.
		DocumentBuilderFactory dbfactory = new DocumentBuilderFactoryImpl();
		DocumentBuilder builder = dbfactory.newDocumentBuilder();
		Document document = builder.parse(new InputSource(reader));
		
		// An empty second document receives copies of the data modules.
		DocumentBuilderFactory dbfactoryOdi = new DocumentBuilderFactoryImpl();
		DocumentBuilder builderOdi = dbfactoryOdi.newDocumentBuilder();
		Document documentOdi = builderOdi.newDocument();
		
		Element reportElement = document.getDocumentElement();
		NodeList reportNodes = reportElement.getChildNodes();

		// Collects the OZFORMPARAM and OZFORMCALCULATEDPARAM entries and is appended to the root
		// at the end, even when empty.
		Node compiledItems = document.createElement("OZFORMPARAMS");
		// Removal waits until the loop ends, because removing children of a live NodeList while
		// indexing it would shift the positions and skip nodes.
		Vector vecRemoveNodes = new Vector();
		Vector vecFormSets = new Vector();
		// Only direct children of the root are examined here; deeper elements are reached through
		// convertElement's recursion.
		for (int i = 0; i < reportNodes.getLength(); i++) {
			Node n = reportNodes.item(i);
			if (n.getNodeType() == n.ELEMENT_NODE) {
				// The module is handled by tag-name searches over all its descendants; these
				// searches are case-sensitive, unlike the equalsIgnoreCase test on the module
				// itself.
				if (n.getNodeName().equalsIgnoreCase("OZDATAMODULE")) {

					// DATAFIELD要素でないものはDATAFIELD要素で包み込む。
					NodeList datasets = ((Element) n)
							.getElementsByTagName("OZSHADOWDATASET");
					// The data sets are normalized first so that the copy placed in the ODI
					// document already holds only DATAFIELD and CALCULATEFIELD children.
					for (int s = 0; s < datasets.getLength(); s++) {
						wrapDataFields((Element) datasets.item(s), document);
					}

					NodeList nl = ((Element) n)
							.getElementsByTagName("PARAMFIELD");
					for (int j = 0; j < nl.getLength(); j++) {
						Node nn = nl.item(j);
						Element data = document
								.createElement("OZFORMPARAM");
						// An absent attribute comes back from getAttribute as an empty string, so
						// each OZFORMPARAM always has all three attributes.
						data.setAttribute("FIELDNAME", ((Element) nn).getAttribute("FIELDNAME"));
						data.setAttribute("VALUE", ((Element) nn).getAttribute("VALUE"));
						data.setAttribute("TYPE", ((Element) nn).getAttribute("TYPE"));
						compiledItems.appendChild(data);
					}
					nl = ((Element) n).getElementsByTagName("CALCULATEFIELD");
					for (int j = 0; j < nl.getLength(); j++) {
						Node nn = nl.item(j);
						String value = "";
						// Only a text first child is decoded. The decoded value also replaces the
						// source text, so the copy in the ODI document holds decoded text.
						if (nn.getFirstChild() != null
								&& nn.getFirstChild().getNodeType() == nn.TEXT_NODE) {
							value = ScriptCodec
									.decodeLines(nn.getFirstChild().getNodeValue());
							nn.getFirstChild().setNodeValue(value);
						}
						// Only calculated fields whose direct parent is OZPARAMETERSET become form
						// parameters; others are only decoded.
						if (nn.getParentNode().getNodeName().equalsIgnoreCase(
								"OZPARAMETERSET")) {
							Element data = document
									.createElement("OZFORMCALCULATEDPARAM");
							data.setAttribute("FIELDNAME", ((Element) nn).getAttribute("FIELDNAME"));
							data.setAttribute("VALUE", value);
							data.setAttribute("TYPE", ((Element) nn).getAttribute("TYPE"));
							compiledItems.appendChild(data);
						}
					}
					// Each data-set kind is collected in this fixed order, so the OZFORMSET list
					// is grouped by kind and follows document order within each kind.
					nl = ((Element) n).getElementsByTagName("OZQUERY");
					collectFormSets(document, nl, vecFormSets);
					nl = ((Element) n).getElementsByTagName("OZDATASET");
					collectFormSets(document, nl, vecFormSets);
					nl = ((Element) n).getElementsByTagName("OZUDSET");
					collectFormSets(document, nl, vecFormSets);
					nl = ((Element) n).getElementsByTagName("OZXMLSET");
					collectFormSets(document, nl, vecFormSets);
					nl = ((Element) n).getElementsByTagName("OZCSVSET");
					collectFormSets(document, nl, vecFormSets);
					nl = ((Element) n).getElementsByTagName("OZDTDSET");
					collectFormSets(document, nl, vecFormSets);
					nl = ((Element) n).getElementsByTagName("OZSHADOWDATASET");
					collectFormSets(document, nl, vecFormSets);
					nl = ((Element) n).getElementsByTagName("OZPIVOTINGSET");
					collectFormSets(document, nl, vecFormSets);
					nl = ((Element) n).getElementsByTagName("OZMSISET");
					collectFormSets(document, nl, vecFormSets);
					nl = ((Element) n).getElementsByTagName("OZSAPSET");
					collectFormSets(document, nl, vecFormSets);
					nl = ((Element) n)
							.getElementsByTagName("OZPARAMETERSET");
					collectFormSets(document, nl, vecFormSets);
					
					String scriptBce = ((Element) n).getAttribute("SCRIPTBCE");
					// Only an explicit "false", in any case, changes the flag. With several
					// modules, one "false" is enough, and it is never set back.
					if (scriptBce != null && scriptBce.equalsIgnoreCase("false")) {
						p.scriptBce = false;
					}
					String ignore = ((Element) n).getAttribute("IGNORENULLDATA");
					if (ignore != null && ignore.equalsIgnoreCase("false")) {
						p.ignoreNullData = false;
					}
					
					String pflag = ((Element) n).getAttribute("PARAMETERFLAG");
					// An empty PARAMETERFLAG leaves the previous value, so with several modules
					// the last non-empty one wins.
					if( pflag != null && pflag.length()>0 ) {
						p.parameterFlag = pflag;
					}
					
					// The module is taken out of the report; its content lives on only in the ODI
					// document.
					vecRemoveNodes.addElement(n);

					Element outModuleNode = documentOdi.createElement("OZDATAMODULE");
					NamedNodeMap nodeMap = n.getAttributes();
					// The module is rebuilt in documentOdi by copying attributes and children,
					// because a node cannot be appended to a document other than its owner.
					copyAttributes(outModuleNode, n);
					copyChildren(outModuleNode, n);
					documentOdi.appendChild(outModuleNode);

				} else if (n.getNodeName().equalsIgnoreCase("BASICLABEL")) {
					// Stored before its own conversion, so elements converted later can read their
					// default attributes from it.
					basicLabel = (Element) n;
					convertElement((Element) n, odiName);
				} else if (n.getNodeName().equalsIgnoreCase("DEFAULTLABEL")) {
					defaultLabel = (Element) n;
					convertElement((Element) n, odiName);
				} else {
					convertElement((Element) n, odiName);
				}
			} else if (n.getNodeType() == n.TEXT_NODE) {
				if (n.getNodeValue().trim().length() < 1) {
					vecRemoveNodes.addElement(n);
				} else {
					// Non-blank text directly under the root is kept unchanged.
					n.setNodeValue(n.getNodeValue());
				}
			}
		}
		
		// Blank text and the data modules are removed now that the loop over the live list is
		// finished.
		for (int i = 0; i < vecRemoveNodes.size(); i++) {
			reportElement.removeChild((Node) vecRemoveNodes.elementAt(i));
		}

		// The three result values are always written back on the root, whether or not a data
		// module was present.
		reportElement.setAttribute("SCRIPTBCE", String.valueOf(p.scriptBce));
		
		reportElement.setAttribute("IGNORENULLDATA", String.valueOf(p.ignoreNullData));
		
		reportElement.setAttribute("PARAMETERFLAG", p.parameterFlag);

		
		// A single OZODIITEM links the report to its ODI file. NAME is the slash-free name,
		// ODINAME the raw base name and CATEGORY the relative output path.
		Node odiListNode = document.createElement("OZODILIST");
		Element odiInforNode = document.createElement("OZODIITEM");
		odiInforNode.setAttribute("NAME", odiName);
		odiInforNode.setAttribute("GROUP", "");
		odiInforNode.setAttribute("CATEGORY", category);
		odiInforNode.setAttribute("ODINAME", name);

		reportElement.appendChild(odiListNode);
		odiListNode.appendChild(odiInforNode);
		
		// The OZFORMSET entries become children of the item, after its attributes are set.
		for (int i = 0; i < vecFormSets.size(); i++) {
			odiInforNode.appendChild((Node) vecFormSets.elementAt(i));
		}
		// OZFORMPARAMS is appended after OZODILIST, so both end up last in the root.
		reportElement.appendChild(compiledItems);
		
		((XmlDocument) document).write(writer, "UTF-8");
		// Flush only; closing belongs to the callers that opened the streams.
		writer.flush();
		((XmlDocument) documentOdi).write(odiWriter, "UTF-8");
		odiWriter.flush();
		
		return p;
	}

	/**
	 * Each data-set element becomes an OZFORMSET that copies NAME and MASTERSET and gets USED
	 * "true" and MAXROW "0". Absent attributes become empty strings. The same vector is returned
	 * after being filled.
	 */
	private static Vector collectFormSets(Document doc, NodeList nl, Vector v) {
		for (int i = 0; i < nl.getLength(); i++) {
			Node n = nl.item(i);
			Element fs = doc.createElement("OZFORMSET");
			fs.setAttribute("NAME", ((Element) n).getAttribute("NAME"));
			fs.setAttribute("MASTERSET", ((Element) n).getAttribute("MASTERSET"));
			fs.setAttribute("USED", "true");
			fs.setAttribute("MAXROW", "0");
			v.addElement(fs);
		}
		return v;
	}

	/**
	 * Recreates the subtree of src under parent inside parent's own document. It recurses through
	 * appendChild followed by copyChildren, and it folds entity references into text.
	 */
	private static void copyChildren(Node parent, Node src) {
		NodeList list = src.getChildNodes();
		if (list == null)
			return;
		// Last text node copied at this level; later entity references are appended to it, even
		// when elements come in between.
		Node txtNode = null;
		// Entity text seen before any text node at this level; it waits to be put in front of the
		// next text node.
		String predata = null;
		for (int i = 0; i < list.getLength(); i++) {
			Node child = list.item(i);
			// -1 means nothing is appended for this child, and 0 or more means append and copy its
			// children; node types not listed in the switch keep -1 and are skipped.
			int bc = -1;
			Node node = null;
			switch (child.getNodeType()) {
			case Node.COMMENT_NODE:
				// The comment is created with the node name and then given the real content by
				// setNodeValue.
				node = parent.getOwnerDocument().createComment(
						child.getNodeName());
				node.setNodeValue(child.getNodeValue());
				bc = 1;
				break;
			case Node.ELEMENT_NODE:
				node = parent.getOwnerDocument().createElement(
						child.getNodeName());
				copyAttributes((Element) node, child);
				node.setNodeValue(child.getNodeValue());
				bc = 0;
				break;
			case Node.TEXT_NODE:
				String val = child.getNodeValue();
				// Whitespace-only text is dropped, so indentation does not reach the copy.
				if (val.trim().length() < 1) {
					bc = -1;
					break;
				}

				// Created with the node name as a placeholder; the real value is set after the
				// trimming below.
				node = parent.getOwnerDocument().createTextNode(
						child.getNodeName());
				// A trailing "\n\t" is cut off. Entity text that came before the first text node
				// (predata) is put in front of it. For example, "&lt;" followed by "a\n\t" gives
				// "<a".
				if (val.length() > 1
						&& val.substring(val.length() - 2, val.length())
								.equalsIgnoreCase("\n\t")) {
					if (predata == null) {
						val = val.substring(0, val.length() - 2);
					} else {
						val = predata + val.substring(0, val.length() - 2);
					}
				} else {
					if (predata != null) {
						val = predata + val;
						predata = null;
					}
				}
				node.setNodeValue(val);
				// From here on, entity references at this level are folded into this node.
				txtNode = node;

				bc = 0;
				break;
			case Node.CDATA_SECTION_NODE:
				node = parent.getOwnerDocument().createCDATASection(
						child.getNodeName());
				// The CDATA content is copied as it is, with no entity handling.
				node.setNodeValue(child.getNodeValue());
				bc = 0;
				break;
			case Node.ATTRIBUTE_NODE:
				node = parent.getOwnerDocument().createAttribute(
						child.getNodeName());
				node.setNodeValue(child.getNodeValue());
				bc = 0;
				break;
			// Entity references are folded into the last copied text node as literal characters,
			// so "a&amp;b" becomes a single text node "a&b". Entities other than lt, gt and amp
			// add nothing.
			case Node.ENTITY_REFERENCE_NODE:
				node = null;
				if (txtNode == null) {
					// Consecutive entities with no text yet accumulate; for example "&lt;&gt;"
					// gives a pending "<>".
					predata = predata == null ? "" : predata;
					predata = predata + unescapeEntity(child.getNodeName().trim());
				} else {
					txtNode.setNodeValue(txtNode.getNodeValue()
							+ unescapeEntity(child.getNodeName().trim()));
					predata = null;
				}
				bc = -1;
				break;
			case Node.DOCUMENT_FRAGMENT_NODE:
			case Node.DOCUMENT_NODE:
			case Node.ENTITY_NODE:
			case Node.PROCESSING_INSTRUCTION_NODE:
			case Node.DOCUMENT_TYPE_NODE:
			case Node.NOTATION_NODE:
				node = null;
				bc = -1;
				break;

			}
			// Appending first and then recursing places the copied grandchildren under the new
			// node; entity references and skipped nodes are never descended into.
			if (bc > -1) {
				if (node != null) {
					parent.appendChild(node);
					copyChildren(node, child);
				}
			}
		}
	}

	/**
	 * Recreates each attribute of src by name and value in parent's document. setAttributeNode
	 * replaces an attribute of the same name, so copied values overwrite existing ones. Nodes
	 * without attributes return at once.
	 */
	private static void copyAttributes(Element parent, Node src) {
		NamedNodeMap map = src.getAttributes();
		if (map == null)
			return;
		for (int j = 0; j < map.getLength(); j++) {
			Node data = map.item(j);
			Attr attr = parent.getOwnerDocument().createAttribute(
					data.getNodeName());
			attr.setNodeValue(data.getNodeValue());
			parent.setAttributeNode(attr);
		}
		return;
	}
	
	/**
	 * 要素の変換（子要素も再帰的に変換する）
	 * @param node 変換対象の要素
	 * @param odiName ODI名
	 */
	private static void convertElement(Element node, String odiName) {

		// Entering a chart sets the shared chart state that adjustMargins reads for the chart's
		// labels and for any later element.
		if( node.getNodeName().equalsIgnoreCase( "OZCHART" )) {
			chartElement = node;			
			String style = chartElement.getAttribute("STYLE");
			int shapeStyle = 0;
			try {
				// A missing or non-numeric STYLE leaves 0. For example getChartAlignment(0) falls
				// through to the rule for values under 100 ending in 0 and returns 1, and
				// crossTabStyle is false.
				shapeStyle = Integer.parseInt(style);
			} catch (Throwable t) {
			}
			chartLabelGroup = getChartAlignment(shapeStyle);
			crossTabStyle = isCrossTabRange(shapeStyle);
		} else if( node.getNodeName().equalsIgnoreCase( "OZCROSSTAB2" ) ) {
			// Marks the crosstab so that the marker appears in the converted output.
			node.setAttribute("CONVERTED", "TRUE" );
		}
		// The rules run in this order on the element before its children. adjustMargins reads
		// HALIGN and VALIGN before applyChartLabelDefaults overwrites them for chart labels, and a
		// chart's label clone is made before any child is converted.
		setOdiNameIfDataSource(node, odiName);
		applyBorderDefaults(node);
		adjustMargins(node);
		convertScriptCode(node,  odiName);

		applyChartLabelDefaults(node);

		setOdiNameForDataType(node, odiName);

		setImageDpi(node);

		// For a chart, this live list also includes the CHARTLABEL clone that
		// applyChartLabelDefaults appended, so the clone is converted as well.
		NodeList list = node.getChildNodes();
		if (list == null || list.getLength() < 1)
			return;

		// Blank text and entity nodes are removed after the loop, for the same live-list reason as
		// in convertDocument.
		Vector vecRemoveNode = new Vector();
		Vector vecEntity = new Vector();
		Node textNode = null;
		// Entity text met before any text child; it is put in front of the next text child or
		// appended as a new text node at the end.
		String preData = null;
		for (int j = 0; j < list.getLength(); j++) {
			Node sn = list.item(j);
			switch (sn.getNodeType()) {
			case Node.ELEMENT_NODE:
				// Child elements are converted depth-first, and they share the same static chart
				// and label state.
				convertElement((Element) sn, odiName);
				break;
			case Node.TEXT_NODE:
				if (sn.getNodeValue().trim().length() < 1) {
					vecRemoveNode.addElement(sn);
				} else {
					
					String data = sn.getNodeValue();
					// A trailing "\n\t  " (newline, tab, two spaces) is cut off, with any pending
					// entity text put in front; for example "abc\n\t  " becomes "abc".
					if (data.length() > 3
							&& data.substring(data.length() - 4, data.length())
									.equalsIgnoreCase("\n\t  ")) {
						if (preData == null) {
							sn
									.setNodeValue(data.substring(0, data
											.length() - 4));
						} else {
							sn
									.setNodeValue(preData
											+ data.substring(0, data.length() - 4));
							preData = null;
						}
					} else {
						if (preData != null) {
							sn.setNodeValue(preData + data);
							preData = null;
						}
					}

					// Later entity references are folded into this node.
					textNode = sn;
				}
				break;
			case Node.ENTITY_REFERENCE_NODE:
				// The entity node is removed, and its character moves into text. For example "a",
				// &amp;, "b" gives text "a&" followed by text "b", which serialize together as
				// "a&amp;b".
				vecRemoveNode.addElement(sn);
				if (textNode == null) {
					preData = preData == null ? "" : preData;
					preData = preData
							+ unescapeEntity(sn.getNodeName().trim());
				} else {
					textNode.setNodeValue(textNode.getNodeValue()
							+ unescapeEntity(sn.getNodeName().trim()));
					preData = null;
				}
				break;
			// CDATA sections are left in place untouched.
			case Node.CDATA_SECTION_NODE:
				break;
			}

		}
		for (int i = 0; i < vecRemoveNode.size(); i++) {
			node.removeChild((Node) vecRemoveNode.elementAt(i));
		}
		// Entity text never followed by a text child is kept; for example an element holding only
		// "&lt;" ends up with the text "<".
		if (preData != null) {
			node.appendChild(node.getOwnerDocument().createTextNode(preData));
		}
	}

	/**
	 * Only lt, gt and amp are mapped, ignoring case; any other entity name, for example "quot",
	 * gives "" and its character is dropped.
	 */
	private static String unescapeEntity(String in) {
		if (in.equalsIgnoreCase("lt"))
			return "<";
		if (in.equalsIgnoreCase("gt"))
			return ">";
		if (in.equalsIgnoreCase("amp"))
			return "&";
		return "";
	}

	/**
	 * DATAFIELD要素以外の内容を包む
	 * @param sheetNode DATASET要素
	 * @param doc Document
	 */
	private static void wrapDataFields(Element sheetNode, Document doc) {
		// Each child element other than DATAFIELD or CALCULATEFIELD is replaced by a DATAFIELD
		// carrying its attributes in name order. The child's own content is discarded, and the new
		// element is appended at the end of the set.
		NodeList nl = sheetNode.getChildNodes();

		for (int i = 0; i < nl.getLength(); i++) {
			// DATAFIELDでもCALCULATEFIELDでもない、子要素を
			// DATAFIELDでwrap
			if (nl.item(i).getNodeType() == nl.item(i).ELEMENT_NODE
					&& (!nl.item(i).getNodeName().equalsIgnoreCase("DATAFIELD")
							&& !nl.item(i).getNodeName()
									.equalsIgnoreCase("CALCULATEFIELD"))) {
				Attr[] attrs = sortAttributes(nl.item(i).getAttributes());
				Element dataField = doc.createElement("DATAFIELD");
				for (int j = 0; j < attrs.length; j++) {
					dataField.setAttribute(attrs[j].getName(), attrs[j].getValue());
				}
				sheetNode.removeChild(nl.item(i));
				sheetNode.appendChild(dataField);
			}
		}
	}


	/**
	 * SCRIPTCODE_LINK is converted only when SCRIPTCODE is non-empty, because the early return
	 * skips it otherwise.
	 */
	private static void convertScriptCode(Element e, String odiName) {
		String code = e.getAttribute("SCRIPTCODE");
		if (code == null || code.length() < 1 || code.equals(null))
			return;
		e.setAttribute("SCRIPTCODE", convertScript(code, odiName));
		code = e.getAttribute("SCRIPTCODE_LINK");
		if (code == null || code.length() < 1 || code.equals(null))
			return;
		e.setAttribute("SCRIPTCODE_LINK", convertScript(code, odiName));
	}

	/**
	 * The script is decoded, converted with objName, and encoded again. If conversion throws, the
	 * decoded text is encoded back unchanged, so the attribute is still rewritten.
	 */
	private static String convertScript(String code, String objName){
		String temp = code;
		temp = ScriptCodec.decodeLines(temp);
		try {
			temp = ScriptConverter.convertScript( temp, objName );
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ScriptCodec.encode(temp);
	}

	/**
	 * Codes come from getShapeType. For label-like shapes, each border width present is reduced by
	 * 1 (for example DRAWTOP "3" becomes "2.0"), and missing ones stay absent. Lines, rectangles,
	 * circles and arrows (301–303, 320) use THICKNESS, and charts and chart labels get missing
	 * widths filled in.
	 */
	private static void applyBorderDefaults(Element e) {
		int code = getShapeType(e.getNodeName());
		switch (code) {
		case 104:
		case 105:
		case 304:
		case 305:
		case 306:
		case 309:
		case 310:
		case 311:
		case 313:
		case 314:
		case 316:
		case 390:
		case 402:
		case 403:
		case 404:
		case 405:
		case 407:
		case 512:
		case 802:
		case 803:
		case 804:
		case 805:
		case 806:
		case 810:
			adjustThickAttribute(e, "DRAWTOP");
			adjustThickAttribute(e, "DRAWBOTTOM");
			adjustThickAttribute(e, "DRAWLEFT");
			adjustThickAttribute(e, "DRAWRIGHT");
			break;
		case 301:
		case 302:
		case 303:
		case 320:
			// A missing or non-numeric THICKNESS gets 0.125, the same minimum adjustThickAttribute
			// uses.
			if (!adjustThickAttribute(e, "THICKNESS")) {
				e.setAttribute("THICKNESS", String.valueOf(((float) 0.125)));
			}
			break;
		case 501: // CHART
			if (!adjustThickAttribute(e, "DRAWTOP")) {
				e.setAttribute("DRAWTOP", String.valueOf(((float) 0.125)));
			}
			if (!adjustThickAttribute(e, "DRAWBOTTOM")) {
				e.setAttribute("DRAWBOTTOM", String.valueOf(((float) 0.125)));
			}
			if (!adjustThickAttribute(e, "DRAWLEFT")) {
				e.setAttribute("DRAWLEFT", String.valueOf(((float) 0.125)));
			}
			if (!adjustThickAttribute(e, "DRAWRIGHT")) {
				e.setAttribute("DRAWRIGHT", String.valueOf(((float) 0.125)));
			}
			// Charts also get the legend frame width adjusted or filled in.
			if (!adjustThickAttribute(e, "LegendRect_thick")) {
				e.setAttribute("LegendRect_thick", String.valueOf(((float) 0.125)));
			}
			break;
		case 750: // CHARTLABEL
			if (!adjustThickAttribute(e, "DRAWTOP")) {
				e.setAttribute("DRAWTOP", String.valueOf(((float) 0.125)));
			}
			if (!adjustThickAttribute(e, "DRAWBOTTOM")) {
				e.setAttribute("DRAWBOTTOM", String.valueOf(((float) 0.125)));
			}
			if (!adjustThickAttribute(e, "DRAWLEFT")) {
				e.setAttribute("DRAWLEFT", String.valueOf(((float) 0.125)));
			}
			if (!adjustThickAttribute(e, "DRAWRIGHT")) {
				e.setAttribute("DRAWRIGHT", String.valueOf(((float) 0.125)));
			}
			break;
		}
	}

	/**
	 * Listed label-like shapes get IMG_DPI "96", overwriting any value already present; other
	 * shapes keep theirs.
	 */
	private static void setImageDpi(Element e)
	{
		int code = getShapeType(e.getNodeName());
		
		switch ( code ) {
			case 304: // OZLABEL
			case 305: // OZFORMATLABEL
			case 306: // OZDATALABEL
			case 310:
			case 311:
			case 313:
			case 314:
			case 390: // ONESHAPE
			case 512: // OZGROUPLABEL
			case 803: // OZGANTTLABEL
			case 804: // OZGTBARTITLE
			case 805: // GTPLANLABEL
			case 806: // GTRESULTLABEL
			case 810: // OZTABLELABEL
			case 802:
			case 402:
			case 403:
			case 404:
			case 405:
			case 407:
				e.setAttribute("IMG_DPI", "96");
				break;
			default:
				break;
		}
	}

	/**
	 * Pads label margins by 2 per side, choosing the sides from STRETCH, chart state, HALIGN,
	 * WORDWRAP and VALIGN. Listed labels fall back to DEFAULTLABEL or BASICLABEL values, chart
	 * labels do not, and any other shape returns at once.
	 */
	private static void adjustMargins(Element e) {
		boolean useDefault = false;
		int code = getShapeType(e.getNodeName());
		switch (code) {
		case 750: // CHARTLABEL
			useDefault = false;
			break;
		case 304: // OZLABEL
		case 305: // OZFORMATLABEL
		case 310:
		case 311:
		case 313:
		case 314:
		case 316:
		case 402: // OZCTTITLESHAPE
		case 403: // OZCTVALUESHAPE
		case 404: // OZCTVALUETITLESHAPE
		case 405: // OZCTMAINTITLESHAPE
		case 407: // OZGROUPVALUESHAPE
		case 512: // OZGROUPLABEL
		case 802: // OZGTBAR
		case 803: // OZGANTTLABEL
		case 804: // OZGTBARTITLE
		case 805: // GTPLANLABEL
		case 806: // GTRESULTLABEL
		case 810: // OZTABLELABEL
		case 390: // ONESHAPE
		case 306: // OZDATALABEL
			useDefault = true;
			break;
		default:
			return;
		}
		try {
			String data;
			String vert;
			String hori;
			boolean chartLabelNot = false;

			// 属性が未指定の場合はDEFAULTLABEL/BASICLABELの値を使う
			data = e.getAttribute("STRETCH");
			// An empty attribute on a listed label is looked up in the default labels; the lookup
			// may return null, which is treated as absent.
			if (useDefault && (data == null || data.length() < 1)) {
				data = lookupDefaultAttribute("STRETCH");
			}
			// Any STRETCH value other than empty, "2" or "4" pads all four sides. For example
			// LEFTMARGIN "3" becomes "5.0", and a missing or non-numeric margin becomes "2.0".
			if (data != null && data.length() >= 1
					&& !data.equalsIgnoreCase("2") && !data.equalsIgnoreCase("4")) {
				data = e.getAttribute("LEFTMARGIN");
				if (useDefault && (data == null || data.length() < 1)) {
					data = lookupDefaultAttribute("LEFTMARGIN");
				}
				float margin = 0;
				try {
					// Float.parseFloat throws on null or non-numeric text, which leaves the margin
					// at 0.
					margin = Float.parseFloat(data);
				} catch (Throwable t) {
				}
				margin = margin
						+ (float) (MARGIN_H * 1);
				e.setAttribute("LEFTMARGIN", String.valueOf(margin));
				data = e.getAttribute("RIGHTMARGIN");
				if (useDefault && (data == null || data.length() < 1)) {
					data = lookupDefaultAttribute("RIGHTMARGIN");
				}
				margin = 0;
				try {
					margin = Float.parseFloat(data);
				} catch (Throwable t) {
				}
				margin = margin
						+ (float) (MARGIN_H * 1);
				e.setAttribute("RIGHTMARGIN", String.valueOf(margin));
				data = e.getAttribute("TOPMARGIN");
				if (useDefault && (data == null || data.length() < 1)) {
					data = lookupDefaultAttribute("TOPMARGIN");
				}
				margin = 0;
				try {
					margin = Float.parseFloat(data);
				} catch (Throwable t) {
				}
				margin = margin + (float) (MARGIN_V * 1);
				e.setAttribute("TOPMARGIN", String.valueOf(margin));
				data = e.getAttribute("BOTTOMMARGIN");
				if (useDefault && (data == null || data.length() < 1)) {
					data = lookupDefaultAttribute("BOTTOMMARGIN");
				}
				margin = 0;
				try {
					margin = Float.parseFloat(data);
				} catch (Throwable t) {
				}
				margin = margin + (float) (MARGIN_V * 1);
				e.setAttribute("BOTTOMMARGIN", String.valueOf(margin));
			} else {
				// Reached for an empty STRETCH or for "2" or "4"; one-sided horizontal padding
				// applies only to chart labels inside a chart whose group and CHARTLABELTYPE
				// match.
				chartLabelNot = false;
				if (!useDefault && chartElement != null) {
					if (chartLabelGroup > 0) {
						try {
							String chartType = e.getAttribute("CHARTLABELTYPE");
							// Group 1 pads one side for type 6, or for type 10 when the chart
							// style is in the crosstab range. A missing type throws
							// NumberFormatException, which is printed and leaves the flag false.
							if (!crossTabStyle && Integer.parseInt(chartType) == 6 )
								chartLabelNot = true;
							else if (crossTabStyle && Integer.parseInt(chartType) == 10)
								chartLabelNot = true;
						} catch (Throwable t) {
							t.printStackTrace();
						}
					} else if (chartLabelGroup < 0) {
						try {
							String chartType = e.getAttribute("CHARTLABELTYPE");
							// Group -1 pads one side for types 7 and 12; group 0 never does.
							if( (Integer.parseInt(chartType) == 7 )
								|| (Integer.parseInt(chartType) == 12) )
								chartLabelNot = true;
						} catch (Throwable t) {
							t.printStackTrace();
						}
					}
				}
				// Only the side named by HALIGN gains 2: "1" for left, "2" for right. "0" or empty
				// pads neither side.
				if (chartLabelNot) {
					hori = e.getAttribute("HALIGN");
					if (useDefault && (hori == null || hori.length() < 1)) {
						hori = lookupDefaultAttribute("HALIGN");
					}
					if (hori == null || hori.length() < 1
							|| hori.equalsIgnoreCase("0")) {
						// None
					} else if (hori.equalsIgnoreCase("1")) {
						data = e.getAttribute("LEFTMARGIN");
						if (useDefault && (data == null || data.length() < 1)) {
							data = lookupDefaultAttribute("LEFTMARGIN");
						}
						float margin = 0;
						try {
							margin = Float.parseFloat(data);
						} catch (Throwable t) {
						}
						margin = margin
								+ (float) (MARGIN_H * 1);
						e.setAttribute("LEFTMARGIN", String.valueOf(margin));
					} else if (hori.equalsIgnoreCase("2")) {
						data = e.getAttribute("RIGHTMARGIN");
						if (useDefault && (data == null || data.length() < 1)) {
							data = lookupDefaultAttribute("RIGHTMARGIN");
						}
						float margin = 0;
						try {
							margin = Float.parseFloat(data);
						} catch (Throwable t) {
						}
						margin = margin
								+ (float) (MARGIN_H * 1);
						e.setAttribute("RIGHTMARGIN", String.valueOf(margin));
					}
				} else {
					// A missing WORDWRAP counts as "false". Wrapping text is padded only on the
					// side named by HALIGN, and non-wrapping text is padded on both sides.
					data = e.getAttribute("WORDWRAP");
					if (useDefault && (data == null || data.length() < 1)) {
						data = lookupDefaultAttribute("WORDWRAP");
					}
					if (data == null || data.length() < 1) {
						data = "false";
					}
					if (data.equalsIgnoreCase("true")) {
						hori = e.getAttribute("HALIGN");
						if (useDefault && (hori == null || hori.length() < 1)) {
							hori = lookupDefaultAttribute("HALIGN");
						}
						if (hori == null || hori.length() < 1
								|| hori.equalsIgnoreCase("0")) {
							// None
						} else if (hori.equalsIgnoreCase("1")) {
							data = e.getAttribute("LEFTMARGIN");
							if (useDefault && (data == null || data.length() < 1)) {
								data = lookupDefaultAttribute("LEFTMARGIN");
							}
							float margin = 0;
							try {
								margin = Float.parseFloat(data);
							} catch (Throwable t) {
							}
							margin = margin
									+ (float) (MARGIN_H * 1);
							e.setAttribute("LEFTMARGIN", String.valueOf(margin));
						} else if (hori.equalsIgnoreCase("2")) {
							data = e.getAttribute("RIGHTMARGIN");
							if (useDefault && (data == null || data.length() < 1)) {
								data = lookupDefaultAttribute("RIGHTMARGIN");
							}
							float margin = 0;
							try {
								margin = Float.parseFloat(data);
							} catch (Throwable t) {
							}
							margin = margin
									+ (float) (MARGIN_H * 1);
							e.setAttribute("RIGHTMARGIN", String.valueOf(margin));
						}
					} else {
						data = e.getAttribute("LEFTMARGIN");
						if (useDefault && (data == null || data.length() < 1)) {
							data = lookupDefaultAttribute("LEFTMARGIN");
						}
						float margin = 0;
						try {
							margin = Float.parseFloat(data);
						} catch (Throwable t) {
						}
						margin = margin
								+ (float) (MARGIN_H * 1);
						e.setAttribute("LEFTMARGIN", String.valueOf(margin));
						data = e.getAttribute("RIGHTMARGIN");
						if (useDefault && (data == null || data.length() < 1)) {
							data = lookupDefaultAttribute("RIGHTMARGIN");
						}
						margin = 0;
						try {
							margin = Float.parseFloat(data);
						} catch (Throwable t) {
						}
						margin = margin
								+ (float) (MARGIN_H * 1);
						e.setAttribute("RIGHTMARGIN", String.valueOf(margin));
					}
				}
				// VALIGN "0" or empty pads top and bottom by 2 each, "1" pads only the bottom by 4
				// and "2" only the top by 4; for example BOTTOMMARGIN "1" with VALIGN "1" becomes
				// "5.0". Other values change nothing.
				vert = e.getAttribute("VALIGN");
				if (useDefault && (vert == null || vert.length() < 1)) {
					vert = lookupDefaultAttribute("VALIGN");
				}
				if (vert == null || vert.length() < 1
						|| vert.equalsIgnoreCase("0")) {
					data = e.getAttribute("TOPMARGIN");
					if (useDefault && (data == null || data.length() < 1)) {
						data = lookupDefaultAttribute("TOPMARGIN");
					}
					float margin = 0;
					try {
						margin = Float.parseFloat(data);
					} catch (Throwable t) {
					}
					margin = margin + (float) (MARGIN_V * 1);
					e.setAttribute("TOPMARGIN", String.valueOf(margin));
					data = e.getAttribute("BOTTOMMARGIN");
					if (useDefault && (data == null || data.length() < 1)) {
						data = lookupDefaultAttribute("BOTTOMMARGIN");
					}
					margin = 0;
					try {
						margin = Float.parseFloat(data);
					} catch (Throwable t) {
					}
					margin = margin + (float) (MARGIN_V * 1);
					e.setAttribute("BOTTOMMARGIN", String.valueOf(margin));
				} else if (vert.equalsIgnoreCase("1")) {
					data = e.getAttribute("BOTTOMMARGIN");
					if (useDefault && (data == null || data.length() < 1)) {
						data = lookupDefaultAttribute("BOTTOMMARGIN");
					}
					float margin = 0;
					try {
						margin = Float.parseFloat(data);
					} catch (Throwable t) {
					}
					margin = margin + (float) (MARGIN_V * 2);
					e.setAttribute("BOTTOMMARGIN", String.valueOf(margin));
				} else if (vert.equalsIgnoreCase("2")) {
					data = e.getAttribute("TOPMARGIN");
					if (useDefault && (data == null || data.length() < 1)) {
						data = lookupDefaultAttribute("TOPMARGIN");
					}
					float margin = 0;
					try {
						margin = Float.parseFloat(data);
					} catch (Throwable t) {
					}
					margin = margin + (float) (MARGIN_V * 2);
					e.setAttribute("TOPMARGIN", String.valueOf(margin));
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	// DEFAULTLABEL、次にBASICLABELから属性の既定値を取得する
	private static String lookupDefaultAttribute(String keyName) {
		// BASICLABEL is consulted only when DEFAULTLABEL exists and lacks the key. Without a
		// DEFAULTLABEL the result is null, and it can also be "" when DEFAULTLABEL lacks the key
		// and there is no BASICLABEL.
		String val = null;
		if (defaultLabel != null) {
			val = defaultLabel.getAttribute(keyName);
			if (val == null || val.length() < 1) {
				if (basicLabel != null) {
					val = basicLabel.getAttribute(keyName);

					if (val == null || val.length() < 1) {
						val = null;
					}
				}
			}
		}
		return val;
	}

	// チャート/チャートラベルの属性変換
	private static void applyChartLabelDefaults(Element baseNode) {
		// For a chart, showYLabel "false" carries over to the right axis label, one CHARTLABEL of
		// type 7 is cloned as type 12, and GAUGE_DATA_LABEL_POS is always set to "2". For a chart
		// label, the type sets HALIGN and VALIGN.
		Element node = baseNode;

		int code = getShapeType(node.getNodeName());
		switch (code) {
		case 501: // CHART
		{
			String settingDataLabel = node.getAttribute("showYLabel");
			if (settingDataLabel != null && 
			    settingDataLabel.length() > 0 && 
			    settingDataLabel.equalsIgnoreCase("false")) {
				node.setAttribute("showYRightLabel", String.valueOf(false));
			} 
			
			// CHARTLABELTYPEが7のラベルを複製し、12として追加する
			NodeList nodeList = node.getElementsByTagName("CHARTLABEL");
			int j = 0;
			Element chartLabelNode = null;
			Element newLabelNode = null;
			for (; j < nodeList.getLength(); j++ ) {
				chartLabelNode = (Element)nodeList.item(j);
				String chartType = chartLabelNode.getAttribute("CHARTLABELTYPE");
				
				if(chartType != null && chartType.length() > 0 && chartType.equals("7")) {
					newLabelNode = node.getOwnerDocument().createElement( "CHARTLABEL" );
					copyAttributes( newLabelNode, chartLabelNode );
					// The clone copies the label's attributes and children before that label has
					// been converted, and it is converted itself later in the child loop.
					copyChildren( newLabelNode, chartLabelNode );
					newLabelNode.setAttribute("CHARTLABELTYPE", "12");
					node.appendChild(newLabelNode);
					break;
				}
			}
			
			node.setAttribute("GAUGE_DATA_LABEL_POS", "2");
		}
			break;
		case 750:  // CHARTLABEL
		{
			try {
				String type = node.getAttribute("CHARTLABELTYPE");
				// A missing or non-numeric type throws here; the trace is printed and the
				// alignment is left unchanged.
				int chartLabelType = Integer.parseInt(type);
				// Types 0, 1, 3, 5 and 11 reset both alignments to 0. Type 6 sets only VALIGN to
				// 1, type 8 sets HALIGN 1 with VALIGN 0, and any other type keeps its values.
				switch (chartLabelType) {
				case 0:
				case 1:
				case 3:
				case 5:
				case 11:
					node.setAttribute("VALIGN", String.valueOf(0));
					node.setAttribute("HALIGN", String.valueOf(0));
					break;
				case 6:
					node.setAttribute("VALIGN", String.valueOf(1));
					break;
				case 8:
					node.setAttribute("HALIGN", String.valueOf(1));
					node.setAttribute("VALIGN", String.valueOf(0));
					break;
				default:
					break;
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Listed label-like shapes with DATATYPE 4 or 5 are bound to this report's ODI name.
	 */
	private static void setOdiNameForDataType(Element e, String odiName) {
		int code = getShapeType(e.getNodeName());
		switch (code) {
		case 402: // OZCTTITLESHAPE
		case 403: // OZCTVALUESHAPE
		case 404: // OZCTVALUETITLESHAPE
		case 405: // OZCTMAINTITLESHAPE
		case 407: // OZGROUPVALUESHAPE
		case 802: // OZGTBAR
		case 805: // GTPLANLABEL
		case 806: // GTRESULTLABEL
		case 750: // CHARTLABEL
		case 304: // OZLABEL
		case 305: // OZFORMATLABEL
		case 309: // OZBARCODE
		case 310: // OZPARAMLABEL
		case 311: // OZSYSTEMLABEL
		case 313: // OZEXPLABEL
		case 314: // OZGROUPLABEL2
		case 316: // OZNOTE
		case 512: // OZGROUPLABEL
		case 306: // OZDATALABEL
		case 390: // ONESHAPE
		case 803: // OZGANTTLABEL
		case 804: // OZGTBARTITLE
		case 810: // OZTABLELABEL
		{
			String strDataType = e.getAttribute("DATATYPE");
			// A missing or non-numeric DATATYPE keeps 1, which sets nothing.
			int dataType = 1; // 既定値は1
			try {
				dataType = Integer.parseInt(strDataType);
			} catch (Exception ex) {
			}
			switch (dataType) {
			case 4:
			case 5:
				e.setAttribute("ODINAME", odiName);
				break;
			default:
				break;
			}
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns true whenever the attribute is numeric, including 0, which stays unchanged. Other
	 * values drop by 1 and are floored at 0.125; for example "2" becomes "1.0" and "0.5" becomes
	 * "0.125". A missing value reads as "", fails to parse, and gives false, so callers can write
	 * a default.
	 */
	private static boolean adjustThickAttribute(Element e, String keyName) {
		try {
			String data = e.getAttribute(keyName);
			float MinThick = (float) 0.125;
			float thick = Float.parseFloat(data);
			if (thick == 0)
				return true;
			thick = thick - 1;
			if (thick <= 0) {
				thick = MinThick;
			}
			e.setAttribute(keyName, String.valueOf(thick));
			return true;
		} catch (Throwable t) {
			return false;
		}
	}

	/**
	 * The first non-empty attribute among DATASOURCENAME, DATASET and DATASETNAME sets ODINAME;
	 * all three set the same value, so the order decides only when the method stops.
	 */
	private static void setOdiNameIfDataSource(Element e, String odiName) {
		String dsName = e.getAttribute("DATASOURCENAME");
		if (dsName != null && dsName.length() > 0) {
			e.setAttribute("ODINAME", odiName);
			return;
		}

		dsName = e.getAttribute("DATASET");
		if (dsName != null && dsName.length() > 0) {
			e.setAttribute("ODINAME", odiName);
			return;
		}

		dsName = e.getAttribute("DATASETNAME");
		if (dsName != null && dsName.length() > 0) {
			e.setAttribute("ODINAME", odiName);
			return;
		}
	}

	private static boolean writeReportHeader(OutputStream outStream)
			throws Exception {

		// The header is built with type "OZR", a version and a description, and written to the raw
		// stream; a false result makes convertXmlFile stop for this file.
		OZCommonFileHeader outHead = new OZCommonFileHeader( "OZR" );
		outHead.SetVersion(new VERSION_INFO( 3, 0,0, 1 ));
		outHead.SetDescriptionText( "OZ Report File" );
		return outHead.WriteHeader(outStream);
	}

	private static boolean writeOdiHeader(OutputStream outStream)
			throws Exception {

		// Same as the report header but with type "ODI"; a false result makes convertWithOdi
		// throw.
		OZCommonFileHeader outHead = new OZCommonFileHeader( "ODI" );
		outHead.SetVersion(new VERSION_INFO( 3, 0,0, 1 ));
		outHead.SetDescriptionText( "OZ Data Info File" );
		return outHead.WriteHeader(outStream);
	}

	// チャートのスタイル番号からラベル余白補正の区分(1/0/-1)を求める
	private static int getChartAlignment(int i) {
		if (isInHundredBand(i))
			return 0;
		if (isSpecialCode(i))
			return 1;
		if (i < 100 && i % 10 == 9)
			return 1;
		if (i > 500 && i % 10 == 9)
			return -1;
		if (i == 8)
			return 1;
		if (i == 508)
			return -1;
		if (i == 40 || i == 440)
			return 1;
		if (i < 100 && (i % 10 == 0 || i % 10 == 5 || i % 10 == 2))
			return 1;
		if (i >= 500 && (i % 10 == 0 || i % 10 == 5 || i % 10 == 2))
			return -1;
		if (i > 600 && i % 10 == 3)
			return 0;
		// Only values outside 100–300 that end in 3 skip this block and get 0.
		if (i >= 100 && i <= 300 || i % 10 != 3) {
			if (i < 100 && (i % 10 == 6 || i % 10 == 7))
				return 0;
			if( (i==444) || (i<100 && i%10==4 && isTextRange(i)) )
				return 1;
			if (i < 100 && i % 10 == 4)
				return 1;
			if( i>500 && i%10==4 && isTextRange(i) )
				return -1;
			if (i > 500 && i % 10 == 4)
				return -1;
			if (needsLegacyFlag(i))
				return -1;
			if (i <= 200 && i % 10 != 1)
				return 0;
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * Copies the attributes into an array and selection-sorts them by name with String.compareTo,
	 * so uppercase names come before lowercase ones. The map itself is not reordered, and a null
	 * map gives an empty array.
	 */
	private static Attr[] sortAttributes(NamedNodeMap map) {
		int count = map != null ? map.getLength() : 0;
		Attr[] list = new Attr[count];
		for (int i = 0; i < count; i++) {
			list[i] = (Attr) map.item(i);
		}
		for (int i = 0; i < count - 1; i++) {
			int index = i;
			String minVal = list[i].getNodeName();
			for (int j = i + 1; j < count; j++) {
				String data = list[j].getNodeName();
				if (data.compareTo(minVal) < 0) {
					minVal = data;
					index = j;
				}
			}
			if (index != i) {
				Attr temp = list[i];
				list[i] = list[index];
				list[index] = temp;
			}
		}
		return list;
	}

}
