package oz.scheduler.task;

import java.io.File;
import java.util.Vector;

/**
 * One export target: sourceFormat holds a file extension and targetFormat an engine name, with the
 * save location split into dirPath and fileName.
 */
public class ExportFormat {

	public ExportFormat() {
		this.settingsBuffer = new StringBuffer();
	}

	/**
	 * 파일확장명 : ex) xls, doc, pdf..
	 */
	public String sourceFormat;

	/**
	 * 대상 엔진의 이름 : ex) excel, word, tiff..
	 */
	public String targetFormat;

	public boolean selected = false;

	public boolean enabled = false;

	public boolean visible = false;

	/**
	 * 경로를 제외한 파일 이름.
	 */
	public String fileName;

	/**
	 * properties에서 설정된 파일 경로. ex) www/oz1.pdf
	 */
	public String fullPath;

	public File sourceFile;

	public File targetFile;

	public StringBuffer settingsBuffer;

	/**
	 * 디렉토리 경로.
	 */
	public String dirPath = null;

	/**
	 * DirPath가 없으면 true.
	 */
	public boolean hasNoDirectory() {
		return (dirPath == null);
	}

	public void setFullPath(String fullPath) {

		// Only a '/' before the last $OZ.# marker can end the directory, so a slash after the
		// marker stays in the file name. For example, "www/oz1.pdf" gives dirPath "/www/" and
		// fileName "oz1.pdf".
		int varIndex = fullPath.lastIndexOf("$OZ.#"); // 환경 설정 파일에 지정된
		// 주소내의 파일명은
		// $OZ.#으로 시작하고 있음.
		// 이 함수는 이 부분을 건너띔.

		int pos = -1;
		if (varIndex < 0) {
			pos = fullPath.lastIndexOf("/"); // 위 부분의 있고 없고 에 따라 앞뒤 /을
			// 의미 있게 비교함.
		} else {
			pos = fullPath.lastIndexOf("/", varIndex); // $OZ.# 앞에 있는 /를 찾음.
		}

		// With no slash, or a slash only at index 0, the whole string becomes the file name and
		// dirPath keeps its old value.
		if (pos <= 0) {
			this.fileName = fullPath;
		} else {
			String sdir = fullPath.substring(0, pos + 1);
			if (sdir.startsWith("/"))
				dirPath = sdir;
			else
				dirPath = "/" + sdir;
			this.fileName = fullPath.substring(pos + 1);
		}
	}

	public void setDirectory(String fullPath) {
		int varIndex = fullPath.lastIndexOf("$OZ.#"); // 환경 설정 파일에 지정된
		// 주소내의 파일명은
		// $OZ.#으로 시작하고 있음.
		// 이 함수는 이 부분을 건너띔.
		int pos = -1;
		if (varIndex < 0) {
			pos = fullPath.lastIndexOf("/"); // 위 부분의 있고 없고 에 따라 앞뒤 /을
			// 의미 있게 비교함.
		} else {
			pos = fullPath.lastIndexOf("/", varIndex); // $OZ.# 앞에 있는 /를 찾음.
		}
		if (pos > 0) {
			String dir = fullPath.substring(0, pos + 1);
			// Unlike setFullPath, a path with a colon gets no leading '/', so "C:/out/a.pdf" keeps
			// "C:/out/". A path without a usable slash leaves dirPath unchanged.
			if (dir.indexOf(":") == -1) { // C: 같은 드라이브 명이 없는 경로만 /로 시작하게 함.
				if (dir.startsWith("/"))
					dirPath = dir;
				else
					dirPath = "/" + dir;
			} else {
				dirPath = dir;
			}
		}
	}

	public void setFormats(String sourceFormat, String targetFormat) {
		// Engine names become extensions here, and extensions become engine names below. Unknown
		// values pass through as given.
		if (sourceFormat.equalsIgnoreCase("excel"))
			this.sourceFormat = "xls";
		else if (sourceFormat.equalsIgnoreCase("word"))
			this.sourceFormat = "doc";
		else if (sourceFormat.equalsIgnoreCase("text"))
			this.sourceFormat = "txt";
		else if (sourceFormat.equalsIgnoreCase("tiff"))
			this.sourceFormat = "tif";
		else if (sourceFormat.equalsIgnoreCase("eform_xml"))
			this.sourceFormat = "xml";
		else
			this.sourceFormat = sourceFormat;

		if (targetFormat.equalsIgnoreCase("xls"))
			this.targetFormat = "excel";
		else if (targetFormat.equalsIgnoreCase("doc"))
			this.targetFormat = "word";
		else if (targetFormat.equalsIgnoreCase("txt"))
			this.targetFormat = "text";
		else if (targetFormat.equalsIgnoreCase("tif"))
			this.targetFormat = "tiff";
		else if (targetFormat.equalsIgnoreCase("hwp"))
			this.targetFormat = "hml";
		else
			this.targetFormat = targetFormat;
	}

	public boolean matchesExtension() {
		// ".xlsx" matches whatever sourceFormat is.
		if (fullPath.endsWith(".xlsx"))
			return true;

		return fullPath.endsWith("." + this.sourceFormat);
	}

	/**
	 * 엔진 이름에 맞는 파일확장명을 반환한다.
	 */
	public static String toFileExtension(String engineName) {
		if (engineName.equalsIgnoreCase("excel"))
			return "xls";
		else if (engineName.equalsIgnoreCase("word"))
			return "doc";
		else if (engineName.equalsIgnoreCase("text"))
			return "txt";
		else if (engineName.equalsIgnoreCase("tiff"))
			return "tif";

		return engineName;
	}

	public static int indexOfFormat(String format, Vector list) {
		ExportFormat cfmt = null;
		for (int i = 0; i < list.size(); i++) {
			cfmt = (ExportFormat) list.elementAt(i);
			// Matching ignores case and returns the first hit. Every element must be an
			// ExportFormat with sourceFormat set.
			if (cfmt.sourceFormat.equalsIgnoreCase(format))
				return i;
		}
		return -1;
	}

	public boolean equals(Object o) {
		ExportFormat cfmt = null;
		if (o instanceof ExportFormat)
			cfmt = (ExportFormat) o;
		else
			return false;

		// Only the two format names are compared, ignoring case. Paths, flags and keys play no
		// part.
		if (!cfmt.sourceFormat.equalsIgnoreCase(this.sourceFormat))
			return false;

		if (!cfmt.targetFormat.equalsIgnoreCase(this.targetFormat))
			return false;

		return true;
	}

	public String label = "";

	public Vector propertyKeys = new Vector();
	
	public void addPropertyKey(String key) {
		propertyKeys.add(key);
		
	}

}
