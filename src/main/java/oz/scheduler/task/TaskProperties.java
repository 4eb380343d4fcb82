/*
 * Collects the key=value settings of one scheduled task and sorts them into per-section property
 * sets, export-file entries, report path and name lists, and external-program commands.
 * setProperty splits a child-prefixed key into its section and inner key and records report names.
 * storeProperty then drops viewer, print and path settings, turns new *.filename keys into
 * ExportFormat entries through addFilenameEntry, and stores the rest in that section's
 * SortProperties. markDone later flags those entries from mail keys. runExternalProgram runs a
 * registered command and parses its output into sectionOverrides, which overrideArgument and
 * applyExportTo read, so overrides only take effect once the program has run.
 */
package oz.scheduler.task;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import oz.scheduler.SchedulerException;
import oz.scheduler.main.PropertiesManager;
import oz.util.SortProperties;

/**
 * 통합문서 속성 클래스.
 */
public class TaskProperties extends TaskInfo
{
    /**
     * Maps each section name to its SortProperties. The unprefixed section is stored under the
     * empty string, and a child section under its prefix, such as child1.
     */
    public Hashtable sections = new Hashtable();
    // key=section name, value=SortProperties object
    
    public Vector sectionNames = new Vector();
    /**
     * Holds the ExportFormat objects created by addFilenameEntry, in the order their .filename
     * keys arrived. markDone and getFirstExportFormat scan it and cast every element to
     * ExportFormat.
     */
    public Vector entries = new Vector();
    
    /**
     * Report directories and report names, each joined with ';' by appendReportPath, so the n-th
     * path and the n-th name come from the same reportname value.
     */
    private StringBuffer reportPaths = new StringBuffer();
    private StringBuffer reportNames = new StringBuffer();
    
    /**
     * Command text per section prefix, filled by registerExternalProgram and run by
     * runExternalProgram. The unprefixed section uses the empty string as its key.
     */
    private HashMap externalPrograms = new HashMap();
    
    /**
     * Per section, the latest value of export.saveonefile or ozd.saveall. Both keys write the same
     * slot, so whichever arrives later wins.
     */
    public HashMap saveFlags = new HashMap();
    private String taskNameText = "";
    
    private String taskGroupText = "/";
    
    public String getTaskNameTag()
    {
        return taskNameText;
    }
    
    public void setTaskNameText(String taskName)
    {
        this.taskNameText = taskName;
    }
    
    public String getTaskGroupTag()
    {
        return taskGroupText;
    }
    
    public void setTaskGroup(String taskGroup)
    {
        this.taskGroupText = taskGroup;
    }
    
    public TaskProperties()
    {
        setMode(1);
    }
    
    /**
     * 통합문서 속성을 설정한다.
     *
     */
    public void setProperty(String key, String value) throws SchedulerException
    {
        // Only the unprefixed key is rejected here. A child-prefixed form such as
        // child1.export.filename passes this check and is silently discarded later in
        // storeProperty.
        if ("export.filename".equals(key))
        {
            throw new SchedulerException("Does not support export.filename");
        } // end-if

        // Null becomes empty so that later string handling, such as the lastIndexOf in
        // appendReportPath, always has a value to work on.
        if(value == null)
        {
            value = "";    
        }
		
        if (key.startsWith("child"))
        {
            // Any key containing connection.reportname counts here, so
            // child1.connection.reportname adds to the report path and name lists just as the
            // exact unprefixed key does below.
            if (key.indexOf("connection.reportname") != -1)
            {
                appendReportPath(value, ";");
            } // end-if

            int prefixLen = "child".length();
            
            // The section ends at the first dot after the child prefix, so child1.pdf.filename
            // gives section child1 and inner key pdf.filename. A child key must contain such a
            // dot: otherwise indexOf gives -1 and substring(0, -1) throws.
            int index = key.indexOf(".", prefixLen);
            String section = key.substring(0, index);
            String newKey = key.substring(index + 1);

            storeProperty(section, newKey, value);
        } // end-if

        else
        {
            if (key.equals("connection.reportname"))
            {
                appendReportPath(value, ";");
            } // end-if

            // Every unprefixed key goes to the section named by the empty string.
            storeProperty("", key, value);            
            
        } // end-else

    } // setProperty

    public ExportFormat getFirstExportFormat()
    {
        Object entry = null;
        ExportFormat child = null;
        try
        {
            // Returns the first enabled entry whose target is not child-prefixed. Failing that, it
            // returns the enabled child entry with the lowest number. Any exception from the cast
            // or the number parse makes the whole method return null.
            for(int i = 0; i < entries.size(); i++)
            {
                entry = entries.elementAt(i);
                ExportFormat toCompare = (ExportFormat) entry;

                if(!toCompare.enabled) continue;
                
                // child definition이 없으면 고유한 이름을 가진 섹션이다.
                if(!toCompare.targetFormat.startsWith("child"))
                {
                    return toCompare;
                }
                
                // Only the single character after child is compared, so child2.pdf beats
                // child3.pdf. On equal digits the earlier entry is kept, and for child12.pdf only
                // the 1 is read.
                if(child == null)
                {
                    // 처음 찾은 child 항목
                    child = toCompare;
                }
                else
                {
                    // child definition에서만 숫자를 파싱해서 비교한다.
                    if(Integer.parseInt(toCompare.targetFormat.substring(5, 6))
                    		< Integer.parseInt(child.targetFormat.substring(5, 6)))
                    {
                        // 번호가 더 작은 child 항목으로 교체
                    	child = toCompare;
                    }
                }
            }
            // Null when no entry is enabled.
            return child;
        }
        catch(Exception ex)
        {
            return null;
        }
    }

    public void markDone(String key, String value)
    {
        // Keys without .mailattach take this branch. It acts only on a true .mailcontent key and
        // only for the mht format, and it sets enabled on the matching entries.
        if (key.lastIndexOf(".mailattach") < 0)
        {
            if(key.lastIndexOf(".mailcontent") < 0)
            {
                return;
            }
            
            if(!"true".equalsIgnoreCase(value))
            {
                // false인 경우 pass
                return;
            }
            
            // 이 코드를 타면, ".mailcontent" = true인 경우로 결정된다.
            String prefix = "";
            // Strips a child prefix, so child1.mht.mailcontent becomes prefix child1 and key
            // mht.mailcontent.
            if (key.startsWith("child"))
            {
                int prefixLen = "child".length();
                
                int index = key.indexOf(".", prefixLen);
                prefix = key.substring(0, index);
                key = key.substring(index + 1);
            } // end-if
            
            
            
            String format = key.substring(0, key.lastIndexOf(".mailcontent"));
            if(!format.equals("mht"))
            {	
            	return;
            }
            
            //HWP 호환성을 추가한 경우 확장자 hml을 hwp 포멧으로 대응한다. 
            if ("hml".equalsIgnoreCase(format) && hwpExport)
            {
            	format = "hwp";
            } // end-if

            ExportFormat codh = new ExportFormat();
            // Source and target are built the same way addFilenameEntry builds them, so this
            // matches the entry created from child1.mht.filename, or from mht.filename when there
            // is no prefix.
            codh.setFormats(format, prefix + (prefix.startsWith("child") ? "." : "") + format);
            for (int i = 0; i < entries.size(); i++)
            {
                ExportFormat cof = (ExportFormat) entries.elementAt(i);
                // Every matching entry is enabled, not just the first.
                if (codh.sourceFormat.equals(cof.sourceFormat) && codh.targetFormat.equals(cof.targetFormat))
                {
                    cof.enabled = true;
                    
                }
            }
            return;
        } // end-if

        
        // For .mailattach keys, only a value of true, in any letter case, marks entries.
        if(!"true".equalsIgnoreCase(value))
        {
            // false인 경우 pass
            return;
        }
        
        // 이 코드를 타면, ".mailattach" = true인 경우로 결정된다.
        String prefix = "";
        if (key.startsWith("child"))
        {
            int prefixLen = "child".length();
            
            int index = key.indexOf(".", prefixLen);
            prefix = key.substring(0, index);
            key = key.substring(index + 1);
        } // end-if
        
        
        // The format is the text before .mailattach, for example pdf from pdf.mailattach. hml
        // becomes hwp only if an earlier export.format value contained hwp, mirroring
        // addFilenameEntry so that the targets line up.
        String format = key.substring(0, key.lastIndexOf(".mailattach"));
        //HWP 호환성을 추가한 경우 확장자 hml을 hwp 포멧으로 대응한다. 
        if ("hml".equalsIgnoreCase(format) && hwpExport)
        {
        	format = "hwp";
        }
        
        ExportFormat codh = new ExportFormat();
        codh.setFormats(format, prefix + (prefix.startsWith("child") ? "." : "") + format);
        for (int i = 0; i < entries.size(); i++)
        {
            ExportFormat cof = (ExportFormat) entries.elementAt(i);
            if (codh.sourceFormat.equals(cof.sourceFormat) && codh.targetFormat.equals(cof.targetFormat))
            {
                // Sets selected on every entry with the same source and target, not only the
                // first.
                cof.selected = true;
            }
        }
    } // markDone

    public String overrideArgument(String section, String oldParameterName,
            String oldParameterValue) throws SchedulerException
    {
        // Only names containing .args are treated as arguments. Any other value is returned
        // exactly as given, without date-pattern expansion.
        if (oldParameterName.indexOf(".args") < 0)
        {
            return oldParameterValue;
        }

        // sectionOverrides stays null until runExternalProgram runs, so before that every argument
        // value only goes through expandDatePattern.
        if (sectionOverrides != null)
        {
            HashMap ht = (HashMap) sectionOverrides.get(section + ".parameter");
            if (ht != null)
            {
                String result = null;
                // There are two lookups. If the name carries '=', the text after it is the
                // override key and a found value replaces the whole argument. Otherwise the key is
                // the value's text before '=': for example, value region=east with override
                // region->west returns region=west.
                int idx = oldParameterName.indexOf("=");
                if (idx >= 0)
                {
                    String newValue = (String) ht.get(oldParameterName.substring(idx + 1));
                    if (newValue == null)
                    {
                        return expandDatePattern(oldParameterValue);
                    }

                    TaskInfo.log.debug("The [" + oldParameterName + "] parameter has been changed from the "
                            + oldParameterValue + " to the " + newValue);
                    // Override values are returned as stored. parseOutputLine has already run
                    // expandDatePattern on parameter overrides when it read them.
                    result = newValue;
                } // end-if (idx >= 0)
                else
                {
                    // On this path the value must contain '='; otherwise indexOf gives -1 and
                    // substring throws.
                    String oldKey = oldParameterValue.substring(0,
                            oldParameterValue.indexOf("="));
                    String newValue = (String) ht.get(oldKey);
                    if (newValue == null)
                    {
                        return expandDatePattern(oldParameterValue);
                    }

                    TaskInfo.log.debug("The [" + oldParameterName + "] parameter has been changed from the "
                            + oldParameterValue + " to the " + newValue);
                    result = oldKey + "=" + newValue;
                } // end-else

                return result;
            } // end-if (ht != null)
        } // end-if (sectionOverrides != null)

        return expandDatePattern(oldParameterValue);
    } // overrideArgument

    public void applyExportTo(String section, ExportFormat e) throws SchedulerException
    {

        String prefix = "";
        if (section.startsWith("child"))
        {
            // The section must contain a dot after the child prefix, so child1.x yields prefix
            // child1. Non-child sections keep the empty prefix, so their overrides are read under
            // the key .export.
            prefix = section.substring(0, section.indexOf(".", "child".length()));
        } // end-if

        if (sectionOverrides != null)
        {
            HashMap sectionHashtable = (HashMap) sectionOverrides.get(prefix + ".export");
            if (sectionHashtable != null)
            {
                for (Iterator it = sectionHashtable.keySet().iterator();it.hasNext();)
                {
                    String reverseKey = (String) it.next();
                    // Matching is case-insensitive against the entry's source format, so an
                    // override key PDF matches source pdf. The first match wins, and no date
                    // expansion is applied to it.
                    if (reverseKey.equalsIgnoreCase(e.sourceFormat))
                    {
                        // The override path goes through setFullPath, and fullPath is then set to
                        // whatever fileName the entry holds afterwards.
                        e.setFullPath((String) sectionHashtable.get(reverseKey));
                        e.fullPath = e.fileName;
                        return;
                    } // end-if
                } // end-for
            } // end-if (sectionHashtable != null)
        } // end-if (sectionOverrides != null)
        // Without a matching override, the existing path only has its date pattern expanded.
        e.fullPath = expandDatePattern(e.fullPath);
    } // applyExportTo

    /**
     * Maps prefix + .parameter and prefix + .export to HashMaps filled by parseOutputLine. It is
     * created lazily by runExternalProgram and shared by all prefixes.
     */
    private HashMap sectionOverrides = null;

    public void registerExternalProgram(String key, String value)
    {
        // Either marker counts wherever it appears in the key, so child2.scheduler.externalprogram
        // registers under child2.
        if ((key.lastIndexOf("scheduler.externalprogram") < 0) && 
            (key.lastIndexOf("external_program_command") < 0))
        {
            return;
        } // end-if

        String prefix = "";
        if (key.startsWith("child"))
        {
            int prefixLen = "child".length();
            int index = key.indexOf(".", prefixLen);
            prefix = key.substring(0, index);
        } // end-if

        // Empty commands are ignored, so an earlier non-empty command for the same prefix
        // survives, while a later non-empty one replaces it.
        if ((value == null) || "".equals(value))
        {
            return;
        } // end-if

        if (externalPrograms == null)
        {
            externalPrograms = new HashMap();
        } // end-if

        externalPrograms.put(prefix, value);
        TaskInfo.log.debug("[" + prefix + "] Scheduler External Program Name is  " + value);
    } // registerExternalProgram

    public void runExternalProgram(String prefix) throws SchedulerException
    {
        if (externalPrograms == null)
        {
            return;
        } // end-if

        // Does nothing unless a non-empty command was registered under exactly this prefix, as
        // registerExternalProgram derived it.
        if ((externalPrograms.get(prefix) == null) ||
           "".equals(externalPrograms.get(prefix)))
        {
            return;
        } // end-if

        if (sectionOverrides == null)
        {
            // Created here so that parseOutputLine has a map to store overrides in. It is kept
            // across runs, so output from several programs accumulates.
            sectionOverrides = new HashMap();
        } // end-if

        Process runTime = null;
        
        try
        {
            String cmdText = expandDatePattern((String) externalPrograms.get(prefix));
            // fileName only chooses between the two log messages here and at the end.
            if(fileName == null)
            {
                log.info("Immediately attempts to excute : " + cmdText);
            }
            else
            {
                log.info("[" + fileName + "] attempts to excute : "
                        + cmdText);
            }
            
            // The whole command text, arguments included, is tested as a file path. Anything that
            // is not an existing file, such as a bare name or a command with arguments, gets the
            // external program directory prepended.
            File file = new File(cmdText);
            if( !file.exists())
            {
                cmdText = PropertiesManager.getExternalProgramDir() + "/" + cmdText;
            }
            
            // Runtime.exec(String) splits the text on whitespace into the program and its
            // arguments, so a path containing spaces becomes several tokens.
            runTime = Runtime.getRuntime().exec(cmdText);

            final InputStream errStream = runTime.getErrorStream();
            // Stderr is drained on its own thread while stdout is read here. If either pipe filled
            // up unread, the child process could block and waitFor would never return. Daemon
            // status keeps this reader from holding the JVM open.
            Thread errReader = new Thread()
            {
                public void run()
                {
                    try
                    {
                        BufferedReader er = new BufferedReader(new InputStreamReader(errStream));
                        String errLine;
                        while ((errLine = er.readLine()) != null)
                        {
                            TaskInfo.log.info(errLine);
                        } // end-while
                        er.close();
                    }
                    catch (IOException ignore)
                    {
                    } // end-catch
                }
            };
            errReader.setDaemon(true);
            errReader.start();

            BufferedReader br = new BufferedReader(new InputStreamReader(
                    runTime.getInputStream()));
            String line;
            // Each stdout line is logged and then scanned for override prefixes. Reading to
            // end-of-stream also waits until the process closes its output.
            while ((line = br.readLine()) != null)
            {
                log.info(line);
                parseOutputLine(prefix, line);
            } // end-while

            int returnValue = runTime.waitFor();
            // A nonzero exit raises SchedulerException only after all output has been parsed, so
            // overrides gathered from that run remain in sectionOverrides.
            if (returnValue != 0)
            {
                throw new SchedulerException(cmdText + " exited with abnormal status("
                            + returnValue + ")");
            } // end-if

            if(fileName == null)
            {
                log.info("Immediately " + cmdText + " : successfully excuted...");
            }
            else
            {
                log.info("[" + fileName + "] " + cmdText + " : successfully excuted..."); 
            }
                
            br.close();
        }
        catch (IOException ex)
        {
            // IO and interrupt failures are rethrown as SchedulerException carrying only the
            // original message.
            throw new SchedulerException(ex.getMessage());
        } // end-catch
        catch (InterruptedException ex)
        {
            throw new SchedulerException(ex.getMessage());
        } // end-catch
    } // runExternalProgram

    private void parseOutputLine(String key, String outputLine) throws SchedulerException
    {
        // Each prefix in TaskInfo.paramPrefixes is searched anywhere in the line, so one line can
        // feed several branches. An index above 3 still needs a following '=' but stores nothing.
        for (int loop = 0; loop < TaskInfo.paramPrefixes.length; loop++)
        {
            int idx = outputLine.indexOf(TaskInfo.paramPrefixes[loop]);
            if (idx == -1)
            {
                continue;
            } // end-if

            // '=' is searched from the prefix position onward. A prefix found without a later '='
            // aborts the whole run with SchedulerException.
            int idxEquals = outputLine.indexOf('=', idx);
            if (idxEquals == -1)
            {
                throw new SchedulerException(outputLine
                        + " : can't find '='");
            } // end-if
            
            
            // Branches 0 and 2 do the same work. The trimmed text between the prefix and '='
            // becomes the name, and the trimmed, date-expanded text after '=' becomes the value,
            // stored in this prefix's .parameter map for overrideArgument.
            if(loop == 0)
            {
                // viewer parameter parsing
                String oldParameterName = outputLine.substring(idx
                        + TaskInfo.paramPrefixes[loop].length(), idxEquals)
                        .trim();
                
                // sectionOverrides must already exist here; runExternalProgram creates it before
                // reading any output.
                HashMap hs = (HashMap) sectionOverrides.get(key + ".parameter");
                if (hs == null)
                {
                    hs = new HashMap();
                    sectionOverrides.put(key + ".parameter", hs);
                } // end-if (hs == null)

                String oldParameterValue = expandDatePattern(
                        outputLine.substring(idxEquals + 1).trim());
                
                // A repeated name overwrites the earlier value.
                hs.put(oldParameterName, oldParameterValue);
            } // end-if
            else if(loop == 1)
            {
                // 예약
            } // end-if
            else if(loop == 2)
            {
                // 파라미터 파싱 
                String oldParameterName = outputLine.substring(idx
                        + TaskInfo.paramPrefixes[loop].length(), idxEquals)
                        .trim();
                
                HashMap hs = (HashMap) sectionOverrides.get(key + ".parameter");
                if (hs == null)
                {
                    hs = new HashMap();
                    sectionOverrides.put(key + ".parameter", hs);
                } // end-if (hs == null)

                String oldParameterValue = expandDatePattern(outputLine.substring(idxEquals + 1).trim());
                hs.put(oldParameterName, oldParameterValue);
            } // end-if
            else if (loop == 3) 
            {
                // The export key is the three characters following the prefix, counted from the
                // start of the line rather than from where the prefix was found, so the line is
                // expected to begin with the prefix. For example, the prefix followed by
                // pdf=/out/a.pdf stores pdf -> /out/a.pdf.
                String oldParameterName = outputLine.substring(TaskInfo.paramPrefixes[loop].length(),
                        TaskInfo.paramPrefixes[loop].length() + 3);
                
                HashMap hs = (HashMap) sectionOverrides.get(key + ".export");
                if (hs == null)
                {
                    hs = new HashMap();
                    sectionOverrides.put(key + ".export", hs);
                } // end-if (hs == null)
                
                // Unlike parameter values, export paths are stored without date expansion, and
                // applyExportTo adds none when it uses them.
                String oldParameterValue = outputLine.substring(idxEquals + 1).trim();
             
                hs.put(oldParameterName, oldParameterValue);
            } // end-else            
        } // end-for
    } // parseOutputLine

    private void storeProperty(String section, String key, String value)
    {
        // Viewer, applet, print and per-format path keys are discarded instead of stored. Many of
        // the keys written by defaultViewerConfig and defaultPrintConfig are among them.
        if ("viewer.mode".equals(key))
        {
            return;
        } // end-if

        if ("applet.mode".equals(key))
        {
            return;
        } // end-if

        if ("viewer.useprogressbar".equals(key))
        {
            return;
        } // end-if
        
        if ("applet.useprogressbar".equals(key))
        {
            return;    
        }
        
        if ("viewer.allowmultiframe".equals(key))
        {
            return;
        } // end-if
        
        if ("applet.allowmultiframe".equals(key))
        {
            return;
        } // end-if
        
        if ("export.mode".equals(key))
        {
            return;
        } // end-if
		
		if ("print.mode".equals(key))
        {
            return;
        } // end-if

        if ("export.confirmsave".equals(key))
        {
            return;
        } // end-if

        if ("information.debug".equals(key))
        {
            return;
        } // end-if

        if ("viewer.showerrormessage".equals(key))
        {
            return;
        } // end-if

        if ("applet.showerrormessage".equals(key))
        {
            return;
        } // end-if

        if ("export.path".equals(key))
        {
            return;
        } // end-if
        if ("export.filename".equals(key))
        {
            return;
        } // end-if
        if ("csv.path".equals(key))
        {
            return;
        } // end-if
        if ("excel.path".equals(key))
        {
            return;
        } // end-if
        if ("html.path".equals(key))
        {
            return;
        } // end-if
        if ("jpg.path".equals(key))
        {
            return;
        } // end-if
        if ("ozd.path".equals(key))
        {
            return;
        } // end-if
        if ("pdf.path".equals(key))
        {
            return;
        } // end-if
        if ("ppt.path".equals(key))
        {
            return;
        } // end-if
        if ("svg.path".equals(key))
        {
            return;
        } // end-if
        if ("text.path".equals(key))
        {
            return;
        } // end-if
        if ("tiff.path".equals(key))
        {
            return;
        } // end-if
        if ("viewer.printcommand".equals(key))
        {
            return;
        } // end-if
        if ("print.ignoreerror".equals(key))
        {
            return;
        } // end-if
        
        if ("han97.path".equals(key))
        {
            return;
        } // end-if
        
        if ("hml.path".endsWith(key))
        {
            return;
        } // end-if
        
        if ("word.path".equals(key))
        {
            return;
        } // end-if
        
        if ("hdm.path".equals(key))
        {
            return;
        } // end-if
        
        if ("mht.path".equals(key))
        {
            return;
        }
        
        if ("gul.path".equals(key))
        {
            return;
        }
        
        if ("eform_xml.path".equals(key))
        {
            return;
        }
        
        if ("xlsx.path".equals(key))
        {
            return;
        }
        
        if ("png.path".equals(key))
        {
            return;
        }
		
        if ("png.path".equals(key))
        {
            return;
        }
        
        if ("viewer.exportcommand".equals(key))
        {
            return;
        } // end-if
        
        // A new .filename key becomes an ExportFormat entry and is not stored. Any other key,
        // including a .filename whose entry already exists, falls through to the section's
        // properties.
        if (addFilenameEntry(section, key, value) == true)
        {
            return;
        } // end-if

        // The first key for a section creates its SortProperties and appends the name to
        // sectionNames, so sectionNames keeps first-seen order while sections serves lookups.
        SortProperties sp = (SortProperties) sections.get(section);
        if (sp == null)
        {
            sp = new SortProperties();

            sections.put(section, sp);
            sectionNames.add(section);
        } // end-if

        // A repeated key in one section replaces the earlier value.
        sp.put(key, value);
    } // storeProperty

    /**
     * Set once an export.format value containing hwp is seen, and never cleared. After that, hml
     * formats are treated as hwp, so only .filename, .mailattach and .mailcontent keys arriving
     * later are mapped.
     */
    boolean hwpExport = false;
    
    private boolean addFilenameEntry(String section, String key, String value)
    {
    	// Called for every key that reaches this point, so these flags are recorded even though
    	// export.format and the save keys are then stored normally as well.
    	if (key.equalsIgnoreCase("export.format"))
    	{
    		if (value != null && value.indexOf("hwp") >=0)
    		{
    			hwpExport = true;
    		}
    	}
    	
    	if (key.equalsIgnoreCase("export.saveonefile") || key.equalsIgnoreCase("ozd.saveall"))
    	{
    		saveFlags.put(section, value);
    	}
    	
        if (key.endsWith(".filename") == false)
        {
            return false;
        } // end-if

        // For example, section child1, key pdf.filename and value /out/r.pdf give source pdf,
        // target child1.pdf and label child1. With the empty section, the target is just pdf.
        String format = key.substring(0, key.lastIndexOf(".filename"));
        //HWP 호환성을 추가한 경우 확장자 hml을 hwp 포멧으로 대응한다. 
        if ("hml".equalsIgnoreCase(format) && hwpExport)
        {
        	format = "hwp";
        }
        
        ExportFormat e = new ExportFormat();
        e.setFormats(format, section + (section.startsWith("child") ? "." : "") + format);
        e.setFullPath(value);
        e.label = section;

        // contains relies on ExportFormat's equals. When an equal entry is already present,
        // returning false sends the key on to ordinary storage.
        if (entries.contains(e) == false)
        {
            entries.add(e);
            return true;
        } // end-if

        return false;
    } // addFilenameEntry

    private void appendReportPath(String value, String left)
    {
        // Splits at the last slash: /dir/a.rpt adds /dir/ to the paths and a.rpt to the names. A
        // value without a slash, including the empty one, adds / and the whole value.
        String buf = "/";
        String title = value;

        int lastp = value.lastIndexOf("/");
        if (lastp != -1)
        {
            title = value.substring(lastp + 1);
            buf = value.substring(0, lastp + 1);
        } // end-if
        
        // The separator goes in front of every item except the first. For example, after
        // /dir/a.rpt and then b.rpt, the lists read /dir/;/ and a.rpt;b.rpt.
        if (reportPaths.length() == 0)
        {
            reportPaths.append(buf);
        } // end-if

        else
        {
            reportPaths.append(left + buf);
        } // end-else

        if (reportNames.length() == 0)
        {
            reportNames.append(title);
        } // end-if

        else
        {
            reportNames.append(left + title);
        } // end-else
    } // appendReportPath

    /** Getter for the property reportName. */
    public final String getReportTag()
    {
        return reportNames.toString();
    } // getReportTag

    /** Getter for the property reportCategoryName. */
    public final String getCategoryTag()
    {
        return reportPaths.toString();
    } // getCategoryTag

    /**
     * 익스포트용 파라미터 디폴트 값을 설정한다.
     */
    public static String defaultViewerConfig(String x)
    {
        // An empty section name gives unprefixed keys, while child1 gives lines such as
        // child1.viewer.mode=export. Each key=value pair ends with a newline.
        String prefix = "";
        if (x.length() != 0)
        {
            prefix = x + ".";
        } // end-if

        // If these lines were fed back through setProperty, storeProperty would discard every key
        // except viewer.errorcommand.
        StringBuffer sb = new StringBuffer();
        sb.append(prefix + "viewer.mode" + "=export\n");
        sb.append(prefix + "viewer.useprogressbar" + "=false\n");
        sb.append(prefix + "viewer.allowmultiframe" + "=true\n");
        sb.append(prefix + "export.mode" + "=silent\n");
        sb.append(prefix + "export.confirmsave" + "=false\n");
        sb.append(prefix + "information.debug" + "=debug\n");
        sb.append(prefix + "viewer.showerrormessage" + "=false\n");
        sb.append(prefix + "viewer.errorcommand" + "=true\n");
        sb.append(prefix + "viewer.exportcommand" + "=true\n");

        return sb.toString();
    } // defaultViewerConfig
    
    /**
     * 프린트용 파라미터 디폴트 값을 설정한다.
     */
    public static String defaultPrintConfig(String x)
	{
		String prefix = "";
		if (x.length() != 0)
		{
			prefix = x + ".";
		} // end-if

		StringBuffer sb = new StringBuffer();
		// Differs from the export defaults by print mode, by print.mode instead of export.mode,
		// and by the added viewer.printcommand and print.ignoreerror lines.
		sb.append(prefix + "viewer.mode" + "=print\n");
		sb.append(prefix + "viewer.useprogressbar" + "=false\n");
		sb.append(prefix + "viewer.allowmultiframe" + "=true\n");
		sb.append(prefix + "print.mode" + "=silent\n");
		sb.append(prefix + "export.confirmsave" + "=false\n");
		sb.append(prefix + "information.debug" + "=debug\n");
		sb.append(prefix + "viewer.printcommand" + "=true\n");
		sb.append(prefix + "print.ignoreerror" + "=false\n");
		sb.append(prefix + "viewer.showerrormessage" + "=false\n");
		sb.append(prefix + "viewer.errorcommand" + "=true\n");
		sb.append(prefix + "viewer.exportcommand" + "=true\n");

		return sb.toString();
	} // defaultPrintConfig
}
