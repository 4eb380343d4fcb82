/*
 * Carries a scheduler response whose only payload, for type 603, is a data module that serializes
 * itself. Write emits the class name, the environment, the type and then the module. Read restores
 * the environment and the type, and for 603 gets a new module from the factory before letting it
 * read its own bytes.
 */
package oz.framework.cp.message;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;

import oz.dm.intermediate.IDataModule;
import oz.dm.intermediate.IDataModuleFactory;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

public class FrameworkResponseScheduler extends OZCPResponseAbstract implements OZFrameworkConst {
    protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".FrameworkResponseScheduler");
    /**
     * Set by read for type 603, or by setDataModule before write; write calls Write on it directly
     * for 603, so it must be set first.
     */
    private IDataModule dataModule;
    protected int type;
    
    public FrameworkResponseScheduler() {
        setClassName("oz.framework.cp.message.FrameworkResponseScheduler");
    }

	public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void read(OZDataInputStream in) throws IOException {
        try {		        	
            env.read(in);
            setType(in.readInt());
            switch (type) {
            case 603:
                // Each 603 read creates a new module, replacing any module set earlier.
                dataModule = IDataModuleFactory.GetInstance(1);
                dataModule.Read(in);
                break;
            }
        }
        catch(IOException e) {
            cat.error("Error occured during reading Message via network", e);
            throw e;
        }

    }
  
    public void write(OZDataOutputStream out) throws IOException {
        try {
        	out.writeString(getClassName());
            env.write(out);
            out.writeInt(getType());
            switch (type) {
            case 603:
                dataModule.Write(out);
                break;
            }
        	// Other types end after the type code; the flush runs in every case.
        	out.flush();
        }
        catch(IOException e) {
        	cat.error("Error occured during reading Message via network", e);
            throw e;
        }
    }
    
    public IDataModule getDataModule(){
    	return dataModule;
    }
    
    public void setDataModule(IDataModule dm){
    	dataModule = dm;
    }
}
