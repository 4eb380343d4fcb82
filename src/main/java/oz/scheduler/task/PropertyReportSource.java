/*
 * Sorts a report task's scheduler settings into per-section property sets, keyed by "" for the
 * main report and by a "child" prefix for child reports. Report paths, ozadoc arguments and
 * external program commands are pulled out along the way, with putSetting as the entry point.
 * getExportFormats turns export-related ozadoc arguments into cached ExportFormat objects, and
 * handleMailFlag then marks some of them for mail. runExternalProgram reads a program's output
 * through parseLine into sectionParams, and resolveArgument and applyExportSettings apply those
 * overrides afterwards. So the program must run before those two calls, and getExportFormats must
 * be called before getFirstExportFormat.
 */
package oz.scheduler.task;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import oz.scheduler.SchedulerException;
import oz.scheduler.main.PropertiesManager;
import oz.util.SortProperties;

/**
 * ReportSource : properties
 */

public class PropertyReportSource extends TaskInfo {

	public String getTaskNameTag()
	{
		return taskNameText;
	}

	/**
	 * Starts empty, so getTaskNameTag returns "" until setTaskNameText is called.
	 */
	private String	taskNameText="";

	public void setTaskNameText(String taskName)
	{
		taskNameText = taskName;
	}

	public String getTaskGroupTag()
	{
		return taskGroupText;
	}
	
	/**
	 * The group is the root "/" until setTaskGroup replaces it.
	 */
	private String taskGroupText = "/";

	public void setTaskGroup(String taskGroup)
	{
		taskGroupText = taskGroup;
	}

	
	
	public PropertyReportSource()
	{
		setMode(6);
	}
	
	/**
	 * One SortProperties per section prefix: "" for the main report, or the part of a child key
	 * before its first dot after "child".
	 */
	public Hashtable sections = new Hashtable();
	/**
	 * Holds prefixes in the order their first setting arrived, because the Hashtable keeps no
	 * order.
	 */
	public Vector sectionNames = new Vector();

	/**
	 * Filled by appendPaths with entries joined by ';'. Both buffers grow together, so the n-th
	 * directory belongs to the n-th file name.
	 */
	private StringBuffer directories = new StringBuffer();
	private StringBuffer fileNames = new StringBuffer();

	public void putSetting(String name, String value) throws SchedulerException {
        if ("export.filename".equals(name) ) {
            throw new SchedulerException("Does not support export.filename");
        }

		// A null value is stored as an empty string, so later string calls on it cannot fail.
		if(value == null )
			value = "";

		if (name.startsWith("child")) {
			//child*.ozadoc.path
			if (name.indexOf("ozadoc.path") != -1) {
				appendPaths(value, ";");
			}
			
			//child*
			int seperatorPos = name.indexOf(".", "child".length());
			// The key needs a '.' after "child". For example, "child2.pdf.SaveFilePath" splits
			// into section "child2" and name "pdf.SaveFilePath".
			storeProperty(name.substring(0,seperatorPos), name.substring(seperatorPos + 1), value);
		} else {
			//ozadoc
			if (name.equals("ozadoc.path")) {
				appendPaths(value, ";");
			}
			
			// Top-level settings all share the section keyed by the empty prefix.
			storeProperty("", name, value);
		}
	}

	
	/**
	 * Acts only on "true" values of names ending in .mailattach, or of .mailcontent names whose
	 * base format is mht. It marks the matching entries of getExportFormats, building that list if
	 * it does not exist yet.
	 */
	public void handleMailFlag(String name, String value) {
		
		String baseName = null;
		String prefix = "";
		
		if ( name.lastIndexOf(".mailattach") < 0) {
			if ( name.lastIndexOf(".mailcontent") < 0)
				return;
			
			if (!"true".equalsIgnoreCase(value))
				return;
			
			// The child prefix is stripped off before the base format is cut from the name.
			if (name.startsWith("child")) {
				int seperatorPos = name.indexOf(".", "child".length());
				prefix = name.substring(0,seperatorPos);
				name = name.substring(seperatorPos + 1);
			}
			
			baseName = name.substring(0,name.lastIndexOf(".mailcontent"));
			if(!baseName.equals("mht"))
				return;
		}
		else {
			
			if (!"true".equalsIgnoreCase(value))
				return;
			
			if (name.startsWith("child")) {
				int seperatorPos = name.indexOf(".", "child".length());
				prefix = name.substring(0,seperatorPos);
				name = name.substring(seperatorPos + 1);
			}
			
			baseName = name.substring(0,name.lastIndexOf(".mailattach"));
		}
		
		ExportFormat format = new ExportFormat();
		// The target name gets the child prefix and a dot. For example, "child2.pdf.mailattach"
		// gives base "pdf" and target "child2.pdf", while "pdf.mailattach" gives "pdf" for both.
		format.setFormats(baseName,prefix+(prefix.startsWith("child")?".":"")+baseName);
		Vector formats = getExportFormats();
		for (int i = 0; i < formats.size(); i++) {
			ExportFormat cfmt = (ExportFormat)formats.elementAt(i);
			if (format.sourceFormat.equals(cfmt.sourceFormat) && format.targetFormat.equals(cfmt.targetFormat)) {
				// The name still carries its suffix here. An attach flag sets selected, and a
				// content flag sets enabled.
				if (name.lastIndexOf(".mailattach") < 0)
					cfmt.enabled = true;
				else
					cfmt.selected = true;
			}
		}
	}

    /**
     * Rewrites only keys containing ".args". If runExternalProgram stored a replacement for the
     * argument, that value is used. Otherwise argVal is returned with its date patterns expanded.
     */
    public String resolveArgument(String targetFormat, String key, String argVal) throws SchedulerException{
		
		if(key.indexOf(".args") < 0)
			return argVal;
			
        // parameter setting      
        if(sectionParams !=  null)
        {
        	// parseLine stores parameters under prefix + ".parameter", so targetFormat is matched
        	// here the way a section prefix is.
        	HashMap parameters = (HashMap)sectionParams.get(targetFormat+".parameter");
        	if( parameters!=null)
        	{
        		int pIndex = 0;
				String newVal = null;

        		if((pIndex = key.indexOf("=")) >= 0)
        		{
        			// When the key itself holds "=", the parameter name is the text after it, and
        			// the bare replacement value is returned.
        			newVal = (String)parameters.get(key.substring(pIndex+1));
        			if(newVal==null)
        				return expandDatePattern(argVal);
        			TaskInfo.log.debug( "The [" + key + "] parameter has been changed from the "+argVal+" to the " + newVal);
        		}
        		else
        		{
        			// argVal must have the form name=value here. For example, "region=east" with
        			// region mapped to "west" in parameters returns "region=west".
        			String newName = argVal.substring(0, argVal.indexOf("="));
        			newVal = (String)parameters.get(newName);
        			if(newVal==null)
        				return expandDatePattern(argVal);
        			TaskInfo.log.debug( "The [" + key + "] parameter has been changed from the "+argVal+" to the " + newVal);
        			return newName+"="+newVal;
        		}
        		
        		// Not expanded again, because parseLine expanded date patterns before storing the
        		// value.
        		return newVal;
        	}
        }
        
        return expandDatePattern(argVal);
    	
    }

    
    /**
     * Replaces fmt.fullPath with a save path that the external program reported for this section
     * and source format. Without one, the existing path only gets its date patterns expanded.
     */
    public void applyExportSettings(String targetFormat, ExportFormat fmt) throws SchedulerException{
    	String prefix = "";
		
    	if (targetFormat.startsWith("child")) { 
    		int seperatorPos = targetFormat.indexOf(".", "child".length());
			prefix = targetFormat.substring(0,seperatorPos);
    	}
    		
		// While no external program has run, sectionParams is null and no override can exist.
		if(sectionParams == null)
		{
			fmt.fullPath = expandDatePattern(fmt.fullPath);
			return;
		}
		
		HashMap exports = (HashMap)sectionParams.get(prefix+".export");
    	if(exports==null)
    	{
    		fmt.fullPath = expandDatePattern(fmt.fullPath);
    		return;
    	}

		Iterator it = exports.keySet().iterator();
		while(it.hasNext())
		{
			String key = (String)it.next();
			// The match ignores case. Keys come from parseLine and are at most three characters
			// long.
			if(key.equalsIgnoreCase(fmt.sourceFormat))
			{
				String newVal = (String)exports.get(key);
				fmt.setFullPath(newVal );
				// After setFullPath, fullPath is overwritten with the fileName field that call
				// leaves, and no date expansion is applied.
				fmt.fullPath = fmt.fileName;
				return;
			}
		}
		fmt.fullPath = expandDatePattern(fmt.fullPath);
	}  

    /**
     * Created by runExternalProgram and filled by parseLine with maps keyed prefix + ".parameter"
     * and prefix + ".export".
     */
    private HashMap sectionParams = null;

    public void registerExternalProgram(String name, String exeCommand) {
		
		String prefix = "";
		
		// Only names containing scheduler.externalprogram or external_program_command are
		// accepted. All other settings pass through untouched.
		if (name.lastIndexOf("scheduler.externalprogram") < 0) {
			if(name.lastIndexOf("external_program_command") < 0)
				return;
		}
		
		if (name.startsWith("child")) { 
			 int seperatorPos = name.indexOf(".", "child".length());
			 prefix = name.substring(0,seperatorPos);
		}
		 
		// Empty commands are ignored. A later command for the same prefix replaces the earlier
		// one.
		if( exeCommand != null && !"".equals(exeCommand)) {
			if(externalPrograms == null)
				externalPrograms = new HashMap();
			externalPrograms.put(prefix, exeCommand);	
			TaskInfo.log.debug( "[" + prefix + "] Scheduler External Program Name is  " + exeCommand);
		}	
    }

    private HashMap externalPrograms = new HashMap();

    /**
     * Runs the section's registered command and feeds each stdout line to parseLine. A missing or
     * empty command does nothing.
     */
    public void runExternalProgram( String prefix) throws SchedulerException {
		if(externalPrograms == null)
			return;
        //Find external program
        if(externalPrograms.get(prefix) == null || "".equals(externalPrograms.get(prefix)))
            return;
        // Created here so parseLine has a map to store parameters and export paths in.
        if(sectionParams == null)
			sectionParams = new HashMap();
        
        BufferedReader br = null;
        
        try{    	
        	String execFile = expandDatePattern((String)externalPrograms.get(prefix));
        	
        	// fileName is null for an immediate run, which only changes the log text.
        	if(fileName == null)
        		TaskInfo.log.info( "Immediately attempts to excute : " + execFile);
        	else
        		TaskInfo.log.info( "["+fileName+"] attempts to excute : " + execFile);
        		
        	// The whole expanded command string is tested as one path. If no such file exists, the
        	// external program directory is put in front of it.
        	if( !new File(execFile).exists())
        		execFile = PropertiesManager.getExternalProgramDir() + "/" + execFile;
        	
        	// Runtime.exec(String) splits the command on whitespace, so arguments can follow the
        	// program name.
        	final Process process = Runtime.getRuntime().exec(execFile);
        	// standard error is drained on a thread of its own, so a full pipe can't block the program
        	new Thread() {
        		public void run() {
        			try {
        				BufferedReader err = new BufferedReader(new InputStreamReader(process.getErrorStream()));
        				for (String errLine; (errLine = err.readLine()) != null;)
        					TaskInfo.log.info(errLine);
        				err.close();
        			} catch (IOException ignore) {
        			}
        		}
        	}.start();
        	// Standard output is read to its end before waitFor, so the process cannot stall on a
        	// full output pipe.
        	br = new BufferedReader(new InputStreamReader(process.getInputStream()));
        	String line;
        	while ( (line = br.readLine()) != null) {
        		TaskInfo.log.info(line) ;
        		parseLine(prefix, line);
        	}
        	
        	int exitVal = process.waitFor();
        	// A non-zero exit raises an error. Overrides parsed from lines already read stay in
        	// sectionParams.
        	if(exitVal != 0)
        		throw new SchedulerException(execFile + " exited with abnormal status("+exitVal+")");
        	
        	if(fileName == null)
        		TaskInfo.log.info( "Immediately " + execFile + " : successfully excuted...");
        	else
        		TaskInfo.log.info( "["+fileName+"] " + execFile + " : successfully excuted...");
        	
        	br.close();
        } catch (IOException ie) {
            // Both failure kinds are rethrown as SchedulerException, keeping only the message.
            throw new SchedulerException(ie.getMessage());
        } catch (InterruptedException ie) {
        	throw new SchedulerException(ie.getMessage());
		}
        
    }

	/**
	 * Checks the line against every entry of TaskInfo.paramPrefixes, so one line can match several
	 * of them. Entries past index 3 are ignored.
	 */
	private void parseLine(String prefix, String line) throws SchedulerException {

		for (int i = 0; i < TaskInfo.paramPrefixes.length; i++) {

			int pos = line.indexOf(TaskInfo.paramPrefixes[i]);
			if (pos != -1) {
				// The first '=' after the matched token ends the key. The value may itself contain
				// '='.
				int equalsPos = line.indexOf('=', pos);
				if (equalsPos == -1) {
					throw new SchedulerException(line + " : can't find '='");
				}
				if (i == 0) {
					String key = line.substring(pos + TaskInfo.paramPrefixes[i].length(),
							equalsPos).trim();
					HashMap paramMaps = (HashMap) sectionParams
							.get(prefix + ".parameter");
					if (paramMaps == null) {
						paramMaps = new HashMap();
						sectionParams.put(prefix + ".parameter", paramMaps);
					}
					String value = line.substring(equalsPos + 1).trim();
					// Values are trimmed and date-expanded once, here. A repeated key overwrites
					// the earlier value.
					paramMaps.put(key, expandDatePattern(value));
				} else if (i == 1) {
					// nothing is stored for this prefix
				} else if (i == 2) {
					String key = line.substring(pos + TaskInfo.paramPrefixes[i].length(),
							equalsPos).trim();
					HashMap paramMaps = (HashMap) sectionParams
							.get(prefix + ".parameter");
					if (paramMaps == null) {
						paramMaps = new HashMap();
						sectionParams.put(prefix + ".parameter", paramMaps);
					}
					String value = line.substring(equalsPos + 1).trim();
					paramMaps.put(key, expandDatePattern(value));
				} else if (i == 3) {
					// The format id is at most three characters after the token, or fewer if '='
					// comes sooner. For example, "pdf=out/a.pdf" after the token stores "pdf" →
					// "out/a.pdf".
					String extIdName = line.substring(pos + TaskInfo.paramPrefixes[i].length(),
							Math.min(pos + TaskInfo.paramPrefixes[i].length() + 3, equalsPos));
					HashMap exportMaps = (HashMap) sectionParams.get(prefix
							+ ".export");
					if (exportMaps == null) {
						exportMaps = new HashMap();
						sectionParams.put(prefix + ".export", exportMaps);
					}
					String expSaveName = line.substring(equalsPos + 1).trim();
					exportMaps.put(extIdName, expSaveName);
				}
			}
		}
	}

    /**
     * Drops viewer control keys, routes ozadoc arguments to ozadocArgs, and stores everything else
     * in the section for its prefix.
     */
    private void storeProperty(String prefix, String name, String value) {
		// viewer control keys are not taken from the settings
		if ("viewer.mode".equals(name) || "applet.mode".equals(name) || "viewer.useprogressbar".equals(name)
				|| "applet.useprogressbar".equals(name) || "viewer.allowmultiframe".equals(name)
				|| "applet.allowmultiframe".equals(name) || "export.mode".equals(name) || "print.mode".equals(name)
				|| "export.confirmsave".equals(name) || "information.debug".equals(name)
				|| "viewer.showerrormessage".equals(name) || "applet.showerrormessage".equals(name)
				|| "viewer.printcommand".equals(name) || "print.ignoreerror".equals(name)
				|| "viewer.exportcommand".equals(name) || "ozadoc.schedulemode".equals(name)
				|| "repository_agent.type".equals(name))
			return;

		// Only names that storeOzadocArg does not consume reach the section properties.
		if (!storeOzadocArg(prefix, name, value)) {
			// section별 설정 정보 보관.
			SortProperties eachSection = (SortProperties) (sections.get(prefix));
			if (eachSection == null) {
				eachSection = new SortProperties();
				sections.put(prefix, eachSection);
				// The prefix is recorded only when its section is first created, so sectionNames
				// holds no duplicates.
				sectionNames.add(prefix);
			}
			// A repeated name in the same section replaces the earlier value.
			eachSection.put(name, value);
		}
	}
    
    

    /**
     * Null until the first getExportFormats call builds it. After that, the same Vector is
     * returned every time.
     */
    Vector outputs = null;
    
    public Vector getExportFormats()
    {
    	Vector formats = null;
    	
    	// The list is built only once. Arguments added to ozadocArgs later never become formats.
    	if(outputs == null)
    	{	
    		outputs = new Vector();
    		formats = outputs;
		
    		Hashtable hashprops = new Hashtable();
    		
    		Enumeration keys = ozadocArgs.keys();
    		while (keys.hasMoreElements()) {
    			String key = (String) keys.nextElement();
    			String value = (String) ozadocArgs.get(key);
	
    			// Only keys starting with a known format name, in any case, are turned into
    			// formats.
    			if(!( key.toLowerCase().startsWith("csv.") || 
    					key.toLowerCase().startsWith("excel.") ||
    					key.toLowerCase().startsWith("html.") ||
    					key.toLowerCase().startsWith("jpg.") ||
    					key.toLowerCase().startsWith("pdf.") ||
    					key.toLowerCase().startsWith("ppt.") ||
    					key.toLowerCase().startsWith("svg.") ||
    					key.toLowerCase().startsWith("text.") ||
    					key.toLowerCase().startsWith("tiff.") ||
    					key.toLowerCase().startsWith("word.") ||
    					key.toLowerCase().startsWith("han97.") ||
    					key.toLowerCase().startsWith("hml.") ||
    					key.toLowerCase().startsWith("hdm.") ||
    					key.toLowerCase().startsWith("mht.") ||
    					key.toLowerCase().startsWith("gul.") ||
    					key.toLowerCase().startsWith("png.") ||
    					key.toLowerCase().startsWith("gif.") ||
    					key.toLowerCase().startsWith("excel.")))
        				continue;

    			// Every matched key contains a dot, so the format name is everything before the
    			// first one.
    			String exportType = key.substring(0,key.indexOf("."));
    			String keyType = exportType;
				// hml keys are filed under the format name hwp. keyType keeps the original name
				// for the SaveFilePath and SaveFileName checks below.
				if( "hml".equalsIgnoreCase(exportType))
					exportType = "hwp";

    				
    			ExportFormat fmt = null;
    			
    			// One ExportFormat per format name. A format is created even when none of its keys
    			// is a path key.
    			if(!hashprops.containsKey(exportType))
    			{
    				fmt	= new ExportFormat();

    				fmt.setFormats(exportType,	exportType);

    				hashprops.put(exportType,fmt);
    			} else {
    				fmt	= (ExportFormat)hashprops.get(exportType);
    			}

    			// SaveFilePath sets the directory and SaveFileName the full path. Both comparisons
    			// ignore case.
    			if(key.toLowerCase().startsWith((keyType+".SaveFilePath").toLowerCase()))
    			{
    				fmt.setDirectory(value);
    				fmt.addPropertyKey(key);
    				
    			} else if( key.toLowerCase().startsWith((keyType+".SaveFileName").toLowerCase())) {
    				fmt.setFullPath(value);
    				fmt.addPropertyKey(key);
    			}
    		}
		
    		// The order of the formats follows the Hashtable's values and is not defined.
    		ExportFormat[] fmt = (ExportFormat[])hashprops.values().toArray(new ExportFormat[0]);
		
    		for(int i = 0; i < fmt.length; i++) {
    			formats.add(fmt[i]);
    			
    			for(int j=0;j<fmt[i].propertyKeys.size();j++ ) {
					String s =(String)fmt[i].propertyKeys.elementAt(j);
    				// Keys used for paths are removed, so after the first call they are no longer
    				// present in ozadocArgs.
    				ozadocArgs.remove(s);
    			}
    		}
   		}
    	
    	return outputs;
    }
    
    /**
     * Shared by every section: the prefix is not part of the key, so the same argument name from a
     * child and from the main report overwrites one entry.
     */
    public Hashtable ozadocArgs = new Hashtable();
    
    private boolean storeOzadocArg(String prefix, String name, String value) {
  
    	boolean isTarget = false;
    	// ozadoc.pcount is consumed without being stored, so it never reaches a section.
    	if( name.equalsIgnoreCase("ozadoc.pcount")) {
    		isTarget = true;
    	} else if (name.startsWith("ozadoc.args")) { //arguments
    		// The value must hold "name=value". It is split at its first '='.
    		int seperatorPos = value.indexOf("=");
    		String propName = value.substring(0,seperatorPos);
    		String propVal = value.substring(seperatorPos+1);
    		ozadocArgs.put(propName,propVal);
    		
    		isTarget = true;
    	}
    	
    	return isTarget;
    }
    
	/**
	 * Splits at the last '/', and the directory keeps its trailing slash. For example,
	 * "sales/monthly.ozr" gives "sales/" and "monthly.ozr", while a value with no slash gives "/"
	 * and the whole value.
	 */
	private void appendPaths(String command, String delimiter) {
		String dir = "/";
		String fileName = command;
		int pos = command.lastIndexOf("/");
		if (pos != -1) {
			fileName = command.substring(pos + 1);
			dir = command.substring(0, pos + 1);
		}
		// The delimiter goes only between entries, so neither buffer starts with ';'.
		if (this.directories.length() == 0)
			this.directories.append(dir);
		else
			this.directories.append(delimiter + dir);
		if (this.fileNames.length() == 0)
			this.fileNames.append(fileName);
		else
			this.fileNames.append(delimiter + fileName);
	}
	
	/**
	 * 구분자로 연결된 리포트 이름 태그를 반환한다.
	 */
	public final String getReportTag() {
		// Empty until an ozadoc.path setting has been seen.
		return this.fileNames.toString();
	}
	
	/**
	 * 구분자로 연결된 리포트 디렉토리 태그를 반환한다.
	 */
	public final String getCategoryTag() {
		return this.directories.toString();
	}
	
	/**
	 * 서비스에 사용되는 기본 설정 정보.
	 */
	public static String buildDefaultProperties(String prefix) {
		StringBuffer defaultProps = new StringBuffer();
		// An empty prefix yields bare keys, such as "viewer.mode=export". "child1" yields
		// "child1.viewer.mode=export". Each entry ends with a newline.
		prefix = (prefix.length() == 0) ? "" : prefix + ".";
		defaultProps.append(prefix + "viewer.mode" + "=export\n");
		defaultProps.append(prefix + "viewer.useprogressbar" + "=false\n");
		defaultProps.append(prefix + "viewer.allowmultiframe" + "=true\n");
		defaultProps.append(prefix + "export.mode" + "=silent\n");
		defaultProps.append(prefix + "export.confirmsave" + "=false\n");
		defaultProps.append(prefix + "information.debug" + "=debug\n"); 
		defaultProps.append(prefix + "viewer.showerrormessage" + "=true\n");
		defaultProps.append(prefix + "viewer.errorcommand" + "=true\n");
		defaultProps.append(prefix + "viewer.exportcommand" + "=true\n");
		defaultProps.append(prefix + "ozadoc.schedulemode" + "=true\n");
		defaultProps.append(prefix + "repository_agent.type" + "=FROM_OZSERVER\n");
		return defaultProps.toString();
	}
	
	/**
	 * Returns the first enabled format whose target has no child prefix. Failing that, it returns
	 * the enabled child format with the lowest number, or null on any error, including outputs not
	 * yet built.
	 */
	public ExportFormat getFirstExportFormat() {
		ExportFormat cfmt = null,ret=null;
		
		try {
			for(int i=0;i<this.outputs.size();i++) {
				cfmt = (ExportFormat)this.outputs.elementAt(i);
				if(cfmt.enabled == false)
					continue;
				
				if(!cfmt.targetFormat.startsWith("child"))
					return cfmt;
				
				if(ret== null){
					ret = cfmt;
					continue;
				}
					
				// Only the single character after "child" is compared. For example, enabled
				// "child3.pdf" then "child1.pdf" gives child1, and "child12" compares as 1.
				if(Integer.parseInt(cfmt.targetFormat.substring(5,6))< Integer.parseInt(ret.targetFormat.substring(5,6)))
					ret = cfmt;
				
			}
		} catch(Exception e) {
			// A non-digit after "child", or a null outputs list, ends the search with null.
			return null;
		}
		
		return ret;
	}	
	
}
