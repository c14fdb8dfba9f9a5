/*
 * Opens a page of a configured site in the desktop's default browser. Subclasses assign baseURL_,
 * then pass a relative path to OpenPage, which puts a "/" between the two. A malformed address or
 * a failed browser launch is logged and swallowed. A platform without desktop or browse support
 * ends the whole process.
 */
package gartevex.viewer.utility.web;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.log4j.Logger;

public abstract class WebSite 
{	
	protected String baseURL_ = null;
	protected static Logger logger_ = Logger.getRootLogger();
	
	public void OpenPage(String path)
	{	
        if (Desktop.isDesktopSupported()) 
        {
            Desktop desktop = Desktop.getDesktop();

            if (desktop.isSupported(Desktop.Action.BROWSE)) 
            {            	
            	// No encoding is applied, so characters that a URI cannot hold make the URI
            	// constructor throw URISyntaxException, which is logged below.
            	String url = baseURL_ + "/" + path;
            	
                try 
                {
                    URI uri = new URI(url);
                    desktop.browse(uri);
                } 
                catch (URISyntaxException urise) 
                {
                	String msg = "Invalid URI syntax";
                	logger_.error(msg, urise);             
                }
                catch (IOException ioe)
                {
                	String msg = "Unable to open browser for " + url;
                	logger_.error(msg, ioe);
                }
            } 
            else 
            {
                System.err.println("Desktop doesn't support the browse action (fatal)");
                System.exit(1);
            }
        } 
        else 
        {
            System.err.println("Desktop is not supported (fatal)");
            System.exit(1);
        }	   		
	}
	
	public static void main(String[] args)
	{
		
	}
}
