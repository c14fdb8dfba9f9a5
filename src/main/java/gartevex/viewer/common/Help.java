/*
 * Opens a help page in the system browser by joining a configured base URL with a relative path.
 * OpenHelpPage loads the base URL lazily through LoadProperties on first use and caches it in
 * static fields that all callers share. It then asks java.awt.Desktop to browse the joined URI.
 * URI and I/O failures are logged and rethrown as ApplicationException, but a desktop that cannot
 * browse ends the whole JVM.
 */
package gartevex.viewer.common;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.log4j.Logger;

import gartevex.common.config.Configuration;
import gartevex.common.config.ConfigurationException;

/**
 * 
 *    Application Help class for retrieving the related documentation resource.
 *   
 */
public class Help
{
	//
	// Member variables
	//

	// Logger
	protected static Logger logger_ = Logger.getRootLogger();

    // Configuration for help base url
	private static Configuration config_ = null;
    /**
     * Stays null until LoadProperties runs. A missing Help.URL key stores the empty string, which
     * is not null, so the key is read only once per run.
     */
    private static String baseURL_     = null;

	//
	// Public methods
	//

    /**
     * Opens the default browser for the requested help resource, where
     * help resource can be from a local or remote server.  Base URL 
     * is from the config file and is appended with the relative path
     * of the help resource. 
     * @param path - location of the help resource, relative to the
     *               resource url from the config file.
     */
	public static void OpenHelpPage(String path)
      throws ApplicationException
	{
        // Check for valid base url
        if (baseURL_ == null)
        {
            LoadProperties();
        }

        if (Desktop.isDesktopSupported())
        {
            Desktop desktop = Desktop.getDesktop();
            if (desktop.isSupported(Desktop.Action.BROWSE))
            {
                // Base and path are joined with a slash, so base B and path p give B/p; with an
                // empty base the URI becomes just /p.
                String url = baseURL_+"/"+path;
            	try 
            	{
            		URI uri = new URI(url);
            		desktop.browse(uri);
            	}
                catch (URISyntaxException urise)
                {
                	String msg = "Invalid URI syntax";
                	logger_.error(msg,urise);
                	throw new ApplicationException(msg,urise);
                }
                catch (IOException ioe)
                {
                    String msg = "Unable to open browser for "+url;
                    logger_.error(msg,ioe);
                    throw new ApplicationException(msg,ioe);
                }
            } 
            else
            {
                System.err.println("Desktop doesn't support the browse action (fatal)" );
                // Unlike the URI and I/O failures, an unsupported browse action is not thrown to
                // the caller but ends the whole process with status 1.
                System.exit(1);
            }                
        } else 
        {   
            System.err.println("Desktop is not supported (fatal)");
            System.exit(1);
        }
    }

	//
	// Static members
	//
	
    private static void LoadProperties()
      throws ApplicationException
    {
       try
       {
    	   // The Configuration object is fetched once and kept for later reads.
    	   if (config_ == null)
    	   {
    		   config_ = Configuration.getDefault();
    	   }
    	   baseURL_ = config_.getString("Help.URL","");
       }
       catch (ConfigurationException ce)
       {
            String msg = "Unable to load Help.URL property";
            logger_.error(msg,ce);
            throw new ApplicationException(msg,ce);
       }
    }
} // end of Help class
