/*
 * Mutable holder for a category, report name, language array and Resource array, filled by the
 * constructor and changeable through setters.
 */
package oz.udr;

public class OZUDRInfo 
{
	private String m_category;
	private String m_reportname;
	/**
	 * The constructor and setters keep the caller's arrays, not copies, so later edits to those
	 * arrays show through the getters.
	 */
	private String[] m_language;
	private Resource[] m_resource;
	
	public OZUDRInfo(String category, String reportname, String[] language, Resource[] resource)
	{
		m_category = category;
		m_reportname = reportname;
		m_language = language;
		m_resource = resource;
	}

	public String getCategory() {
		return m_category;
	}

	public void setCategory(String m_category) {
		this.m_category = m_category;
	}

	public String getReportname() {
		return m_reportname;
	}

	public void setReportname(String m_reportname) {
		this.m_reportname = m_reportname;
	}

	public String[] getLanguage() {
		return m_language;
	}

	public void setLanguage(String[] m_language) {
		this.m_language = m_language;
	}
	
	public Resource[] getResource() {
		return m_resource;
	}

	public void setResource(Resource[] m_resource) {
		this.m_resource = m_resource;
	}
}
