/*
 * Contract for a component that receives login Parameter arrays together with the HTTP request and
 * a database connection, and returns an array to use in their place; every method except
 * getOZDBAlias may fail with OZUserSecurityParamterException.
 */
package oz.framework.policy;

import com.ralreto.log4oz.OZLog;

import javax.servlet.http.HttpServletRequest;

import oz.dm.Parameter;
import oz.framework.db.OZConnection;

/**
 * Security Parameter Converter Plugin
 * 사용자 ID/PW Validation 에서 Parameter를 변환하는 Plugin class
 *
 */
public interface IUserSecurityParameter {
    public void init(OZLog logger, OZConnection conn, String params) throws OZUserSecurityParamterException;
    public Parameter[] convertParam(OZLog logger, HttpServletRequest req, OZConnection conn, Parameter[] loginParams) throws OZUserSecurityParamterException;
    public String getOZDBAlias();
    public void release() throws OZUserSecurityParamterException;
}
