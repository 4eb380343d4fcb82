/*
 * Base for protocol messages. It holds the class name, an environment created per instance, USL
 * parameter lists and a service type. Static helpers turn an int type code into a readable label
 * by searching constant fields through reflection.
 */
package oz.framework.cp.message;

import java.lang.reflect.Field;

import oz.framework.cp.io.Environment;
import oz.framework.cp.message.qd.OZQDConst;
import oz.util.OZAttributeList;

public abstract class OZCPMessageAbstract {
    protected Environment env = null;
    protected String className;

    OZAttributeList uslClientParameters = null;
    OZAttributeList uslServerParameters = null;
    
    /**
     * Defaults to "CP"; the exception message switches to SOAP output when this ends in "XML".
     */
    private String serviceType = "CP"; 
    
    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }
    
    public OZCPMessageAbstract() {
        // Each message gets its own Environment here, so subclasses call env.read and env.write
        // without a null check.
        env = new Environment();
    }

    public Environment getEnvironment() {
        return env;
    }
    
    public static String getTypeName(int value) {
		return findConstantName(value, OZFrameworkConst.class.getDeclaredFields() );
    }

    public static String getQDTypeName(int value) {
		return findConstantName(value, OZQDConst.class.getDeclaredFields());
    }
    
    /**
     * Returns "value : NAME" for the first int field whose value equals value, and otherwise just
     * the number, so 700 with no matching field gives "700". Any reflection failure is caught and
     * also falls back to the plain number.
     */
    private static String findConstantName(int value, Field[] fields) {
        try {
            for (int i = 0; i < fields.length; i++) {
                if (fields[i].getType().getName().equalsIgnoreCase("int")) {
                    int jj = fields[i].getInt(OZFrameworkConst.class);
                    if (jj == value) return value + " : " +  fields[i].getName();
                }
            }
        } catch (Exception e) {}

        return value + "";
    }
        

    public void setUSLClientParameters(OZAttributeList uslParam){
    	this.uslClientParameters = uslParam;
    }
    
    public OZAttributeList getUSLClientParameters(){
    	return uslClientParameters;
    }

    public void setUSLServerParameters(OZAttributeList uslParam){
    	this.uslServerParameters = uslParam;
    }
    
    public OZAttributeList getUSLServerParameters(){
    	return uslServerParameters;
    }

    public void setServiceType(String type){
    	this.serviceType = type;
    }
    
    public String getServiceType(){
    	return serviceType;
    }

}
