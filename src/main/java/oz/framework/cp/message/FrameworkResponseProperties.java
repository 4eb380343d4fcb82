/*
 * Serializes a framework response about server properties and resources, with the body chosen by
 * an integer type code. read starts at the envelope and fills attributes, dictionary,
 * externalPropertyNames or externalModule, depending on the type. For several types, write takes
 * its data straight from server-wide managers (data sources, external modules, mail, UDR services)
 * rather than from the fields. For others (1501, 1512, 1517, 1521, 1541, 1542), the caller must
 * set the matching field first. One flush after the switch sends the whole message.
 */
package oz.framework.cp.message;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.ds.DataSourceManager;
import oz.framework.external.ExternalModuleManager;
import oz.framework.log.OZLogManager;
import oz.framework.mail.OZMailManager;
import oz.framework.sap.ISAPClientInfo;
import oz.server.ResourceManager;
import oz.util.OZAttributeList;
import oz.util.SortProperties;
import oz.util.StreamUtils;
import oz.version.OZSERVERFRAMEWORKVER;

public class FrameworkResponseProperties extends OZCPResponseAbstract implements OZFrameworkConst
{
	protected final static OZLog	      cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".FrameworkResponseProperties");
	
	/**
	 * Selects the body layout; read and write handle different sets of codes, and unmatched codes
	 * carry no body.
	 */
	protected int		                  type;
	private String[]                      externalPropertyNames;
	private OZAttributeList		          attributes;
	private Properties                    properties;
	private Dictionary                    dictionary;
	/**
	 * Written by type 1517 through StreamUtils.writeProperties; no read case fills it.
	 */
	private SortProperties                sortProperties;
	/**
	 * Carried as a single boolean by type 1536.
	 */
	private boolean                       externalModule;
	
	public FrameworkResponseProperties()
	{
		super();
		setClassName("oz.framework.cp.message.FrameworkResponseProperties");
	}

	public int getType()
	{
		return this.type;
	}
	
	public void setType(int type)
	{
		this.type = type;
	}
	
	public String[] getExternalPropertyNames()
	{
		return externalPropertyNames;
	}
	
	public void setExternalPropertyNames(String[] externalPropertyNames)
	{
		this.externalPropertyNames = externalPropertyNames;
	}
	
	public OZAttributeList getAttributes()
	{
		return attributes;
	}

	public void setAttributes(OZAttributeList attributes)
	{
		this.attributes = attributes;
	}
	
	public Properties getProperties()
	{
		return properties;
	}
	
	public void setProperties(Properties properties)
	{
		this.properties = properties;
	}
	
	public Dictionary getDictionary()
	{
		return dictionary;
	}
	
	public void setDictionary(Dictionary dictionary)
	{
		this.dictionary = dictionary;
	}
	
	public SortProperties getSortProperties()
	{
		return sortProperties;
	}
	
	public void setSortProperties(SortProperties sortProperties)
	{
		this.sortProperties = sortProperties;
	}
	
	public void setIsExteral_module(boolean externalModule)
	{
		this.externalModule = externalModule;
	}
	
	public void read(OZDataInputStream is) throws IOException
	{
		try
		{
			super.env.read(is);
			setType(is.readInt());
			
			switch(this.type) 
			{
				// Both codes read a single OZAttributeList.
				case 1501:
				case 1521:
				{
					attributes = new OZAttributeList();
					attributes.read(is);
					break;
				}
				// Each data source arrives as a name, a vendor and an attribute list. The vendor
				// is folded into that list under "VENDOR", so callers get one name-to-attributes
				// map. A negative count reads no entries.
				case 1511:
				{
					dictionary = new Hashtable();
					int len = is.readInt();
					
					for(int i=0; i<len; i++) 
					{
						String dsName = is.readString();
						String vendor = is.readString();
						
						OZAttributeList attr = new OZAttributeList();
						attr.read(is);
						attr.put("VENDOR", vendor);
						dictionary.put(dsName, attr);
					}
					break;
				}
				// Maps each data source name to a String array sent as a count plus strings;
				// unlike the outer count, a negative inner count is rejected.
				case 1512:
				{
					dictionary = new Hashtable();
					int len = is.readInt();
					
					for(int i=0; i<len; i++) 
					{
						String dsName = is.readString();
						int count = is.readInt();
						if(count<0) {
							throw new IOException("Negative count of data source entries");
						}
						String[] arr = new String[count];
						
						for(int j=0; j<arr.length; j++) {
							arr[j] = is.readString();
						}
						dictionary.put(dsName, arr);
					}
					break;
				}
				// Each entry is a namespace string followed by its attribute list, the shape write
				// produces for 1531 and 1601.
				case 1531: 
				case 1601:
				{
					dictionary = new Hashtable();
					int len = is.readInt();
					
					for(int i=0; i<len; i++) 
					{
						String moduleName = is.readString();
						OZAttributeList attr = new OZAttributeList();
						attr.read(is);
						dictionary.put(moduleName, attr);
					}
					break;
				}
				// Reads a count, rejecting negative values, then that many names; write fills this
				// from ExternalModuleManager.KNOWN_KEYS.
				case 1535: {
					int count = is.readInt();
					if(count<0) {
						throw new IOException("Negative count of external property names");
					}
					externalPropertyNames = new String[count];
					for(int i=0; i<externalPropertyNames.length; i++) {
						externalPropertyNames[i] = is.readString();
					}
					break;
				}
				case 1536:
				{
					externalModule = is.readBoolean();
					break;
				}
			}
		} catch(IOException ex) {
			cat.error("Error occured during reading Message via network", ex);
			throw	ex;
		}
	}
	
	public void write(OZDataOutputStream os) throws IOException
	{
		// Fetched for every type, but only case 1531 uses it; it runs outside the try, so a
		// failure here is not logged by the handler below.
		ExternalModuleManager ecman = ResourceManager.getInstance().getExternalModuleManager();
		
		try 
		{
			os.writeString(getClassName());
			super.env.write(os);
			
			os.writeInt(getType());
			
			switch(this.type) 
			{
				case 1501: {
					attributes.write(os);
					break;
				}
				case 1511:
				{                    
					// The body comes from the live DataSourceManager, not from the dictionary
					// field, in the name, vendor, attributes order that read case 1511 expects.
					DataSourceManager man = DataSourceManager.getInstance();
					String[] dsNameArr = man.getNames();
					
					os.writeInt(dsNameArr.length);
					for(int i=0; i<dsNameArr.length; i++) {
						os.writeString(dsNameArr[i]);
						os.writeString(man.getVendor(dsNameArr[i]));
						man.getAttributes(dsNameArr[i]).write(os);	
					}
					break;
				}
				case 1512:
				{
					// Requires dictionary to map String names to String arrays. Hashtable key
					// order is unspecified, so entries may arrive in any order after the count.
					os.writeInt(dictionary.size());
					Enumeration enu = dictionary.keys();
					while(enu.hasMoreElements()) 
					{
						String dsName = (String)enu.nextElement();
						os.writeString(dsName);
						
						String[] arr = (String[])dictionary.get(dsName);
						os.writeInt(arr.length);
						for(int j=0; j<arr.length; j++) {
							os.writeString(arr[j]);
						}
						
					}
					break;
				}
				case 1517:
				{
					StreamUtils.writeProperties(os, this.sortProperties);
					break;
				}
				case 1521: 
				{
					// Sends the count, then key/value string pairs taken from the properties
					// field.
					os.writeInt(properties.size());
					Enumeration enu = properties.propertyNames();
					while(enu.hasMoreElements()) 
					{
						String key = (String)enu.nextElement();
						os.writeString(key);
						os.writeString(properties.getProperty(key));
					}
					break;
				}
				case 1531: 
				{
					// Each module is sent as its namespace followed by its attribute list,
					// matching read case 1531.
					OZAttributeList[] attrs = ecman.listModules();
					os.writeInt(attrs.length);
					for(int i=0; i<attrs.length; i++) {
						os.writeString(attrs[i].getNamespace());
						attrs[i].write(os);
					}
					break;
				}
				case 1535: {
					String[] arr = ExternalModuleManager.KNOWN_KEYS;
					os.writeInt(arr.length);
					for(int i=0; i<arr.length; i++) {
						os.writeString(arr[i]);
					}
					break;
				}
				case 1536:
				{
					os.writeBoolean(this.externalModule);
					break;
				}
				case 1541:
				{
					// Requires dictionary values to be ISAPClientInfo, each written by itself
					// after its name.
					os.writeInt(dictionary.size());
					Enumeration enu = dictionary.keys();
					while(enu.hasMoreElements()) 
					{
						String jndiName = (String)enu.nextElement();
						os.writeString(jndiName);
						ISAPClientInfo sapinfo = (ISAPClientInfo)dictionary.get(jndiName);
						sapinfo.write(os);
					}
					break;
				}
				case 1542:
				{
					// Requires dictionary to map worker names to String arrays, each sent as a
					// count plus strings.
					os.writeInt(dictionary.size());
					Enumeration enu = dictionary.keys();
					while(enu.hasMoreElements())
					{
						String mailClientWorkerName = (String)enu.nextElement();
						os.writeString(mailClientWorkerName);
						String[] arr = (String[])dictionary.get(mailClientWorkerName);
						int count = arr.length;
						os.writeInt(count);
						for(int i=0; i<count; i++)
							os.writeString(arr[i]);
					}
					break;
				}
				case 1601:
				{
					ResourceManager.getInstance().getOZMailManager();
                    OZMailManager ozmail = OZMailManager.getInstance();
					// Each mail configuration is sent as its namespace followed by its attribute
					// list, matching read case 1601.
					OZAttributeList[] attrs = ozmail.getMailConfigs();
					os.writeInt(attrs.length);
					for(int i=0; i<attrs.length; i++) {
						os.writeString(attrs[i].getNamespace());
						attrs[i].write(os);
					}
					break;
				}
				case 1701:
				{
					ResourceManager rm = ResourceManager.getInstance();
					// The UDR manager writes its own body directly to the stream.
					rm.getUDRManager().writeServices(os);
					break;
				}
			}
			// Flushed once after any case; unknown types send only the header.
			os.flush();
		} catch(IOException ex) {
			cat.error("Error occured in writing Message on network", ex);
			throw  ex;
		}
	}
}
