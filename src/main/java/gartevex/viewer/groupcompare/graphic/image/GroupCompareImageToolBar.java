/*
 * Builds and drives a vertical control panel for the group-comparison image: four show-value
 * choices (none, total reads, RPKM, SI), an SI threshold spinner, a highlight toggle and a
 * save-image button. The chosen label type is stored under the state key
 * "GroupCompareImage.showvalue" and restored by update(), which also syncs the spinner with the
 * static threshold on GroupCompareImageStructure. actionPerformed and stateChanged change shared
 * static state on SpliceElement or GroupCompareImageStructure. They then rebuild the current
 * structure's image objects and hand it back to the ImagePanel singleton so the picture is
 * redrawn. update() needs the buttons and spinner to exist before it runs.
 */
package gartevex.viewer.groupcompare.graphic.image;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import gartevex.common.config.ConfigurationException;
import gartevex.viewer.Application;
import gartevex.viewer.base.graphic.GraphicException;
import gartevex.viewer.base.graphic.elements.SpliceElement;
import gartevex.viewer.base.graphic.elements.SpliceElement.LabelType;
import gartevex.viewer.base.graphic.image.ImageException;
import gartevex.viewer.base.graphic.image.ImagePanel;
import gartevex.viewer.base.graphic.image.ImageToolBar;
import gartevex.viewer.common.ApplicationException;
import gartevex.viewer.groupcompare.graphic.data.GroupCompareImageStructure;

public class GroupCompareImageToolBar extends ImageToolBar implements ActionListener,
		ChangeListener {

	// TODO: FIELDS-----------------------------------------

	private static final long serialVersionUID = -7094503034819200200L;

	// TODO: METHODS----------------------------------------

	public GroupCompareImageToolBar() throws ImageException {
		super();
	}

	// =========================================================================
	/* Create toolbar
	 * 
	 */
	public void build() {
		// The base toolbar is built first, so the size, layout and border set below take
		// precedence over any it set.
		super.build();

		// Width comes from the inherited width_; the height is fixed at 200.
		setPreferredSize(new Dimension(width_, 200));

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		// A zero thickness makes the line border draw nothing.
		setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0), 0));

		Integer defaultshowvalue = 0;// stateconfig

		// If the state lookup throws, the stack trace is printed and the value stays 0, the same
		// default passed to getInteger.
		try {
			defaultshowvalue = state_.getInteger(
					"GroupCompareImage.showvalue", 0);
		} catch (ConfigurationException e) {e.printStackTrace();}
		
		LabelType.forValue(defaultshowvalue);

		Box box = Box.createVerticalBox();
		box.setAlignmentX(Component.LEFT_ALIGNMENT);
		box.setPreferredSize(new Dimension(width_, 30));
		box.setBorder(imageToolBarPadBorder_);

		addShowValuesLabel(box);
		// A ButtonGroup keeps at most one member selected; it is created here, before the four
		// show-value helpers that receive the stored value.
		valueSelect_ = new ButtonGroup();
		addShowValueButtonNoValue(box, defaultshowvalue);// default
		addShowValueButtonTotalReads(box, defaultshowvalue);
		addShowValueButtonRpkm(box, defaultshowvalue);
		addShowValueButtonSi(box, defaultshowvalue);
		// A 15-pixel gap separates the value choices from the threshold controls.
		box.add(Box.createVerticalStrut(15));
		addSliderPanelSiThreshold(box);
		addHighlightControl(box);
		addSaveImageButton(box);
		// done
		this.add(box);

	}

	/* Update image
	 */
	protected void updateImage() {
	}

	/* Toolbar responds to button press events.
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		// type stays null for the highlight and save buttons, so the label-update block at the end
		// runs only for the four value buttons.
		LabelType type = null;

		// button pressed
		Object src = e.getSource();

		if (src == highlightButton_) { // hide highlight
			try {
				String highlightText = highlightButton_.getText();
				// The button's own text holds the toggle state: "Hide highlight" means
				// highlighting is on. Text matching neither string leaves highlight_ unchanged.
				if (highlightText.equals("Hide highlight")) {
					highlight_ = false;
					highlightButton_.setText("Show highlight");
				} else if (highlightText.equals("Show highlight")) {
					highlight_ = true;
					highlightButton_.setText("Hide highlight");
				}

				// if there is already an image, need to regenerate
				GroupCompareImageStructure is = (GroupCompareImageStructure) ImagePanel
						.get().getImageStructure();
				// With no image loaded, only the flag and button text change.
				if (is != null) {
					is.createImageObjects();
					ImagePanel.get().setImageStructure(is);// new image
				}

			} catch (Exception ae) {
				// The cast above throws if the panel holds another structure type; that, like any
				// other failure here, is only logged.
				String msg = "Error while getting ImagePanel";
				logger_.error(msg, ae);
			}
		} else if (src == saveImage_) { // save image
			try {
				Application.get().saveImage();
			} catch (ApplicationException ae) {
				String msg = "ApplicationException while getting Application";
				logger_.error(msg, ae);
			} catch (ImageException ie) {
				String msg = "ImageException while getting Application";
				logger_.error(msg, ie);
			}
		} // show value
		else if (src == noValue_) {
			type = LabelType.NONE;
		} else if (src == siValue_) {
			type = LabelType.SI;
		} else if (src == rpkmValue_) {
			type = LabelType.RPKM;
		} else if (src == readsValue_) {
			type = LabelType.READS;
		}

		// update elements
		if (type != null) {

			// showValue is called on the class, so the choice applies to every splice element, not
			// one.
			SpliceElement.showValue(type);

			// save default value to state config
			try {
				
				// The stored number is what build() and update() turn back into a LabelType with
				// forValue.
				state_.setInteger("GroupCompareImage.showvalue", new Integer(
						type.getValue()));
				
				// 1 is summary, 0 is not summary
				if (ImagePanel.quietget()!= null){
					// quietget is null-checked here, while get() below is called directly. The
					// summary flag is written as 1 or 0 only when a panel exists.
					if (ImagePanel.quietget().getGeneImage().isSummary()){
						state_.setInteger("GroupCompareImage.Summaryvalue", 1);
					}else
						state_.setInteger("GroupCompareImage.Summaryvalue", 0);
				}

				// if there is already an image, need to regenerate
				GroupCompareImageStructure is = (GroupCompareImageStructure) ImagePanel
						.get().getImageStructure();
				if (is != null) {
					is.createImageObjects();
					ImagePanel.get().setImageStructure(is);// new image
				}
			} catch (ConfigurationException exception) {
				// no big deal
				String msg = "Error writing Compare image toolbar default value to state configuration";
				// Errors are only logged; by this point the new label type has already been
				// applied.
				logger_.error(msg, exception);
			} catch (ImageException ie) {
				String msg = "Error Setting image structure for graph image regeneration";
				logger_.error(msg, ie);
			}catch (GraphicException ie) {
				String msg = "Error Setting image structure for graph image regeneration";
				logger_.error(msg, ie);
			}
		}
	}

	/* Update toolbar.
	 * @see gartevex.viewer.base.graphic.image.ImageToolBar#update()
	 */
	public void update() throws ImageException {
		super.update();

		Integer defaultshowvalue = 0;// stateconfig

		try {
			defaultshowvalue = state_.getInteger(
					"GroupCompareImage.showvalue", 0);
		} catch (ConfigurationException e) {e.printStackTrace();}
		// Each type is tested on its own below, so a stored value matching none of the four
		// selects no button.
		LabelType defaultType = LabelType.forValue(defaultshowvalue);

		// show "Show value" choice
		if (LabelType.NONE == defaultType) {
			noValue_.setSelected(true);
		}
		if (LabelType.RPKM == defaultType) {
			rpkmValue_.setSelected(true);
		}
		if (LabelType.READS == defaultType) {
			readsValue_.setSelected(true);
		}
		if (LabelType.SI == defaultType) {
			siValue_.setSelected(true);
		}
		
		// The spinner shows the current static threshold.
		siSpinner_.setValue(GroupCompareImageStructure.getSI_THRESHOLD());
		
		// Reads the spinner back as the static threshold; the spinner's value must be a Double for
		// the cast to succeed.
		GroupCompareImageStructure.setSI_THRESHOLD( (Double) siSpinner_.getValue());
	}

	/* Toolbar responds to change events (mostly highlight threshold).
	 * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
	 */
	public void stateChanged(ChangeEvent ce) {
		try {
			if (ce.getSource() == siSpinner_) {
				// need to regenerate
				GroupCompareImageStructure is = (GroupCompareImageStructure) ImagePanel
						.get().getImageStructure();
				// With no image structure loaded, the new spinner value is not copied to the
				// static threshold, and the next update() resets the spinner to the static value.
				if (is != null) {
					GroupCompareImageStructure.setSI_THRESHOLD( (Double) siSpinner_.getValue());
					is.createImageObjects();
					ImagePanel.get().setImageStructure(is);// new image
				}

			}
		} catch (ConfigurationException exception) {
			// no big deal
			String msg = "Error writing Compare image toolbar default value to state configuration";
			logger_.error(msg, exception);
		} catch (ImageException ie) {
			String msg = "Error Setting image structure for graph image regeneration";
			logger_.error(msg, ie);
		}catch (GraphicException ie) {
			String msg = "Error Setting image structure for graph image regeneration";
			logger_.error(msg, ie);
		}
	}

}
