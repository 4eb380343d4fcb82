package oz.framework.policy;

import oz.server.ResourceManagerException;

/**
 * Client Policy를 사용하지 않는 Security Policy 입니다.
 * 다중 로그인을 막지 않고, 로그인을 항상 허용합니다.
 *
 */
public  class NoClientPolicy extends SecurityPolicy {

    public NoClientPolicy (String policyConf) throws ResourceManagerException{
        super(policyConf);
    }

    /**
     * The first call creates the shared instance; later calls return it and ignore policyConf.
     */
    public static SecurityPolicy getInstance(String  policyConf) throws ResourceManagerException {

        if (instance == null) {
             instance = new NoClientPolicy(policyConf);
             return instance;
         } else {
             return instance;
         }
    }

    /**
     * Multi-login is never blocked, and login is always allowed, under this policy.
     */
    public boolean  isMultiLoginDisabled() {
        return false;
    }

	public boolean isLoginEnabled() {
		return true;
	}

}
