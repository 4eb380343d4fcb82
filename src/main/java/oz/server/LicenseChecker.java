/*
 * Applies license results to process-wide static state. registerLicense runs the external
 * validator. For each product that passes, it sets feature flags, allowed viewer types, the server
 * license type and per-viewer client limits from the matching LicenseConfig items.
 * checkViewerLicense later rejects a viewer whose type flag was not registered, and
 * getLicenseLimits exposes the parsed MAX-CLIENT limits. Because every field is static,
 * registerLicense has to run before requests are checked.
 */
package oz.server;

import com.ralreto.log4oz.OZLog;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import oz.framework.cp.OZCPException;
import oz.framework.cp.io.Environment;
import oz.framework.license.LicenseConfig;
import oz.framework.log.OZLogManager;
import oz.system2.LicenseBindException;
import oz.system2.ViewerLimits;
import oz.system2.LicenseRequest;
import oz.util.StringUtil;
import oz.version.OZSERVERFRAMEWORKVER;

public class LicenseChecker {
	
	protected static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.LOG_VERSION);
	
	/**
	 * Set by registerLicense from a matching license item; stays false until such an item has the
	 * value "true".
	 */
	public static boolean useWebService = false;
	public static boolean useClearQuest = false;
	
	public static boolean useServerBind = false;
	
	public static boolean useEform = false;
	
	/**
	 * Maps a lowercase viewer name to its bit flag; "iphone" and "ios" share 0x100000, so either
	 * name in ALLOW-VIEWER licenses the same type.
	 */
	private static HashMap viewerFlags = new HashMap();
	/**
	 * Reverse lookup used for error messages; it holds 0 as "NONE" and gives only "iOS" for
	 * 0x100000.
	 */
	private static HashMap viewerNames = new HashMap();
	
	//key=Integer(flag_id), java.lang.String(viewerName)
	private static HashMap licensedViewers = new HashMap();
	
	
	/**
	 * Single shared instance, filled in place by the MAX-CLIENT parsing; this class never resets
	 * its fields.
	 */
	private static ViewerLimits licenseLimits = new ViewerLimits();
	
	
	static{		
	   	viewerFlags.put("ActiveX".toLowerCase(), new Integer(0x01));
    	viewerFlags.put("Applet".toLowerCase(), new Integer(0x0100));
    	
    	viewerFlags.put("WPF".toLowerCase(), new Integer(0x1000));
    	viewerFlags.put("Silverlight".toLowerCase(), new Integer(0x2000));
    	viewerFlags.put("Flash".toLowerCase(), new Integer(0x10000));
    	viewerFlags.put("Android".toLowerCase(), new Integer(0x1000000));
    	viewerFlags.put("iPhone".toLowerCase(), new Integer(0x100000));
    	viewerFlags.put("iOS".toLowerCase(), new Integer(0x100000));
    	viewerFlags.put("HTML".toLowerCase(), new Integer(0x10000000));
    	viewerFlags.put("WinRT".toLowerCase(), new Integer(0x200000));
    	
    	viewerNames.put(new Integer(0x00), "NONE");
    	viewerNames.put(new Integer(0x01), "ActiveX");
    	viewerNames.put(new Integer(0x0100), "Applet");
    	viewerNames.put(new Integer(0x1000), "WPF");
    	viewerNames.put(new Integer(0x2000), "Silverlight");
    	viewerNames.put(new Integer(0x10000), "Flash");
    	viewerNames.put(new Integer(0x1000000), "Android");
    	viewerNames.put(new Integer(0x100000), "iOS");
    	viewerNames.put(new Integer(0x10000000), "HTML");
    	viewerNames.put(new Integer(0x200000), "WinRT");
    	
    	
	}
	/**
    * MAX-CLIENT 라이선스 항목에서 읽은 Viewer 수 제한 정보를 돌려준다.
    */
   public static ViewerLimits getLicenseLimits(){

	   return licenseLimits;
   }
   
   /**
    * Checks only when getViewerType() is 1. It passes when no ALLOW-VIEWER list was registered or
    * the viewer type is 0. Otherwise the viewer's flag must be a key of licensedViewers. With
    * "HTML, Android" registered the keys are 0x10000000 and 0x1000000, so a viewer type of 0x01
    * throws "The ActiveX Viewer does not have a license." A flag missing from viewerNames prints
    * as "null".
    */
   public static void checkViewerLicense(Environment env) throws OZCPException {
	   
	   if(env.getViewerType() != 1) return;
	   
	   // Viewer 제한 정보가 없다면, 그냥 통과. 
	   if(licensedViewers.size() == 0) return;
	   
	   //Viewer 유형이 지정되지 않은 경우는 검증하지 않는다. 
	   if(env.getRViewerType() == 0)return;
	   
	   
	   if(licensedViewers.containsKey(new Integer(env.getRViewerType())))
		   return;
	   else{
		   
		   throw new OZCPException(10611001, new StringBuffer().append("The ").append(viewerNames.get(new Integer(env.getRViewerType()))).append(" Viewer does not have a license.").toString());
	   }
	   
   }
	
	/**
	 * Returns null when at least one product validates; otherwise the joined validator messages,
	 * or the exception information on LicenseBindException.
	 */
	public static final 
	String registerLicense(String userName, String infoCompanyName, String userEmail, int userType, Map otherInfos){
		
		// Set once any product validates; a single grant is enough for a null return.
		boolean isGranted = false;
		// Messages of failed products are appended with no separator.
		String intermediateMessages = "";
		try {
			LicenseConfig.setOwner(userName, infoCompanyName, userEmail);
			oz.system2.LicenseChecker licenseValidator = new oz.system2.LicenseChecker();
			
			Map additionalInfo = otherInfos;
			// A caller's map is used directly and gains the version and logger entries below; a
			// null map is replaced by a new Hashtable.
			if(additionalInfo == null){
				additionalInfo = new Hashtable();
			}
			
			additionalInfo.put("MAJOR_VERSION", OZServer.MAJOR_VERSION);
			additionalInfo.put("MINOR_VERSION", OZServer.MINOR_VERSION);
			additionalInfo.put("VERSION", OZServer.VERSION);
			
			//OZLog 객체를 바로 넘기도록 한다.
			additionalInfo.put("OZLOG", logger);
			
			
			String[][] licenseValidationResults = licenseValidator.checkLicense(userName, infoCompanyName, userEmail, additionalInfo);

			// Row 0 holds each product's error message, null when it validated; row 1 holds the
			// product name at the same index.
			for(int i=0; i<licenseValidationResults[0].length; i++){
				
				if(licenseValidationResults[0][i] == null){
					String productSuffix = licenseValidationResults[1][i];
					
					
					// Strips as many leading characters as the company name has. With company
					// "XYZ" and product "XYZ-REPORT" the suffix is "-REPORT". The special product
					// keeps its full name.
					if(!productSuffix.equalsIgnoreCase("OZ-SERVER-FRAMEWORK-SPECIAL")){
						productSuffix = licenseValidationResults[1][i].substring(infoCompanyName.length());
					}
					
					//License 항목은 Product Name으로 구별한다.
					LicenseRequest[] orgLicenses = LicenseConfig.getItems();
					// Every LicenseConfig item whose productName equals the validated name is
					// applied; if several match, the last one's values win.
					for(int orgLic_index = 0; orgLic_index < orgLicenses.length; orgLic_index++){
						
						if(orgLicenses[orgLic_index].productName.equals(licenseValidationResults[1][i])){
							
							// Each flag is true only when the value is "true" in any letter case;
							// a missing value gives false.
							useClearQuest = "true".equalsIgnoreCase(orgLicenses[orgLic_index].getValue("USE-WEBSERVICE"));
							
							useWebService = "true".equalsIgnoreCase(orgLicenses[orgLic_index].getValue("USE-CLEARQUEST"));
							
							useServerBind = "true".equalsIgnoreCase(orgLicenses[orgLic_index].getValue("USE-SERVERBIND"));
							
							LicenseChecker.useEform = "true".equalsIgnoreCase(orgLicenses[orgLic_index].getValue("USE-EFORM"));
							
							String viewerString = orgLicenses[orgLic_index].getValue("ALLOW-VIEWER");
							// Names are trimmed and lowercased, and names missing from viewerFlags
							// are skipped. licensedViewers is only added to, so viewers granted by
							// earlier products remain.
							if(viewerString == null || "".equals(viewerString)){
								
							} else {
								String[] viewerList = StringUtil.splitTokens(viewerString, ",");
								Integer viewerNo = null;
								String viewerName = null;
								for(int vl=0; vl<viewerList.length; vl++){
									viewerName = viewerList[vl].trim().toLowerCase();
									if(viewerFlags.containsKey(viewerName)){
										viewerNo = (Integer)viewerFlags.get(viewerName);
										licensedViewers.put(viewerNo, viewerName);
									}
								}
							}
							
							
							// For the special product, FOR-ALLOW picks the type: REPORT is 1,
							// APPLICATION is 2, and anything else or a missing value is 0 with an
							// empty name. Its suffix matches none of the checks after the loop, so
							// this setting stands.
							if(productSuffix.equalsIgnoreCase("OZ-SERVER-FRAMEWORK-SPECIAL")){
									String licenseMode = orgLicenses[orgLic_index].getValue("FOR-ALLOW");
									if("REPORT".equalsIgnoreCase(licenseMode)){
										ResourceManager.setLicenseType(1, "REPORT");
									} else if("APPLICATION".equalsIgnoreCase(licenseMode)){
										ResourceManager.setLicenseType(2, "APPLICATION");
									} else {
										//TYPE이 지정되지 않은 경우.
										ResourceManager.setLicenseType(0, "");	
									}
								}
							
							String maximumClientString = orgLicenses[orgLic_index].getValue("MAX-CLIENT");
							
							if(maximumClientString == null || "".equals(maximumClientString)){
								
							} else {
								
								// Any non-empty MAX-CLIENT marks the limits as in use, even if no
								// entry below is recognized.
								licenseLimits.enabled = true;   
						    	
						    	
						    	//항목은 ';'로, Type정보와 숫자는 ':'로 구별한다.
						    	String[] maxClients = StringUtil.splitTokens(maximumClientString,";");
						    	String[] maxClientConfig;
						    	// Example: "PC:10;IOS:UNLIMITED" sets maxPcViewers to 10 with
						    	// ActiveX supported, and maxIosViewers to -1 with iOS supported.
						    	for(int d = 0; d < maxClients.length;d++){
						    		
						    		maxClientConfig = StringUtil.splitTokens(maxClients[d], ":");
						    		
						    		//TOTAL, MOBILE, PC, IOS, ANDROID, WINRT, ACTIVEX 항목을 읽는다.
						    		
						    		
						    		if(StringUtil.equalsSafe(maxClientConfig[0], "TOTAL")){
						    			
						    			try {
						    				// TOTAL also marks iOS, Android, WinRT and ActiveX as
						    				// supported, and break ends the scan, so entries after
						    				// TOTAL are ignored. A non-numeric TOTAL value of any
						    				// text gives -1.
						    				licenseLimits.maxViewers = Integer.parseInt(maxClientConfig[1]);
						    				
						    				//Total값인 경우 iOS, Android 모두를 허용한다. 물론, PC도 들어간다.
						    				
						    				licenseLimits.setSupportedViewer(0x100000, "iOS");
						    				licenseLimits.setSupportedViewer(0x1000000, "Android");	
						    				licenseLimits.setSupportedViewer(0x200000, "WinRT");
						    				licenseLimits.setSupportedViewer(0x01, "ActiveX");
						    				
						    				break;
						    			} catch (NumberFormatException ne){
						    				licenseLimits.maxViewers = -1;
						    				
						    				licenseLimits.setSupportedViewer(0x100000, "iOS");
						    				licenseLimits.setSupportedViewer(0x1000000, "Android");	
						    				licenseLimits.setSupportedViewer(0x200000, "WinRT");
						    				licenseLimits.setSupportedViewer(0x01, "ActiveX");
						    				
						    				break;
						    			}
						    		} else if(StringUtil.equalsSafe(maxClientConfig[0], "MOBILE")){
						    			try {
						    				// A non-numeric MOBILE value of any text gives -1; the
						    				// mobile types are marked supported either way.
						    				licenseLimits.maxMobileViewers = Integer.parseInt(maxClientConfig[1]);
						    				licenseLimits.setSupportedViewer(0x100000, "iOS");
						    				licenseLimits.setSupportedViewer(0x1000000, "Android");	
						    				licenseLimits.setSupportedViewer(0x200000, "WinRT");
						    				
						    			} catch (NumberFormatException ne){
						    				licenseLimits.maxMobileViewers = -1;
						    				licenseLimits.setSupportedViewer(0x100000, "iOS");
						    				licenseLimits.setSupportedViewer(0x1000000, "Android");	
						    				licenseLimits.setSupportedViewer(0x200000, "WinRT");
						    			
						    			}
						    		} else if(StringUtil.equalsSafe(maxClientConfig[0], "PC")){
						    			try {
						    				// PC likewise always marks ActiveX, and a non-numeric
						    				// value gives -1.
						    				licenseLimits.maxPcViewers = Integer.parseInt(maxClientConfig[1]);
						    				licenseLimits.setSupportedViewer(0x01, "ActiveX");
						    				
						    			} catch (NumberFormatException ne){
						    				licenseLimits.maxPcViewers = -1;
						    				licenseLimits.setSupportedViewer(0x01, "ActiveX");
				
						    			}
						    		} else if(StringUtil.equalsSafe(maxClientConfig[0], "IOS")){
						    			
						    			try {
						    				licenseLimits.maxIosViewers = Integer.parseInt(maxClientConfig[1]);
						    				licenseLimits.setSupportedViewer(0x100000, "iOS");
						    				
						    			} catch (NumberFormatException ne){
						    				// For single viewer types, only "UNLIMITED" is
						    				// accepted as text; any other non-number leaves the
						    				// limit unchanged and the type unmarked.
						    				if(maxClientConfig[1].equalsIgnoreCase("UNLIMITED")){
						    					licenseLimits.setSupportedViewer(0x100000, "iOS");
						    					licenseLimits.maxIosViewers = -1;
						    				}
						    	
						    			}
						    		} else if(StringUtil.equalsSafe(maxClientConfig[0], "ANDROID")){
						    			try {
						    				licenseLimits.maxAndroidViewers = Integer.parseInt(maxClientConfig[1]);
						    				licenseLimits.setSupportedViewer(0x1000000, "Android");
						    				
						    			} catch (NumberFormatException ne){
						    				if(maxClientConfig[1].equalsIgnoreCase("UNLIMITED")){
						    					licenseLimits.setSupportedViewer(0x1000000, "Android");
						    					licenseLimits.maxAndroidViewers = -1;
						    				}
						    	
						    			}
						    		} else if(StringUtil.equalsSafe(maxClientConfig[0], "WINRT")){
						    			try {
						    				licenseLimits.maxWinRtViewers = Integer.parseInt(maxClientConfig[1]);
						    				licenseLimits.setSupportedViewer(0x200000, "WinRT");
						    				
						    			} catch (NumberFormatException ne){
						    				if(maxClientConfig[1].equalsIgnoreCase("UNLIMITED")){
						    					licenseLimits.setSupportedViewer(0x200000, "WinRT");
						    					licenseLimits.maxWinRtViewers = -1;
						    				}
						    	
						    			}
						    		} else if(StringUtil.equalsSafe(maxClientConfig[0], "ACTIVEX")){
						    			try {
						    				licenseLimits.maxActiveXViewers = Integer.parseInt(maxClientConfig[1]);
						    				licenseLimits.setSupportedViewer(0x01, "ActiveX");
						    				
						    			} catch (NumberFormatException ne){
						    				if(maxClientConfig[1].equalsIgnoreCase("UNLIMITED")){
						    					licenseLimits.maxActiveXViewers = -1;
						    					licenseLimits.setSupportedViewer(0x01, "ActiveX");
						    				}		    	
						    			}
						    		}
						    	}
							}
						}
					}
					
					// Non-special products map their suffix to a type: "" is 0, "-REPORT" is 1 and
					// "-APPLICATION" is 2. Other suffixes leave the type as it was.
					if(productSuffix.equals("")){
						ResourceManager.setLicenseType(0, productSuffix);										
					} else if(productSuffix.equals("-REPORT")){
						ResourceManager.setLicenseType(1, "REPORT");
					} else if(productSuffix.equals("-APPLICATION")){
						ResourceManager.setLicenseType(2, "APPLICATION");
					}					
					
					
					
					isGranted = true;
				} else {
					intermediateMessages = new StringBuffer().append(intermediateMessages).append(licenseValidationResults[0][i]).toString();
				}
			}
			
			// Returns null on success; otherwise the joined messages, which are empty when the
			// validator returned no products.
			if(isGranted){
				return null;
			} else {
				return intermediateMessages;
			}
		} catch (LicenseBindException le){
			// A bind failure is logged, and its full information is returned in place of
			// validation messages.
			String allInformation = le.getAllInformation();
			logger.error(allInformation);

			return allInformation;
		}
		
	}	
}
