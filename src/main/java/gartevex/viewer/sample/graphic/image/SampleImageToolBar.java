/*
 * Builds the sample image toolbar: radio buttons that choose which value labels exons and splices,
 * a present/absent filter checkbox with an RPKM limit field and a refresh button, and highlight
 * and save controls. Each change is written to the state configuration under a SampleImage key. It
 * is then applied to the SampleImageStructure held by ImagePanel, which is rebuilt with
 * createImageObjects and set back on the panel. build reads the saved state to set the controls'
 * starting values, update resyncs the radio buttons from state, and the toolbar handles its own
 * controls' item and action events.
 */
package gartevex.viewer.sample.graphic.image;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;

import gartevex.common.config.ConfigurationException;
import gartevex.viewer.Application;
import gartevex.viewer.base.graphic.GraphicException;
import gartevex.viewer.base.graphic.elements.SpliceElement;
import gartevex.viewer.base.graphic.image.ImageException;
import gartevex.viewer.base.graphic.image.ImagePanel;
import gartevex.viewer.base.graphic.image.ImageToolBar;
import gartevex.viewer.common.ApplicationException;
import gartevex.viewer.sample.graphic.data.SampleImageStructure;

/**
 * Derived ImageToolbar class for implementation-specific presentation options.
 */
public class SampleImageToolBar
	extends ImageToolBar
	implements ItemListener, ActionListener {

	///////////////////////////////////////////////////////////////////////////
	// FIELDS
	///////////////////////////////////////////////////////////////////////////
	/**
	 * Serialization ID
	 */
	private static final long serialVersionUID = -2701028507347589708L;
	
	///////////////////////////////////////////////////////////////////////////
	// METHODS
	///////////////////////////////////////////////////////////////////////////
	/**
	 * Constructor
	 * 
	 * @throws ImageException on error
	 */
	public SampleImageToolBar()
		throws ImageException {
		super();
	}
	
	/* (non-Javadoc)
	 * @see gartevex.viewer.base.graphic.image.ImageToolBar#build()
	 */
	@Override
	public void build() {
		super.build();

		// The height is fixed at 200 and the width comes from the inherited width_. The vertical
		// BoxLayout stacks the groups in the order they are added below.
		setPreferredSize( new Dimension( width_, 200 ) );
		setLayout( new BoxLayout(this, BoxLayout.Y_AXIS ) );
		setBorder( BorderFactory.createLineBorder( new Color(0,0,0), 0 ) );
		
		Integer selected = 0;
		
		try {
			// This defaults to 0, while SampleImageStructure.loadProperties defaults the same key
			// to 3. If the read fails, the trace is printed and 0 is kept.
			selected = state_.getInteger( "SampleImage.showvalue", 0 );
		} catch (ConfigurationException e) {
			e.printStackTrace();
		}
		
		SpliceElement.LabelType.forValue( selected );
		
		//////////////////////////////////////////////////////////////////////
		// Value display selection
		//////////////////////////////////////////////////////////////////////
		Box box1 = Box.createVerticalBox();
		box1.setAlignmentX( Box.LEFT_ALIGNMENT );
		box1.setPreferredSize( new Dimension( width_, 30 ) );
		box1.setBorder( imageToolBarPadBorder_ );
		this.addShowValuesLabel( box1 );
		
		// A new ButtonGroup is created on each build so the three value buttons are mutually
		// exclusive. The saved mode in selected is passed to each add method.
		valueSelect_ = new ButtonGroup();
		
		this.addShowValueButtonNoValue( box1, selected );
		this.addShowValueButtonRpkm( box1, selected );
		this.addShowValueButtonTotalReads( box1, selected );
		
		box1.add( Box.createVerticalStrut( 15 ) );
		
		this.add( box1 );
		
		//////////////////////////////////////////////////////////////////////
		// Filtering options
		//////////////////////////////////////////////////////////////////////
		boolean checked = Boolean.parseBoolean(
			state_.getString( "SampleImage.presentabsent", "false" ) );
	
		// checked comes from the same SampleImage.presentabsent key that updateImage writes. It
		// also sets, at the end of build, whether the limit field and refresh button start
		// enabled.
		Box box3 = Box.createVerticalBox();
		box3.setBorder( imageToolBarPadBorder_ );
		box3.setAlignmentX( Box.LEFT_ALIGNMENT );
		box3.setPreferredSize( new Dimension( width_, 30 ) );
		this.addCheckBoxFilterBy( box3, checked );
		
		// The value 2.0 matches the default present limit in SampleImageStructure and is kept if
		// the configuration read fails.
		Double readLimit = 2.0D;
		
		try {
			readLimit = state_.getDouble( "SampleImage.presentabsentlimit", 2.0D );
		} catch(ConfigurationException ce) {
			ce.printStackTrace();
		}
		
		// The limit field sits in its own horizontal box nested inside box3, so it appears under
		// the filter checkbox and above the refresh button.
		Box box2 = Box.createHorizontalBox();
		box2.setBorder( BorderFactory.createLineBorder( new Color(0,0,0), 0 ) );
		box2.setAlignmentX( Box.LEFT_ALIGNMENT );
		
		this.addLimitBoxOpkm( box2, readLimit );
		
		box3.add( box2 );
		
		this.addRefreshButton( box3 );
		box3.add( Box.createVerticalStrut( 15 ) );
		
		this.add( box3 );
		
		this.addHighlightControl( this );
		this.addSaveImageButton( this );
	
		// The limit input starts editable only when the saved filter setting is on, matching the
		// checkbox's starting state.
		this.setInputEnabled( checked );
	}
	
	/**
	 * Update the user input field enabled status
	 * 
	 * @param enabled If true, enable input fields. If false, disable.
	 */
	protected void setInputEnabled( boolean enabled ) {
		// The limit text and the refresh button only matter in present/absent mode, so they are
		// toggled together.
		readLimit_.setEnabled( enabled );
		refresh_.setEnabled( enabled );
	}
	
	/**
	 * The following function processes modifications that the user wishes to
	 * make to the sample image 
	 */
	protected void updateImage() {
		try {
			SampleImageStructure is = (SampleImageStructure)ImagePanel.get()
				.getImageStructure();
			
			// If no image structure is loaded yet, nothing is changed or saved.
			if( is != null ) {
				boolean showPa = checkPresentAbsent_.isSelected();
				// Text such as "abc" makes Double.valueOf throw NumberFormatException, which is
				// caught below. Because parsing happens before any setter, neither the structure
				// nor the saved state changes in that case.
				Double limit = Double.valueOf( readLimit_.getText() );
				
				is.showPresentAbsent( showPa );
				is.setPresentLimit( limit );
				
				// Saving both values lets the next build and SampleImageStructure.loadProperties
				// start from the user's latest choice.
				state_.setString( "SampleImage.presentabsent", showPa ? "true" : "false" );
				state_.setDouble( "SampleImage.presentabsentlimit", limit );
				
				// The image objects are rebuilt from the new flags before the structure is handed
				// back to the panel.
				is.createImageObjects();
				ImagePanel.get().setImageStructure( is );
			}
		}
		catch(GraphicException ge) {
			String msg = "Graphic error updating sample graph image";
			logger_.error( msg, ge );
		}
		catch(ConfigurationException ce) {
			String msg = "Configuration error updating sample graph image";
			logger_.error( msg, ce );
		}
		catch(ImageException ie) {
			String msg = "Image error updating sample graph image";
			logger_.error( msg, ie );
		}
		catch(NumberFormatException nfe) {
			String msg = "Invalid limit value for sample graph image";
			logger_.error( msg, nfe );
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
	 */
	@Override
	public void itemStateChanged( ItemEvent event ) {
	    Object source = event.getItemSelectable();
	    
	    if( source == checkPresentAbsent_ ) {
	    	// updateImage runs before the inputs are toggled, so ticking or unticking the box
	    	// redraws at once using whatever limit text is present.
	    	updateImage();
	    	if( checkPresentAbsent_.isSelected() ) {
	    		this.setInputEnabled( true );
	    	} else {
	    		this.setInputEnabled( false );
	    	}
	    }
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed( ActionEvent event ) {
		String command = event.getActionCommand();
		SpliceElement.LabelType type = null;
		Object source = event.getSource();
		
		////////////////////////////////////////////////////////
		// Button actions
		////////////////////////////////////////////////////////
		if( source == highlightButton_ ) {
			try {
				String text = highlightButton_.getText();
				
				// The button label holds the toggle state. Any other label leaves highlight_
				// unchanged, but the structure is still rebuilt.
				if( text.equals( "Hide highlight" ) ) {
					highlight_ = false;
					highlightButton_.setText( "Show highlight" );
				} else if( text.equals( "Show highlight" ) ) {
					highlight_ = true;
					highlightButton_.setText( "Hide highlight" );
				}
				
		    	SampleImageStructure is = (SampleImageStructure)ImagePanel.get().
		    		getImageStructure();
		    	
		    	if( is != null ) {
		    		is.createImageObjects();
					ImagePanel.get().setImageStructure( is );
		    	}
			}
			catch(Exception e) {
				String msg = "Error while getting ImagePanel";
				logger_.error( msg, e );
			}
		} else if( source == saveImage_ ) {
			try { 
				Application.get().saveImage();	
			}
			catch(ApplicationException e) {
				String msg = "ApplicationException while getting Application";
				logger_.error( msg, e );
			} catch (ImageException e) {
				String msg = "ImageException while getting Application";
				logger_.error( msg, e );
			}
		} else if( command.equals( "refresh" ) ) {
			// Refresh is matched by its action command rather than by its source.
			this.updateImage();
		} else if( source == noValue_
				&& ImagePanel.quietget() != null ) {
			// A value button sets a type only when ImagePanel.quietget finds a panel; otherwise
			// type stays null and the block below is skipped.
			type = SpliceElement.LabelType.NONE;
		} else if( source == rpkmValue_
				&& ImagePanel.quietget() != null ) {
			type = SpliceElement.LabelType.RPKM;
		} else if( source == readsValue_ 
				&& ImagePanel.quietget() != null ) {
			type = SpliceElement.LabelType.READS;
		}
	
		if( type != null ) {
			// The label mode is set on the SpliceElement class itself before the state is saved
			// and the structure is rebuilt, so the rebuild uses the new mode.
			SpliceElement.showValue( type );
			try {
				// This saved integer is what SampleGraphImage reads for tooltips and what build
				// and update read back.
				state_.setInteger( "SampleImage.showvalue", new Integer( type.getValue() ) );
		    	SampleImageStructure is = (SampleImageStructure)ImagePanel.get().
		    		getImageStructure();
		    	
		    	if( is != null ) {
		    		is.createImageObjects();
					ImagePanel.get().setImageStructure( is );
		    	}
			}
			catch(ConfigurationException ce) {
				String msg = "Error writing Compare image toolbar default value "
					+ "to state configuration";
				logger_.error( msg, ce );
			}
			catch(ImageException e) {
				String msg = "Error Setting image structure for graph image regeneration";
				logger_.error( msg, e );
			} catch (GraphicException e) {
				String msg = "Error Setting image structure for graph image regeneration";
				logger_.error( msg, e );
			}
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see gartevex.viewer.base.graphic.image.ImageToolBar#update()
	 */
	@Override
	public void update()
		throws ImageException {
		super.update();
	
		Integer selected = 0;
		
		try {
			selected = state_.getInteger( "SampleImage.showvalue", 0 );
		} catch (ConfigurationException e) {
			e.printStackTrace();
		}
		
		SpliceElement.LabelType defaultType = 
			SpliceElement.LabelType.forValue( selected );
		
		// If the stored value maps to none of NONE, RPKM or READS, no button is selected here.
		if( SpliceElement.LabelType.NONE == defaultType )
			noValue_.setSelected( true );
		if( SpliceElement.LabelType.RPKM == defaultType )
			rpkmValue_.setSelected( true );
		if( SpliceElement.LabelType.READS == defaultType )
			readsValue_.setSelected( true );
	}
}
