/*
 * Collects OZScriptEvent objects, compiles their texts into one JavaScript program with the
 * embedded Rhino engine, and runs the matching function when an event fires. A global scope is
 * built once and shared by every module; it holds constants, classes and global functions. Each
 * module gets its own child scope, where its event functions are defined. Events are indexed by
 * "eventID_parentName". executeScriptEvent resolves group (multi-dataset) events through recursive
 * calls, then calls the function with a wrapped target. The caller registers events, sets the data
 * module, calls createScript, then executes events. setEventInit resets per-run state, and release
 * exits the context and drops all state.
 */
package oz.dm.meta;

import com.ralreto.log4oz.OZLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Vector;

import org.xml.sax.AttributeList;

import oz.framework.cp.OZCPException;
import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.SearchOptions;
import oz.script.js.Event;
import oz.script.js.GlobalFunctions;
import oz.script.js.OZJavaScriptException;
import oz.script.js.OZProcedureParameter;
import oz.script.js.ObjectCreator;
import oz.script.js.builtin.db.DataFieldTypeConst;
import oz.script.js.constant.ODIClientDMTypeConst;
import oz.script.js.constant.ODIFetchTypeConst;
import oz.script.js.constant.ODIFetchUnitConst;
import oz.script.js.constant.ODIServerDMTypeConst;
import oz.script.js.constant.OZJSBuiltInObjectConst;
import oz.script.js.constant.OZJSResultSetConst;
import oz.script.js.constant.OZServerTypeConst;
import oz.script.js.constant.ProcedureDirectionConst;
import oz.script.js.constant.ProcedureTypeConst;
import oz.script.js.constant.RecipientTypeConst;
import oz.script.js.constant.ShowZeroDecimalPointConst;
import oz.util.StringUtil;
import oz.version.OZSERVERFRAMEWORKVER;

import ozs.org.mozilla.javascript.Context;
import ozs.org.mozilla.javascript.EcmaError;
import ozs.org.mozilla.javascript.EvaluatorException;
import ozs.org.mozilla.javascript.Function;
import ozs.org.mozilla.javascript.JavaScriptException;
import ozs.org.mozilla.javascript.RhinoException;
import ozs.org.mozilla.javascript.Script;
import ozs.org.mozilla.javascript.ScriptableObject;
import ozs.org.mozilla.javascript.Undefined;
import ozs.org.mozilla.javascript.WrappedException;

/**
 * <p>Title: 스크립트 모듈(Script Runner Class).</p>
 * <p>Description:
 *   ODI에서 정의된 다수의 이벤트가 등록되는 컨테이너.<br/>
 *   이벤트들이 지니는 텍스트는 JS function으로 감싸서 하나의 스크립트로 컴파일된다.<br/>
 *   호출 시에는 이벤트 ID와 부모 컴포넌트 이름으로 만든 키로 이벤트를 찾아 해당 function을 실행한다.
 * </p>
 */
public class OZScriptModule implements OZComponent {
    private static final OZLog cat = OZLogManager.getLogger(
            OZSERVERFRAMEWORKVER.getLogVer() + ".ScriptModule");
/**
 * Does nothing until createScript has built m_scope; the LOGS property is then visible only to
 * this module's scripts.
 */
protected void setLogWriter(PrintWriter print){
		if( null != m_scope )
			ScriptableObject.putProperty( m_scope, "LOGS", print );
	}

	//  Global 의 Scope가 되는 멤버 변수
    private Context m_context;
    private Script m_script;
    private ScriptableObject m_scope;
    /**
     * Static and filled by the first createScript call, so every later module reuses the same
     * constants, classes and global functions through its prototype.
     */
    private static ScriptableObject g_scope = null;
    private ObjectCreator m_creator = null;
    private Event _EVENT = null;
    /**
     * Keeps registration order, which becomes the order of functions in the compiled text.
     */
    private Vector m_tempList = new Vector();
	/**
	 * Filled by prepareEvents. An event whose key equals an earlier one replaces it in the table.
	 */
	private Hashtable m_eventList=new Hashtable();
	private String m_scriptText= "";
	private Object m_result;
    /**
     * Must be set before createScript, which reads its ODI filename. It also decides whether
     * execution errors become OZCPException.
     */
    public OZDataModule module;  
	/**
	* 등록된 스크립트 이벤트가 있는지 확인한다.
	*/
	public boolean isScriptLoad(){
        // Reports only that events were registered, not that they compiled.
        return ( m_tempList.size() > 0 );
    }

    /**
     * 스크립트를 컴파일하고 이벤트를 로딩한다.<br>
     * @throw oz.script.js.OZJavaScriptException
     */
    public void createScript() throws OZJavaScriptException {
    	try {
    		cat.debug("java script complie.");
    		// Context.enter binds a context to the calling thread; release balances it with
    		// Context.exit.
    		m_context = Context.enter();
    		_EVENT = new Event();
    		if( null == g_scope ) {
    			g_scope = m_context.initStandardObjects();
    			ScriptableObject.putProperty( g_scope, "OZLOG", cat );
    			// Define Constants:
    			ScriptableObject.putProperty( g_scope, "OZServerTypeConst", Context.javaToJS( new OZServerTypeConst(), g_scope ) );
    			ScriptableObject.putProperty( g_scope, "ODIFetchTypeConst", Context.javaToJS( new ODIFetchTypeConst(), g_scope ) );
    			ScriptableObject.putProperty( g_scope, "ODIFetchUnitConst", Context.javaToJS( new ODIFetchUnitConst(), g_scope ) );
    			ScriptableObject.putProperty( g_scope, "ODIClientDMTypeConst", Context.javaToJS( new ODIClientDMTypeConst(), g_scope ) );
    			ScriptableObject.putProperty( g_scope, "ODIServerDMTypeConst", Context.javaToJS( new ODIServerDMTypeConst(), g_scope ) );
    			ScriptableObject.putProperty( g_scope, "ShowZeroDecimalPointConst", Context.javaToJS( new ShowZeroDecimalPointConst(), g_scope ) );
    			ScriptableObject.putProperty( g_scope, "OZBuiltInObject", Context.javaToJS( new OZJSBuiltInObjectConst(), g_scope ) );
    			ScriptableObject.putProperty( g_scope, "DataFieldTypeConst", Context.javaToJS( new DataFieldTypeConst(), g_scope ) );
    			ScriptableObject.putProperty( g_scope, "SearchOptionConst", Context.javaToJS( new SearchOptions(), g_scope ) );
    			ScriptableObject.putProperty( g_scope, "RecipientTypeConst", Context.javaToJS( new RecipientTypeConst(), g_scope ) );
    			ScriptableObject.putProperty( g_scope, "ProcedureDirectionConst", Context.javaToJS( new ProcedureDirectionConst(), g_scope ) );
                ScriptableObject.putProperty( g_scope, "ProcedureTypeConst", Context.javaToJS( new ProcedureTypeConst(), g_scope ) );
    			ScriptableObject.putProperty( g_scope, "OZJSResultSetConst", Context.javaToJS( new OZJSResultSetConst(), g_scope ) );
    
    			// Define Classes:
    			ScriptableObject.defineClass( g_scope, OZProcedureParameter.class );
    			// Define Functions:
    			g_scope.defineFunctionProperties( GlobalFunctions.getFunctions(), GlobalFunctions.class, ScriptableObject.DONTENUM );
    
    			// Event 용 Global Objects:
    			for( int i = 0; i < _EVENT.This_Classes.length; i++ )
    				ScriptableObject.defineClass( g_scope, _EVENT.This_Classes[i] );
    		}
    		// 스크립트 Scope
    		m_scope = (ScriptableObject)m_context.newObject( g_scope );
    		m_scope.setPrototype( g_scope );
    		// With no parent scope, m_scope is a top-level scope. Top-level declarations in the
    		// compiled text land here, not in the shared g_scope, while lookups still fall back to
    		// g_scope through the prototype.
    		m_scope.setParentScope( null );
    		// Define Creator: each module has its own, so that its release frees the module's built-ins
    		m_creator = new ObjectCreator( m_scope );
    		ScriptableObject.putProperty( m_scope, "OZCreator", Context.javaToJS( m_creator, m_scope ) );
				prepareFunctionText();
    			// Error line numbers count from the start of the concatenated text, wrappers
    			// included, not from an individual event's body.
    			m_script = m_context.compileString( m_scriptText, module.getODIFilename(), 1, null );
    			// Executing the program defines every event function in m_scope; any statements
    			// outside functions run now.
    			m_script.exec( m_context, m_scope );
    		// 이벤트를 Prepare 한다.
    		prepareEvents();
    	}
    	catch( WrappedException err ) {
    		throw new OZJavaScriptException( ( (RhinoException) err ).lineNumber(),
            ( (RhinoException) err ).columnNumber(), err.toString() );
    	}
    	catch( EvaluatorException err ) {
			throw new OZJavaScriptException( ( (RhinoException) err ).lineNumber(),
            ( (RhinoException) err ).columnNumber(), err.toString() );
    	}
    	catch( EcmaError err ) {
			throw new OZJavaScriptException( ( (RhinoException) err ).lineNumber(),
            ( (RhinoException) err ).columnNumber(), err.toString() );
    	}
    	catch( JavaScriptException err ) {
			throw new OZJavaScriptException( ( (RhinoException) err ).lineNumber(),
            ( (RhinoException) err ).columnNumber(), err.toString() );
    	}
    	catch( RhinoException err ) {
    		throw new OZJavaScriptException( err.lineNumber(), err.columnNumber(), err.toString() );
    	}
    	catch( Exception err ) {
    		throw new OZJavaScriptException( -1, -1, err.toString() );
    	}
    } /* createScript() */
    
    private void prepareFunctionText(){
		int count=m_tempList.size();
		OZScriptEvent event=null;
		for(int i=0;i < count;i++){
			event=(OZScriptEvent)m_tempList.elementAt(i);
			// Example: an event named OnLoad with body "x=1;" becomes "function OnLoad(This)
			// {\nx=1;\n}\n". Text that already contains "function " anywhere, or whose ID is 1001,
			// is appended as is, so it must define a function under the event's name itself.
			if( event.getEventID() != 1001 && event.GetText().indexOf( "function " ) < 0 ) {
                m_scriptText += "function ";
				m_scriptText += event.getName();
				m_scriptText += "(This)";
				m_scriptText += " {\n";
				m_scriptText += event.GetText();
				m_scriptText += "\n}";
				m_scriptText += "\n";
			}
			else
				m_scriptText += event.GetText() + "\n";
		}
		if( m_scriptText != null ) m_scriptText.trim();
    }
    /**
     * 타겟 컴포넌트 고유의 키를 생성해서 이벤트 리스트를 생성한다.
     */
    private void prepareEvents() {
    		OZScriptEvent evt = null;
    		int cnt = m_tempList.size();
    		for( int i = 0; i < cnt; i++ ) {
    			evt=(OZScriptEvent)m_tempList.elementAt(i);
    			// Example: event 3001 owned by "DS1" is stored under "3001_DS1".
    			m_eventList.put( makeKey( evt.getEventID(), evt.getParentName() ), evt );
    		}
    }
    /**
     * 이벤트와 스크립트를 초기화하고 메모리 해지.
     */
    public void release() {
        // Exits the context bound to the calling thread, so release should run on the thread that
        // called createScript.
        if( null != m_context )
        	Context.exit();
        if( null != m_creator )
	      	m_creator.Release();
			m_context = null;
			m_creator = null;
			m_script = null;
			m_scope = null;
			m_creator = null;
			_EVENT = null;
			// With the lists gone, executeScriptEvent returns false and setEventInit does nothing;
			// registEvent must not be called again.
			m_tempList=null;
			m_eventList=null;
			m_scriptText=null;
			m_result=null;
    }
    
    /**
     * 타겟 컴포넌트의 이벤트 리스트로부터 탐색 키를 생성한다.
     * 이벤트 핸들러 컴포넌트의 EventID와 해당 컴포넌트의 Name으로 Key를 생성한다.
     * @param eventID int
     * @param runTimeName String
     * @return String
     */
    private String makeKey( int eventID, String runTimeName ) {
        // A null name still yields a key, for example "3001_null".
        return eventID + "_" + runTimeName;
    }
    
    /**
     * Clears every executed flag and restores original target IDs, so group events can fire again
     * in the next run.
     */
    public void setEventInit(){
    	if( m_eventList != null ){
    		OZScriptEvent[] script = ( (OZScriptEvent[])m_eventList.values().toArray(new OZScriptEvent[0]) );
    		for( int civ = 0; civ < script.length; civ++ ) {
    			script[civ].setExecute(false);
    			script[civ].setTargetID(script[civ].getOriginalTargetID());
    		}
    	}
    }
   /**
     * 이벤트 ID와 부모 이름으로 등록된 이벤트를 찾아 실행한다.
     * @param eventID int 이벤트 ID
     * @param parentName String 이벤트의 부모 컴포넌트 이름(또는 그룹 이름)
     * @param target Object 이벤트 대상 객체. null이면 인자 없이 호출한다.
     * @return boolean 이벤트 결과의 평가값. 이벤트가 없으면 false.
     * @throw oz.script.js.OZJavaScriptException exception
     */
	public boolean executeScriptEvent( int eventID, String parentName, Object target) throws OZJavaScriptException,OZCPException {
		try {
			// Cleared first so getEventResult reflects only this call; it stays null when nothing
			// runs.
			m_result=null;
			if( m_eventList == null || m_eventList.size() == 0 ) return false;
			OZScriptEvent evt = (OZScriptEvent) m_eventList.get( makeKey( eventID, parentName ) );
			// A dataset target with no event of its own falls back to the group's multi events
			// with the same ID that have not run yet. These are keyed by group name, so the
			// recursive call finds them by that name. Afterwards their target ID switches to the
			// child target ID. Since evt is still null, this call returns false.
			if(evt == null && (target instanceof OZRDBMultiDataSet ||target instanceof OZProcedureDataSet)){//그룹의 공통 이벤트를 찾아 실행
        				OZScriptEvent[] script = ( (OZScriptEvent[])m_eventList.values().toArray(new OZScriptEvent[0]) );
        				for( int civ = 0; civ < script.length; civ++ ) {
        					if(!StringUtil.isEmpty(script[civ].getGroupName()) && script[civ].IsMulti() && !script[civ].isExeuted() && script[civ].getEventID() == eventID && script[civ].getGroupName().equals( ( (OZRDBMultiDataSet)target).getGroupName())){
        					    executeScriptEvent( eventID, script[civ].getGroupName(), target );
        					    script[civ].setTargetID(script[civ].getChildTargetID());
        					}
        				}
			}
			if(null != evt){
        		// A non-multi event that belongs to a group first runs the group's common event,
        		// once per reset. For a non-dataset target this always happens; for a dataset
        		// target it happens only when the event ID is 3001 or 3003.
        		if(!StringUtil.isEmpty(evt.getGroupName()) && !evt.IsMulti() && !evt.isExeuted()){                
        			if(!(target instanceof OZRDBMultiDataSet || target instanceof OZProcedureDataSet) ){//dataset이 아닌 경우
                 	   executeScriptEvent( eventID, evt.getGroupName(), target );//dataset이 가지고 있는 공통 이벤트 호출 
                 		evt.setTargetID( evt.getChildTargetID());
        			}else if(evt.getEventID() == 3001 || evt.getEventID() == 3003){
                 		executeScriptEvent( eventID, evt.getGroupName(), target );//dataset이 가지고 있는 공통 이벤트 호출 
                 		evt.setTargetID( evt.getChildTargetID());
                 	}
        		}
        		// Reached when a multi event is looked up again after it already ran; it reports
        		// true without calling the script.
        		if(!StringUtil.isEmpty(evt.getGroupName()) && evt.IsMulti() && evt.isExeuted() ){
        			return true;
        		}
                 // 이벤트를 실행키로 한다.
                 evt.setExecute( true );
    			 Object[] args;
    			 Object result = null;
    			 // A null target calls the function with no arguments, so This is undefined inside
    			 // the script.
    			 if( target == null ) {
    				  args = new Object[0];
    			 }else {
                     args = new Object[1];
                     // The wrapper uses the current target ID, which the group steps above may
                     // have switched to the child target ID.
                     args[0] = _EVENT.createWrapperClass( evt.getTargetID(), target, m_context, m_scope );				 
    			}
    			 // Looked up by event name in m_scope, falling back to g_scope, so the compiled
    			 // function name must match the event name.
    			 Object fObj = m_scope.get( evt.getName(), m_scope );
    			 if( !(fObj instanceof Function) ) {
    					throw new OZJavaScriptException( -1, -1, evt.getName() + "is underfined or not a function." );
    			 }else {
                     result = ( (Function) fObj ).call( m_context, m_scope, m_scope, args );//event execute script!!!!!!
    		    	// A script that returns nothing yields Undefined, stored as null.
    		    	if( result instanceof Undefined ) {
    		    		m_result = null;
                } else {
                	// Class.forName can throw the checked ClassNotFoundException, which has its
                	// own catch below.
                	m_result = Context.jsToJava( result, Class.forName( "java.lang.Object" ) );	
                    }                            
    			}
                 // For a dataset in a group with event ID 3007 or 3002, the group's common event
                 // runs only after the last dataset. Example: with 3 datasets, the one at index 2
                 // matches, since 3 == 2 + 1.
                 if(!StringUtil.isEmpty(evt.getGroupName()) && !evt.IsMulti() && evt.isExeuted() && ( target instanceof OZRDBMultiDataSet ||target instanceof OZProcedureDataSet)){//dataset인 경우
                     if(evt.getEventID() == 3007 || evt.getEventID() == 3002){
                         if( ((OZRDBMultiDataSet)target).getGroup().getDataSets().size() == ((OZRDBMultiDataSet)target).getIndex()+1  ){
                             executeScriptEvent( eventID, evt.getGroupName(), target );//dataset이 가지고 있는 공통 이벤트 호출 
                            evt.setTargetID( evt.getChildTargetID());
                         }
                     } 
                 }
                 // Event.evaluteResult turns the event ID and the converted result into the
                 // returned boolean.
                 return _EVENT.evaluteResult( evt.getEventID(), m_result );
               }
			return false;
        	}catch(WrappedException err){
        			ByteArrayOutputStream output=new ByteArrayOutputStream();
        			PrintStream out=new PrintStream(output);
        			((RhinoException) err ).printStackTrace(out);
        			out.close();
        			OZJavaScriptException err2=new OZJavaScriptException( ((RhinoException) err ).lineNumber(),
                    ((RhinoException) err ).columnNumber(), output.toString() );
        			if(module != null){
        				if(!module.isIgnoreJavaScriptError())
        					throw new OZCPException(25001000,err2.getMessage());
        				else throw err2;
        			}else throw err2;
        	}catch( EvaluatorException err ) {
    			ByteArrayOutputStream output=new ByteArrayOutputStream();
    			PrintStream out=new PrintStream(output);
    			((RhinoException) err ).printStackTrace(out);
    			out.close();
    			OZJavaScriptException err2=new OZJavaScriptException( ((RhinoException) err ).lineNumber(),
                ((RhinoException) err ).columnNumber(), output.toString() );
    			if(module != null){
    				if(!module.isIgnoreJavaScriptError())
    					throw new OZCPException(25001000,err2.getMessage());
    				else throw err2;
    			}else throw err2;
            }
        	catch( EcmaError err ) {
    			ByteArrayOutputStream output=new ByteArrayOutputStream();
    			PrintStream out=new PrintStream(output);
    			((RhinoException) err ).printStackTrace(out);
    			out.close();
    			OZJavaScriptException err2=new OZJavaScriptException( ((RhinoException) err ).lineNumber(),
                ((RhinoException) err ).columnNumber(), output.toString() );
    			if(module != null){
    				if(!module.isIgnoreJavaScriptError())
    					throw new OZCPException(25001000,err2.getMessage());
    				else throw err2;
    			}else throw err2;
            }catch( JavaScriptException err ) {
    			ByteArrayOutputStream output=new ByteArrayOutputStream();
    			PrintStream out=new PrintStream(output);
    			((RhinoException) err ).printStackTrace(out);
    			out.close();
    			OZJavaScriptException err2=new OZJavaScriptException( ((RhinoException) err ).lineNumber(),
                ((RhinoException) err ).columnNumber(), output.toString() );
    			if(module != null){
    				if(!module.isIgnoreJavaScriptError())
    					throw new OZCPException(25001000,err2.getMessage());
    				else throw err2;
    			}else throw err2;
            }catch( RhinoException err ) {
    			ByteArrayOutputStream output=new ByteArrayOutputStream();
    			PrintStream out=new PrintStream(output);
    			err.printStackTrace(out);
    			out.close();
    			OZJavaScriptException err2=new OZJavaScriptException( err.lineNumber(),
                err.columnNumber(), output.toString() );
    			if(module != null){
    				if(!module.isIgnoreJavaScriptError())
    					throw new OZCPException(25001000,err2.getMessage());
    				else throw err2;
    			}else throw err2;
            } catch (ClassNotFoundException err) {
		        ByteArrayOutputStream output = new ByteArrayOutputStream();
		        PrintStream out = new PrintStream(output);
		        err.printStackTrace(out);
		        out.close();
                OZJavaScriptException err2=new OZJavaScriptException( -1,
                -1, "Unknown Result format :" + output.toString() );
                if(module != null){
                 		if(!module.isIgnoreJavaScriptError())
                         	throw new OZCPException(25001000,err2.getMessage());
                    	else throw err2;
                 }else throw err2;
            } catch (Exception err) {
	 		      ByteArrayOutputStream output = new ByteArrayOutputStream();
			      PrintStream out = new PrintStream(output);
			      err.printStackTrace(out);
			      out.close();
                  OZJavaScriptException err2=new OZJavaScriptException( -1,
                  -1, "Unknown Result format :" + output.toString() );
                  if(module != null){
                  		if(!module.isIgnoreJavaScriptError())
                          	throw new OZCPException(25001000,err2.getMessage());
                     	else throw err2;
                  }else throw err2;
           }
        }
	/**
	 * Holds the last executed function's converted return value; it is null after an undefined
	 * result or when no event ran.
	 */
	public Object getEventResult(){
		return m_result;
	}

    /* 이벤트를 등록한다. */
    public void registEvent( OZScriptEvent evt ) {
            // Only appends to the list; events registered after createScript are neither compiled
            // nor indexed.
            m_tempList.add( evt );
    }

    /**
     * 모듈 네임.
     * @return String
     */
    public String getName() {
        return "OZScriptModule";
    }

    public String getInclude() {
        return null;
    }

    public OZDataModule getDataModule() {
        return null;
    }

    public void setAttr(AttributeList attrs) {

    }

    public AttributeList getAttr() {
        return null;
    }

    public void setInclude(String inc) {

    }

    public void setParent(OZComponent o) {

    }

    /**
     * Called from OZScriptEvent.setParent with the owner's data module.
     */
    public void setDataModule(OZDataModule dm) {
        module = dm;
	}

    public void endLoading() {

    }

    public void _write(PrintStream os) {

	}

    public void PrintInfo(PrintStream os) {

	}

    public int getODI_ClassID() {
        return 0;
	}

	/**
	 * Null before createScript and after release.
	 */
	public Context getContext(){
		return m_context;
	}
	
	public Event getEvent() {
	    return _EVENT;
	}
	
	public ScriptableObject getScriptableObject() {
	    return m_scope;
	}

    public int getJavaScriptEventID() {
        return 0;
    }
}
