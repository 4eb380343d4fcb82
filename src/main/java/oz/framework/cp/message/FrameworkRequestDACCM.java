/*
 * Carries a data action transaction from client to the DAC service and encodes it in a wire format
 * chosen by the peer's protocol version. read decodes the environment first, because its version
 * picks the branch, then fills a new item set. write emits the class name, the environment and the
 * version-gated fields before the transaction, then flushes.
 */
package oz.framework.cp.message;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.dac.OZDACItemSet;
import oz.framework.log.OZLogManager;
import oz.util.StreamUtils;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * The request of data action coming from client to DAC service
 */
public class FrameworkRequestDACCM extends OZCPRequestAbstract  implements OZFrameworkConst
{
   protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".FrameworkRequestDAC");
   /**
    * Transaction filled by read or setTransaction; write dereferences it, so it must be set before
    * writing.
    */
   protected OZDACItemSet dt;
   
   public FrameworkRequestDACCM()
   {
      setClassName("oz.framework.cp.message.FrameworkRequestDAC");
   }

   /** Selects the query parser and how the transaction is read. */
   public int m_DACMethod = 0;

   /**
    * Only DAC_METHOD_1 changes behaviour: openLazy gets true exactly when the method read equals
    * it, and any other value, including 0, gives false.
    */
   public static final int DAC_METHOD_0 = 0;
   public static final int DAC_METHOD_1 = 1;

   /**
    * @return Returns the transaction.
    */
   public OZDACItemSet getTransaction()
   {
      return dt;
   }

   /**
    * @param dt The transaction to set.
    */
   public void setTransaction(OZDACItemSet dt)
   {
      this.dt = dt;
   }

   public void read(OZDataInputStream oz) throws IOException
   {
      try
      {
         // The environment must be read before the branches below, since getCPYourVersion comes
         // from it.
         env.read(oz);
         dt = new OZDACItemSet();
         // Newest format: a boolean first says whether the method and transaction are wrapped in a
         // gzip item, so at version 20110224 a true flag reads both from the unzipped stream.
         if (env.getCPYourVersion() >= 20110224)
         {
            if (oz.readBoolean())
            {
               OZDataInputStream gzipOIS = new OZDataInputStream(StreamUtils.readGzipItem(oz));
               m_DACMethod = gzipOIS.readInt();
               dt.openLazy(gzipOIS, DAC_METHOD_1 == m_DACMethod);
               if (cat.isDebugEnabled())
                  cat.debug("Ready to read data action transaction concurrently.");
            }
            else
            {
               m_DACMethod = oz.readInt();
               dt.openLazy(oz, DAC_METHOD_1 == m_DACMethod);
               if (cat.isDebugEnabled())
                  cat.debug("Ready to read data action transaction concurrently.");
            }
         }
         else if (env.getCPYourVersion() >= 20060614)
         {
            // Versions from 20060614 up to 20110223 have no zip flag, so the method int comes
            // straight from the stream.
            m_DACMethod = oz.readInt();
            dt.openLazy(oz, DAC_METHOD_1 == m_DACMethod);
            if (cat.isDebugEnabled())
               cat.debug("Ready to read data action transaction concurrently.");
         }
         else if (env.getCPYourVersion() >= 20051223)
         {
            dt.readVersion3(oz);
         }
         else if (env.getCPYourVersion() >= 20050407)
         {
            dt.readVersion2(oz);
         }
         else
         {
            dt.read3(oz);
         }
         // The type is set only after a successful read; on IOException the message is logged and
         // rethrown unchanged.
         setType(388);
      }
      catch (IOException ex)
      {
         cat.error("Error occured during reading Message via network", ex);
         throw ex;
      }
   }

   public void write(OZDataOutputStream oz) throws IOException
   {
      try
      {
         oz.writeString(getClassName());
         env.write(oz);

         // the same form that read takes for this version: not zipped, then the method
         if (env.getCPYourVersion() >= 20110224)
            oz.writeBoolean(false);
         if (env.getCPYourVersion() >= 20060614)
            oz.writeInt(m_DACMethod);
         // Transaction body follows the optional fields: for example, a peer at 20080101 gets no
         // flag, then the method int, then writeVersion3.
         if (env.getCPYourVersion() >= 20051223)
         {
            dt.writeVersion3(oz);
         }
         else if (env.getCPYourVersion() >= 20050407)
         {
            dt.writeVersion2(oz);
         }
         else
         {
            dt.write2(oz);
         }
         // Pushes any buffered bytes out so the whole message reaches the peer.
         oz.flush();
      }
      catch (IOException ex)
      {
         cat.error("Error occured in writing Message on network", ex);
         throw ex;
      }
   }
}
