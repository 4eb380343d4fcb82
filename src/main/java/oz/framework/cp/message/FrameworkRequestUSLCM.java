/*
 * Holds the report and category names of a USL request and moves them over the wire. read takes
 * the environment and type, then both names for type 900 only; write sends the class name,
 * environment and type, then the same two names for type 900. The constructor registers the
 * FrameworkRequestUSL name, so instances of this class are serialized under that name.
 */
package oz.framework.cp.message;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

public class FrameworkRequestUSLCM extends OZCPRequestAbstract implements OZFrameworkConst{

	protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".FrameworkRequestUSL");
	
	protected String reportName;
	protected String categoryName;
	
	
	public FrameworkRequestUSLCM(){
		super();
		setClassName("oz.framework.cp.message.FrameworkRequestUSL");
	}
	
	public String getReportName()
	{
		return reportName;
	}
	
	public void setReportName(String reportName)
	{
		this.reportName = reportName;
	}
	
	public String getCategoryName()
	{
		return categoryName;
	}
	
	public void setCategoryName(String categoryName)
	{
		this.categoryName = categoryName;
	}
	
	public void read(OZDataInputStream in) throws IOException 
	{
		try {
			env.read(in);
			
			setType(in.readInt());
			
			switch (type)
			{
				case 900:
					
					reportName = in.readString();
					categoryName = in.readString();
					
					break;
					
			}
		} catch (IOException ie) {
			cat.error("Error occured during reading Message via network", ie);
			throw ie;
		}
	}
	
	public void write(OZDataOutputStream out) throws IOException 
	{
		try {
			out.writeString(getClassName());
			env.write(out);
			out.writeInt(getType());
			
			switch (type)
			{
				// Case 900 falls through to the default break, which adds nothing more.
				case 900:
					
					out.writeString(reportName);
					out.writeString(categoryName);					
					
				default :
				
					break;
			}
			out.flush();
		} catch (IOException ie) {
			cat.error("Error occured in writing Message on network", ie);	
			throw ie;					
		}		
	}


}
