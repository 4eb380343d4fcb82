/*
 * Carries server configuration requests for data sources, external modules, SAP aliases, mail
 * aliases, UDL and USL settings and security policies. write sends the class name, environment,
 * type code and a type-specific payload, and read decodes that payload after the environment.
 * fetchMessage applies the decoded request to a manager obtained from ResourceManager and writes a
 * FrameworkResponseProperties. The type code chosen with setType selects the branch in all three
 * methods, so the layout each read case expects must match the write case for the same code. Types
 * 1501, 1511, 1512, 1517, 1521, 1531, 1535, 1536, 1541, 1542, 1601 and 1701 carry no payload and
 * act only in fetchMessage.
 */
package oz.framework.cp.message;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import oz.framework.cp.OZCPException;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.ds.DataSourceManager;
import oz.framework.log.OZLogManager;
import oz.framework.policy.SecurityPolicy;
import oz.server.ResourceManager;
import oz.util.OZAttributeList;
import oz.util.SortProperties;
import oz.util.StreamUtils;
import oz.version.OZSERVERFRAMEWORKVER;

public class FrameworkRequestProperties extends OZCPRequestAbstract 
implements OZFrameworkConst {

    /**
     * Static logger shared by all instances. Its category ends in FrameworkRequestParameterCM, not
     * in this class's name, so log filters must use that string.
     */
    protected static final OZLog  cat = OZLogManager.getLogger(
            OZSERVERFRAMEWORKVER.getLogVer() + ".FrameworkRequestParameterCM");


    // data source related items
    private String              dataSourceName;
    /**
     * Only type 1514 fills this field, and fetchMessage passes it to DataSourceManager.modify
     * right after dataSourceName.
     */
    private String              targetDataSourceName;
    /**
     * Filled by types 1513 and 1514, where it always follows the data source name or names on the
     * stream.
     */
    private String              dataSourceVendor;

    // external module related items
    private String              externalModuleName;
    /**
     * Carried only by type 1533, between externalModuleName and the attribute list.
     */
    private String              modifiedExternalModuleName;

    // mail related items
    private String              mailAlias;
    /**
     * Carried only by type 1603, and passed as the second argument of updateConfig.
     */
    private String              modifiedMailAlias;

    // sap alias related items
    private String              sapAliasName;
    /**
     * Types 1543 and 1544 both carry this field. For 1544 it comes after targetSapAliasName on the
     * stream.
     */
    private String              sapAliasType;
    /**
     * Only type 1544 uses this field, placed between sapAliasName and sapAliasType.
     */
    private String              targetSapAliasName;

    // generic items
    private Properties          properties;
    /**
     * Filled by read() and written by write() for type 1518, so the same message round-trips it
     * under one type.
     */
    private SortProperties      sortProperties;
    /**
     * Payload list for types 1513, 1514, 1532, 1533, 1543, 1544, 1602 and 1603. read replaces it
     * with a new list each time. write calls attributeList.write for those types, so it must be
     * non-null before any of them is written.
     */
    private OZAttributeList     attributeList;
    
    /**
     * Lets a sender build a 1602, 1603 or 1604 message without calling read. write emits this
     * value first for those types.
     */
    public void setMailAlias(String mailAlias) {
	this.mailAlias = mailAlias;
    }

    public void setModifiedMailAlias(String modifiedMailAlias) {
	this.modifiedMailAlias = modifiedMailAlias;
    }

    /**
     * Sets the same attributeList that every attribute-carrying type writes, so it also feeds the
     * data source, module and SAP payloads if the type is set to one of those.
     */
    public void setMailConfig(OZAttributeList attributeList) {
	this.attributeList = attributeList;
    }



    public FrameworkRequestProperties() {
        super();
        // write sends this string before the environment and the type, so every serialized message
        // begins with it.
        setClassName("oz.framework.cp.message.FrameworkRequestProperties");
    }


    /**
     * Decodes in the same order that write encodes, except for the leading class name:
     * environment, type int, then the payload for that type. A type with no case here reads
     * nothing more. Fields not used by the type keep whatever they held before.
     */
    public void read(OZDataInputStream istream) throws IOException {
        // read env. info.first
        env.read(istream);
        // read type
        setType(istream.readInt());


        switch (getType()) {
        // modify UDL / USL properties
        case 1502:
        case 1522:
            
            // A new Properties replaces the old one rather than being cleared, so keys from an
            // earlier read on this object never survive.
            properties = new Properties();
            int count = istream.readInt();
            for(int i=0;i<count;i++){
                // Each pair is a key followed by its value. put replaces a repeated key, so size
                // can fall below count. For example, count 3 with keys a, b, a gives size 2, and
                // that smaller number goes into serviceParameter.
                properties.put(istream.readString(),istream.readString());
            }
            serviceParameter.append("properties;").append(properties.size());
            break;
            
        // add data source
        case 1513:
            dataSourceName      = istream.readString();
            dataSourceVendor    = istream.readString();
            // A new list is built for each message, so attributes from an earlier read on this
            // object do not mix in.
            attributeList       = new OZAttributeList();
            attributeList.read(istream);
            serviceParameter.append("datasource name;").append(dataSourceName)
            .append(",datasource vendor;").append(dataSourceVendor)
            .append(",properties;").append(attributeList.count());
            break;
            
        // modify data source
        case 1514:
            dataSourceName      = istream.readString();
            // The order is source name, target name, vendor. This matches write case 1514 and the
            // argument order of DataSourceManager.modify.
            targetDataSourceName= istream.readString();
            dataSourceVendor    = istream.readString();
            attributeList       = new OZAttributeList();
            attributeList.read(istream);
            serviceParameter.append("datasource name;").append(dataSourceName)
            .append(",target datasource name").append(targetDataSourceName)
            .append(",datasource vendor;").append(dataSourceVendor)
            .append(",properties;").append(attributeList.count());;
            break;
            
        // remove data source
        case 1515:
            // Remove types carry only a name. Types 1515, 1534, 1545 and 1604 each read and write
            // a single string.
            dataSourceName      = istream.readString();
            serviceParameter.append("datasource name;").append(dataSourceName);
            break;

        // modify security policies
        case 1518:
            // Unlike the other payload cases, this one appends nothing to serviceParameter.
            sortProperties = StreamUtils.readProperties(istream);
            break;

        // add external module
        case 1532:
            externalModuleName      = istream.readString();
            attributeList           = new OZAttributeList();
            attributeList.read(istream);
            serviceParameter.append("external module name;").append(externalModuleName)
            .append(",properties;").append(attributeList.count());
            break;

        // modify external module
        case 1533:
            externalModuleName          = istream.readString();
            modifiedExternalModuleName  = istream.readString();
            attributeList   = new OZAttributeList();
            attributeList.read(istream);
            serviceParameter.append("external module name;").append(externalModuleName)
            .append(",modified external module name;").append(modifiedExternalModuleName)
            .append(",properties;").append(attributeList.count());
            break;

        // remove external module
        case 1534:
            externalModuleName      = istream.readString();
            serviceParameter.append("external module name;").append(externalModuleName);
            break;

        // SAP alias
        case 1543:
            sapAliasName = istream.readString();
            sapAliasType = istream.readString();
            attributeList =  new OZAttributeList();
            attributeList.read(istream);
            serviceParameter.append("SAP alias name;").append(sapAliasName).append(",type;").append(sapAliasType)
            .append(",properties;").append(attributeList.count());
            break;

        case 1544:
            sapAliasName = istream.readString();
            // For 1544 the target name sits between the alias name and the type, so the field
            // order differs from 1543 by one inserted string.
            targetSapAliasName = istream.readString();
            sapAliasType = istream.readString();
            attributeList =  new OZAttributeList();
            attributeList.read(istream);
            serviceParameter.append("SAP alias name;").append(sapAliasName)
            .append(",target alias name").append(targetSapAliasName)
            .append(",type;").append(sapAliasType)
            .append(",properties;").append(attributeList.count());
            break;

        case 1545:
            sapAliasName = istream.readString();
            serviceParameter.append("SAP remove alias name;").append(sapAliasName);
            break;

        // Mail alias 추가
        case 1602:
            this.mailAlias = istream.readString();
            attributeList = new OZAttributeList();
            attributeList.read(istream);
            serviceParameter.append("mail config name;").append(this.mailAlias);
            serviceParameter.append(",properties;").append(attributeList.count());
            break;

        // Mail alias 수정
        case 1603:
            this.mailAlias = istream.readString();
            this.modifiedMailAlias = istream.readString();
            attributeList = new OZAttributeList();
            attributeList.read(istream);
            serviceParameter.append("mail config name;").append(this.mailAlias);
            serviceParameter.append(",new mail config name;").append(this.modifiedMailAlias);
            serviceParameter.append(",properties;").append(attributeList.count());
            break;

        // Mail alias 삭제
        case 1604:
            this.mailAlias = istream.readString();
            serviceParameter.append("mail config name;").append(this.mailAlias);
            break;
        }
    }


    /**
     * write
     */
    public void write(OZDataOutputStream ostream) throws IOException {
        // After the class name the order mirrors read. Each case assumes its fields were set by
        // read or by the setters, because a null properties or attributeList fails on first
        // access.
        ostream.writeString(getClassName());
        env.write(ostream);
        ostream.writeInt(getType());
        
        Enumeration enumeration;
        switch (getType()) {
            // modify UDL / USL properties
            case 1502:
            case 1522:
                // propertyNames follows Hashtable order, so pairs go out in no fixed order, and
                // read needs only the count and the pairs. properties.size() counts only direct
                // entries while propertyNames also lists defaults, so a Properties with a defaults
                // table would write more pairs than its count. The one built in read has no
                // defaults table.
                enumeration = properties.propertyNames();
                // For {a=1, b=2} this writes int 2, then a, 1, b, 2 or b, 2, a, 1.
                ostream.writeInt(properties.size());
                while(enumeration.hasMoreElements()){
                    String key = (String)enumeration.nextElement();
                    ostream.writeString(key);
                    ostream.writeString(properties.getProperty(key));
                }
                break;
                
            // add data source
            case 1513:
                ostream.writeString(dataSourceName);
                ostream.writeString(dataSourceVendor);
                attributeList.write(ostream);
                break;
                
            // modify data source
            case 1514:
                ostream.writeString(dataSourceName);
                ostream.writeString(targetDataSourceName);
                ostream.writeString(dataSourceVendor);
                attributeList.write(ostream);
                break;
                
            // remove data source
            case 1515:
                ostream.writeString(dataSourceName);
                break;

            // security policies
            case 1518:
                // The policy body is written under 1518, the same type under which read() expects
                // it. The two sides must agree on which type carries it.
                StreamUtils.writeProperties(ostream, sortProperties);
                break;

            // add external module
            case 1532:
                ostream.writeString(externalModuleName);
                attributeList.write(ostream);
                break;

            // modify external module
            case 1533:
                ostream.writeString(externalModuleName);
                ostream.writeString(modifiedExternalModuleName);
                attributeList.write(ostream);
                break;

            // remove external module
            case 1534:
                ostream.writeString(externalModuleName);
                break;

            // SAP alias
            case 1543:
                ostream.writeString(sapAliasName);
                ostream.writeString(sapAliasType);
                attributeList.write(ostream);
                break;

            case 1544:
                ostream.writeString(sapAliasName);
                ostream.writeString(targetSapAliasName);
                ostream.writeString(sapAliasType);
                attributeList.write(ostream);
                break;

            case 1545:
                ostream.writeString(sapAliasName);
                break;

            // Mail alias 추가
            case 1602:
                ostream.writeString(this.mailAlias);
                attributeList.write(ostream);
                break;

            // Mail alias 수정
            case 1603:
                ostream.writeString(this.mailAlias);
                ostream.writeString(this.modifiedMailAlias);
                attributeList.write(ostream);
                break;

            // Mail alias 제거
            case 1604:
                ostream.writeString(this.mailAlias);
                break;
        }
    }


    /**
     * fetch message
     */
    public void fetchMessage(OZDataOutputStream dataOutputStream, HttpServlet servlet,  HttpServletRequest request) throws OZCPException {
        // Builds one response per request. The type and environment come from this request, the
        // switch acts on the manager for that type, and the response is written only if the switch
        // ends without throwing.
        FrameworkResponseProperties response = new FrameworkResponseProperties();
        // get server resource manager
        ResourceManager resourceManager = ResourceManager.getInstance();
        
        cat.debug("Function Type ["+OZCPMessageAbstract.getTypeName(getType())+"]");
        // Type and environment are set before the switch, so every case returns them, including
        // the no-op ones.
        response.setType(getType());
        translateEnv(response.getEnvironment());

        Enumeration enumeration;
        // write out response
        try {
            switch (getType()) {
                // UDLManager configuration
                case 1501:
                    response.setAttributes(resourceManager.getUDLManager().attributes);
                    break;
                case 1502:
                	// The properties are saved first and then merged key by key into the manager's
                	// attributes list in place. The in-memory list changes only after save
                	// returns. For example, x=1 is saved, then attributes.put("x","1") runs.
                	resourceManager.getUDLManager().save(this.properties);
                    OZAttributeList	oldAttrList = resourceManager.getUDLManager().attributes;
                    enumeration = this.properties.propertyNames();
                    while(enumeration.hasMoreElements()){
                        String key = (String)enumeration.nextElement();
                        oldAttrList.put(key,this.properties.getProperty(key));
                    }
                	break;
                    
                    
                // USLManager configuration
                case 1521:
                    response.setProperties(resourceManager.getUSLManager().getConfiguration());
                    break;
                case 1522:
                    // Same pattern as 1502: setConfiguration runs first. Then each key is copied
                    // into the object that getConfiguration returns, fetched again on every pass
                    // of the loop.
                    resourceManager.getUSLManager().setConfiguration(this.properties);
                    enumeration = this.properties.propertyNames();
                    while(enumeration.hasMoreElements()){
                        Properties oldProperties = resourceManager.getUSLManager().getConfiguration();
                        String key = (String)enumeration.nextElement();
                        oldProperties.setProperty(key,this.properties.getProperty(key));
                    }
                    break;
                    
    
                // no operation
                case 1511:
                // These types only echo back the type and environment. read and write carry no
                // payload for them.
                case 1531:
                case 1535:
                case 1601:
                case 1701:
                    break;

                // ExternalModuleManager configuration
                case 1532:
                    resourceManager.getExternalModuleManager().addExternalModule(externalModuleName, attributeList);
                    break;
                case 1533:
                    resourceManager.getExternalModuleManager().modifyExternalModule(externalModuleName, modifiedExternalModuleName, attributeList);
                    break;
                case 1534:
                    resourceManager.getExternalModuleManager().removeExternalModule(externalModuleName);
                    break;
                case 1536:
                    response.setIsExteral_module(resourceManager.getExternalModuleManager().isExternalModule());
                    break;
    
                // database manager 설정
                case 1512:
                    // The return value of this call is not used. The vendor list is then read from
                    // the static DataSourceManager.vendorKeys.
                    resourceManager.getDataSourceManager();
                    response.setDictionary(DataSourceManager.vendorKeys);
                    break;
                    
                case 1513:
                    resourceManager.getDataSourceManager().add(dataSourceName, dataSourceVendor, attributeList);
                    break;
                    
                case 1514:
                    resourceManager.getDataSourceManager().modify(dataSourceName, targetDataSourceName, dataSourceVendor, attributeList);
                    break;
                    
                case 1515:
                    resourceManager.getDataSourceManager().remove(dataSourceName);
                    break;
                    
                // SecurityPolicy 설정
                case 1517:
                    // The return value is unused here. The policy is reached through
                    // SecurityPolicy.getInstance(), and getPropertiesWithDefaults fills the
                    // response's sortProperties.
                    resourceManager.getSecurityPolicyManagerEx();
                    response.setSortProperties(SecurityPolicy.getInstance().getPropertiesWithDefaults());
                    break;
                    
                case 1518:
                    // Saves the sortProperties decoded by read through the same singleton that
                    // 1517 reads from.
                    resourceManager.getSecurityPolicyManagerEx();
                    SecurityPolicy.getInstance().saveConfig(sortProperties);
                    break;
                    
                // Mail Manager configuration
                case 1602:
                    resourceManager.getOZMailManager().addConfig(this.mailAlias, this.attributeList);
                    break;

                case 1603:
                    resourceManager.getOZMailManager().updateConfig(this.mailAlias, this.modifiedMailAlias, this.attributeList);
                    break;

                case 1604:
                    resourceManager.getOZMailManager().removeConfig(this.mailAlias);
                    break;

                // SAP client manager configuration
                case 1541:
                    // Each SAP case checks getSAPClientManager for null first and throws code
                    // 18000000 before any other work. Without that manager, all five SAP types
                    // answer with the same error.
                    if(resourceManager.getSAPClientManager() == null){
                        throw new OZCPException(18000000, "Not supported. " + "SAP Manager Loading error");
                    }
                    response.setDictionary(resourceManager.getSAPClientManager().getAliasList());
                    break;

                case 1542:
                    if(resourceManager.getSAPClientManager() == null){
                        throw new OZCPException(18000000, "Not supported. " + "SAP Manager Loading error");
                    }
                    response.setDictionary(resourceManager.getSAPClientManager().getPropertyList());
                    break;

                case 1543:
                    if(resourceManager.getSAPClientManager() == null){
                        throw new OZCPException(18000000, "Not supported. " + "SAP Manager Loading error");
                    }
                    try{
                        resourceManager.getSAPClientManager().addClientPool(sapAliasName, sapAliasType, attributeList);
                    }catch(IOException e){
                        cat.error(e.getMessage(), e);
                        throw new OZCPException(16001003, e.getMessage());
                    }
                    break;

                case 1544:
                    if(resourceManager.getSAPClientManager() == null){
                        throw new OZCPException(18000000, "Not supported. " + "SAP Manager Loading error");
                    }
                    try{
                        resourceManager.getSAPClientManager().modifyClientPool(sapAliasName, targetSapAliasName, sapAliasType, attributeList);
                    }catch(IOException e){
                        cat.error(e.getMessage(), e);
                        throw new OZCPException(16001004, e.getMessage());
                    }
                    break;

                case 1545:
                    if(resourceManager.getSAPClientManager() == null){
                        throw new OZCPException(18000000, "Not supported. " + "SAP Manager Loading error");
                    }
                    try{
                        resourceManager.getSAPClientManager().removeClientPool(sapAliasName);
                    }catch(IOException e){
                        cat.error(e.getMessage(), e);
                        throw new OZCPException(16001005, e.getMessage());
                    }
                    break;

                // Any type not listed above fails here with 10903000, and no response is written.
                default:
                    throw new OZCPException(
                            10903000
                            , "Requested service is not supported in this version");
            }
            response.write(dataOutputStream);
        }
        catch (IOException e) {
            // IOExceptions from manager calls and from response.write end up here as code
            // 10901000, keeping the original message.
            cat.error("Exception occured during fetching",e);
            throw new OZCPException(10901000, e.getMessage());
        }
    }
}
