/*
 * Serializes a framework response carrying an array of Parameter entries, with the per-entry
 * layout chosen by an integer type code. write sends the class name, envelope and type, then a
 * count and strings or ints drawn from each Parameter, and flushes once at the end. read starts at
 * the envelope and rebuilds fresh Parameter objects for types 381, 387, 390 and 391. Types 390 and
 * 391 write the URL and character set fields as derived key/value strings, while read takes the
 * raw item name, URL and charset.
 */
package oz.framework.cp.message;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;

import oz.dm.Parameter;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

public class FrameworkResponseParameter extends OZCPResponseAbstract implements OZFrameworkConst {
	protected final static OZLog           cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".FrameworkResponseParameter");
	
	private Parameter[]                    parameters;
	protected int                          type;
	
	public FrameworkResponseParameter() 
	{
		super();
		setClassName("oz.framework.cp.message.FrameworkResponseParameter");
	}
	
	/**
	 * Checks every entry before storing anything, so on failure the previous array stays in place.
	 * The index in the message is zero-based, so a null name in the third entry reports "2th.
	 * parameter name is null". The type and desc fields are not checked.
	 */
	public void setParameters(Parameter[] parameters) {
		int len = parameters.length;
		for(int i=0; i<len; i++) {
			if(parameters[i].name==null) {
				throw new IllegalArgumentException(i + "th. parameter name is null");
			}
			if(parameters[i].value==null) {
				throw new IllegalArgumentException(i + "th. parameter value is null");
			}
		}
		this.parameters = parameters;
	}
	
	public Parameter[] getParameters() {
        return parameters;
	}
	
	public int getType()
	{
	    return this.type;
	}
	
	public void setType(int type) 
	{
	    this.type = type;
	}
    
	public void read(OZDataInputStream is) throws IOException 
	{
		try 
		{
			super.env.read(is);
			setType(is.readInt());
			
			switch(this.type) 
			{
				// Body: int count, then a name and value string for each entry.
				case 381: {
					int len = is.readInt();
					if(len<0) {
						throw new IOException("Negative count of OZ parameter");
					}
					this.parameters = new Parameter[len];
                    for(int i=0; i<len; i++) 
                    {	
                        parameters[i] = new Parameter();
                        parameters[i].name = is.readString();
                        parameters[i].value = is.readString();
                    }
					break;
				}
				// Like 381, but each entry also carries an int type and a desc string.
				case 387: {
					int len = is.readInt();
					if(len<0) {
						throw new IOException("Negative count of OZ parameter");
					}
					this.parameters = new Parameter[len];
					for(int i=0; i<len; i++) 
					{
						parameters[i] = new Parameter();
						parameters[i].name = is.readString();
						parameters[i].value = is.readString();
						parameters[i].type = is.readInt();
						parameters[i].desc = is.readString();
					}
					break;
				}
				// Each entry carries three strings: item name, framework URL and charset. name,
				// value and desc are set to empty strings and type to 0, so later code never finds
				// them null.
				case 390 :
				case 391 :
				{
					int len = is.readInt();
					if(len < 0) {
						throw new IOException("Negative count of OZ parameter");
					}
					this.parameters = new Parameter[len];
					for(int i=0; i<len; i++) 
					{
						parameters[i] = new Parameter();
						parameters[i].name = "";
						parameters[i].value = "";
						parameters[i].type = 0;
						parameters[i].desc = "";
						parameters[i].fxItemName = is.readString();
						parameters[i].frameworkURL = is.readString();
						parameters[i].paramcharSet = is.readString();
					}
				}
			}	
		} catch(IOException ex) {
			cat.error("Error occured during reading Message via network", ex);
			throw	ex;
		}
	}
	
	public void write(OZDataOutputStream os) throws IOException 
	{
		try 
		{
			os.writeString(getClassName());
			super.env.write(os);
			
			os.writeInt(getType());
			
			switch(this.type) 
			{
				case 381: 
				{
					int len = parameters.length;
    				os.writeInt(len);
         			for(int i=0; i<len; i++) 
         			{
         				os.writeString(parameters[i].name);
         				os.writeString(parameters[i].value);
         			}
					break;
				}
				case 387: 
				{
         			int len = parameters.length;
         			os.writeInt(len);
         			for(int i=0; i<len; i++) {
         				os.writeString(parameters[i].name);
         				os.writeString(parameters[i].value);
         				os.writeInt(parameters[i].type);
         				os.writeString(parameters[i].desc);
         			}
					break;
				}
				
				case 390 :
				{
					int len = parameters.length;
         			os.writeInt(len);
         			for(int i=0; i<len; i++) 
         			{
         				// Keys are built from the item name; for example, the name "sales" gives
         				// "odi.sales.frameworkurl", followed by its URL.
         				os.writeString("odi." + parameters[i].fxItemName + ".frameworkurl");
         				os.writeString(parameters[i].frameworkURL);
         			}
					break;
				}
				case 391 :
				{
					// two entries per parameter: framework URL and character set
					int len = parameters.length;
					// For example, 3 parameters give a count of 6, followed by 12 strings forming
					// 6 key/value pairs.
					os.writeInt(len * 2);
					for(int i=0; i<len; i++)
					{
						// Unlike 390, these keys carry no "odi." prefix.
						os.writeString(parameters[i].fxItemName + ".frameworkurl");
						os.writeString(parameters[i].frameworkURL);
						os.writeString(parameters[i].fxItemName + ".characterset");
						os.writeString(parameters[i].paramcharSet);
					}
					break;
				}
			}
			// A single flush after the switch covers every type, including unknown ones, which
			// send only the header.
			os.flush();
		} catch(IOException ex) {
			cat.error("Error occured in writing Message on network", ex);
			throw  ex;
		}
	}
}
