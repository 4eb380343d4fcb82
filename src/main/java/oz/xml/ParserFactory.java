/*
 * Creates JAXP SAX parsers and DOM document builders whose implementation is picked by the
 * saxParser and domParser names in one static, shared ParserProperties. The names SUN, CRIMSON and
 * XERCES load fixed factory classes by reflection, SYSTEM_DEFAULT uses the standard JAXP lookup,
 * and any other value is treated as a fully qualified factory class name. Configure the properties
 * through setProperties or the set...ParserName methods before requesting parsers, since each
 * request reads the current values. Parsers come back non-validating and not namespace aware, and
 * creation failures are logged and rethrown as XmlParserException with a numeric code.
 */
package oz.xml;

import com.ralreto.log4oz.OZLog;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import oz.Helper;
import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

public class ParserFactory
{
   private static final int ERR_BASE = 31100;
   
   // SAX
   static final String SAX10_CRIMSON =
      "org.apache.crimson.jaxp.SAXParserFactoryImpl";
      
   /**
    * These and the neighbouring constants name the JAXP factory implementation classes for each
    * named choice, the SAX group here and the DOM group below.
    */
   static final String SAX10_XERCES =
      "org.apache.xerces.jaxp.SAXParserFactoryImpl";
      
   static final String SAX10_SUN =
      "com.sun.xml.parser.SAXParserFactoryImpl";
      
   // DOM
   static final String DOM10_CRIMSON =
      "org.apache.crimson.jaxp.DocumentBuilderFactoryImpl";
      
   static final String DOM10_XERCES =
      "org.apache.xerces.jaxp.DocumentBuilderFactoryImpl";
   
   static final String DOM10_SUN =
      "com.sun.xml.parser.DocumentBuilderFactoryImpl";
      
   /**
    * Shared by every caller in the JVM; starts with the ParserProperties defaults, SUN for both
    * SAX and DOM, until replaced or edited.
    */
   private static ParserProperties props = new ParserProperties();
   /**
    * Sets XML properties which will include XML parser names.
    */
   public static void setProperties( ParserProperties values )
   {
      // Keeps the given object itself, so later set...ParserName calls change fields on the
      // caller's instance too.
      props = values;
   }
   /** Gets XML properties which has XML parser names. */
   public static ParserProperties getProperties()
   {
      return props;
   }

   public static void setSAXParserName( String name )
   {
      // Matching ignores case and stores the upper-case form, so 'xerces' becomes XERCES;
      // SYSTEM_DEFAULT, a class name or null fall to the error branch and leave saxParser
      // unchanged, although the factory lookup accepts the first two.
      if ( "SUN".equalsIgnoreCase( name ) )
         props.saxParser = "SUN";
         else if ( "XERCES".equalsIgnoreCase( name ) )
         props.saxParser = "XERCES";
         else if ( "CRIMSON".equalsIgnoreCase( name ) )
         props.saxParser = "CRIMSON";
         else
      {
         OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".XML-Parser-Configurator").error( "Sax parser not supported name : " + name );
      }
   }

   public static void setDOMParserName( String name )
   {
      // Same rules as setSAXParserName, applied to domParser.
      if ( "SUN".equalsIgnoreCase( name ) )
         props.domParser = "SUN";
         else if ( "XERCES".equalsIgnoreCase( name ) )
         props.domParser = "XERCES";
         else if ( "CRIMSON".equalsIgnoreCase( name ) )
         props.domParser = "CRIMSON";
         else
      {
         OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".XML-Parser-Configurator").error( "Dom parser not supported name : " + name );
      }
   }

   public static SAXParser getSAX10Parser() throws XmlParserException
   {
      try 
      {
         SAXParserFactory factory = getSAXParserFactory(); 
         // When the lookup caught its own failure it returns null, so this call throws
         // NullPointerException, which the generic handler reports as code 10170002.
         factory.setValidating( false );
         factory.setNamespaceAware( false );

         return factory.newSAXParser();
      }
      catch( ClassNotFoundException e ) 
      {
         String msg = "Can't load XML (SAX) Parser class. Check your CLASSPATH or xml.properties.";
         OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".XML-Parser-Configurator").error( Helper.msg( 10170001, msg ), e );
         throw new XmlParserException( 10170001, msg, e );
      } 
      catch( Exception e ) 
      {
         String msg = "Fail to create SAX XML Parser.";
         OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".XML-Parser-Configurator").error( Helper.msg( 10170002, msg ), e );
         throw new XmlParserException( 10170002, msg, e );
      }
   }

   public static SAXParser getSAX20Parser() throws XmlParserException
   {
    // Only the SUN choice is refused; every other setting yields exactly the parser getSAX10Parser
    // would build.
    if (props.saxParser.equalsIgnoreCase("SUN")) {
    	  String msg = "[OZ Internal Error] SUN parser do not supports SAX 2.0";
    	  OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".XML-Parser-Configurator").error(msg);
         throw new XmlParserException(msg);
      } else
      {
         return getSAX10Parser();
      }
   }

   public static DocumentBuilder getDOM10Parser() throws XmlParserException
   {
      try 
      {
         // A missing class for SUN, CRIMSON or XERCES propagates here as ClassNotFoundException
         // and maps to code 10170001; other reflection failures, or a null factory from an
         // unloadable custom class, surface as code 10170003.
         DocumentBuilderFactory factory = getDocumentBuilderFactory();
         factory.setValidating( false );
         factory.setNamespaceAware( false );
         return factory.newDocumentBuilder();
      }
      catch( ClassNotFoundException e ) 
      {
         String msg = "Can't load XML (DOM) Parser class. Check your CLASSPATH or xml.properties.";
         OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".XML-Parser-Configurator").error( Helper.msg( 10170001, msg ), e );
         throw new XmlParserException( 10170001, msg, e );
      } 
      catch( Exception e ) 
      {
         String msg = "Fail to create DOM XML Parser.";
         OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".XML-Parser-Configurator").error( Helper.msg( 10170003, msg ), e );
         throw new XmlParserException( 10170003, msg, e );
      }
   }

   public static DocumentBuilderFactory getDocumentBuilderFactory()
            throws ClassNotFoundException, IllegalAccessException,
            InstantiationException
   {
    OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".XML-Parser-Configurator");
        // Read at call time, so a change made through setProperties or setDOMParserName affects
        // the next builder created.
        String parser = props.domParser;
        DocumentBuilderFactory fary = null;
        
        // Names are compared ignoring case, so 'xerces' selects the Xerces branch; in these
        // fixed-name branches reflection exceptions escape to the caller.
        if (parser.equalsIgnoreCase("SUN")) 
        {
            logger.debug("try to get DOM10_SUN parser factory...");
            logger.debug("Class.forName(com.sun.xml.parser.DocumentBuilderFactoryImpl).newInstance()");
            fary = 
                (DocumentBuilderFactory) Class.forName(
                    "com.sun.xml.parser.DocumentBuilderFactoryImpl").newInstance();

        } else if (parser.equalsIgnoreCase("CRIMSON")) 
        {
            logger.debug("try to get DOM10_CRIMSON parser factory...");
            logger.debug("Class.forName(org.apache.crimson.jaxp.DocumentBuilderFactoryImpl).newInstance()");
            fary = 
                (DocumentBuilderFactory) Class.forName(
                    "org.apache.crimson.jaxp.DocumentBuilderFactoryImpl").newInstance();

        } else if (parser.equalsIgnoreCase("XERCES")) 
        {
            logger.debug("try to get DOM10_XERCES parser factory...");
            logger.debug("Class.forName(org.apache.xerces.jaxp.DocumentBuilderFactoryImpl).newInstance()");
            fary = 
                (DocumentBuilderFactory) Class.forName(
                    "org.apache.xerces.jaxp.DocumentBuilderFactoryImpl").newInstance();

            // system default parser (javax.xml.parsers)
        } else if (parser.equalsIgnoreCase("SYSTEM_DEFAULT")) 
        {
            logger.debug("try to get SYSTEM_DEFAULT(javax.xml.parsers) DOM parser factory...");
      
            // Defers to the standard JAXP lookup rather than naming a class.
            fary = (DocumentBuilderFactory.newInstance());
        } else 
        {
            logger.debug("try to get user DOM parser factory...");
            logger.debug("Class.forName(" + parser + ").newInstance()");
      try 
      {
         // For a custom class name, any failure, including a class that is not a
         // DocumentBuilderFactory, is caught and logged here, so the method returns null instead
         // of throwing.
         fary = (DocumentBuilderFactory)Class.forName(parser).newInstance();
      } catch( Exception e ) 
      {
         logger.error( "error: "+e);
         e.printStackTrace();
      }

	  if(fary != null ) 
	  {
	     logger.debug("getting user parser factory done...");
	  }
      else 
      {
         logger.error( "error: DocumentBuilderFactory is null!" );
      }
        }
        return fary;
   }

   private static SAXParserFactory getSAXParserFactory()
            throws ClassNotFoundException, IllegalAccessException,
            InstantiationException
   {
       OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".XML-Parser-Configurator");
        // Every branch sits inside one try, so each failure, for named or custom classes alike, is
        // logged and turned into a null return.
        String parser = props.saxParser;
        SAXParserFactory fary = null;
        try 
        {
			if (parser.equalsIgnoreCase("SUN")) 
			{
			    logger.debug("try to get SAX10_SUN parser factory...");
			    logger.debug("Class.forName(com.sun.xml.parser.SAXParserFactoryImpl).newInstance()");
			    fary = 
			        (SAXParserFactory) Class.forName(
			            "com.sun.xml.parser.SAXParserFactoryImpl").newInstance();
			} else if (parser.equalsIgnoreCase("CRIMSON")) 
			{
			    logger.debug("try to get SAX10_CRIMSON parser factory...");
			    logger.debug("Class.forName(org.apache.crimson.jaxp.SAXParserFactoryImpl).newInstance()");
			    fary = 
			        (SAXParserFactory) Class.forName(
			            "org.apache.crimson.jaxp.SAXParserFactoryImpl").newInstance();
			} else if (parser.equalsIgnoreCase("XERCES")) 
			{
			    logger.debug("try to get SAX10_XERCES parser factory...");
				logger.debug("Class.forName(org.apache.xerces.jaxp.SAXParserFactoryImpl).newInstance()");
			    fary = 
			        (SAXParserFactory) Class.forName(
			            "org.apache.xerces.jaxp.SAXParserFactoryImpl").newInstance();
         
			// system default parser (javax.xml.parsers)
			} else if (parser.equalsIgnoreCase("SYSTEM_DEFAULT")) 
			{
			    logger.debug("try to get SYSTEM_DEFAULT(javax.xml.parsers) SAX parser factory...");
				// Standard JAXP lookup through SAXParserFactory.newInstance, with no class named
				// here.
				fary = (SAXParserFactory.newInstance());
			} else 
			{
			    logger.debug("try to get user SAX parser factory...");
			    logger.debug("Class.forName(" + parser + ").newInstance()");
			    // Any other value is taken as a fully qualified class name; a class that is not a
			    // SAXParserFactory fails the cast and is caught below.
			    fary = (SAXParserFactory)Class.forName(parser).newInstance();
			}
        } catch( Exception e ) 
        {
        	logger.error( "Error: can't get sax parser factory: " + e );
	        e.printStackTrace();
		}
		// Null whenever the try block failed; getSAX10Parser then fails on its first call to the
		// factory.
		return fary;
   }
}
