/*
 * Builds string keys by joining two values with ":::"; toKeyString joins userId and clientIp, and
 * makeKey joins a user ID with an index, so makeKey("u1", 3) gives "u1:::3".
 */
package oz.framework.policy;

public class ClientKey {

    public long createdTime;
    public String userId;
    public String clientIp;

    public ClientKey() {
    }
    
    public String toKeyString() {
    	StringBuffer buf = new StringBuffer();
    	buf.append(this.userId);
    	buf.append(":::");
    	buf.append(this.clientIp);

    	return buf.toString();
    }
    
    public static String makeKey(String userId, int idx) {
    	StringBuffer buf = new StringBuffer();
    	buf.append(userId);
    	buf.append(":::");
    	buf.append(idx);

    	return buf.toString();
    }
}
