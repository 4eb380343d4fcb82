/*
 * Sets the contract that every loaded data-module element implements: its name, include reference
 * and owning module, SAX loading hooks, debug printing, a numeric class ID and a script event ID.
 * The constants are class IDs grouped by hundreds: 50 for the module, 1xx for stores, 2xx for data
 * sets, 3xx for fields, 400 for parameters, 5xx for actions, 6xx for script parts and 7xx for
 * transactions. OZCalculatedField, for example, returns OZCALFIELD (303) from getODI_ClassID and
 * event 4001 from getJavaScriptEventID.
 */
package oz.dm.meta;

import java.io.PrintStream;

import org.xml.sax.AttributeList;

public interface OZComponent
{

    static final int OZDATAMODULE = 50;

    static final int OZDATASTORE = 100;

    static final int OZDATABASE = 101;

    static final int OZUDSTORE = 102;

    static final int OZFILESTORE = 103;

    static final int OZHTTPSTORE = 104;

    static final int OZGROUPDATASTORE = 105;

    static final int OZDTDSTORE = 106;

    static final int OZXSDSTORE = 107;

    static final int OZSAPSTORE = 108;

    static final int OZSAPFUNCTION = 109;

    static final int OZXMLEXSTORE = 110;

    static final int OZMSISTORE = 111;

    static final int OZWSSTORE = 112;

    static final int OZSOAPSTORE = 113;

    static final int OZCQSTORE = 114;

    static final int OZADODATASETSTORE = 116;


    static final int OZDATASET = 200;

    static final int OZRDBSET = 201;

    static final int OZUDSET = 202;

    static final int OZCSVSET = 203;

    static final int OZXMLSET = 204;

    static final int OZSDMSET = 205;

    static final int OZPIVOTINGSET = 206;

    static final int OZDTDSET = 207;

    static final int OZINCLUDESET = 208;

    static final int OZGROUPDATASET = 209;

    static final int OZXSDSET = 210;

    static final int OZSAPSET = 211;

    static final int OZXMLEXSET = 212;

    static final int OZMSISET = 213;

    static final int OZWSSET = 215;

    static final int OZMULTIDATASET = 217;

    static final int OZCQSET = 218;

    static final int OZPROCEDUREDATASET = 220;

    static final int OZADODATASET = 221;


    static final int OZFIELD = 300;

    static final int OZDATAFIELD = 301;

    static final int OZPARAMFIELD = 302;

    static final int OZCALFIELD = 303;

    static final int OZDTDFIELD = 304;

    static final int OZINCLUDEFIELD = 305;

    static final int OZGROUPDATAFIELD = 306;

    static final int OZXSDFIELD = 307;

    static final int OZSAPFIELD = 308;

    static final int OZXMLEXFIELD = 309;

    static final int OZWSDATAFIELD = 311;

    static final int OZWSDAC = 312;

    static final int OZWSINPUTFIELD = 313;


    /**
     * Three names share 400, so a class ID cannot tell a parameter source, store and result set
     * apart.
     */
    static final int OZPARAMSOURCE = 400;

    static final int OZPARAMSTORE = 400;

    static final int OZPARAMRSET = 400;

    static final int OZACTION = 500;

    static final int OZSQLACTION = 501;

    static final int OZUACTION = 502;
    
    static final int OZScriptModule = 601;
    
    static final int OZScriptEvent = 602;

    /**
     * NODEENTRY lies outside the hundred-blocks, and INVALID's 0 lies below all of them.
     */
    static final int NODEENTRY = 2000;

    static final int INVALID = 0;

    static final int OZTRANSACTION = 700;

    static final int OZTRANSACTIONSET = 701;


    /*********************************** 
     *
     * for OZComponent
     *
     ***********************************/
    public String getName();

    public String getInclude();

    public OZDataModule getDataModule();


    /********************************** 
     *
     * for HandlerBase of SAX
     *
     **********************************/
    public void setAttr( AttributeList attrs );

    /**
     * Counterpart of setAttr; OZCalculatedField's version adds its expression under PARSINGCODE
     * before returning the list.
     */
    public AttributeList getAttr();

    public void setInclude( String include );

    public void setParent( OZComponent component );

    public void endLoading();


    /*********************************** 
     *
     * for OZDebugable
     *
     ***********************************/
    public void _write( PrintStream ps );

    /**
     * OZCalculatedField prints a bracketed block and delegates to its superclass between the
     * opening and closing lines.
     */
    public void PrintInfo( PrintStream ps );


    /*********************************** 
     *
     * for OZODIClassIF
     *
     ***********************************/
    public int getODI_ClassID();


    /*********************************** 
     *
     * for OZJSinteractable
     *
     ***********************************/
    public int getJavaScriptEventID();


}
