/*
 * Abstract base for SOAP web-service wrappers: a subclass parses the request envelope in read,
 * writes its reply to an OZDataOutputStream in fetchMessage, and names itself through
 * getServiceName. The static getWSDL assembles the complete WSDL text for the service, and the
 * private getService adds the endpoint built from a caller-supplied location. Each instance keeps
 * the operation name given to its constructor, which getOperationType turns into a numeric service
 * code for getServiceCode. It also holds the monitoring state that MonitorRecord readers collect
 * through getters. That state is start time, client IP, status, error details, DB connection
 * summary and the servlet objects, all filled by the caller's setters. For the requestDataService
 * operation, setHttpRequest must run before getServiceParameterString, because that method reads
 * request parameters.
 */
package oz.framework.ws.wrapper;

import java.util.Enumeration;
import java.util.HashMap;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import org.apache.soap.Envelope;

import oz.dm.meta.OZDataModule;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.OZCPRequestAbstract;
import oz.framework.cp.message.OZFrameworkConst;
import oz.framework.log.RecentLogData;
import oz.framework.monitor.MonitorRecord;
import oz.framework.ws.IWSDL;
import oz.framework.ws.OZWebServiceException;

/**
 * <code>OZWS_Abstract</code>  OZ Web Service Abstract
 */

public abstract class OZWS_Abstract implements OZFrameworkConst, IWSDL, MonitorRecord {

    /**
     * Subclass hook that takes the incoming SOAP envelope and extracts what the operation needs;
     * failures are reported as OZWebServiceException.
     */
    public abstract void read(Envelope reqEnvelope) throws OZWebServiceException;
    /**
     * Subclass hook that writes the operation's result to the given output stream, with the
     * servlet and request passed in for anything the reply depends on.
     */
    public abstract void fetchMessage(OZDataOutputStream dos, HttpServlet http_servlet, HttpServletRequest http_request)
            throws OZWebServiceException;
    /**
     * Subclass hook returning the name under which this wrapper identifies its service.
     */
    public abstract String getServiceName();

    /**
     * Builds the WSDL as one string in fixed order: types (two schemas), messages, portType, SOAP
     * binding, then the service element from getService, then the closing tag. Only location
     * varies between calls, so the output is otherwise identical every time. Three operations are
     * described: requestDataModule, requestDAC and requestDAC2. requestDataService has a code in
     * getOperationType but no operation here.
     */
    public static String getWSDL(String location) {
        StringBuffer buff = new StringBuffer();
        buff.append("<?xml version='1.0' encoding='UTF-8'?>\n");
        // The impl and intf prefixes both bind the service namespace, and tns1 binds the meta
        // namespace; every type reference below uses one of these prefixes.
        buff.append("<wsdl:definitions targetNamespace='http://ws.vendor.example' xmlns:impl='http://ws.vendor.example' xmlns:intf='http://ws.vendor.example' xmlns:tns1='http://meta.ws.vendor.example' xmlns:wsdl='http://schemas.xmlsoap.org/wsdl/' xmlns:wsdlsoap='http://schemas.xmlsoap.org/wsdl/soap/' xmlns:wsi='http://ws-i.org/profiles/basic/1.1/xsd' xmlns:xsd='http://www.w3.org/2001/XMLSchema'>\n");
        buff.append("    <wsdl:types>\n");

        // First schema holds the record, parameter and constant types in the meta namespace. It
        // imports the service namespace because several elements here are typed as impl:ArrayOf_*
        // wrappers defined in the second schema.
        buff.append("        <schema targetNamespace='http://meta.ws.vendor.example' xmlns='http://www.w3.org/2001/XMLSchema' xmlns:impl='http://ws.vendor.example' xmlns:wsdl='http://schemas.xmlsoap.org/wsdl/' xmlns:xsd='http://www.w3.org/2001/XMLSchema'>\n");
            // METADATA_TYPE
        buff.append("            <import namespace='http://ws.vendor.example'/>\n");
        // Name/value pair; the second schema wraps it in an array, and the OZATTRIBUTES element
        // carried in the SOAP header uses that array.
        buff.append("            <xsd:complexType name='OZAttribute'>\n");
        buff.append("                <xsd:sequence>\n");
        buff.append("                    <xsd:element name='NAME' nillable='true' type='xsd:string'/>\n");
        buff.append("                    <xsd:element name='VALUE' nillable='true' type='xsd:string' />\n");
        buff.append("                </xsd:sequence>\n");
        buff.append("            </xsd:complexType>\n");
        // Only NAME is required (minOccurs 1); TYPE, restricted to the Const_FIELD column types,
        // and VALUE may be omitted. The same type serves OZPARAMS entries and the S and D items of
        // data actions.
        buff.append("            <xsd:complexType name='Param'>\n");
        buff.append("                <xsd:sequence>\n");
        buff.append("                    <xsd:element name='NAME' minOccurs='1' maxOccurs='1' nillable='true' type='xsd:string'/>\n");
        buff.append("                    <xsd:element name='TYPE' minOccurs='0' maxOccurs='1' nillable='true' type='tns1:Const_FIELD'/>\n");
        buff.append("                    <xsd:element name='VALUE' minOccurs='0' maxOccurs='1' nillable='true' type='xsd:string'/>\n");
        buff.append("                </xsd:sequence>\n");
        buff.append("            </xsd:complexType>\n");
        // Names a data set with optional integer MAXROW and NO; OZData reuses it for DATASET,
        // INVALIDSET and MAXROWSOFSET.
        buff.append("            <xsd:complexType name='DataSet'>\n");
        buff.append("                <xsd:sequence>\n");
        buff.append("                    <xsd:element name='NAME' nillable='true' type='xsd:string'/>\n");
        buff.append("                    <xsd:element name='MAXROW' minOccurs='0' maxOccurs='1' nillable='true' type='xsd:integer'/>\n");
        buff.append("                    <xsd:element name='NO' minOccurs='0' maxOccurs='1' nillable='true' type='xsd:integer'/>\n");
        buff.append("                </xsd:sequence>\n");
        buff.append("            </xsd:complexType>\n");
        // Describes a set's columns through a FIELD array; MASTERSET, when present, names another
        // set as its master.
        buff.append("            <xsd:complexType name='DataSetInfo'>\n");
        buff.append("                <xsd:sequence>\n");
        buff.append("                    <xsd:element name='NAME' nillable='true' type='xsd:string'/>\n");
        buff.append("                    <xsd:element name='MASTERSET' minOccurs='0' maxOccurs='1' nillable='true' type='xsd:string'/>\n");
        buff.append("                    <xsd:element name='FIELDINFO' nillable='true' type='impl:ArrayOf_tns1_FIELD'/>\n");
        buff.append("                </xsd:sequence>\n");
        buff.append("            </xsd:complexType>\n");
        // One column: its name and a Const_FIELD type code.
        buff.append("            <xsd:complexType name='Field'>\n");
        buff.append("                <xsd:sequence>\n");
        buff.append("                    <xsd:element name='NAME' nillable='true' type='xsd:string'/>\n");
        buff.append("                    <xsd:element name='TYPE' nillable='true' type='tns1:Const_FIELD'/>\n");
        buff.append("                </xsd:sequence>\n");
        buff.append("            </xsd:complexType>\n");
        // A result set is a name plus an array of Record elements.
        buff.append("            <xsd:complexType name='OZDataSet'>\n");
        buff.append("                <xsd:sequence>\n");
        buff.append("                    <xsd:element name='NAME' nillable='true' type='xsd:string'/>\n");
        buff.append("                    <xsd:element name='RECORDS' nillable='true' type='impl:ArrayOf_tns1_RECORD'/>\n");
        buff.append("                </xsd:sequence>\n");
        buff.append("            </xsd:complexType>\n");
        // A record holds column values as strings in COLS. DETAILS can nest further OZDataSet
        // arrays, so result data may form a master-detail tree of any depth.
        buff.append("            <xsd:complexType name='Record'>\n");
        buff.append("                <xsd:sequence>\n");
        buff.append("                    <xsd:element name='COLS' minOccurs='0' maxOccurs='1' nillable='true' type='impl:ArrayOf_tns1_COL' />\n");
        buff.append("                    <xsd:element name='DETAILS' minOccurs='0' maxOccurs='1' nillable='true' type='impl:ArrayOf_tns1_OZDATASET' />\n");
        buff.append("                </xsd:sequence>\n");
        buff.append("            </xsd:complexType>\n");
        // One data-change action. TYPE draws its value from Const_DAC, and SOURCE, DESTINATION and
        // MASTERPARAMETERLIST carry Param lists; every child is optional.
        buff.append("            <xsd:complexType name='DataActionInfo'>\n");
        buff.append("                <xsd:sequence>\n");
        buff.append("                    <xsd:element name='SETNAME' minOccurs='0' maxOccurs='1'  nillable='true' type='xsd:string'/>\n");
        buff.append("                    <xsd:element name='TYPE' minOccurs='0' maxOccurs='1'  nillable='true' type='tns1:Const_DAC'/>\n");
        buff.append("                    <xsd:element name='EXTARG' minOccurs='0' maxOccurs='1'  nillable='true' type='xsd:string'/>\n");
        buff.append("                    <xsd:element name='SOURCE' minOccurs='0' maxOccurs='1' nillable='true' type='impl:ArrayOf_tns1_SOURCE'/>\n");
        buff.append("                    <xsd:element name='DESTINATION' minOccurs='0' maxOccurs='1' nillable='true' type='impl:ArrayOf_tns1_DESTINATION'/>\n");
        buff.append("                    <xsd:element name='MASTERPARAMETERLIST' minOccurs='0' maxOccurs='1' nillable='true' type='impl:ArrayOf_tns1_MASTERPARAMS'/>\n");
        buff.append("                    <xsd:element name='MESSAGE' minOccurs='0' maxOccurs='1'  nillable='true' type='xsd:string'/>\n");
        buff.append("                </xsd:sequence>\n");
        buff.append("            </xsd:complexType>\n");
           // CONSTANTS_TYPE
        buff.append("            <xsd:simpleType name='Const_DAC'>\n");
        buff.append("                <xsd:restriction base='xsd:string'>\n");
        buff.append("                    <xsd:enumeration value='Insert'/>\n");
        buff.append("                    <xsd:enumeration value='RowUpdate'/>\n");
        buff.append("                    <xsd:enumeration value='Delete'/>\n");
        buff.append("                </xsd:restriction>\n");
        buff.append("            </xsd:simpleType>\n");
        // Values for OZData.CACHEDMTYPE: FILE or MEMORY.
        buff.append("            <xsd:simpleType name='Const_DM'>\n");
        buff.append("                <xsd:restriction base='xsd:string'>\n");
        buff.append("                    <xsd:enumeration value='FILE'/>\n");
        buff.append("                    <xsd:enumeration value='MEMORY'/>\n");
        buff.append("                </xsd:restriction>\n");
        buff.append("            </xsd:simpleType>\n");
        // Values for OZData.FETCHUNIT: PER_DATAMODULE or PER_DATASET.
        buff.append("            <xsd:simpleType name='Const_FETCH'>\n");
        buff.append("                <xsd:restriction base='xsd:string'>\n");
        buff.append("                    <xsd:enumeration value='PER_DATAMODULE'/>\n");
        buff.append("                    <xsd:enumeration value='PER_DATASET'/>\n");
        buff.append("                </xsd:restriction>\n");
        buff.append("            </xsd:simpleType>\n");
            // JDBC_TYPE
        buff.append("            <xsd:simpleType name='Const_FIELD'>\n");
        buff.append("                <xsd:restriction base='xsd:string'>\n");
        buff.append("                    <xsd:enumeration value='BIT'/>\n");
        buff.append("                    <xsd:enumeration value='TINYINT'/>\n");
        buff.append("                    <xsd:enumeration value='SMALLINT'/>\n");
        buff.append("                    <xsd:enumeration value='INTEGER'/>\n");
        buff.append("                    <xsd:enumeration value='INT'/>\n");
        buff.append("                    <xsd:enumeration value='BIGINT'/>\n");
        buff.append("                    <xsd:enumeration value='FLOAT'/>\n");
        buff.append("                    <xsd:enumeration value='REAL'/>\n");
        buff.append("                    <xsd:enumeration value='DOUBLE'/>\n");
        buff.append("                    <xsd:enumeration value='NUMERIC'/>\n");
        buff.append("                    <xsd:enumeration value='DECIMAL'/>\n");
        buff.append("                    <xsd:enumeration value='CHAR'/>\n");
        buff.append("                    <xsd:enumeration value='VARCHAR'/>\n");
        buff.append("                    <xsd:enumeration value='LONGVARCHAR'/>\n");
        buff.append("                    <xsd:enumeration value='DATE'/>\n");
        buff.append("                    <xsd:enumeration value='TIME'/>\n");
        buff.append("                    <xsd:enumeration value='TIMESTAMP'/>\n");
        buff.append("                    <xsd:enumeration value='BINARY'/>\n");
        buff.append("                    <xsd:enumeration value='VARBINARY'/>\n");
        buff.append("                    <xsd:enumeration value='LONGVARBINARY'/>\n");
        buff.append("                    <xsd:enumeration value='BLOB'/>\n");
        buff.append("                    <xsd:enumeration value='CLOB'/>\n");
        buff.append("                    <xsd:enumeration value='OTHER'/>\n");
        buff.append("                </xsd:restriction>\n");
        buff.append("            </xsd:simpleType>\n");
            // BASE_TYPE
        buff.append("            <xsd:complexType name='OZData'>\n");
        buff.append("                <xsd:sequence>\n");
        buff.append("                    <xsd:element name='VER' minOccurs='0' maxOccurs='1' type='xsd:string'/>\n");
        buff.append("                    <xsd:element name='ODINAME' minOccurs='0' maxOccurs='1' nillable='true' type='xsd:string'/>\n");
        buff.append("                    <xsd:element name='CATEGORY' minOccurs='0' maxOccurs='1' nillable='true' type='xsd:string'/>\n");
        buff.append("                    <xsd:element name='REFRESH' minOccurs='0' maxOccurs='1' nillable='true' type='xsd:boolean'/>\n");
        buff.append("                    <xsd:element name='CACHEDMTYPE' minOccurs='0' maxOccurs='1' nillable='true' type='tns1:Const_DM'/>\n");
        buff.append("                    <xsd:element name='FETCHUNIT' minOccurs='0' maxOccurs='1' nillable='true' type='tns1:Const_FETCH'/>\n");
        buff.append("                    <xsd:element name='OZPARAMS' minOccurs='0' maxOccurs='1' nillable='true' type='impl:ArrayOf_tns1_PARAM'/>\n");
        buff.append("                    <xsd:element name='DATASET' minOccurs='0' maxOccurs='1' nillable='true' type='tns1:DataSet'/>\n");
        buff.append("                    <xsd:element name='INVALIDSET' minOccurs='0' maxOccurs='1' nillable='true' type='impl:ArrayOf_tns1_DATASET'/>\n");
        buff.append("                    <xsd:element name='MASTERPARAMETERLIST' minOccurs='0' maxOccurs='1' nillable='true' type='impl:ArrayOf_tns1_MASTERPARAMS'/>\n");
        buff.append("                    <xsd:element name='MAXROWSOFSET' minOccurs='0' maxOccurs='1' nillable='true' type='impl:ArrayOf_tns1_DATASET'/>\n");
        buff.append("                    <xsd:element name='OZDATASETINFOS' minOccurs='0' maxOccurs='1' nillable='true' type='impl:ArrayOf_tns1_DATASETINFO'/>\n");
        buff.append("                    <xsd:element name='OZDATARESULT' minOccurs='0' maxOccurs='1' nillable='true' type='impl:ArrayOf_tns1_OZDATASET'/>\n");
        buff.append("                    <xsd:element name='OZDATAACTIONS' minOccurs='0' maxOccurs='1' nillable='true' type='impl:ArrayOf_tns1_DATAACTIONINFO'/>\n");
        buff.append("                </xsd:sequence>\n");
        buff.append("            </xsd:complexType>\n");
        buff.append("        </schema>\n");

        // Second schema, in the service namespace, holds the array wrappers and the top-level
        // elements. It imports the meta namespace for the item types.
        buff.append("        <schema targetNamespace='http://ws.vendor.example' xmlns='http://www.w3.org/2001/XMLSchema' xmlns:tns1='http://meta.ws.vendor.example' xmlns:wsdl='http://schemas.xmlsoap.org/wsdl/' xmlns:xsd='http://www.w3.org/2001/XMLSchema'>\n");
            // ARRAY_TYPE
        buff.append("            <import namespace='http://meta.ws.vendor.example'/>\n");
        // Each ArrayOf_* type is a sequence of zero or more items of one type, each item nillable,
        // so an empty array is valid.
        buff.append("            <xsd:complexType name='ArrayOf_tns1_OZATTRIBUTE'>\n");
        buff.append("                <xsd:sequence>\n");
        buff.append("                    <xsd:element maxOccurs='unbounded' minOccurs='0' name='OZATTRIBUTE' nillable='true' type='tns1:OZAttribute'/>\n");
        buff.append("                </xsd:sequence>\n");
        buff.append("            </xsd:complexType>\n");
        buff.append("            <xsd:complexType name='ArrayOf_tns1_PARAM'>\n");
        buff.append("                <xsd:sequence>\n");
        buff.append("                    <xsd:element maxOccurs='unbounded' minOccurs='0' name='PARAM' nillable='true' type='tns1:Param'/>\n");
        buff.append("                </xsd:sequence>\n");
        buff.append("            </xsd:complexType>\n");
        buff.append("            <xsd:complexType name='ArrayOf_tns1_DATASET'>\n");
        buff.append("                <xsd:sequence>\n");
        buff.append("                    <xsd:element maxOccurs='unbounded' minOccurs='0' name='DATASET' nillable='true' type='tns1:DataSet'/>\n");
        buff.append("                </xsd:sequence>\n");
        buff.append("            </xsd:complexType>\n");
        // An array of arrays: each MASTERPARAMETER item is itself a PARAM list, giving one
        // parameter list per master row.
        buff.append("            <xsd:complexType name='ArrayOf_tns1_MASTERPARAMS'>\n");
        buff.append("                <xsd:sequence>\n");
        buff.append("                    <xsd:element maxOccurs='unbounded' minOccurs='0' name='MASTERPARAMETER' nillable='true' type='impl:ArrayOf_tns1_PARAM'/>\n");
        buff.append("                </xsd:sequence>\n");
        buff.append("            </xsd:complexType>\n");
        buff.append("            <xsd:complexType name='ArrayOf_tns1_OZDATASET'>\n");
        buff.append("                <xsd:sequence>\n");
        buff.append("                    <xsd:element maxOccurs='unbounded' minOccurs='0' name='OZDATASET' nillable='true' type='tns1:OZDataSet'/>\n");
        buff.append("                </xsd:sequence>\n");
        buff.append("            </xsd:complexType>\n");
        buff.append("            <xsd:complexType name='ArrayOf_tns1_DATASETINFO'>\n");
        buff.append("                <xsd:sequence>\n");
        buff.append("                    <xsd:element maxOccurs='unbounded' minOccurs='0' name='DATASETINFO' nillable='true' type='tns1:DataSetInfo'/>\n");
        buff.append("                </xsd:sequence>\n");
        buff.append("            </xsd:complexType>\n");
        buff.append("            <xsd:complexType name='ArrayOf_tns1_FIELD'>\n");
        buff.append("                <xsd:sequence>\n");
        buff.append("                    <xsd:element maxOccurs='unbounded' minOccurs='0' name='FIELD' nillable='true' type='tns1:Field'/>\n");
        buff.append("                </xsd:sequence>\n");
        buff.append("            </xsd:complexType>\n");
        buff.append("            <xsd:complexType name='ArrayOf_tns1_RECORD'>\n");
        buff.append("                <xsd:sequence>\n");
        buff.append("                    <xsd:element maxOccurs='unbounded' minOccurs='0' name='RECORD' nillable='true' type='tns1:Record'/>\n");
        buff.append("                </xsd:sequence>\n");
        buff.append("            </xsd:complexType>\n");
        // Column values are plain strings, whatever Const_FIELD type their Field declares.
        buff.append("            <xsd:complexType name='ArrayOf_tns1_COL'>\n");
        buff.append("                <xsd:sequence>\n");
        buff.append("                    <xsd:element maxOccurs='unbounded' minOccurs='0' name='COL' nillable='true' type='xsd:string'/>\n");
        buff.append("                </xsd:sequence>\n");
        buff.append("            </xsd:complexType>\n");
        buff.append("            <xsd:complexType name='ArrayOf_tns1_DATAACTIONINFO'>\n");
        buff.append("                <xsd:sequence>\n");
        buff.append("                    <xsd:element maxOccurs='unbounded' minOccurs='0' name='DATAACTIONINFO' nillable='true' type='tns1:DataActionInfo'/>\n");
        buff.append("                </xsd:sequence>\n");
        buff.append("            </xsd:complexType>\n");
        // SOURCE and DESTINATION items use the short element names S and D but carry the same
        // Param type.
        buff.append("            <xsd:complexType name='ArrayOf_tns1_SOURCE'>\n");
        buff.append("                <xsd:sequence>\n");
        buff.append("                    <xsd:element maxOccurs='unbounded' minOccurs='0' name='S' nillable='true' type='tns1:Param'/>\n");
        buff.append("                </xsd:sequence>\n");
        buff.append("            </xsd:complexType>\n");
        buff.append("            <xsd:complexType name='ArrayOf_tns1_DESTINATION'>\n");
        buff.append("                <xsd:sequence>\n");
        buff.append("                    <xsd:element maxOccurs='unbounded' minOccurs='0' name='D' nillable='true' type='tns1:Param'/>\n");
        buff.append("                </xsd:sequence>\n");
        buff.append("            </xsd:complexType>\n");
        // Header element whose OZATTRIBUTE child is a name/value array; the OZHeader message
        // carries it.
        buff.append("            <xsd:element name='OZATTRIBUTES'>\n");
        buff.append("                <xsd:complexType>\n");
        buff.append("                    <xsd:sequence>\n");
        buff.append("                        <xsd:element name='OZATTRIBUTE' nillable='true' type='impl:ArrayOf_tns1_OZATTRIBUTE' />\n");
        buff.append("                    </xsd:sequence>\n");
        buff.append("                </xsd:complexType>\n");
        buff.append("            </xsd:element>\n");
        // All six request and response elements wrap a single OZDATA of type OZData, so the three
        // operations exchange the same payload shape and differ only in element name.
        buff.append("            <xsd:element name='requestDataModule'>\n");
        buff.append("                <xsd:complexType>\n");
        buff.append("                    <xsd:sequence>\n");
        buff.append("                        <xsd:element name='OZDATA' nillable='true' type='tns1:OZData'/>\n");
        buff.append("                    </xsd:sequence>\n");
        buff.append("                </xsd:complexType>\n");
        buff.append("            </xsd:element>\n");
        buff.append("            <xsd:element name='responseDataModule'>\n");
        buff.append("                <xsd:complexType>\n");
        buff.append("                    <xsd:sequence>\n");
        buff.append("                        <xsd:element name='OZDATA' nillable='true' type='tns1:OZData'/>\n");
        buff.append("                    </xsd:sequence>\n");
        buff.append("                </xsd:complexType>\n");
        buff.append("            </xsd:element>\n");
        buff.append("            <xsd:element name='requestDAC'>\n");
        buff.append("                <xsd:complexType>\n");
        buff.append("                    <xsd:sequence>\n");
        buff.append("                        <xsd:element name='OZDATA' nillable='true' type='tns1:OZData'/>\n");
        buff.append("                    </xsd:sequence>\n");
        buff.append("                </xsd:complexType>\n");
        buff.append("            </xsd:element>\n");
        buff.append("            <xsd:element name='responseDAC'>\n");
        buff.append("                <xsd:complexType>\n");
        buff.append("                    <xsd:sequence>\n");
        buff.append("                        <xsd:element name='OZDATA' nillable='true' type='tns1:OZData'/>\n");
        buff.append("                    </xsd:sequence>\n");
        buff.append("                </xsd:complexType>\n");
        buff.append("            </xsd:element>\n");
        buff.append("            <xsd:element name='requestDAC2'>\n");
        buff.append("                <xsd:complexType>\n");
        buff.append("                    <xsd:sequence>\n");
        buff.append("                        <xsd:element name='OZDATA' nillable='true' type='tns1:OZData'/>\n");
        buff.append("                    </xsd:sequence>\n");
        buff.append("                </xsd:complexType>\n");
        buff.append("            </xsd:element>\n");
        buff.append("            <xsd:element name='responseDAC2'>\n");
        buff.append("                <xsd:complexType>\n");
        buff.append("                    <xsd:sequence>\n");
        buff.append("                        <xsd:element name='OZDATA' nillable='true' type='tns1:OZData'/>\n");
        buff.append("                    </xsd:sequence>\n");
        buff.append("                </xsd:complexType>\n");
        buff.append("            </xsd:element>\n");

        buff.append("        </schema>\n");
        buff.append("    </wsdl:types>\n");
        // Header message: its single part points at the OZATTRIBUTES element, and the binding
        // attaches it to every operation's input.
        buff.append("   <wsdl:message name='OZHeader'>\n");
        buff.append("        <wsdl:part name='OZSOAPHEADER' element='impl:OZATTRIBUTES' /> \n");
        buff.append("    </wsdl:message>\n");
        buff.append("    <wsdl:message name='DataModuleRequest'>\n");
        buff.append("        <wsdl:part element='impl:requestDataModule' name='parameters'/>\n");
        buff.append("    </wsdl:message>\n");
        buff.append("    <wsdl:message name='DataModuleResponse'>\n");
        buff.append("        <wsdl:part element='impl:responseDataModule' name='parameters'/>\n");
        buff.append("    </wsdl:message>\n");
        buff.append("    <wsdl:message name='DACRequest'>\n");
        buff.append("        <wsdl:part element='impl:requestDAC' name='parameters'/>\n");
        buff.append("    </wsdl:message>\n");
        buff.append("    <wsdl:message name='DACResponse'>\n");
        buff.append("        <wsdl:part element='impl:responseDAC' name='parameters'/>\n");
        buff.append("    </wsdl:message>\n");
        buff.append("    <wsdl:message name='DAC2Request'>\n");
        buff.append("        <wsdl:part element='impl:requestDAC2' name='parameters'/>\n");
        buff.append("    </wsdl:message>\n");
        buff.append("    <wsdl:message name='DAC2Response'>\n");
        buff.append("        <wsdl:part element='impl:responseDAC2' name='parameters'/>\n");
        buff.append("    </wsdl:message>\n");

        // Abstract interface pairing each operation's input and output message; operation names
        // match the wrapper elements requestDataModule, requestDAC and requestDAC2.
        buff.append("    <wsdl:portType name='ODIService'>\n");
        buff.append("        <wsdl:operation name='requestDataModule'>\n");
        buff.append("            <wsdl:input message='impl:DataModuleRequest' name='DataModuleRequest'/>\n");
        buff.append("            <wsdl:output message='impl:DataModuleResponse' name='DataModuleResponse'/>\n");
        buff.append("        </wsdl:operation>\n");
        buff.append("        <wsdl:operation name='requestDAC'>\n");
        buff.append("            <wsdl:input message='impl:DACRequest' name='DACRequest'/>\n");
        buff.append("            <wsdl:output message='impl:DACResponse' name='DACResponse'/>\n");
        buff.append("        </wsdl:operation>\n");
        buff.append("        <wsdl:operation name='requestDAC2'>\n");
        buff.append("            <wsdl:input message='impl:DAC2Request' name='DAC2Request'/>\n");
        buff.append("            <wsdl:output message='impl:DAC2Response' name='DAC2Response'/>\n");
        buff.append("        </wsdl:operation>\n");
        buff.append("    </wsdl:portType>\n");

        // Binding in document style over SOAP HTTP, with literal bodies and an empty soapAction on
        // each operation.
        buff.append("    <wsdl:binding name='ODIServiceSoapBinding' type='impl:ODIService'>\n");
        buff.append("        <wsdlsoap:binding style='document' transport='http://schemas.xmlsoap.org/soap/http'/>\n");
        buff.append("        <wsdl:operation name='requestDataModule'>\n");
        buff.append("            <wsdlsoap:operation soapAction=''/>\n");
        buff.append("            <wsdl:input name='DataModuleRequest'>\n");
        // The OZHeader part is declared on inputs only; outputs carry a literal body with no
        // header.
        buff.append("                <wsdlsoap:header message='impl:OZHeader' part='OZSOAPHEADER' use='literal' /> \n");
        buff.append("                <wsdlsoap:body use='literal'/>\n");
        buff.append("            </wsdl:input>\n");
        buff.append("            <wsdl:output name='DataModuleResponse'>\n");
        buff.append("                <wsdlsoap:body use='literal'/>\n");
        buff.append("            </wsdl:output>\n");
        buff.append("        </wsdl:operation>\n");
        buff.append("        <wsdl:operation name='requestDAC'>\n");
        buff.append("            <wsdlsoap:operation soapAction=''/>\n");
        buff.append("            <wsdl:input name='DACRequest'>\n");
        buff.append("                <wsdlsoap:header message='impl:OZHeader' part='OZSOAPHEADER' use='literal' /> \n");
        buff.append("                <wsdlsoap:body use='literal'/>\n");
        buff.append("            </wsdl:input>\n");
        buff.append("            <wsdl:output name='DACResponse'>\n");
        buff.append("                <wsdlsoap:body use='literal'/>\n");
        buff.append("            </wsdl:output>\n");
        buff.append("        </wsdl:operation>\n");
        buff.append("        <wsdl:operation name='requestDAC2'>\n");
        buff.append("            <wsdlsoap:operation soapAction=''/>\n");
        buff.append("            <wsdl:input name='DAC2Request'>\n");
        buff.append("                <wsdlsoap:header message='impl:OZHeader' part='OZSOAPHEADER' use='literal' /> \n");
        buff.append("                <wsdlsoap:body use='literal'/>\n");
        buff.append("            </wsdl:input>\n");
        buff.append("            <wsdl:output name='DAC2Response'>\n");
        buff.append("                <wsdlsoap:body use='literal'/>\n");
        buff.append("            </wsdl:output>\n");
        buff.append("        </wsdl:operation>\n");
        buff.append("    </wsdl:binding>\n");

        // Location to Service
        buff.append(getService(location));

        // Closes the root element opened before the types section; the service element must be
        // appended before this line to sit inside it.
        buff.append("</wsdl:definitions>\n");
        return  buff.toString();
    }

    /**
     * Builds the service element whose single port uses the SOAP binding above.
     */
    private static String getService(String location) {
        StringBuffer buff = new StringBuffer();
        buff.append("    <wsdl:service name='ODIServiceService'>\n");
        buff.append("        <wsdl:port binding='impl:ODIServiceSoapBinding' name='ODIService'>\n");
        // The location is inserted as given with /ODIService appended. For example, location
        // base/oz gives the endpoint base/oz/ODIService, and a trailing slash on location would
        // double the separator.
        buff.append("            <wsdlsoap:address location='").append(location).append("/ODIService'/>\n");
        buff.append("        </wsdl:port>\n");
        buff.append("    </wsdl:service>\n");
        return  buff.toString();
    }

    /**
     * Sentinel returned by getOperationType for null, empty or unrecognised names, and therefore
     * what getServiceCode reports in those cases.
     */
    public static final int INVALID_OPERATION 		= -1;
    /**
     * Set once by the constructor and read by getServiceCode and getServiceParameterString. It is
     * public, so a later assignment changes what both report.
     */
    public String _operationName;

    /**
     * A null op is tolerated: getServiceCode then returns INVALID_OPERATION and
     * getServiceParameterString returns the fixed label.
     */
    public OZWS_Abstract(String op) {
        this._operationName = op;
    }

    // maps the operation name's suffix to its service code
    public int getOperationType(String operation) {
        // Checks empty input first so that no suffix test runs on it; null and the empty string
        // yield the same sentinel.
        if (operation == null || "".equals(operation)) {
            return INVALID_OPERATION;
        } else if (operation.endsWith("requestDataModule")) {
            return 1400;
        } else if (operation.endsWith("requestDAC")) {
            return 1401;
        } else if (operation.endsWith("requestDAC2")) {
            return 1402;
        } else if (operation.endsWith("requestDataService")) {
            return 1403;
        } else {
            return INVALID_OPERATION;
        }
    }

    /**
     * Marks the protocol request as an XML service and as not a USL request before it is processed
     * further.
     */
    public void init(OZCPRequestAbstract cprequest) {
        cprequest.setServiceType("XML");
        cprequest.setIsUSLRequest(false);
    }

    // ======================================
    // Monitor
    // ======================================

    long start_time = 0;

    /**
     * Stored as given; the unit is whatever the caller uses, and 0 until set.
     */
    public void setStartTime(long time) {
        this.start_time = time;
    }

    public long getStartTime() {
        return this.start_time;
    }

    /**
     * This wrapper never reports DB session IDs; the empty string is its constant answer.
     */
    public String getDBSessionIDList() {
        return "";
    }

    /**
     * Null until setClientIP is called, and getClientIP returns it unchanged.
     */
    String client_ip = null;

    public void setClientIP(String clientip) {
        this.client_ip = clientip;
    }

    public String getClientIP() {
        return client_ip;
    }

    /**
     * Defaults to 0 until setServiceStatus is called.
     */
    private int serviceStatus;

    public void setServiceStatus(int status) {
        this.serviceStatus = status;
    }

    public int getServiceStatus() {
        return this.serviceStatus;
    }

    /**
     * Returns a fixed label unless the operation name is exactly requestDataService. Suffix
     * matching as in getOperationType does not apply here, so ns:requestDataService gets the
     * label.
     */
    public String getServiceParameterString() {
        if (_operationName == null || (!_operationName.equals("requestDataService"))) {
            return "OZ Web Service";
        } else {
            StringBuffer sb = new StringBuffer();
            // Walks every request parameter name except submit, compared case-insensitively,
            // appending name=value with nothing between pairs. For example, parameters a=1,
            // submit=Go and b=2 give a=1b=2, in the order the container enumerates them.
            for (Enumeration e = this.http_request.getParameterNames(); e.hasMoreElements(); ) {
                String name = (String) e.nextElement();
                if (name.equalsIgnoreCase("submit")) continue;
                sb.append(name);
                sb.append("=");
                // getParameter returns only the first value of a repeated parameter, so later
                // values are not shown.
                sb.append(this.http_request.getParameter(name));
            }
            return sb.toString();
        }
    }

    /**
     * Derives the code from the stored operation name on each call rather than caching it, so it
     * follows any change to _operationName.
     */
    public int getServiceCode() {
        return getOperationType(this._operationName);
    }

    /**
     * Held only so getHttpServlet can hand it back; this class does not use it otherwise.
     */
    private HttpServlet http_servlet;

    public void setHttpServlet(HttpServlet servlet) {
        this.http_servlet = servlet;
    }

    public HttpServlet getHttpServlet() {
        return this.http_servlet;
    }

    /**
     * Null until setHttpRequest is called. getServiceParameterString dereferences it for the
     * requestDataService operation.
     */
    private HttpServletRequest http_request = null;

    public void setHttpRequest(HttpServletRequest request) {
        this.http_request = request;
    }

    public HttpServletRequest getHttpRequest() {
        return this.http_request;
    }

    /**
     * No user is associated with a web-service call here, so the name is always empty.
     */
    public String getUser() {
        return "";
    }

    /**
     * Holds the session identifier object passed to setSessionID, by reference; it is public, so
     * callers may also read it directly.
     */
    public Object sID;

    public void setSessionID(Object sessionID) {
        this.sID = sessionID;
    }

    /**
     * Log data supplied by the caller and returned as is; this class never creates it.
     */
    private RecentLogData logData;

    public void setRecentLogData(RecentLogData logData) {
        this.logData = logData;
    }

    public RecentLogData getRecentLogData() {
        return this.logData;
    }

    /**
     * Null until setErrorMsg is called.
     */
    private String errorMsg;

    public void setErrorMsg(String error_msg) {
        this.errorMsg = error_msg;
    }

    public String getErrorMsg() {
        return this.errorMsg;
    }

    /**
     * Starts at -1905 and keeps that value until setErrorCode replaces it, so a reader sees -1905
     * when no code was set.
     */
    private int errorCode = -1905;

    public void setErrorCode(int code) {
        this.errorCode = code;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    /**
     * Stack trace text supplied by the caller; null until setErrorStackTrace is called.
     */
    private String stackTrace;

    public void setErrorStackTrace(String stack_trace) {
        this.stackTrace = stack_trace;
    }

    public String getErrorStackTrace() {
        return this.stackTrace;
    }

    /**
     * Names the thread that calls this getter, which matches the serving thread only when the
     * monitor reads it on that thread.
     */
    public String getThreadName() {
        return Thread.currentThread().getName();
    }

    private String dbConns = "";

    /**
     * Rebuilds dbConns from the module's connection map. A null module or a null map returns early
     * and leaves the previous summary, initially the empty string, in place.
     */
    public void setDBConns(OZDataModule ozdatamodule) {
        if (ozdatamodule == null) {
            return;
        }
        // The map is read as String keys with Integer counts, per the casts below.
        HashMap map = ozdatamodule.getDBConns();
        if (map == null) {
            return;
        }
        // Keys are copied into an array so the index can tell the last entry, which is written
        // without the trailing comma. HashMap gives no fixed order, so entries appear in its
        // iteration order.
        String[] keys = (String[]) map.keySet().toArray(new String[0]);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < keys.length; ++i) {
            Integer count = (Integer) map.get(keys[i]);
            // For a map with ora=2 and db2=1 the loop yields ora[2],db2[1], or the reverse order;
            // a single entry gives just ora[2].
            if (i == keys.length - 1) {
                sb.append(keys[i] + "[" + count.intValue() + "]");
                continue;
            }
            sb.append(keys[i] + "[" + count.intValue() + "]" + ",");
        }
        // Replaces the earlier summary outright; an empty map yields an empty string here.
        this.dbConns = sb.toString();
    }

    /**
     * Returns the last summary built by setDBConns, or the empty string if it never completed a
     * build.
     */
    public String getDBConns() {
        return this.dbConns;
    }
}
