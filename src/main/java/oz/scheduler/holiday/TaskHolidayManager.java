/*
 * Keeps named holiday items and named groups of item references in two maps, loads them from and
 * saves them to an XML file at filePath, and answers whether a moment in time falls within a
 * holiday. Items and groups share one name space: adding, updating and loading reject a name
 * already used in the other map. Renaming or removing items rewrites the references held by
 * groups. isHoliday takes a semicolon-separated list of item or group names and tests each item's
 * date window through matchesHoliday. The constructor registers itself as the static instance that
 * getInstance returns.
 */
package oz.scheduler.holiday;

import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.ChineseCalendar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.crimson.jaxp.DocumentBuilderFactoryImpl;
import org.apache.crimson.tree.XmlDocument;
import org.apache.log4j.Category;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import oz.scheduler.SchedulerException;
import oz.scheduler.main.PropertiesManager;
import oz.util.OZMap;

public class TaskHolidayManager 
{
	private static Category log = Category.getInstance("TaskHolidayManager");
	// Singleton instance
	private static TaskHolidayManager instance = null;

	// Holiday Items
	public OZMap items = null;
	// Holiday Group
	public OZMap groups = null;
	
	/**
	 * Fixed yyyy-MM-dd format, used to turn formatted base days into Date values and to cut a Date
	 * down to midnight by formatting and then parsing it back.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Starts as yyyy-MM-dd, but each matchesHoliday call replaces its pattern with an item's base
	 * day, so its pattern is whatever the most recent call set.
	 */
	private static final SimpleDateFormat patternFormat = new SimpleDateFormat("yyyy-MM-dd");
	
	/**
	 * Location read by load and overwritten by save.
	 */
	private String filePath = "";
	
	// Creates a new instance of TaskHoliday
	public TaskHolidayManager(String filePath) 
	{
		this.filePath = filePath;
		items = new OZMap();
		groups = new OZMap();
		// Each construction replaces the static instance, so getInstance returns the most recently
		// constructed manager.
		instance = this;
	}
	
	/**
	 * TaskHoliday Singlton 인스턴스
	 * @return
	 * @throws SchedulerException
	 */
	public static TaskHolidayManager getInstance() throws SchedulerException
	{
		// Before any manager has been constructed there is nothing to return, so callers get an
		// exception rather than null.
		if(instance==null) 
			throw new SchedulerException("Task Holiday instance is null.");
		return instance;
	}
	
	/**
	 * 휴일 아이템을 추가한다.
	 * @param thi
	 * @return
	 * @throws SchedulerException
	 */
	public boolean addItem(TaskHolidayInfo thi) throws SchedulerException
	{
		// A duplicate name, or a name used by a group, throws before the map is touched, so a
		// failed add leaves both maps unchanged.
		if(items.containsKey(thi.getName()))
		{
			throw new SchedulerException("TaskHoliday name is already exist. ["+thi.getName()+"]");
		}
		if(groups.containsKey(thi.getName()))
		{
			throw new SchedulerException("TaskHoliday name must not be same with TaskHolidayGroup name ["+thi.getName()+"]");
		}
		items.put(thi.getName(), thi);
		return true;
	}
	
	/**
	 * 휴일 아이템을 수정한다.
	 * @param name
	 * @param jgi
	 * @return
	 * @throws SchedulerException
	 */
	public boolean updateItem(String name, TaskHolidayInfo jgi) throws SchedulerException
	{
		if(items.containsKey(name))
		{
			// The group-name clash is checked even when the item keeps its old name.
			if(groups.containsKey(jgi.getName()))
			{
				throw new SchedulerException("TaskHoliday name must not be same with TaskHolidayGroup name ["+jgi.getName()+"]");
			}
			// Keeping the same name is allowed; only taking another existing item's name is
			// rejected.
			if(!name.equals(jgi.getName()) && items.containsKey(jgi.getName()))
			{
				throw new SchedulerException("TaskHoliday name is already exist. ["+jgi.getName()+"]");
			}
			// The old key is removed before the new one is put, and groups that refer to the old
			// name are changed to refer to the new one.
			items.remove(name);
			items.put(jgi.getName(), jgi);
			Iterator it = groups.elements();
			while(it.hasNext())
			{
				TaskHolidayGroupInfo thgi = (TaskHolidayGroupInfo)it.next();
				// References are rewritten only on a rename; for example, renaming "A" to "B"
				// turns a group's references [A, C] into [C, B].
				if(!name.equals(jgi.getName()) && Arrays.asList(thgi.getReferences()).contains(name))
				{
					thgi.removeReference(new String[]{name});
					thgi.addReference(jgi.getName());
				}
			}
			return true;
		}
		else
		{
			throw new SchedulerException("TaskHoliday name is not exist  : "+name);
		}
	}

	public boolean removeItems(String[] names) throws SchedulerException
	{
		// Every name is checked before any is removed, so one unknown name throws and nothing is
		// removed.
		for(int i=0; i<names.length; i++ )
		{
			if(!items.containsKey(names[i]))
				throw new SchedulerException("TaskHoliday name is not exist  : "+names[i]);
		}
		
		for(int i=0; i<names.length; i++ )
			items.remove(names[i]);
		
		// Each group drops its references to the removed names, so no group keeps a reference to
		// an item that is gone.
		Iterator it = groups.elements();
		while(it.hasNext())
		{
			((TaskHolidayGroupInfo)it.next()).removeReference(names);
		}
		
		return true;
	}

	public boolean addGroup(TaskHolidayGroupInfo thgi) throws SchedulerException
	{
		// Same shared name space rule as addItem, checked in the opposite direction.
		if(groups.containsKey(thgi.getName()))
		{
			throw new SchedulerException("TaskHolidayGroup name is already exist. ["+thgi.getName()+"]");
		}
		if(items.containsKey(thgi.getName()))
		{
			throw new SchedulerException("HolidayGroup name must not be same with HoliydayItem ["+thgi.getName()+"]");
		}
		groups.put(thgi.getName(), thgi);
		return true;
	}
	
	public boolean updateGroup(String name, TaskHolidayGroupInfo thgi) throws SchedulerException
	{
		if(groups.containsKey(name))
		{
			// A group may keep its own name; only another group's name is rejected.
			if(!name.equals(thgi.getName()) && groups.containsKey(thgi.getName()))
			{
				throw new SchedulerException("TaskHolidayGroup name is already exist. ["+thgi.getName()+"]");
			}
			if(items.containsKey(thgi.getName()))
			{
				throw new SchedulerException("HolidayGroup name must not be same with HoliydayItem ["+thgi.getName()+"]");
			}
			// Items never refer to groups, so a group rename needs no further rewriting.
			groups.remove(name);
			groups.put(thgi.getName(), thgi);
			return true;
		}
		else
		{
			throw new SchedulerException("TaskHolidayGroup name is not exist  : "+name);
		}
	}
	
	public boolean removeGroup(String name) throws SchedulerException
	{
		if(groups.containsKey(name))
		{
			// Only the group is removed; the items it referred to stay in the items map.
			groups.remove(name);
			return true;
		}
		else
		{
			throw new SchedulerException("TaskHolidayGroup name is not exist  : "+name);
		}
	}

	public boolean setGroupReferences(String groupname, String[] itemnames) throws SchedulerException
	{
		if(groups.containsKey(groupname))
		{
			TaskHolidayGroupInfo thgi = (TaskHolidayGroupInfo)groups.get(groupname);
			// All old references are dropped before the new list is added, so the group ends up
			// with exactly itemnames. The names are not checked against items here; isHoliday
			// skips any reference that has no matching item.
			thgi.removeAllRef();
			thgi.addReference(itemnames);
			return true;
		}
		else
		{
			throw new SchedulerException("TaskHolidayGroup name is not exist  : "+groupname);
		}
	}
	
	public boolean removeGroupReferences(String groupname, String[] itemnames) throws SchedulerException
	{
		if(groups.containsKey(groupname))
		{
			TaskHolidayGroupInfo thgi = (TaskHolidayGroupInfo)groups.get(groupname);
			// Only the given names are dropped; the group itself and its other references stay.
			thgi.removeReference(itemnames);
			return true;
		}
		else
		{
			throw new SchedulerException("TaskHolidayGroup name is not exist  : "+groupname);
		}
	}	
	
	/**
	 * TaskHoliday.xml 파일로 부터 휴일 아이템과 그룹을 읽어옴.
	 * 파일이 없으면 빈 파일을 생성함.
	 * @throws SchedulerException
	 */
	public void load() throws SchedulerException 
	{
		FileOutputStream fos = null;
		try 
		{
			File fs = new File(filePath);
			// A missing file is replaced by one holding only an empty TASK-HOLIDAY-ROOT element,
			// so the parse below finds no items or groups.
			if( !fs.exists() )
			{
				try {
					fos = new FileOutputStream(filePath, false);
					PrintWriter writer = new PrintWriter(new OutputStreamWriter(fos));
					writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
					writer.println("<TASK-HOLIDAY-ROOT>");
					writer.println("</TASK-HOLIDAY-ROOT>");
					writer.flush();
				} catch(Exception ex) {
					log.warn("TaskHoliday.xml file is not Exists. Task holiday option is false.");
					// If the empty file cannot be written, the holiday option is switched off and
					// load returns without parsing, leaving the maps as they were.
					PropertiesManager.setTaskHoliday("false");
					return;
				} finally {
					try {
						if(fos!=null) fos.close();
					} catch(Exception ex){}
				}
			}
			// The Crimson factory is created by class name; the builder neither validates nor
			// handles namespaces.
			DocumentBuilderFactory builderFactory = (DocumentBuilderFactoryImpl) Class.forName("org.apache.crimson.jaxp.DocumentBuilderFactoryImpl").newInstance();
			builderFactory.setValidating(false);
			builderFactory.setNamespaceAware(false);
			DocumentBuilder builder = builderFactory.newDocumentBuilder();
			Document doc = builder.parse(filePath);
			Element root = doc.getDocumentElement();
			// getElementsByTagName matches the exact tag at any depth under the root, so
			// TASK-HOLIDAYGROUP elements are not picked up here.
			NodeList taskholidayList = root.getElementsByTagName("TASK-HOLIDAY");
			Element taskholidayElement = null;
			TaskHolidayInfo thi; 
			String name, baseday, type, start, end;
			int ns=0, ne=0;
			
			for (int i=0; i<taskholidayList.getLength(); i++)
			{
				taskholidayElement = (Element)taskholidayList.item(i);
				name = taskholidayElement.getAttribute("name");
				// The maps are not cleared first, so any name already loaded throws here, and the
				// catch below then empties both maps.
				thi = new TaskHolidayInfo(name);
				//Check exists
				if(items.containsKey(name))
					throw new Exception(name+" item already exists");
				//같은네임을 가질수 없음.
				if(groups.containsKey(name))
					throw new Exception("HolidayTask name must not be same with HoliydayGroup [ "+name+"]");
				
				baseday = taskholidayElement.getAttribute("baseday");
				thi.setBaseDay(baseday);
				type = taskholidayElement.getAttribute("type");
				thi.setType(type);
				start = taskholidayElement.getAttribute("start");
				// DOM getAttribute returns an empty string for an absent attribute, so a missing
				// start or end counts as 0 days.
				if(start==null || start.length()==0) start = "0";
				try {
					ns = Integer.parseInt(start);
				} catch(NumberFormatException ex) {
					throw new SchedulerException("start value must be integer. ["+name+"]");
				}
				
				thi.setStart(ns);
				end = taskholidayElement.getAttribute("end");
				if(end==null || end.length()==0) end = "0";
				try {
					ne = Integer.parseInt(end);
				} catch(NumberFormatException ex) {
					throw new SchedulerException("end value must be integer. ["+name+"]");
				}
				thi.setEnd(ne);
				items.put(thi.getName(), thi);
			}
			
			//Load holiday groups from Xml file
			NodeList taskholidaygroupList = root.getElementsByTagName("TASK-HOLIDAYGROUP");
			// Groups are read after all items so that each ITEM ref can be checked against the
			// items already loaded.
			Element taskholidaygroupElement = null;
			String ref = "";
			TaskHolidayGroupInfo thgi; 
			for (int i=0; i<taskholidaygroupList.getLength(); i++)
			{
				taskholidaygroupElement = (Element)taskholidaygroupList.item(i);
				name = taskholidaygroupElement.getAttribute("name");
				thgi = new TaskHolidayGroupInfo(name);
				//Check exists
				if(groups.containsKey(name))
					throw new Exception(name+" group already exists");
				//같은네임을 가질수 없음.
				if(items.containsKey(name))
					throw new Exception("HolidayGroup name must not be same with HoliydayItem [ "+name+"]");
				
				NodeList refList = taskholidaygroupElement.getElementsByTagName("ITEM");
				for (int j=0; j<refList.getLength(); j++)
				{
					ref = ((Element)refList.item(j)).getAttribute("ref");
					// An ITEM whose ref names no loaded item fails the whole load.
					if(items.containsKey(ref)){
						thgi.addReference(ref);
					} else {
						throw new Exception("HolidayGroup'ref Item is not exists ["+ref+"]");
					}
				}
				groups.put(name, thgi);
			}
		} catch (Exception e) {
			// Any failure empties both maps, so after an error nothing half-loaded is left behind.
			items.clear();
			groups.clear();
			throw new SchedulerException("Error Occured. holiday function is not used : "+e.getMessage(), e);
		} finally {
			fos = null;
		}
		
		// Reached only after a successful load; each item and group is logged at debug level.
		Iterator it = items.keys();
		while(it.hasNext()){
			String name = (String)it.next();
			TaskHolidayInfo thi = (TaskHolidayInfo)items.get(name);
			log.debug("TaskHoliday="+thi.toString());
		}
		it = groups.keys();
		while(it.hasNext()){
			String name = (String)it.next();
			TaskHolidayGroupInfo thgi = (TaskHolidayGroupInfo)groups.get(name);
			log.debug("TaskHolidayGroup="+thgi.toString());
		}
	}
	
	/**
	 * TaskHoliday.xml 파일로 토출함.
	 * @throws SchedulerException
	 */
	public void save() throws SchedulerException 
	{
		FileOutputStream fos = null;
		try{
			// The document is rebuilt in full from the maps, items before groups, in the maps' key
			// iteration order.
			XmlDocument document = new XmlDocument();
			Element elem, elem1;
			Element root = document.createElement("TASK-HOLIDAY-ROOT");
			String elemName = "TASK-HOLIDAY";
			String name = "";
			Iterator it = items.keys();
			TaskHolidayInfo thi;
			while(it.hasNext()){
				elem = document.createElement(elemName);
				name = (String)it.next();
				thi = (TaskHolidayInfo)items.get(name);
				elem.setAttribute("name", thi.getName());
				elem.setAttribute("baseday", thi.getBaseDay());
				elem.setAttribute("type", thi.getType());
				elem.setAttribute("start", String.valueOf(thi.getStart()));
				elem.setAttribute("end", String.valueOf(thi.getEnd()));
				root.appendChild(elem);
			}

			elemName = "TASK-HOLIDAYGROUP";
			it = groups.keys();
			TaskHolidayGroupInfo thgi;
			String[] refs;
			while(it.hasNext()){
				elem1 = document.createElement(elemName);
				name = (String)it.next();
				thgi = (TaskHolidayGroupInfo)groups.get(name);
				elem1.setAttribute("name", thgi.getName());			
				refs = thgi.getReferences();
				for (int i=0; i<refs.length; i++)
				{
					elem = document.createElement("ITEM");
					elem.setAttribute("ref", refs[i]);
					elem1.appendChild(elem);
				}
				root.appendChild(elem1);
			}
			document.appendChild(root);
			try {
				// The file is overwritten, not appended to; each group's references become ITEM
				// children carrying a ref attribute.
				fos = new FileOutputStream(new File(filePath));
				document.write(fos);
			} catch(Exception ex) {
				// A write failure is logged and thrown, so save does not return normally when
				// the file was not written.
				log.error("Problem turning XML document into text string", ex);
				throw ex;
			} finally {
				try{
					fos.close();
				}catch(Exception ex){}
			}
		} catch (Exception e) {
			// The wrapped exception carries only the message, not the cause.
			log.error("Error Occured for saving TaskHoliday.xml : "+e.getMessage(), e);
			throw new SchedulerException("Error Occured for saving TaskHoliday.xml : "+e.getMessage());
		} finally{
			fos = null;
		}
	}
	
	// Convert a lunar date to a solar date
    private String convertLunarToSolar(String lunar_day)
    {
        // Get the lunar calendar
        ChineseCalendar lunarCalendar = new ChineseCalendar();

        // Set the date portion
        lunarCalendar.set(ChineseCalendar.EXTENDED_YEAR, 2637 + java.lang.Integer.parseInt(lunar_day.substring(0, 4)));
        // Input is read as yyyy-MM-dd and ICU months are zero-based; for example, "2024-08-15"
        // sets extended year 2637+2024=4661, month index 7 and day 15. The date is then read back
        // as a Gregorian time and formatted as yyyy-MM-dd.
        lunarCalendar.set(ChineseCalendar.MONTH, java.lang.Integer.parseInt(lunar_day.substring(5, 7)) - 1);
        lunarCalendar.set(ChineseCalendar.DAY_OF_MONTH, java.lang.Integer.parseInt(lunar_day.substring(8)));

        Calendar solarCalendar = Calendar.getInstance();
        solarCalendar.setTimeInMillis(lunarCalendar.getTimeInMillis());
        return dateFormat.format(solarCalendar.getTime());
    }
    
    /**
     * time is epoch milliseconds. The result is true when the day of time lies within start days
     * before and end days after the base day, both ends included. When sorl is true, the base day
     * is read as a lunar date.
     */
    private boolean matchesHoliday(long time, String base_day, int start, int end, boolean sorl)
    {
        // Get the calendar
        java.util.Calendar calendar = java.util.Calendar.getInstance();

        // Create a date of today
        Date currentDay = new Date(time);

        // Create dates from base day
        Date baseDay, baseStartSrchDate, baseEndSrchDate;
        calendar.setTime(currentDay);
        try
        {
            // base_day is used as a date pattern filled in from the current day; digits and '-'
            // are literal, so "yyyy-12-25" on any day of 2024 gives "2024-12-25".
            patternFormat.applyPattern(base_day);
            // See if it is a lunar date
            if (sorl)
            {
                // Get the field that matches
                String lunar_base_day = patternFormat.format(currentDay);

                // Convert to a solar date
                String solar_base_day = convertLunarToSolar(lunar_base_day);

                // Now create a date from the string
                baseDay = dateFormat.parse(solar_base_day);
            }
            else
            {
                // Parsing the formatted string gives the base day at midnight in the default time
                // zone, which is what the equality checks below compare against.
                baseDay = dateFormat.parse(patternFormat.format(currentDay));
            }

//          Now cut off the current date to just use the date part
            currentDay = dateFormat.parse(dateFormat.format(currentDay));

            // A base day early next year can have a start offset that reaches back into this year.
            if (currentDay.after(baseDay) && start > 0)
            {
                // Example: base "yyyy-01-02", start 3, today 2024-12-31. This year's base day has
                // passed, next year's is 2025-01-02, and its window opens on 2024-12-30; today is
                // not before that, so 2025-01-02 becomes the base day.
                calendar.add(java.util.Calendar.YEAR, 1);
                String next_base_day = patternFormat.format(calendar.getTime());
                Date nextBaseDay = dateFormat.parse(sorl ? convertLunarToSolar(next_base_day) : next_base_day);
                calendar.setTime(nextBaseDay);
                calendar.add(java.util.Calendar.DAY_OF_MONTH, -start);
                if (!currentDay.before(calendar.getTime()))
                    baseDay = nextBaseDay;
            }
        }
        catch (Exception e)
        {
            // A bad pattern, an unparsable result or a malformed lunar string counts as no match.
            return false;
        }

        //See if this is the date they want
        if (currentDay.equals(baseDay))
            return true;

        calendar.clear();
        calendar.setTime(baseDay);

        //Create a date for x days before the base day
        calendar.add(Calendar.DAY_OF_MONTH, -start);
        // With the example above, the start of the window is 2024-12-30; the day itself matches
        // here.
        baseStartSrchDate = calendar.getTime();

        //See if this date is what we are looking for
        if (currentDay.equals(baseStartSrchDate))
            return true;

        calendar.clear();
        calendar.setTime(baseDay);

        //Create a date for x days after the base day
        calendar.add(Calendar.DAY_OF_MONTH, end);
        // With the example and end 1, the window ends on 2025-01-03. Any day strictly between the
        // start and end dates then matches, so the window includes both ends.
        baseEndSrchDate = calendar.getTime();

        //See if this date is what we are looking for
        if (currentDay.equals(baseEndSrchDate))
            return true;

        //See if this date lies within the period
        if (currentDay.after(baseStartSrchDate) && currentDay.before(baseEndSrchDate))
            return true;
        
        return false;
    }
		
	public boolean isHoliday(String tH, long time)
	{
		// Returns false without any lookup when the holiday option is off or the name list is null
		// or empty.
		if(PropertiesManager.isTaskHoliday() == false) return false;
		if(tH == null || "".equals(tH)) return false;
		
		boolean result = false;
		// StringTokenizer skips empty tokens, so "A;;B" checks only A and B.
		StringTokenizer stk = new StringTokenizer(tH,";");
		String token = null;
		TaskHolidayInfo thi = null;
		TaskHolidayGroupInfo thgi = null;
		int cnt = 0;
		while(stk.hasMoreElements()){
			token = (String)stk.nextElement();
			// A token is looked up as an item first, then as a group; a token matching neither
			// leaves result false and the loop moves on.
			if(items.containsKey(token)){
				thi = (TaskHolidayInfo)items.get(token);
				result = matchesHoliday(time, thi.getBaseDay(), thi.getStart(), thi.getEnd(), thi.isLunar());
			} else if(groups.containsKey(token)) {
				thgi = (TaskHolidayGroupInfo)groups.get(token);
				String[] refs = thgi.getReferences();
				for(int i=0; i<refs.length; i++){
					if(items.containsKey(refs[i])){
						thi = (TaskHolidayInfo)items.get(refs[i]);
						result = matchesHoliday(time, thi.getBaseDay(), thi.getStart(), thi.getEnd(), thi.isLunar());
						// A group matches as soon as any of its existing items matches; references
						// with no item are skipped.
						if(result) break;
					} 
				}
			}
			cnt ++;
			// The first token that matches ends the search, so later tokens are not checked.
			if(result) break;
		}
		
		return result;
	}
	
}
