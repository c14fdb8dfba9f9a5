/*
 * Serves as the base side panel for image viewers: its helper methods each build one Swing
 * control, register this panel as its listener and add it to a caller-supplied container.
 * Subclasses pick which helpers to call and in what order, and fill in the empty build, update,
 * initialize and listener hooks. The control fields stay null until the matching helper runs, so
 * subclass code that reads them must follow those calls. The constructor loads the shared "state"
 * configuration once for all toolbars and turns a failure into an ImageException.
 */
package gartevex.viewer.base.graphic.image;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

import gartevex.common.config.Configuration;
import gartevex.common.config.ConfigurationException;
import gartevex.viewer.base.graphic.elements.SpliceElement;
import gartevex.viewer.base.graphic.elements.SpliceElement.LabelType;
import gartevex.viewer.compare.graphic.data.CompareImageStructure;
import gartevex.viewer.compare.graphic.image.CompareImageToolBar;
import gartevex.viewer.groupcompare.graphic.data.GroupCompareImageStructure;
import gartevex.viewer.groupcompare.graphic.image.GroupCompareImageToolBar;
import gartevex.viewer.widgets.IntegerTextField;

public class ImageToolBar extends JPanel implements ActionListener,
		ItemListener, ChangeListener {

	private static final long serialVersionUID = -6245722638204240021L;
	protected static Logger logger_ = Logger.getRootLogger();
	/**
	 * Static, so every toolbar instance shares it; the first constructor to run loads it and later
	 * constructors skip the load because it is no longer null.
	 */
	protected static Configuration state_ = null;

	// global variables
	protected int width_ = 110;
	// font sizes
	protected Font font10_ = new Font("San-Serif", Font.BOLD, 10);
	/**
	 * Helpers use font10_ for buttons and small labels, font11_ for the value radio buttons and
	 * font12_ for section headings and the filter check box.
	 */
	protected Font font11_ = new Font("San-Serif", Font.BOLD, 11);
	protected Font font12_ = new Font("San-Serif", Font.BOLD, 12);

	protected Border emptyBorder_ = BorderFactory.createEmptyBorder();
	/**
	 * Insets are top 2, left 4, bottom 2, right 2 pixels.
	 */
	protected Border imageToolBarPadBorder_ = BorderFactory
			.createEmptyBorder(2, 4, 2, 2);
	/**
	 * A 2-pixel opaque light grey frame on all four sides.
	 */
	protected Border sliderBorder_ = BorderFactory.createMatteBorder(2, 2, 2,
			2, new Color(200, 200, 200, 255));

	// refresh button
	protected JButton refresh_ = null;

	/**
	 * Stays null here, so a subclass must assign a ButtonGroup before calling any
	 * addShowValueButton helper, or the valueSelect_.add call inside it throws a
	 * NullPointerException.
	 */
	protected ButtonGroup valueSelect_ = null;

	/**
	 * Lets a radio button take its label from a LabelType: JRadioButton reads the action's NAME
	 * property when it is built. Clicks are handled by the toolbar's own listener, not here.
	 */
	protected static class LocalAction extends AbstractAction {

		private static final long serialVersionUID = 8250739981930495776L;
		SpliceElement.LabelType type_ = SpliceElement.LabelType.NONE;

		public LocalAction(SpliceElement.LabelType type) {
			this.type_ = type;
		}

		public SpliceElement.LabelType getType() {
			return type_;
		}

		@Override
		public Object getValue(String key) {
			// Action.NAME is "Name", so the case-insensitive match returns the type's display name
			// as the button text. Every other key, including tooltip or icon keys, yields null;
			// tooltips are set on the buttons directly.
			if (key.equalsIgnoreCase("NAME")) {
				return type_.getName();
			}

			return null;
		}

		/**
		 * Left empty because each radio button also gets the toolbar as an ActionListener, which
		 * does the real handling.
		 */
		@Override
		public void actionPerformed(ActionEvent event) {

		}

	}

	// read values
	protected JRadioButton noValue_ = null;
	protected JRadioButton rpkmValue_ = null;
	protected JRadioButton readsValue_ = null;
	protected JRadioButton siValue_ = null;
	protected JRadioButton pValue_ = null;
	protected JRadioButton ratioValue_ = null;

	/**
	 * Created in addSliderPanelSiThreshold; it holds the threshold value the spinner edits.
	 */
	protected SpinnerNumberModel siModel_ = null;
	protected JSpinner siSpinner_ = null;

	// Checkbox for present absent filter
	protected JCheckBox checkPresentAbsent_ = null;
	// text field for minimum OPKM level for expression filter
	protected IntegerTextField readLimit_ = null;
	// check box for showing splice indices
	protected JCheckBox checkShowSi_ = null;

	// boolean describing whether or not a spinner button is pushed
	protected boolean spinnerPressed_ = false;

	// button for saving image
	protected JButton saveImage_ = null;

	/**
	 * Its initial "Hide highlight" text matches highlight_ starting as true.
	 */
	protected JButton highlightButton_ = null;
	
	// check whether highlight is on.
	public boolean highlight_ = true;

	/**
	 * Logs and rethrows with the original exception as cause, so the constructor can wrap it again
	 * with its own message.
	 */
	protected void getStateConfig() throws ConfigurationException {
		try {
			state_ = Configuration.get("state");
		} catch (ConfigurationException ce) {
			String msg = "Internal application error loading state configuration";
			logger_.error(msg);
			throw new ConfigurationException(msg, ce);
		}
	}

	/**
	 * A configuration failure surfaces as ImageException, so no toolbar exists without a loaded
	 * state configuration.
	 */
	public ImageToolBar() throws ImageException {
		try {
			if (state_ == null) {
				getStateConfig();
			}
		} catch (ConfigurationException ce) {
			String msg = "Error loading state configuration";
			logger_.error(msg, ce);
			throw new ImageException(msg, ce);
		}
	}

	/**
	 * build, update and initialize are no-op hooks that subclasses override to assemble and
	 * refresh their controls.
	 */
	public void build() {

	}

	public void update() throws ImageException {

	}

	protected void initialize() {

	}

	protected void addShowValuesLabel(Container container) {
		JLabel text1 = new JLabel("Show Values:");
		text1.setFont(font12_);
		text1.setAlignmentX(Component.LEFT_ALIGNMENT);

		container.add(text1);
	}

	protected void addSaveImageButton(Container container) {
		Box box = Box.createHorizontalBox();
		box.setPreferredSize(new Dimension(200, 25));
		box.setAlignmentX(Component.LEFT_ALIGNMENT);
		saveImage_ = new JButton("Save Image...");
		saveImage_.setFont(font10_);
		saveImage_.setToolTipText("Save the current image");
		saveImage_.addActionListener(this);
		box.add(saveImage_);
		container.add(box);
	}

	protected void addShowValueButtonNoValue(Container container,
			Integer selected) {
		// The button starts selected only when forValue maps selected to NONE; each sibling helper
		// does the same check against its own type, so at most one button in the group starts
		// selected.
		LabelType defaultType = LabelType.forValue(selected);
		LabelType type = LabelType.NONE;
		// The button label comes from LocalAction.getValue, so it reads type.getName().
		noValue_ = new JRadioButton(new LocalAction(type));
		noValue_.setBorder(emptyBorder_);
		noValue_.setToolTipText("View the splice graph without any annotations");
		noValue_.addActionListener(this);
		noValue_.setFont(font11_);
		// Adding it to the shared ButtonGroup makes choosing it clear whichever value button was
		// selected before.
		valueSelect_.add(noValue_);
		if (type == defaultType) {
			noValue_.setSelected(true);
		}
		container.add(noValue_);
	}

	protected void addShowValueButtonRpkm(Container container, Integer selected) {
		LabelType defaultType = LabelType.forValue(selected);
		LabelType type = LabelType.RPKM;
		rpkmValue_ = new JRadioButton(new LocalAction(type));
		rpkmValue_.setBorder(emptyBorder_);
		rpkmValue_
				.setToolTipText("View the splice graph with RPKM annotations");
		rpkmValue_.addActionListener(this);
		rpkmValue_.setFont(font11_);
		valueSelect_.add(rpkmValue_);
		if (type == defaultType) {
			rpkmValue_.setSelected(true);
		}
		container.add(rpkmValue_);
	}

	protected void addShowValueButtonTotalReads(Container container,
			Integer selected) {
		LabelType defaultType = LabelType.forValue(selected);
		LabelType type = LabelType.READS;
		readsValue_ = new JRadioButton(new LocalAction(type));
		readsValue_.setBorder(emptyBorder_);
		readsValue_
				.setToolTipText("View the splice graph with total reads annotated.");
		readsValue_.addActionListener(this);
		readsValue_.setFont(font11_);
		valueSelect_.add(readsValue_);
		if (type == defaultType) {
			readsValue_.setSelected(true);
		}
		container.add(readsValue_);
	}

	protected void addShowValueButtonSi(Container container, Integer selected) {
		LabelType defaultType = LabelType.forValue(selected);
		LabelType type = LabelType.SI;
		siValue_ = new JRadioButton(new LocalAction(type));
		siValue_.setBorder(emptyBorder_);
		siValue_.setToolTipText("View the splice graph with Splice Index annotations");
		siValue_.addActionListener(this);
		siValue_.setFont(font11_);
		valueSelect_.add(siValue_);
		if (type == defaultType) {
			siValue_.setSelected(true);
		}
		container.add(siValue_);
	}

	protected void addShowValueButtonPValue(Container container, Integer selected) {
		LabelType defaultType = LabelType.forValue(selected);
		LabelType type = LabelType.PVALUE;
		pValue_ = new JRadioButton(new LocalAction(type));
		pValue_.setBorder(emptyBorder_);
		pValue_.setToolTipText("View the splice graph with p-values for si annotated.");
		pValue_.addActionListener(this);
		pValue_.setFont(font11_);
		valueSelect_.add(pValue_);
		if (type == defaultType) {
			pValue_.setSelected(true);
		}
		container.add(pValue_);
	}

	/**
	 * Same pattern as the other value buttons, here for RATIO; the selected button then reaches
	 * actionPerformed with its label as the action command.
	 */
	protected void addShowValueButtonRatio(Container container, Integer selected) {
		LabelType defaultType = LabelType.forValue(selected);
		LabelType type = LabelType.RATIO;
		ratioValue_ = new JRadioButton(new LocalAction(type));
		ratioValue_.setBorder(emptyBorder_);
		ratioValue_.setToolTipText("View the splice graph with opkm/gene rpkm ratio annotated.");
		ratioValue_.addActionListener(this);
		ratioValue_.setFont(font11_);
		valueSelect_.add(ratioValue_);
		if (type == defaultType) {
			ratioValue_.setSelected(true);
		}
		container.add(ratioValue_);
	}

	protected void addCheckBoxFilterBy(Container container, boolean checked) {
		checkPresentAbsent_ = new JCheckBox("Color Only:");
		checkPresentAbsent_.setFont(font12_);
		checkPresentAbsent_.setBorder(emptyBorder_);
		// Toggling it fires itemStateChanged on this toolbar rather than actionPerformed.
		checkPresentAbsent_.setSelected(checked);
		checkPresentAbsent_.addItemListener(this);
		checkPresentAbsent_.setAlignmentX(Component.LEFT_ALIGNMENT);

		container.add(checkPresentAbsent_);
	}

	protected void addLimitBoxOpkm(Container container, Double readLimit) {
		JLabel opkmLimitLabel = new JLabel("OPKM > ");
		opkmLimitLabel.setFont(font10_);
		readLimit_ = new IntegerTextField(false, 1);
		readLimit_.setColumns(1);
		readLimit_.setMaximumSize(new Dimension(50, 25));
		// readLimit must be non-null, since toString is called on it directly.
		readLimit_.setText(readLimit.toString());
		container.add(opkmLimitLabel);
		container.add(readLimit_);
	}

	protected void addThresholdLabel(Container container) {
		JLabel text1 = new JLabel("Thresholds:");
		text1.setFont(font12_);
		text1.setAlignmentX(Component.LEFT_ALIGNMENT);
		container.add(text1);
	}

	protected void addHighlightControl(Container container) {
		Box box = Box.createHorizontalBox();
		box.setAlignmentX(Component.LEFT_ALIGNMENT);
		box.setPreferredSize(new Dimension(200, 25));
		highlightButton_ = new JButton("Hide highlight");
		highlightButton_.setFont(font10_);
		highlightButton_.addActionListener(this);
		box.add(highlightButton_);
		container.add(box);
	}

	/**
	 * Builds an outer panel width_ pixels wide (110 by default) around a 100-pixel row that holds
	 * the label and the spinner.
	 */
	protected void addSliderPanelSiThreshold(Container container) {
		JPanel thresholdPanel = new JPanel();
		thresholdPanel.setPreferredSize(new Dimension(width_, 50));
		thresholdPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

		JPanel panel1 = new JPanel();
		panel1.setPreferredSize(new Dimension(width_ - 10, 25));
		panel1.setBorder(emptyBorder_);
		panel1.setLayout(new BorderLayout());
		JLabel text2 = new JLabel("Ratio: ");
		text2.setFont(font10_);
		panel1.add(text2, BorderLayout.WEST);
		
		// Toolbars other than the two compare kinds start at 0.95; compare toolbars take the
		// threshold their image structure class currently reports.
		double siInitVal = 0.95;
		if (this instanceof CompareImageToolBar) {
			siInitVal = CompareImageStructure.getSI_THRESHOLD();
		}
		else if (this instanceof GroupCompareImageToolBar) {
			siInitVal = GroupCompareImageStructure.getSI_THRESHOLD();
		}
		// Range 0 to 10 in steps of 0.1; SpinnerNumberModel throws IllegalArgumentException if the
		// initial value lies outside that range. Each change calls stateChanged on this toolbar.
		siModel_ = new SpinnerNumberModel(siInitVal, 0, 10, 0.1);
		siSpinner_ = new JSpinner(siModel_);
		// Shows at most three decimals, so 0.95 displays as "0.95" and 1.0 as "1".
		siSpinner_.setEditor(new JSpinner.NumberEditor(siSpinner_, "#.###"));
		siSpinner_.addChangeListener(this);
		panel1.add(siSpinner_, BorderLayout.CENTER);
		thresholdPanel.add(panel1);
		container.add(thresholdPanel);
	}

	/**
	 * Adds a "Refresh Image" button to the given container.
	 */
	protected void addRefreshButton(Container container) {
		Box box = Box.createHorizontalBox();
		box.setPreferredSize(new Dimension(300, 25));
		box.setAlignmentX(Component.LEFT_ALIGNMENT);

		refresh_ = new JButton("Refresh Image");
		refresh_.setFont(font10_);
		// The other buttons keep their text as the default action command, so a shared
		// actionPerformed can tell them apart; this one reports "refresh" instead.
		refresh_.setActionCommand("refresh");
		refresh_.addActionListener(this);
		box.add(refresh_);
		container.add(box);
	}

	/**
	 * The three listener methods are empty here; every control built above routes its events to
	 * them, so subclasses must override them for the controls to have any effect.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {

	}

	@Override
	public void itemStateChanged(ItemEvent event) {

	}

	@Override
	public void stateChanged(ChangeEvent event) {

	}

}
