package oz.framework.ws.wrapper;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import org.apache.soap.Envelope;

import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.FrameworkRequestDAC;
import oz.framework.cp.message.FrameworkRequestDataModule;
import oz.framework.cp.message.OZCPRequestAbstract;
import oz.framework.ws.OZWebServiceException;
import oz.util.NullOutputStream;

/**
 * DataService Wrapper Class.
 *  
 */
public class OZWS_ODIService extends OZWS_Abstract
{
	private FrameworkRequestDAC OZWS_DAC = new FrameworkRequestDAC();
	private FrameworkRequestDataModule OZWS_MODULE = new FrameworkRequestDataModule();

	
	    /**
		 * OZWS_ODIService Constructor.
		 * @param operName operation name
		 */
		public OZWS_ODIService(String operName)
		{
			super(operName);
			// Both requests are initialised up front because operation 1402 fills and fetches
			// both.
			init(OZWS_DAC);
			init(OZWS_MODULE);
		}


	    /**
		 * read SOAP messages.
		 * @param req SOAP envelope of the request
		 * @throws OZWebServiceException if the operation is not supported or the message is invalid
		 */
		public void read(Envelope req) throws OZWebServiceException
		{

			// 1400 and 1403 read only the data module, 1401 reads only the DAC, and 1402 reads
			// both through OZWS_DataActionEx.
			switch(super.getOperationType(super._operationName))
			{
				case 1400 :
				case 1403 :
				{
				    OZWS_DataModule dataModule = new OZWS_DataModule();
				    // The operation name tells OZWS_DataModule which service label to use when
				    // logging.
				    dataModule._serviceName = super._operationName;
				    dataModule.read(this.OZWS_MODULE, req);
				    break;
				}
				
				case 1401 :
		    	    new OZWS_DataAction().read(this.OZWS_DAC, req);
				    break;

				case 1402 :
				    new OZWS_DataActionEx().read(this.OZWS_DAC,this.OZWS_MODULE, req);
					break;

				default:
				    throw new OZWebServiceException(22001020,"not supported service.");
			}

		}

		/**
		 * fetch data for sending SOAP messages.
		 * @param ozOut output stream for the response
		 * @param _servlet calling servlet
		 * @param _request HTTP request
		 * @throws OZWebServiceException if fetching fails
		 */
		public void fetchMessage(OZDataOutputStream ozOut, HttpServlet _servlet, HttpServletRequest _request) throws OZWebServiceException
		{
			OZCPRequestAbstract ozcp = null;
			try
			{
				switch(super.getOperationType(super._operationName))
				{
					case 1400 :
					case 1403 :
						ozcp = this.OZWS_MODULE;
						ozcp.setSessionID(sID);
						ozcp.fetchMessage(ozOut, _servlet, _request);
						break;
	
					case 1401 :
						ozcp = this.OZWS_DAC;
						ozcp.setSessionID(sID);
						ozcp.fetchMessage(ozOut, _servlet, _request);
	
						break;
	
					case 1402 :
						ozcp = this.OZWS_DAC;
						ozcp.setSessionID(sID);
						// For 1402 the DAC runs first and its output is discarded. Only the data
						// module's result reaches ozOut, so this order must be kept.
						ozcp.fetchMessage(new OZDataOutputStream(new NullOutputStream()), _servlet, _request);
						
						ozcp = this.OZWS_MODULE;
						ozcp.setSessionID(sID);
						ozcp.fetchMessage(ozOut, _servlet, _request);
						break;
	
					default:
					    throw new OZWebServiceException(22001020,"not supported service.");
				}
			} catch(Exception e)
			{
			    throw new OZWebServiceException(22001000, e.getMessage());
			}finally
			{
			    if(ozcp!=null)
			    {
			        super.setServiceStatus(ozcp.getServiceStatus());
			        if(ozcp.getServiceStatus()==9002)
			            super.setErrorMsg(ozcp.getErrorMsg());
			        
			    }
			}

		}
		
		/**
		 * get Service Name.
		 * @return service path.
		 */
		public String getServiceName()
		{
			return "/ODIService";
		}
}
