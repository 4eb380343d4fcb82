/*
 * Writes log rows into one HTML table file, kept as a well-formed document after every write. All
 * state is static, so every instance and static call shares one open file. The file always ends
 * with a fixed closing-tag trailer. `appendOffset` marks where that trailer begins. Each write
 * seeks there, writes a row, moves the offset to the row's end and writes the trailer again. A new
 * file first gets an HTML head, a table and a header row.
 */
package oz.dm;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger {
	/**
	 * Shared by all callers. Both constructors overwrite it, and the lazy reopen in the row
	 * writers opens this name.
	 */
	private static String htmlFileName = "dm.html";
	private static RandomAccessFile logFile = null;
	/**
	 * Byte position where the closing trailer starts. New table or row bytes go here, overwriting
	 * the old trailer.
	 */
	private static long appendOffset = 0L;
	/**
	 * Counts data rows written since class load, across every file. Its parity picks the row
	 * shading in `GetTDString`.
	 */
	private static long rowCount = 0;
	
	public static final String INFO = "Info";
	public static final String WARN = "Warn";
	public static final String ERROR = "Error";
	public static final String NULL = "NULL";
	public static final String BR = "<BR>";
	/**
	 * Prepended to file names by plain concatenation, so it must end in a separator. This default
	 * is a Windows-style relative path.
	 */
	private static String logDirectory = ".\\";
	
	/**
	 * When false, the `SetRow` overloads write nothing. Header rows and `CreateTable` are not
	 * affected.
	 */
	private static boolean debugEnabled = true;
	
	public Logger() throws IOException {
        openLogFile(htmlFileName);
	}
	
	/**
	 * Replaces the shared file name and reopens, so every later static write goes to this file.
	 */
	public Logger(String fileName) throws IOException {
		htmlFileName = fileName;
		openLogFile(htmlFileName);
	}
	

	public static String Cat(String first, String second){
		return new String(first).concat(second);
	}
	
	private static void refreshAppendOffset() throws IOException
	{
		appendOffset = logFile.length();
	}
	
	private static void setAppendOffset(long newOffset) throws IOException
	{
		appendOffset = newOffset;
	}
	
	private static void seekToAppendOffset() throws IOException
	{
		logFile.seek(appendOffset);
	}
	
	/**
	 * Any already-open file is closed first. A null name yields a timestamped name; other names
	 * are prefixed with the checked log directory.
	 */
	private static void openLogFile(String fileName) throws IOException {
		try {
			if(logFile != null)
				logFile.close();
			
			String fullFileName;
			
			if(fileName == null){
				fullFileName = CreateFileName(null);
			}
			else {
				ensureLogDirectory();
				fullFileName = logDirectory.concat(fileName);
			}
			
			logFile = new RandomAccessFile(fullFileName, "rw");
			//file is not exist.=> size : 0
			if(logFile.length() == 0) {
				logFile.write("<!DOCTYPE HTML PUBLIC -//W3C//DTD HTML 3.2//EN>\n<HTML>\n<HEAD>\n<TITLE>HTML Log</TITLE>\n\n".getBytes());
				logFile.write("<BODY BACKCOLOR=\"#FFFFFF\" TEXT=\"#000000\">".getBytes());
				writeHeader();
				seekToAppendOffset();
				logFile.write("</TABLE>\n</BODY>\n</HTML>\n".getBytes());
			}else{
				setAppendOffset(logFile.length());
				// An existing file is assumed to end with the 25-byte trailer. For example, a
				// 1000-byte file gives offset 975, so the next row overwrites the old trailer.
				setAppendOffset(appendOffset - "</TABLE>\n</BODY>\n</HTML>\n".getBytes().length);
			}
		} catch (Exception e) {
			// Every failure while opening or initialising is reported as this single
			// `IOException`.
			throw new IOException("create new file fail");
		}
	}
	
	public void SetHtmlFileName(String name)
	{
		htmlFileName = new String(name);
	}
	
	/**
	 * Falls back to the current-directory default when the directory is null or does not exist on
	 * disk.
	 */
	private static void ensureLogDirectory()
	{
		try{
			if(logDirectory == null)					// null이면
			{
				logDirectory = new String(".\\");		// .\\
				return;
			}
			else                                        // null이 아니면
			{
				File dir = new File(logDirectory);      // 해당 경로를 File로 만든다
				if(!dir.exists()) {						// 해당 경로가 없으면
					logDirectory = new String(".\\");	// .\\
				}
			}
		}catch(Exception ex) {
			ex.printStackTrace(System.out);
		}
	}
	
	public static String CreateFileName(String path)
	{
		if(path == null) {
			ensureLogDirectory();
			path = logDirectory;
		}
		StringBuffer strbuf = new StringBuffer(path);
		// Produces `path` followed by year.month.day.hour.minute.second and `.html`. The hour uses
		// a 12-hour clock.
		SimpleDateFormat s = new SimpleDateFormat("yyyy.MM.dd.hh.mm.ss'.html'");
		strbuf.append(s.format(new Date()));
		return strbuf.toString();
	}
    
	/**
	 * Appends a new table at the append offset, then rewrites the trailer after it. `border` is
	 * not used in the output.
	 */
	public static void CreateTable(int border, String caption) throws IOException {
		Table table = new Table(caption);
		seekToAppendOffset();
		logFile.write(table.toString().getBytes());
		// The offset now points past the table, so later rows land inside it, before the trailer.
		refreshAppendOffset();
		logFile.write("</TABLE>\n</BODY>\n</HTML>\n".getBytes());
	}
	
	/**
	 * Called only while the file is still open from `openLogFile`, so the row append below skips
	 * its reopen branch.
	 */
	private static void writeHeader() throws IOException {
		Table table = new Table("Debug Viewer");
		logFile.write(table.toString().getBytes());
		refreshAppendOffset();
		appendTHRow("Level", "Message", "Dump Data", "Class", "Procedure");
	}
	
	public static void SetDebug(boolean mode) {
		debugEnabled = mode;
	}
	
	public static void Close() {
		try{
			if(logFile != null){
				logFile.close();
				// Nulling the handle makes the next row write reopen the file, recomputing the
				// offset from the file length.
				logFile = null;
			}
		}catch(Exception ex) {
			ex.printStackTrace(System.out);
		}
	}
	

	
	/**
	 * Not synchronized. It is reached only from `writeHeader` during file creation.
	 */
	private static void appendTHRow(String level, String message, String dumpData, String className, String procedure) {
		try{
			if(logFile == null)
				openLogFile(htmlFileName);
			seekToAppendOffset();
			logFile.write(GetTHString(level, message, dumpData, className, procedure).getBytes());
			refreshAppendOffset();
			logFile.write("</TABLE>\n</BODY>\n</HTML>\n".getBytes());
		}catch(Exception ex) {
			Close();
		}
	
	}
	
	/**
	 * Reopens lazily if a previous failure closed the file. On any write error the file is closed,
	 * so the next call reopens it.
	 */
	public static synchronized void SetRow(String level, String message, String dumpData) {
		if(debugEnabled){
			try{
				if(logFile == null)
					openLogFile(htmlFileName);
				seekToAppendOffset();
				logFile.write(GetTDString(level, message, dumpData, NULL, NULL).getBytes());
				refreshAppendOffset();
				logFile.write("</TABLE>\n</BODY>\n</HTML>\n".getBytes());
			}catch(Exception ex) {
				ex.printStackTrace(System.out);
				Close();
			}
		}
	}
	
	public static synchronized void SetRow(String level, String message, Exception ex) {
		if(debugEnabled){
			try{
				if(logFile == null)
					openLogFile(htmlFileName);
				seekToAppendOffset();
				logFile.write(GetTDString(level, message, GetStackString(ex), NULL, NULL).getBytes());
				refreshAppendOffset();
				logFile.write("</TABLE>\n</BODY>\n</HTML>\n".getBytes());
			}catch(Exception exception) {
				exception.printStackTrace(System.out);
				Close();
			}
		}
	}

	public static synchronized void SetRow(String level, String message, String dumpData, String className, String procedure) {
		if(debugEnabled){
			try{
				if(logFile == null)
					openLogFile(htmlFileName);
				seekToAppendOffset();
				logFile.write(GetTDString(level, message, dumpData, className, procedure).getBytes());
				refreshAppendOffset();
				logFile.write("</TABLE>\n</BODY>\n</HTML>\n".getBytes());
			}catch(Exception exception) {
				exception.printStackTrace(System.out);
				Close();
			}
		}
	}
		
	public static synchronized void SetRow(String level, String message, Exception ex, String className, String procedure) {
		if(debugEnabled){
			try{
				if(logFile == null)
					openLogFile(htmlFileName);
				seekToAppendOffset();
				logFile.write(GetTDString(level, message, GetStackString(ex), className, procedure).getBytes());
				refreshAppendOffset();
				logFile.write("</TABLE>\n</BODY>\n</HTML>\n".getBytes());
			}catch(Exception exception) {
				exception.printStackTrace(System.out);
				Close();
			}
		}
	}
	
	/**
	 * A null exception fails inside the try and returns the fallback text instead.
	 */
	public static String GetStackString(Exception ex) {
		String ret = null;
		PrintWriter pw = null;
		ByteArrayOutputStream out = null;
		try {
			out = new ByteArrayOutputStream();
			pw = new PrintWriter(out);
			ex.printStackTrace(pw);
			// Flushing before reading the buffer makes sure the writer's buffered characters reach
			// the byte stream.
			pw.flush();
			ret = out.toString();
			out.close();
			pw.close();
		}catch(Exception e) {
			ret = new String("[GetStrackString] : Strack Trace Error");
		}
		return ret;
	}
	
	
	public static String GetTHString(String levelEx, String messageEx, String dataDumpEx, String classNameEx, String procedureEx) 
	{
		HtmlString ret = new HtmlString("");
		ret.Add("<TR ALIGN=\"CENTER\">");
		ret.Add("<TH BGCOLOR=\"#FFFFFF\">");ret.Add(levelEx);
		ret.Add("<TH BGCOLOR=\"#FFFFFF\">");ret.Add(messageEx);
		ret.Add("<TH BGCOLOR=\"#FFFFFF\">");ret.Add(dataDumpEx);
		ret.Add("<TH BGCOLOR=\"#FFFFFF\">");ret.Add(classNameEx);
		ret.Add("<TH BGCOLOR=\"#FFFFFF\">");ret.Add(procedureEx);
		ret.Add("\n");
		return ret.GetData();
	}

	public static String GetTDString(String levelEx, String messageEx, String dataDumpEx, String classNameEx, String procedureEx) 
	{
		HtmlString ret = new HtmlString("");
		ret.Add("<TR ALIGN=\"CENTER\">");
		
		// Even `rowCount` shades every cell white and odd shades light grey. Rows therefore
		// alternate, e.g. row 0 white, row 1 grey.
		if((rowCount % 2) == 0)
			ret.Add("<TD BGCOLOR=\"#FFFFFF\">");
		else
			ret.Add("<TD BGCOLOR=\"#F0F0F0\">");
	
		ret.Add(levelEx);
		
		if((rowCount % 2) == 0)
			ret.Add("<TD BGCOLOR=\"#FFFFFF\">");
		else
			ret.Add("<TD BGCOLOR=\"#F0F0F0\">");
	
		ret.Add(messageEx);
		
		if((rowCount % 2) == 0)
			ret.Add("<TD BGCOLOR=\"#FFFFFF\">");
		else
			ret.Add("<TD BGCOLOR=\"#F0F0F0\">");
	
		ret.Add(dataDumpEx);
		
		if((rowCount % 2) == 0)
			ret.Add("<TD BGCOLOR=\"#FFFFFF\">");
		else
			ret.Add("<TD BGCOLOR=\"#F0F0F0\">");
	
		ret.Add(classNameEx);
		
		if((rowCount % 2) == 0)
			ret.Add("<TD BGCOLOR=\"#FFFFFF\">");
		else
			ret.Add("<TD BGCOLOR=\"#F0F0F0\">");
	
		ret.Add(procedureEx);
		ret.Add("\n");
		// Incremented after the row is built, so the next data row gets the other shade.
		rowCount++;
		return ret.GetData();
	}

	
	public void PrintInfo(PrintStream out)
	{
	}
	
    public static void main(String[] args) {
        try {
        	// Both calls open the default file lazily, since no file has been opened yet.
        	SetRow("[Warn]", "can't create file", "nothing");
        	SetRow("[Info]", "can't write data", "nothing", "Logger", "main");
		} catch (Exception e) {
			e.printStackTrace(System.out);
		}
    }
}
