/*
 * Carries a request to run the transactions defined in a data module file, and answers it with a
 * FrameworkResponseTransaction. read decodes the module name, input data and parameters from the
 * stream and skips any attached file entries; write encodes the same layout for type 1801.
 * fetchMessage checks the license, loads the module through a DataTransactionBuilder, binds the
 * parameters via prepareModule, then fires the script events of the transaction and of each
 * transaction set. Any failure becomes an error code on the response. Its finally block rolls back
 * flagged transaction sets, closes every set and releases pooled connections before the response
 * is written.
 */
package oz.framework.cp.message;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import oz.dm.OZBindException;
import oz.dm.Parameter;
import oz.dm.meta.DBConnectionManager;
import oz.dm.meta.OZAbstractField;
import oz.dm.meta.OZDBMS;
import oz.dm.meta.OZDataModuleImpl;
import oz.dm.meta.OZDataSet;
import oz.dm.meta.OZParameterField;
import oz.dm.meta.OZTransaction;
import oz.dm.meta.OZTransactionSet;
import oz.framework.cp.OZCPException;
import oz.framework.cp.ParamKeyCipher;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.dac.DataTransactionBuilder;
import oz.framework.db.PoolManager;
import oz.framework.db.PooledConnectionManager;
import oz.framework.log.OZLogManager;
import oz.framework.policy.PolicyExceptionFactory;
import oz.framework.repositoryex.OZRepositoryException;
import oz.script.js.OZJavaScriptException;
import oz.server.OZServer;
import oz.server.ResourceManager;
import oz.server.LicenseChecker;
import oz.version.OZSERVERFRAMEWORKVER;

public class FrameworkRequestTransaction extends OZCPRequestAbstract implements OZFrameworkConst
{
    protected static final OZLog cat                 = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".FrameworkRequestTransaction");
    protected String             odiName;
    protected String             inputData;
    protected Parameter[]        params;
    /**
     * fileCount, fileNames, filePaths, compress and fileContent are parallel: write reads index w
     * from each for w below fileCount, so all must hold at least fileCount entries.
     */
    protected int                fileCount;
    protected String[]           fileNames;
    protected String[]           filePaths;
    protected boolean[]          compress;
    /**
     * Holds one byte array per file entry; write empties it and sets it to null after sending.
     */
    protected Vector             fileContent         = new Vector();

    public FrameworkRequestTransaction()
    {
        super();
        setClassName("oz.framework.cp.message.FrameworkRequestTransaction");
    }

    public void setOdiName(String odiName)
    {
        this.odiName = odiName;
    }

    public String getOdiName()
    {
        return odiName;
    }

    public void setInputData(String inputData)
    {
        this.inputData = inputData;
    }

    public String getInputData()
    {
        return inputData;
    }
    
    /**
     * Supplies the security policy manager that read uses to convert the decoded parameters.
     */
    private ResourceManager resourceManager = ResourceManager.getInstance();

    /**
     * Ignores its stream argument and returns whatever read or setParameters last stored, or null
     * before either has run.
     */
    public Parameter[] getParameters(InputStream in)
    {
        return params;
    }

    public void setParameters(Parameter[] newParams)
    {
        // Every entry is checked before the field is assigned, so a rejected array leaves the
        // previous parameters in place; the message names the zero-based index of the first bad
        // entry.
        int len = newParams.length;

        for (int i = 0; i < len; i++)
        {
            if (newParams[i].name == null)
                throw new IllegalArgumentException(i + "th. parameter name is null");

            if (newParams[i].value == null)
                throw new IllegalArgumentException(i + "th. parameter value is null");
        }

        params = newParams;
    }

    /**
     * One response object per request instance; fetchMessage fills it on both the success and the
     * failure path and writes it last.
     */
    FrameworkResponseTransaction response = new FrameworkResponseTransaction();

    public void fetchMessage(OZDataOutputStream out, HttpServlet servlet, HttpServletRequest req) throws OZCPException
    {

        DBConnectionManager connectionManager = null;

        OZDataModuleImpl      odi          = null;
        boolean               useScript    = false;

        try
        {

            // Rejected unless the license enables the eform feature or the server runs bare
            // standalone; the policy exception lands in the catch below, so the client gets result
            // false rather than a thrown error.
            if (!LicenseChecker.useEform && !OZServer.isBareStandAlone) 
            {
            	throw PolicyExceptionFactory.createCPException(26000004, "License Fail : Not supported ‘USE-EFORM’ License.", (Throwable) null);
            }

            cat.debug("Reading Message is successfully completed");
        	
        	response.setServiceType(getServiceType());
            response.setType(getType());
            translateEnv(response.getEnvironment());

            DataTransactionBuilder  dataTransactionBuilder = new DataTransactionBuilder();
            
            // Created before the module is loaded so the finally block can release it even when
            // loading fails.
            connectionManager = createConnectionManager();
            
            if(odiName.startsWith("ozp://")){
            	odiName = odiName.substring(5);
            }
            odi                     = loadDataModule(sID, dataTransactionBuilder, odiName);

            odi.setClientIP(getClientIP());
            odi.setUserID(getEnvironment().getUser());
            
            // A null request leaves session use off; getSession(false) never creates a new
            // session, so the module may receive null when none exists.
            if(req != null){
            	odi.setUseSession(true);
            	odi.setSession(req.getSession(false));
            }
            // Fetching
            odi.setFetchType(-1);

            prepareModule(odi, connectionManager, params, servlet, req);

            if (odi.getScriptModule() != null) {
            	useScript = true;
            }


            // The transaction is looked up by the empty name; a module without it, or without
            // transaction sets, is reported as error 26000002 naming the file.
            OZTransaction transaction  = odi.getTransaction("");

            if(transaction == null || odi.getTransactionSets().length==0)
            {
            	throw PolicyExceptionFactory.createBindException(26000002, odiName, odiName + " file is not an odi for transactions");
            }

            if (odi.getTransactionSets().length ==0) 
            {
            	throw PolicyExceptionFactory.createBindException(26000002, odiName, odiName + " file is not an odi for transactions");
            }

            transaction.setInputData(inputData);
            transaction.setDataActionModuler(dataTransactionBuilder);
            
            // Each script event is wrapped on its own, so a script error is only logged and the
            // run moves on. The order is fixed: transaction initialize, pre-transaction, each
            // set's initialize, the transaction event, post-transaction, each set's finalize, then
            // transaction finalize.
            try{
            	if (useScript) 
            		odi.getScriptModule().executeScriptEvent(6001, transaction.getName(), transaction);
        	} catch (OZJavaScriptException je){
        		cat.error("<"+ odi.getName()+"> Java Script Transaction OnInitialize error :" + je.getMessage());
        	}

            try{
        	    if (useScript) 
        		    odi.getScriptModule().executeScriptEvent(6003, transaction.getName(), transaction);
        	}catch (OZJavaScriptException je){
        		cat.error("<"+ odi.getName()+"> Java Script Transaction OnPreTransaction error :" + je.getMessage());
        	}

        	for(int i=0; i< odi.getTransactionSets().length; i++)
            {
        		try{
            	    if (useScript) 
            	    	odi.getScriptModule().executeScriptEvent(7001, odi.getTransactionSets()[i].getName(), odi.getTransactionSets()[i]);
            	}catch (OZJavaScriptException je){
            		cat.error("<"+ odi.getName()+"> Java Script TransactionSet OnInitialize error :" + je.getMessage());
            	}
            }

        	try{
        		if (useScript) 
        			odi.getScriptModule().executeScriptEvent(6005, transaction.getName(), transaction);
        	} catch (OZJavaScriptException je){
        		cat.error("<"+ odi.getName()+"> Java Script Transaction  error :" + je.getMessage());
        	}

        	// Checked after the main transaction event but before post-transaction: the first set
        	// flagged as failed aborts with error 26000003 and its own message, so the post and
        	// finalize events do not run for that request.
        	for(int i=0; i< odi.getTransactionSets().length; i++)
        	{
        		if(odi.getTransactionSets()[i].getIsError())
        		{
        			throw PolicyExceptionFactory.createBindException(26000003, odi.getTransactionSets()[i].getName(), odi.getTransactionSets()[i].getErrMsg());
        		}
        	}
        	try{
            	if (useScript) 
            		odi.getScriptModule().executeScriptEvent(6004, transaction.getName(), transaction);	
            }catch (OZJavaScriptException je){
            	cat.error("<"+ odi.getName()+"> Java Script Transaction OnPostTransaction error :" + je.getMessage());
        	}

        	for(int i=0; i< odi.getTransactionSets().length; i++)
            {
        		try{
            	    if (useScript) 
            	    	odi.getScriptModule().executeScriptEvent(7002, odi.getTransactionSets()[i].getName(), odi.getTransactionSets()[i]);
            	}catch (OZJavaScriptException je){
            		cat.error("<"+ odi.getName()+"> Java Script TransactionSet OnFinalize error :" + je.getMessage());
            	}
            }
        	
            try{
            	if (useScript) 
            		odi.getScriptModule().executeScriptEvent(6002, transaction.getName(), transaction);
            	
            }catch (OZJavaScriptException je){
            	cat.error("<"+ odi.getName()+"> Java Script Transaction OnFinalize error :" + je.getMessage());
        	}

            // Reached only when no step threw; script errors logged above do not prevent a
            // successful result.
            response.setResult(true);
            response.setErrorCode(0);
            response.setErrorMsg("");
        }
        catch (Exception e)
        {
            response.setResult(false);
            // Bind exceptions keep their own code; every other exception, including license and
            // repository failures, is reported as 26000003 with its message.
            if(e instanceof OZBindException){
            	response.setErrorCode(((OZBindException) e).getErrorCode());
            }else{
            	response.setErrorCode(26000003);
            }
            
            response.setErrorMsg(e.getMessage());
            cat.error("Exception occured during fetching", e);
        }finally{
        	
	    	// odi is null when loading failed, so there are no transaction sets to clean up.
	    	if(odi !=null){
	
				OZTransactionSet[] tsarr = odi.getTransactionSets();
				
				for ( int i=0; i< tsarr.length; i++)
				{
					OZDBMS db = (OZDBMS)tsarr[i].getDataStore();
					
					// A set flagged for rollback is rolled back only if its store still holds a
					// connection, and the flag is cleared only in that case; every set is closed
					// either way.
					if (tsarr[i].getRollback())
					{
						if (db.getDBConnection() != null)
						{
							db.rollback(db.getAutoCommit());
							
							tsarr[i].setRollback(false);
						}
					}
					
					tsarr[i].close();
				}
				
			}

		// Only the pooled wrapper from createConnectionManager is released here; in bare
		// standalone mode the manager is the PoolManager itself and is left alone.
		if(connectionManager != null && !OZServer.isBareStandAlone) 
	        {
			((PooledConnectionManager)connectionManager).releaseAll();
		}

		// Runs after cleanup, and also receives null when the module never loaded.
		setDBConns(odi);

	}

        // A failure to write the response is swallowed and the method returns quietly, so the
        // caller sees no exception.
        try
        {
            response.write(out);
        }
        catch (IOException ie)
        {
            return;
        }
    }

    private void prepareModule(OZDataModuleImpl odi,

                               DBConnectionManager connectionManager,
                               Parameter[]         ozParams,
                               HttpServlet         servlet,
                               HttpServletRequest  req) throws OZBindException
    {
        // Each incoming parameter updates the module's field of the same name, or a new
        // OZParameterField when the parameter set has none; both value and type are copied, and
        // the array, in parameter order, is handed to SetDataFields.
        OZDataSet odiParamSet = odi.getParameterSet();
        OZAbstractField[] odiFields  = new OZAbstractField[ozParams.length];

        for (int i=0; i<ozParams.length; i++)
        {
            odiFields[i] = (OZAbstractField)odiParamSet.getField(ozParams[i].name);

            if (odiFields[i]==null)
            {
                 odiFields[i] = new OZParameterField();
                 odiFields[i].setFieldName(ozParams[i].name);
            }

            odiFields[i].setValue(ozParams[i].value);
            odiFields[i].setFieldType(ozParams[i].type);
        }

        odiParamSet.SetDataFields(odiFields);
        odiParamSet.SetState(2);

        // The module also gets the raw parameters, the connection manager and the servlet objects
        // before fetchMessage reads its script module and transaction.
        odi.setParameter(ozParams);
        odi.setDBConnMgr(connectionManager);
        odi.http_servlet = servlet;
        odi.http_request = req;

    }


    /**
     * In bare standalone mode the shared PoolManager serves connections directly; otherwise each
     * request gets its own PooledConnectionManager over it, which fetchMessage releases in its
     * finally block.
     */
    private DBConnectionManager createConnectionManager(){
    	if(OZServer.isBareStandAlone){
    		return PoolManager.getInstance(null, null);
    	}
    	
    	return new PooledConnectionManager(PoolManager.getInstance(null, null));
    }

    /**
     * The session argument goes straight to the builder, and the file name is recorded on the
     * returned module.
     */
    private OZDataModuleImpl loadDataModule(Object session, DataTransactionBuilder dtm,String odiFile) throws OZBindException,OZRepositoryException
    {
        OZDataModuleImpl odi = null ;
        odi = (OZDataModuleImpl)dtm.loadDataModule(session,odiFile);
        odi.setODIFilename(odiFile);

        return odi;
    }

    public void read(OZDataInputStream in) throws IOException, OZCPException
    {
        try
        {
            // The class name is not read here; the stream starts at the environment, then the
            // type. Only type 1801 carries a body, and any other type leaves the fields unset.
            env.read(in);
            setType(in.readInt());
            int j;

            switch (type)
            {
            	case 1801:
            	
	            	setOdiName(in.readString());
                    setInputData(in.readString());
                    
                    j                  = -1;
                    
                    int cntParams      = in.readInt();
                    
                    // A negative count is rejected before it can size the array.
                    if (cntParams < 0)
                        throw new IOException("Negative count of OZ parameter");
                    
                    
                    params = new Parameter[cntParams];
                    
                    for (j = 0; j < cntParams; j++)
                    {
                        params[j]       = new Parameter();
                        params[j].name  = in.readString();
                        String paramStr = in.readString();
                        // Values marked with the prefix, matched case-insensitively, lose the
                        // prefix and are passed through ParamKeyCipher.encrypt; e.g.
                        // "[EncryptedForServer].abc" is stored as the cipher output for "abc".
                        // Other values are stored as received.
                        if(paramStr.toLowerCase().startsWith("[encryptedforserver].")){
                        	paramStr = paramStr.substring("[encryptedforserver].".length());
                        	paramStr = ParamKeyCipher.encrypt(paramStr);
                        }
                        params[j].value = paramStr;
                    }
                    
                    
                    {
                    	// reject file list
                    	
                    	int fileCount = in.readInt();
                        
                    	// Each entry is a name, a path, a flag and a size-prefixed byte block; all
                    	// are read only to advance the stream and none is stored, so this local
                    	// count never reaches the fileCount field.
                    	for(j = 0 ; j < fileCount ; j++)
                        {
                    		String fileName = null;
                    		String filePath = null;
                    		
                    		fileName = in.readString();   
                    		
	                        filePath = in.readString();             
	                        
	                        in.readBoolean();                       
	                        
	                        int fileSize = in.readInt();      
	                        
	                        if (fileSize < 0)
	                            throw new IOException("Negative size of file content");
	                        
	                        // The buffer is capped at 8192 bytes and reused, so a large file never
	                        // needs a buffer of its full size: a size of 20000 is read as 8192,
	                        // 8192, then 3616 bytes. A read returning zero or less stops the loop
	                        // early and leaves the rest unread.
	                        byte[] byteFile = new byte[Math.min(fileSize, 8192)];
	                        
	                        int remaining = fileSize;
	                        while (remaining > 0)
	                        {
	                            int n = in.read(byteFile, 0, Math.min(remaining, byteFile.length));
	                            if (n <= 0)
	                                break;
	                            remaining -= n;
	                        }
                        }
                    }
                    
                    // The security policy manager may replace the parameter array; the log text
                    // below indexes it up to cntParams, so the converted array must hold at least
                    // that many entries.
                    params = resourceManager.getSecurityPolicyManagerEx().convertParameters(cat, getHttpRequest() ,params);
                    
                    // Builds a log string such as "odi name;a.odi,OZParam;[p1=1][p2=x]" from the
                    // converted values.
                    serviceParameter.append("odi name;");
                    serviceParameter.append(odiName);
                    
                    serviceParameter.append(",OZParam;");
                    for(j=0; j< cntParams; j++)
                    {
                    	serviceParameter.append("["+params[j].name+"=");
                    	serviceParameter.append(params[j].value+"]");
                    }
                    
                break;
        	
            }
        }
        catch (IOException ie)
        {
            cat.error("Error occured during reading Message via network", ie);
            throw ie;
        }
    }

    public void write(OZDataOutputStream out) throws IOException, OZCPException
    {
        try
        {
            // The class name goes first, then environment and type; for type 1801 the name, input
            // data and parameters follow in the layout read expects.
            out.writeString(getClassName());
            env.write(out);
            out.writeInt(getType());

            int len = 0;

            switch (type)
            {
            	case 1801:

            		out.writeString(getOdiName());
                    out.writeString(getInputData());

                    // params must be set by read or setParameters before a type 1801 write; each
                    // name and value is written as given.
                    len = params.length;

                    out.writeInt(len);

                    for (int i=0; i<len; i++)
                    {
                        out.writeString(params[i].name);
                        out.writeString(params[i].value);
                    }
                    
                    {
						// Each file entry is written as name, path, compress flag and the raw
						// bytes from fileContent at the same index.
						out.writeInt(fileCount);
		                for(int w = 0 ; w < fileCount; w++)
		                {
		                    out.writeString(fileNames[w]);
		                    out.writeString(filePaths[w]);
		                    out.writeBoolean(compress[w]);
		                    
		                    byte[] content = (byte[]) fileContent.get(w);
		                    
		                    out.write(content, 0, content.length);
		                    content = null;
		                }
		                // The content vector is emptied and dropped once sent.
		                fileContent.clear();
		                fileContent = null;
                    }
            		
            		break;
            }

            out.flush();
        }
        catch (IOException ie)
        {
            cat.error("Error occured in writing Message on network", ie);
            throw ie;
        }
    }
}
