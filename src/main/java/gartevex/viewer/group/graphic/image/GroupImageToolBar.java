/*
 * Group-scope image toolbar that adds show-value buttons, a highlight toggle and a save-image
 * button beneath the base toolbar controls. The chosen label type is stored in the state
 * configuration under "GroupImage.showvalue". build and update read it back to set up the buttons,
 * and actionPerformed writes it when the user picks a new type. Each user change that alters the
 * drawing ends the same way: the current GroupImageStructure is fetched from the ImagePanel, its
 * image objects are recreated, and it is set back on the panel so the image redraws.
 */
package gartevex.viewer.group.graphic.image;

import java.awt.Color;
import java.awt.Component;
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
import gartevex.viewer.group.graphic.data.GroupImageStructure;

public class GroupImageToolBar extends ImageToolBar
                                  implements ItemListener,
                                             ActionListener {
    private static final long serialVersionUID = 8648313143413170296L;

    public GroupImageToolBar() throws ImageException {
        super();
    }

    @Override
    public void build() {
        super.build();

        // Stack the controls vertically; a line border of thickness zero draws no visible edge.
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        this.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0), 0));


        // read show values state from the configuration
        Integer selected = state_.getInteger("GroupImage.showvalue");
        // With nothing stored yet the setting falls back to 0, and that integer is what each
        // show-value helper below receives.
        if (selected == null)
            selected = 0;
        SpliceElement.LabelType.forValue(selected);

        Box box1 = Box.createVerticalBox();
        box1.setAlignmentX(Component.LEFT_ALIGNMENT);
        // The box takes the toolbar's shared width_ with a fixed preferred height of 30 pixels.
        box1.setPreferredSize(new Dimension(width_, 30));
        box1.setBorder(imageToolBarPadBorder_);

        addShowValuesLabel(box1);

        // value buttons
        valueSelect_ = new ButtonGroup();

        // Each helper receives the stored setting, and valueSelect_ is created just before them so
        // it already exists when they run.
        addShowValueButtonNoValue(box1, selected);
        addShowValueButtonTotalReads(box1, selected);
        addShowValueButtonRpkm(box1, selected);
        addShowValueButtonRatio(box1, selected);

        // A 15-pixel gap separates the value buttons from the highlight and save controls below.
        box1.add(Box.createVerticalStrut(15));

        // highlight
        addHighlightControl(box1);

        addSaveImageButton(box1);

        this.add(box1);
    }

    /**
     * Regenerates the drawing from the panel's current structure. createImageObjects rebuilds the
     * elements, and handing the same object back through setImageStructure makes the panel take
     * the new elements. Each checked failure is only logged.
     */
    protected void updateImage() {
        try {
            GroupImageStructure is = (GroupImageStructure)ImagePanel.get().getImageStructure();
            is.createImageObjects();
            ImagePanel.get().setImageStructure(is);
        }
        catch (GraphicException ge) {
            String msg = "Graphic error updating group graph image";
            logger_.error(msg, ge);
        }
        catch (ConfigurationException ce) {
            String msg = "Configuration error updating group graph image";
            logger_.error(msg, ce);
        }
        catch (ImageException ie) {
            String msg = "Image error updating group graph image";
            logger_.error(msg, ie);
        }
    }

    public void itemStateChanged(ItemEvent event) {
    }

    /**
     * Dispatches on the event source. Highlight and save act at once. The four value buttons only
     * choose a LabelType, which the block after the if-chain then applies, stores and redraws.
     */
    public void actionPerformed(ActionEvent event) {
		SpliceElement.LabelType type = null;

        Object source = event.getSource();

		if ( source == highlightButton_ ) {
			try {
                // The toggle state lives in the button text: "Hide highlight" means highlighting
                // is on, so a click turns it off and relabels the button, and the reverse holds
                // for "Show highlight". Any other text leaves highlight_ unchanged but still
                // triggers a redraw.
                String text = highlightButton_.getText();
                if (text.equals("Hide highlight")) {
                    highlight_ = false;
                    highlightButton_.setText("Show highlight");
                }
                else if (text.equals("Show highlight")) {
                    highlight_ = true;
                    highlightButton_.setText("Hide highlight");
                }
                GroupImageStructure is = (GroupImageStructure)ImagePanel.get().getImageStructure();
                // With no image structure loaded yet there is nothing to redraw.
                if (is != null) {
                    is.createImageObjects();
                    ImagePanel.get().setImageStructure(is);
                }
			}
			catch (Exception e) {
                String msg = "Error while getting ImagePanel";
                logger_.error(msg, e);
			}
		}
		else if ( source == highlightButton_ ) {
			try {
                String text = highlightButton_.getText();
                if (text.equals("Hide highlight")) {
                    highlight_ = false;
                    highlightButton_.setText("Show highlight");
                }
                else if (text.equals("Show highlight")) {
                    highlight_ = true;
                    highlightButton_.setText("Hide highlight");
                }
                GroupImageStructure is = (GroupImageStructure)ImagePanel.get().getImageStructure();
                if (is != null) {
                    is.createImageObjects();
                    ImagePanel.get().setImageStructure(is);
                }
			}
			catch (Exception e) {
                String msg = "Error while getting ImagePanel";
                logger_.error(msg, e);
			}
		}
		else if ( source == saveImage_ ) {
			try {
				// Saving is handed to the Application singleton, and its failures are only logged.
				Application.get().saveImage();
			}
			catch (ApplicationException e) {
                String msg = "ApplicationException while getting Application";
                logger_.error(msg, e);
			}
			catch (ImageException e) {
                String msg = "ImageException while getting Application";
                logger_.error(msg, e);
			}
		}
		else if ( source == noValue_ && ImagePanel.quietget() != null )
			type = SpliceElement.LabelType.NONE;
		else if ( source == rpkmValue_ && ImagePanel.quietget() != null )
			type = SpliceElement.LabelType.RPKM;
		else if ( source == readsValue_ && ImagePanel.quietget() != null )
			type = SpliceElement.LabelType.READS;
		else if ( source == ratioValue_ && ImagePanel.quietget() != null )
			type = SpliceElement.LabelType.RATIO;
		
		// type is set only when a value button was clicked while ImagePanel.quietget() returned a
		// panel; otherwise it stays null and the click does nothing more. The type is applied to
		// SpliceElement first, then its integer is stored so build and update restore it, then the
		// image is regenerated. If storing throws, the redraw is skipped even though showValue has
		// already run.
		if (type != null) {
			SpliceElement.showValue(type);

			try {
                state_.setInteger("GroupImage.showvalue",
							new Integer(type.getValue()));
                GroupImageStructure is = (GroupImageStructure)ImagePanel.get().getImageStructure();
                if (is != null) {
                    is.createImageObjects();
                    ImagePanel.get().setImageStructure(is);
                }
			}
			catch (ConfigurationException ce) {
                String msg = "Error writing Group image toolbar default value to state configuration";
                logger_.error(msg, ce);
			}
			catch (ImageException e) {
                String msg = "Error Setting image structure for graph image regeneration";
                logger_.error(msg, e);
			}
			catch (GraphicException e) {
                String msg = "Error Setting image structure for graph image regeneration";
                logger_.error(msg, e);
			}
		}
    }

    public void update() throws ImageException {
        super.update();

        // read show values state from the configuration
        Integer selected = state_.getInteger("GroupImage.showvalue");
        if (selected == null)
            selected = 0;
        // Only one of the four comparisons below can match; if forValue returns none of these
        // types, no button is changed.
        SpliceElement.LabelType defaultType = SpliceElement.LabelType.forValue(selected);

        // set the button matching the current default show value
		if (SpliceElement.LabelType.NONE == defaultType)
			noValue_.setSelected(true);
		if (SpliceElement.LabelType.RPKM == defaultType)
			rpkmValue_.setSelected(true);
		if (SpliceElement.LabelType.READS == defaultType)
			readsValue_.setSelected(true);
		if (SpliceElement.LabelType.RATIO == defaultType)
			ratioValue_.setSelected(true);
    }
}
