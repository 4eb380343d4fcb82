/*
 * Holds and serialises the four-field header of a stored data module: prefix, version, tag and
 * notHiddenListCount. Read rejects a stream whose prefix is not DEFAULT_PREFIX or whose version is
 * not in VersionInfo.versionArr. Write and WriteRTCache emit the fields in the same order Read
 * consumes them, so that order must stay the same in all three methods.
 */
package oz.dm;

import java.io.IOException;
import java.io.PrintStream;

import oz.dm.stream.DMOutputStream;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;

// 스트림 구조: prefix(UTF2), version(int), tag(UTF2), notHiddenListCount(int)
public class Address
{
	/**
	 * Magic value that every readable stream must begin with; Read compares it exactly.
	 */
	public static final String DEFAULT_PREFIX = "OZBINDEDDATAMODULE";
	public static final int DEFAULT_VERSION = VersionInfo.STREAMING;
	public static final String DEFAULT_TAG = "";

	private String prefix;
	private int version;
	private String tag;
	private int notHiddenListCount;


	// Get 함수.
	public String GetPrefix() { return prefix; }
	public int GetVersion() { return version; }
	public String GetTag() { return tag; }
	public int GetNotHiddenListCount() { return notHiddenListCount; }


	public void SetPrefix(String name)
	{
		prefix = name;
	}

	public void SetVersion(int arg)
	{
		version = arg;
	}
	
	public void SetTag(String arg)
	{
		tag = arg;
	}
	
	
	public void SetNotHiddenListCount(int arg)
	{
		notHiddenListCount = arg;
	}


	// Read 함수.
	public void Read(OZDataInputStream oids) throws IOException
	{
		// The prefix is checked before anything else, so a stream of another kind fails with error
		// 150101 after a single string read.
		prefix = oids.readUTF2();
		if ( ! DEFAULT_PREFIX.equals(prefix) )
			throw new IOException("[OZ Error Code : 150101] It's not SDM file.");
		
		version = oids.readInt();
		// Any version listed in VersionInfo.versionArr is accepted; the message reports
		// DEFAULT_VERSION beside the value that was read.
		if(! isValidVersion(version)) {
			String logMsg = "[OZ Error Code : 150102] Invalid version of OZ Data Module Streaming. Expected "+
							DEFAULT_VERSION+", but read "+version;
			throw new IOException(logMsg);			
		}
		
		tag = oids.readUTF2();
		notHiddenListCount = oids.readInt();
	}


	// Write 함수.
	public void Write(OZDataOutputStream oids) throws IOException
	{
		oids.writeUTF2(prefix);
		oids.writeInt(version);
		oids.writeUTF2(tag);
		oids.writeInt(notHiddenListCount);
	}
	
	
	// Run-Time 캐싱 작업.
	public void WriteRTCache(DMOutputStream dos) throws IOException
	{
		// Writes the same layout as Write, but to the run-time cache stream.
		dos.writeUTF2(prefix);
		dos.writeInt(version);
		dos.writeUTF2(tag);
		dos.writeInt(notHiddenListCount);
	}
	

	// SetAddress 함수.
	public void SetAddress(String prefix_, int version_, String tag_, int notHiddenListCount_)
	{
		// A null prefix or tag and a non-positive version fall back to the defaults; for example,
		// SetAddress(null, 0, "t", 3) yields DEFAULT_PREFIX, DEFAULT_VERSION, "t" and 3. The count
		// is stored unchecked.
		if (prefix_ == null)
			prefix = new String(DEFAULT_PREFIX);
		else
			prefix = new String(prefix_);
			
		if (version_ <= 0)
			version = DEFAULT_VERSION;
		else	
			version = version_;
		
		if (tag_ == null)
			tag = new String(DEFAULT_TAG);
		else
			tag = new String(tag_);
			
		notHiddenListCount = notHiddenListCount_;
	}
	
	
	// Constructor.
	public Address()
	{
		prefix = DEFAULT_PREFIX;
		version = DEFAULT_VERSION;
		tag = DEFAULT_TAG;
		notHiddenListCount = 0;
	}


	// Check Vaild Version value....
	private boolean isValidVersion(int version_)
	{
		// Linear scan over the accepted versions; an empty array makes every version invalid.
		int versionArr[] = VersionInfo.versionArr;
		
		boolean isValid = false;
		for(int a=0; a<versionArr.length; a++) {
			if(versionArr[a] == version_) {
				isValid = true;
				break;
			}
		}
		return isValid;
	}
	
	
	// equalsVersion 함수.
	public boolean equalsVersion(int compVersion_)
	{
		// Exact match against the current version only, unlike the list check that Read applies.
		if (compVersion_ == version)
			return true;
	
		return false;
	}


	// PrintInfo 함수.
	public void PrintInfo(PrintStream oss)
	{
		oss.println();
		oss.println("<< Address Info >>");
		oss.println("prefix  : " + prefix);
		oss.println("version : " + version);
		oss.println("tag     : " + tag);
		oss.println("notHiddenListCount : " + notHiddenListCount);
		oss.println();
	}


	// ToString 함수.
	public String ToString()
	{
		// Same fields as PrintInfo, but joined with <BR> for HTML output instead of printed as
		// lines.
		String ReturnValue = new String();
		
		ReturnValue = ReturnValue.concat("<< Address Info >>" + "<BR>");
		ReturnValue = ReturnValue.concat("prefix: " + prefix + "<BR>");
		ReturnValue = ReturnValue.concat("version: " + Integer.toString(version) + "<BR>");
		ReturnValue = ReturnValue.concat("tag : " + tag + "<BR>");
		ReturnValue = ReturnValue.concat("notHiddenListCount: " + Integer.toString(notHiddenListCount) + "<BR>");
		ReturnValue = ReturnValue.concat("<BR>");
		
		return ReturnValue;
	}
}
