/*
 * Holds one parameter of a transaction set, filled from XML attributes by setAttr and attached to
 * its owning set by setParent. getStringFromSession returns either the configured VALUE or the
 * text of a session attribute, chosen by the session key, the useSession flag and the attached
 * session. The session path only works after setUseSession(true) and setSession have been called.
 */
package oz.dm.meta;

import javax.servlet.http.HttpSession;

import org.xml.sax.AttributeList;

import oz.dm.OZBindException;
import oz.framework.policy.PolicyExceptionFactory;

public class OZTransactionParameter extends OZAbstractComponent {

    /**
     * Numeric type code parsed from the TYPE attribute, or 1111 when TYPE does not parse.
     */
    private int dataType;
    private String dataTypeName;
    private boolean nullFlag;
    private String value;
    private OZTransactionSet transactionSet;


    public static final String _SESSION_KEY = "SESSION_KEY";
    private boolean useSession;
    private String sessionKey;
    private HttpSession session;

    public void setName(String name) {
        this.name = name;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataTypeName(String dataTypeName) {
        this.dataTypeName = dataTypeName;
    }

    public String getDataTypeName() {
        return dataTypeName;
    }

    public void setIsNull(boolean isNull) {
        this.nullFlag = isNull;
    }

    public boolean isNull() {
        return nullFlag;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
    
    /**
     * 
     * @return A String format of Session Object. 
     * @throws OZBindException
     */
    //methods for Session
    public String getStringFromSession() throws OZBindException {
        // Without a session key the session is never read, so the configured value is returned
        // even if useSession is true.
        if (sessionKey == null || sessionKey.length() == 0)
            return this.getValue();
        
        if (!useSession) {
            cat.warn("No Session. use default for " + getName());
            return this.getValue();
        }
        
        Object ret = null;
        // A null session leaves ret null, which leads to the exception below rather than to the
        // default value.
        if (session != null)
            ret = session.getAttribute(sessionKey);

        if (ret != null)
            return ret.toString();

        // Unlike the useSession false case, a missing session or attribute has no fallback to
        // VALUE.
        throw PolicyExceptionFactory.createBindException( 
            10101013, getName(), 
            "no assigned value in Session");
    }
    
    /**
     * Needs setParent to have been called with a transaction set first, or transactionSet is still
     * null.
     */
    public OZDataModule getDataModule() {
        return transactionSet.getDataModule();
    }
    
    public void setAttr(AttributeList atts) {
        super.setAttr(atts);

        this.sessionKey = atts.getValue(_SESSION_KEY);
		
		String typeStr = atts.getValue("TYPE");
		// Integer.parseInt also throws on a null TYPE, so an absent attribute gets 1111 as well.
		try {
			setDataType(Integer.parseInt(typeStr));
		} catch (Exception e) {
			cat.error("Invalid data type - " + typeStr);
			setDataType(1111);
		}
        setDataTypeName(atts.getValue("TYPENAME"));
        setName(atts.getValue("NAME"));
        setValue(atts.getValue("VALUE"));
        String isnull = atts.getValue("ISNULL");
        // Only "true" in any letter case marks the parameter null; an absent or other value means
        // not null.
        setIsNull("true".equalsIgnoreCase(isnull));
    }

    public void setUseSession(boolean useSession) {
        this.useSession = useSession;
    }
    
    public void setSession(HttpSession session) {
        this.session = session;
    }
    
    /**
     * Parents of other types are accepted without error but do not register the parameter or set
     * transactionSet.
     */
    public void setParent(OZComponent parent) {
        if (null == parent) {
            throw new NullPointerException("Transaction parameter should be " +
                "a child of Transaction data set. ");
        } else if (parent instanceof OZTransactionSet) {
            this.transactionSet = (OZTransactionSet)parent;
            transactionSet.addParameter(this);
        }
    }

    public void endLoading() {
        ;
    } 
}
