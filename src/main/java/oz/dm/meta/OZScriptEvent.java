/*
 * Holds one script event read from markup, with its name, numeric event ID, multi flag and
 * accumulated body text, and binds it to the component that owns it. setAttr reads the NAME,
 * EVENTID and ISMULTI attributes, and addChars collects the character data. setParent copies the
 * owner's name and JavaScript event ID, then registers the event with the owner's script module.
 * That module later compiles the text into a function and indexes the event by ID and parent name.
 * During execution it flips the executed flag and target ID, and restores both from the original
 * target ID.
 */
package oz.dm.meta;

import java.io.PrintStream;

import org.xml.sax.AttributeList;

public class OZScriptEvent implements OZComponent, OZTextable {
    /**
     * Grows across any number of addChars calls; GetText returns its contents untrimmed.
     */
    private StringBuffer m_sbText = new StringBuffer();
    private String m_strText;
    private String parentName;
    private String name;
    private int m_nEventID;
    /**
     * Set only by setParent, so setEventInit can restore m_nTargetID after the module switched it
     * to the child target ID.
     */
    private int m_nOriginalTargetID;
    private int m_nTargetID;
    /**
     * Stays 0 unless setParent sees a multi-dataset or procedure-dataset owner; the module copies
     * it into m_nTargetID after running the group's common event.
     */
    private int m_nChildTargetID = 0;
    private boolean isMulti;
    private String groupName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getEventID() {
        return m_nEventID;
    }

    public void setEventID(int n) {
        m_nEventID = n;
    }

    public String getInclude() {
        return null;
    }

    public void setInclude(String inc) {

    }

    public void setTargetID(int n) {
        m_nTargetID = n;
    }

    public int getTargetID() {
        return m_nTargetID;
    }

    /**
     * Set by the module just before it runs this event. A multi event with a group name that is
     * already executed makes the module return true without running it again.
     */
    private boolean executed=false;
    
    public void setChildTargetID(int tId){
        this.m_nChildTargetID=tId;
    }
    public int getChildTargetID(){
        return m_nChildTargetID;
    }
    public int getOriginalTargetID() {
        return m_nOriginalTargetID;
    }
    
    public void setIsMulti(boolean isMulti){
        this.isMulti=isMulti;
    }
    public boolean IsMulti(){
        return isMulti;
    }
    
    public OZDataModule getDataModule() {
        return null;
    }
    
    public String getGroupName() {
        return groupName;
    }

    public boolean isExeuted() {
        return executed;
    }

    public void setExecute(boolean executed) {
        this.executed = executed;
    }
    /**
     * Supplies the second half of the module's lookup key. For example, a multi event with ID 3001
     * in group "G" is indexed as "3001_G", while a plain one uses its owner's name.
     */
    public String getParentName(){
        if(isMulti) 
            return groupName;
        else
            return parentName;
    }

    /**
     * 설정 태그값을 설정한다.
     * @param attrs 속성 목록
     */
    public void setAttr(AttributeList attrs) {
        name = attrs.getValue("NAME");
        try {
            // A missing or non-numeric EVENTID makes parseInt throw, so the ID falls back to 0.
            m_nEventID = Integer.parseInt(attrs.getValue("EVENTID"));
        }
        catch (Exception err) {
            m_nEventID = 0;
        }
        // Only a case-insensitive "true" sets the flag; an absent attribute leaves it false.
        isMulti = ("true".equalsIgnoreCase(attrs.getValue("ISMULTI")) ? true : false);
    }

    public AttributeList getAttr() {
        return null;
    }

    public void setParent(OZComponent comp) {
        if (comp instanceof OZRDBMultiDataSet || comp instanceof OZProcedureDataSet) {//현재 이벤트의 타겟
            groupName = ( (OZRDBMultiDataSet) comp).getGroupName();
            m_nChildTargetID=3001; // dataset
        }
        // Registration happens here, so an event is compiled only if setParent runs before the
        // module's createScript; the owner must have a data module.
        parentName = comp.getName();
        // Both target IDs start from the owner's JavaScript event ID; only m_nTargetID changes
        // later.
        m_nOriginalTargetID = comp.getJavaScriptEventID();
        m_nTargetID = comp.getJavaScriptEventID();
        OZScriptModule sm = comp.getDataModule().getScriptModule();
        sm.registEvent(this);
        if (comp.getDataModule() instanceof OZDataModule)
            sm.setDataModule( comp.getDataModule());
    }

    public void endLoading() {

    }

    public void _write(PrintStream o) {
        PrintInfo(o);
    }

    public void PrintInfo(PrintStream o) {
        StringBuffer sb = new StringBuffer();
        sb.append("<" + getName());
        sb.append(", EVENT ID:" + m_nEventID);
        sb.append(", PARENT NAME :" + parentName);
        sb.append(">");
        o.println(sb.toString());
    }

    public int getODI_ClassID() {
        return OZComponent.OZScriptEvent;
    }

    /**
     * Javascript event ID가 없으므로 값을 0 으로 Retrun 한다.
     * @return int
     */
    public int getJavaScriptEventID() {
        return 0;
    }
	
	public final void addChars(char[] ch, int start, int length) {
	    m_sbText.append(ch, start, length);
	}
	
	public final void completeText() {
	    m_strText = new String(m_sbText).trim();
	}
	
	/**
	 * Returns the raw buffer, not the trimmed copy made by completeText.
	 */
	public String GetText() {
	    return m_sbText.toString();
	}
	
	
}
