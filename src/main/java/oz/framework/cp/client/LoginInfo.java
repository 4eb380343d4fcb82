/*
 * Package-private holder for a login-check flag, session, uid and CP version. The constructor sets
 * all four, and all are publicly writable.
 */
package oz.framework.cp.client;

 class LoginInfo {

    public boolean isCheckLogin=false;
    
    public int m_session;

    public int m_uid;

    public int m_cpVersion=0;

    public LoginInfo(boolean isCheckLogin, int session, int uid, int cpVersion) {
      this.isCheckLogin = isCheckLogin;
      m_session = session;
      m_uid = uid;
      m_cpVersion = cpVersion;
    }
  }
