/*
 * Keeps a set of external modules, keyed both by name and by protocol version, loaded from a
 * properties file at construction and kept in step with that file afterwards. start creates and
 * initialises the IExternal class and registers it only if its version is free; stop unregisters
 * the module and releases it. The add, modify and remove methods change both maps first and then
 * rewrite the whole file with save.
 */
package oz.framework.external;

import com.ralreto.log4oz.OZLog;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

import oz.external.IExternal;
import oz.framework.cp.OZCPException;
import oz.framework.log.OZLogManager;
import oz.util.OZAttributeList;
import oz.util.SortProperties;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * The external modules of external.properties (keys <name>.CLASS and <name>.VERSION): each is an
 * IExternal that handles the messages whose protocol version is its VERSION.
 */
public class ExternalModuleManager {

	protected static OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".ExternalModuleManager");

	/** the attribute names of a module */
	public static final String[] KNOWN_KEYS = { "CLASS", "VERSION" };

	private String filePath;

	/** name to attributes */
	private HashMap modules = new HashMap();

	/** version to the started module */
	private HashMap handlers = new HashMap();

	public ExternalModuleManager(String configFile) {
		this.filePath = configFile;
		SortProperties prop = new SortProperties();
		FileInputStream in = null;
		try {
			in = new FileInputStream(filePath);
			prop.load(in);
		} catch (IOException e) {
			// A missing or unreadable file leaves the manager empty, but filePath is still kept,
			// so a later add writes a new file there.
			log.info("External module file is not loaded: " + filePath);
			return;
		} finally {
			try {
				if (in != null) in.close();
			} catch (IOException ignore) {
			}
		}
		OZAttributeList src = new OZAttributeList();
		Enumeration names = prop.propertyNames().elements();
		while (names.hasMoreElements()) {
			String key = (String) names.nextElement();
			src.put(key, prop.getProperty(key));
		}
		OZAttributeList[] docs = src.split();
		// A module that fails to start is logged and skipped, so the others still load.
		for (int i = 0; docs != null && i < docs.length; i++) {
			try {
				start(docs[i].getNamespace(), docs[i]);
			} catch (OZCPException e) {
				log.error(e.getMessage(), e);
			}
		}
	}

	private void start(String name, OZAttributeList oal) throws OZCPException {
		int version;
		IExternal module;
		try {
			// Values are trimmed, so VERSION=" 7 " gives 7; a bad number or class name goes to the
			// catch and nothing is registered.
			version = Integer.parseInt(oal.get("VERSION").trim());
			module = (IExternal) Class.forName(oal.get("CLASS").trim()).newInstance();
			module.setLogger(log);
			module.init();
		} catch (Exception e) {
			throw new OZCPException(10903000, "Fail to start external module " + name + ": " + e);
		}
		// Two modules may not share a version, because handlers maps each version to exactly one
		// module.
		if (handlers.containsKey(new Integer(version))) {
			throw new OZCPException(10903000, "External module version is already used: " + version);
		}
		// The namespace is set to the given name so that save writes the keys under it, which is
		// how a rename reaches the file.
		oal.setNamespace(name);
		modules.put(name, oal);
		handlers.put(new Integer(version), module);
		log.info("External module " + name + " handles version " + version);
	}

	private void stop(String name) throws OZCPException {
		OZAttributeList oal = (OZAttributeList) modules.remove(name);
		if (oal == null) {
			throw new OZCPException(10903000, "Specified external module does not exist; " + name);
		}
		// The handler is found again from the stored VERSION, which is the same trimmed value
		// start registered it under.
		IExternal module = (IExternal) handlers.remove(new Integer(oal.get("VERSION").trim()));
		try {
			module.release();
		} catch (Exception e) {
			// A failing release is only logged, because the module is already out of both maps.
			log.error("Fail to release external module " + name, e);
		}
	}

	public boolean hasModule(int version) {
		return handlers.containsKey(new Integer(version));
	}

	public IExternal getModule(int version) {
		return (IExternal) handlers.get(new Integer(version));
	}

	public boolean isExternalModule() {
		return !modules.isEmpty();
	}

	public OZAttributeList[] listModules() {
		return (OZAttributeList[]) modules.values().toArray(new OZAttributeList[0]);
	}

	public synchronized void addExternalModule(String name, OZAttributeList oal) throws OZCPException {
		if (modules.containsKey(name)) {
			throw new OZCPException(10903000, "Specified external module is already existing; " + name);
		}
		start(name, oal);
		save();
	}

	public synchronized void modifyExternalModule(String oldName, String newName, OZAttributeList oal)
			throws OZCPException {
		// Keeping the same name is allowed, since the old entry is stopped before the new one
		// starts.
		if (!oldName.equals(newName) && modules.containsKey(newName)) {
			throw new OZCPException(10903000, "Specified external module is already existing; " + newName);
		}
		// The old attributes are saved before stop so they can be started again if the new
		// settings fail; an unknown oldName makes stop throw before anything changes.
		OZAttributeList old = (OZAttributeList) modules.get(oldName);
		stop(oldName);
		try {
			start(newName, oal);
		} catch (OZCPException e) {
			try {
				start(oldName, old);
			} catch (OZCPException re) {
				log.error(re.getMessage(), re);
			}
			throw e;
		}
		save();
	}

	public synchronized void removeExternalModule(String name) throws OZCPException {
		stop(name);
		save();
	}

	private void save() throws OZCPException {
		PrintWriter out = null;
		try {
			// Rewrites the file from scratch with one name.key=value line per attribute, so a
			// module pdf with CLASS a.B and VERSION 3 gives pdf.CLASS=a.B and pdf.VERSION=3. If
			// saving fails, the change to the maps has already been made.
			out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(filePath, false)));
			Iterator it = modules.values().iterator();
			while (it.hasNext()) {
				OZAttributeList oal = (OZAttributeList) it.next();
				for (int k = 0; k < oal.getLength(); k++) {
					out.println(oal.getNamespace() + "." + oal.getKey(k) + "=" + oal.getValue(k));
				}
			}
		} catch (IOException e) {
			throw new OZCPException(10903000, "Fail to save external module configuration; " + e.getMessage());
		} finally {
			if (out != null) out.close();
		}
	}
}
