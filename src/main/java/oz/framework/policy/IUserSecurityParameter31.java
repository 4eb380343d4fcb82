package oz.framework.policy;

import com.ralreto.log4oz.OZLog;

import javax.servlet.http.HttpServletRequest;

import oz.dm.Parameter;

/**
 * Security Parameter Converter Plugin
 * 사용자 ID/PW Validation 에서 Parameter를 변환하는 Plugin class
 *
 */
public interface IUserSecurityParameter31 {
    /**
     * Same contract as IUserSecurityParameter, but without a database connection in init or
     * convertParam.
     */
    public void init(OZLog logger, String params) throws OZUserSecurityParamterException;
    public Parameter[] convertParam(OZLog logger, HttpServletRequest req, Parameter[] loginParams) throws OZUserSecurityParamterException;
    public void release() throws OZUserSecurityParamterException;
}
