/*
 * Frame that holds a single SampleAnnotationsPanel. It records the DB name and JDBC server string
 * when it is built. Each time it gains focus, it compares those values with DB's current ones,
 * reloads the panel if either has changed, and then repacks.
 */
package gartevex.viewer.common;

import java.awt.BorderLayout;
import java.awt.HeadlessException;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.JFrame;

import gartevex.common.util.DB;

public class SampleAnnotationsWindow  extends JFrame implements WindowFocusListener {

	private static final long serialVersionUID = 913362875749214080L;

	SampleAnnotationsPanel sampleAnnotationsPanel_ = null;
	
	String currentDB_ = "";
	String currentJDBCString_ = "";
	
	public SampleAnnotationsWindow() throws HeadlessException {
		
		super();
		
		CreateGUI();
		
		// Recorded after CreateGUI, whose panel has already loaded from this same connection, so
		// the first focus gain does not reload it again.
		this.currentDB_ = DB.getSGName();
		this.currentJDBCString_ =  DB.getJDBCServerString();
		
	}

	private void CreateGUI()
	{
		this.sampleAnnotationsPanel_ = new SampleAnnotationsPanel();
	    
	    this.setLayout(new BorderLayout());
	    
	    this.add(this.sampleAnnotationsPanel_);
	    
	    this.addWindowFocusListener(this);
	    
	        
	    // The resource path has no leading slash, so it is resolved relative to this class's
	    // package.
	    URL titleLogoURL = this.getClass().getResource("images/spliceseq_logo_16.png");				
				
		try {
			this.setIconImage(ImageIO.read(titleLogoURL));
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		this.pack();
	}


	@Override
	public void windowGainedFocus(WindowEvent arg0) {
		
		// Reload the panel when the database connection has changed
		if (!DB.getSGName().equals(this.currentDB_) || !DB.getJDBCServerString().equals(this.currentJDBCString_)) {
			
			this.currentDB_ = DB.getSGName();
			this.currentJDBCString_ = DB.getJDBCServerString();
						
			this.sampleAnnotationsPanel_.reload();
			
		}
		
		// Runs on every focus gain, whether or not a reload happened, so the frame returns to its
		// preferred size.
		this.pack();
		
	}


	@Override
	public void windowLostFocus(WindowEvent arg0) {
		
	}

}
