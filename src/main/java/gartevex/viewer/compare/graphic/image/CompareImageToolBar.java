/*
 * Builds the control column for the comparison image: radio buttons that choose which value labels
 * show, an SI threshold spinner, a highlight toggle and a save button. A value choice is applied
 * to SpliceElement and stored under CompareImage.showvalue in the state configuration. After any
 * change the current image structure is rebuilt with createImageObjects and set back into the
 * panel so labels and colors redraw. update() brings the buttons back in line with the stored
 * choice and the spinner back in line with the static threshold.
 */
package gartevex.viewer.compare.graphic.image;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import gartevex.common.config.ConfigurationException;
import gartevex.viewer.Application;
import gartevex.viewer.base.graphic.GraphicException;
import gartevex.viewer.base.graphic.elements.SpliceElement;
import gartevex.viewer.base.graphic.image.ImageException;
import gartevex.viewer.base.graphic.image.ImagePanel;
import gartevex.viewer.base.graphic.image.ImageToolBar;
import gartevex.viewer.common.ApplicationException;
import gartevex.viewer.compare.graphic.data.CompareImageStructure;

public class CompareImageToolBar extends ImageToolBar implements ActionListener, ChangeListener {

	private static final long serialVersionUID = -2701028507347589708L;
	
	
	public CompareImageToolBar() throws ImageException {
		super();
	}
	
	@Override
	public void build() {
		super.build();
		
		// Create the toolbar.
		setPreferredSize(new Dimension(width_, 200));
		// Stacks the option box vertically.
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		// A zero-width border, so no visible line is drawn.
		setBorder(BorderFactory.createLineBorder(new Color(0,0,0), 0));
		
		Integer selected = (Integer)0;
		
		try {
			// Falls back to 0 here, while CompareImageStructure falls back to 3 for the same key.
			selected = state_.getInteger("CompareImage.showvalue", new Integer(0));
		} catch (ConfigurationException e) {
			e.printStackTrace();
		}
		
		SpliceElement.LabelType defaultType = SpliceElement.LabelType.forValue(selected);
		
		// Create value display options panel.
		Box box1 = Box.createVerticalBox();
		box1.setAlignmentX(Component.LEFT_ALIGNMENT);
		box1.setPreferredSize(new Dimension(width_, 30));
		box1.setBorder(imageToolBarPadBorder_);
		addShowValuesLabel(box1);

		// Add buttons to those panels.
		valueSelect_ = new ButtonGroup();

		// The stored selection is passed to each button helper along with the box that receives
		// it.
		addShowValueButtonNoValue(box1, selected);
		addShowValueButtonTotalReads(box1, selected);
		addShowValueButtonRpkm(box1, selected);
		addShowValueButtonSi(box1, selected);

		
		
		// Holds the SI threshold control; its fixed preferred height of 50 sets its space in the
		// box.
		JPanel thresholdPanel = new JPanel();
		thresholdPanel.setPreferredSize(new Dimension(width_, 50));
		thresholdPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		addSliderPanelSiThreshold(thresholdPanel);
		
		// A 15-pixel gap separates the value buttons from the threshold label and spinner added
		// next.
		box1.add(Box.createVerticalStrut(15));
		addThresholdLabel(box1);
		
		box1.add(thresholdPanel);
		
		addHighlightControl(box1);

		addSaveImageButton(box1);
		
		add(box1);
	}
	
	protected void updateImage() {
		
	}
	
	@Override
	public void actionPerformed(ActionEvent arg0) {
		SpliceElement.LabelType type = null;
		Object source = arg0.getSource();
		
		// Sources are compared by identity with the toolbar's own components.
		if (source == highlightButton_) {
			try {
				String text = highlightButton_.getText();
				// The button text serves as the toggle state; any other text leaves highlight_
				// unchanged, but the image is still rebuilt below.
				if (text.equals("Hide highlight")) {
					highlight_ = false;
					highlightButton_.setText("Show highlight");
				} else if (text.equals("Show highlight")) {
					highlight_ = true;
					highlightButton_.setText("Hide highlight");			
				}
				
				// Null when no graph has been drawn yet, in which case only the flag and the text
				// change.
				CompareImageStructure is = (CompareImageStructure)ImagePanel.get().getImageStructure();
				if (is != null) {
					is.createImageObjects();
					ImagePanel.get().setImageStructure(is);
				}
				
			} catch (Exception e) {
				String msg = "Error while getting ImagePanel";
				logger_.error(msg, e);
			}
		} else if (source == saveImage_) {
			try {
				Application.get().saveImage();
			} catch (ApplicationException e) {
				String msg = "ApplicationException while getting Application";
				logger_.error(msg, e);
			} catch (ImageException e) {
				String msg = "ImageException while getting Application";
				logger_.error(msg, e);
			}
			
		} else if (source == noValue_) {
			// Only the four value buttons set a type; highlight and save leave it null and skip
			// the block below.
			type = SpliceElement.LabelType.NONE;
		} else if (source == siValue_) {
			type = SpliceElement.LabelType.SI;
		} else if (source == rpkmValue_) {
			type = SpliceElement.LabelType.RPKM;
		} else if (source == readsValue_) {
			type = SpliceElement.LabelType.READS;
		} 
		
		if (type != null) {
			// Applied before the choice is saved, so the display updates even if the configuration
			// write fails.
			SpliceElement.showValue(type);

			try {
				//Save for later
				state_.setInteger("CompareImage.showvalue", new Integer(type.getValue()));
				
				// quietget is used because the panel may not exist yet; the summary flag is stored
				// as 1 or 0 next to the value choice.
				if (ImagePanel.quietget() != null){
					if(ImagePanel.quietget().getGeneImage().isSummary()){
						state_.setInteger("CompareImage.Summaryvalue", 1);
					} else{
						state_.setInteger("CompareImage.Summaryvalue", 0);
					}
				}
				
				// Unlike the check above, get() here can throw an ImageException, which is caught
				// below.
				CompareImageStructure is = (CompareImageStructure)ImagePanel.get().getImageStructure();
				if (is != null) {
					is.createImageObjects();
					ImagePanel.get().setImageStructure(is);
				}
			} catch (ConfigurationException ce) {
				String msg = "Error writing Compare image toolbar default value to state configuration";
				logger_.error(msg, ce);
			} catch (ImageException e) {
				String msg = "Error Setting image structure for graph image regeneration";
				logger_.error(msg, e);
			} catch (GraphicException e) {
				String msg = "Error Setting image structure for graph image regeneration";
				logger_.error(msg, e);
			}
		}
	}

	@Override
	public void update() throws ImageException {
		super.update();
		
		Integer selected = (Integer)0;
		
		try {
			selected = state_.getInteger("CompareImage.showvalue", new Integer(0));
		} catch (ConfigurationException e) {
			e.printStackTrace();
		}
		
		SpliceElement.LabelType defaultType = SpliceElement.LabelType.forValue(selected);
		// Each matching button is set in turn, so the stored choice selects exactly one of the
		// four.
		if (SpliceElement.LabelType.NONE == defaultType) {
			noValue_.setSelected(true);
		} 
		if (SpliceElement.LabelType.RPKM == defaultType) {
			rpkmValue_.setSelected(true);
		} 
		if (SpliceElement.LabelType.READS == defaultType) {
			readsValue_.setSelected(true);
		} 
		if (SpliceElement.LabelType.SI == defaultType) {
			siValue_.setSelected(true);
		} 
		// Reading the value back through the spinner keeps the static threshold equal to what is
		// shown; the cast requires a spinner model that holds Double values.
		siSpinner_.setValue(CompareImageStructure.getSI_THRESHOLD());
		CompareImageStructure.setSI_THRESHOLD((Double)siSpinner_.getValue());
	}
	
	@Override
	public void stateChanged(ChangeEvent arg0) {
		try{
		// Only the spinner is handled, and the threshold is stored only when a structure exists,
		// so a change made with no graph loaded is lost and the next update() resets the spinner.
		if (arg0.getSource() == siSpinner_){
			CompareImageStructure is = (CompareImageStructure)ImagePanel.get().getImageStructure();
			if(is!= null){
				CompareImageStructure.setSI_THRESHOLD((Double)siSpinner_.getValue());
				is.createImageObjects();
				ImagePanel.get().setImageStructure(is);
			}
		}
		
		} catch (ConfigurationException ce) {
			String msg = "Error writing Compare image toolbar default value to state configuration";
			logger_.error(msg, ce);
		} catch (ImageException e) {
			String msg = "Error Setting image structure for graph image regeneration";
			logger_.error(msg, e);
		} catch (GraphicException e) {
			String msg = "Error Setting image structure for graph image regeneration";
			logger_.error(msg, e);
		}
	}

}
