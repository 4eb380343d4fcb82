/*
 * Pairs a flag telling whether an update took place with the OZUDRInfo it concerns, alongside
 * three int status codes numbered 1 to 3.
 */
package oz.udr;

public class OZUDRResult 
{
	public static int SUCCESS = 1;
	public static int PARTIAL_SUCCESS = 2;
	public static int FAIL = 3;
	
	private boolean m_isUpdate;
	
	private OZUDRInfo m_info;
	
	public OZUDRResult(boolean updated, OZUDRInfo info)
	{
		m_isUpdate = updated;
		m_info = info;
	}

	public OZUDRInfo getUDRInfo() {
		return m_info;
	}

	public boolean isUpdate() {
		return m_isUpdate;
	}
	
}
