/*
 * Builds the shared parts of the table filter dialogs: each get...FilterControl method creates one
 * row of Swing widgets, stores them in public fields and registers this dialog as their listener.
 * Subclasses choose rows in buildPanel, which runs inside the constructor, and return
 * getFilterSummary text made with the add...FilterSummary helpers. When Apply is pressed,
 * actionPerformed calls updateFilters, which copies each built row's state into the current tab's
 * TableModel, and then asks the model to apply them. A row that was never built leaves its fields
 * null, and updateFilters skips any filter whose check box is null.
 */
package gartevex.viewer.base.table;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import org.apache.log4j.Logger;

import gartevex.common.config.Configuration;
import gartevex.common.config.ConfigurationException;
import gartevex.common.sciobject.FeatureType;
import gartevex.common.sciobject.SpliceType;
import gartevex.viewer.Application;
import gartevex.viewer.widgets.combobox.TreeComboBox;

/**
 * Dialog box for editing filter parameters.
 */
public abstract class TableFilterDialog extends JDialog implements ActionListener {
	
	private static final long serialVersionUID = 8603726557497471501L;

	/**
	 * Shared root logger; actionPerformed and getStateConfig write their errors here.
	 */
	protected static Logger logger_ = Logger.getRootLogger();
	
	/**
	 * Stays null until getStateConfig runs; nothing in this class reads it afterwards.
	 */
	protected Configuration state_ = null;

	/**
	 * Action command strings that let actionPerformed tell the controls apart. Check box commands
	 * other than SPLICE_EVENT_CHOICE reach actionPerformed but match no branch, so a ticked box
	 * takes effect only when updateFilters runs on Apply.
	 */
	public static class Event {
		public static String APPLY = "apply";
		public static String CLOSE = "close";
		public static String SET_SAMPLE = "setSample";
		public static String SET_RPKM = "setRPKM";
		public static String LOAD_TABLE = "loadTable";
		public static String TOGGLE_FILTER = "toggleFilter";
		public static String SPLICE_EVENT_CHOICE = "spliceEventChoice";
		public static String UNIPROT_EVENT_CHOICE = "uniprotEventChoice";
		public static String FEATURE_TYPE_CHOICE = "featureTypeChoice";
		public static String NOVEL_SPLICE_FILTER = "novelSplice";
		
		public static String ABS_DELTA_PSI_FILTER_CHECK = "absDeltaPsiFilterCheck";
		public static String ABS_PSI_FILTER_CHECK = "absPsiFilterCheck";
		public static String AVG_RPKM_FILTER_CHECK = "avgRpkmFilterCheck";

		public static String EXCLUDED_COUNTS_CHECK = "excludedCountsCheck";
		public static String FEATURE_TYPE_FILTER_CHECK = "featureTypeFilterCheck";
		public static String GENE_RPKM_FILTER_CHECK = "geneRpkmFilterCheck";
		public static String INCLUDED_COUNTS_CHECK = "includedCountsCheck";
		public static String MAGNITUDE_FILTER_CHECK = "magnitudeFilterCheck";
		public static String MIN_GROUP_PCT_FILTER_CHECK = "minGroupPctFilterCheck";
		public static String MIN_RPKM_FILTER_CHECK = "minRpkmFilterCheck";
		public static String MOST_SIGNIFICANT_FILTER_CHECK = "mostSignificantFilterCheck";
		public static String PSI_DENOMINATOR_FILTER_CHECK = "psiDenominatorFilterCheck";
		public static String PVALUE_FILTER_CHECK = "pValueFilterCheck";
		public static String SPLICE_FILTER_CHECK = "spliceFilterCheck";
		public static String UNIPROT_FILTER_CHECK = "uniprotFilterCheck";
		
		/**
		 * Commands sent when Enter is pressed in a cutoff text field; actionPerformed answers each
		 * one by ticking the matching check box.
		 */
		public static String ABS_DELTA_PSI_FILTER_CUTOFF = "absDeltaPsiFilterCutoff";
		public static String ABS_PSI_FILTER_CUTOFF = "absPsiFilterCutoff";
		public static String AVG_RPKM_FILTER_CUTOFF = "avgRpkmFilterCutoff";
		public static String EXCLUDED_COUNTS_CUTOFF = "excludedCountsCutoff";
		public static String GENE_RPKM_FILTER_CUTOFF = "geneRpkmFilterCutoff";
		public static String INCLUDED_COUNTS_CUTOFF = "includedCountsCutoff";
		public static String MAGNITUDE_FILTER_CUTOFF = "magnitudeFilterCutoff";
		public static String MIN_GROUP_PCT_FILTER_CUTOFF = "minGroupPctFilterCutoff";
		public static String MIN_RPKM_FILTER_CUTOFF = "minRpkmFilterCutoff";
		public static String PSI_DENOMINATOR_FILTER_CUTOFF = "psiDenominatorFilterCutoff";
		public static String PVALUE_FILTER_CUTOFF = "pValueFilterCutoff";
	}

	/**
	 * Combo boxes for splice events and UniProt or feature types; the last two are filled from
	 * FeatureType.values() when their rows are built.
	 */
	protected TreeComboBox treeSamplePick_ = null;
	protected JComboBox spliceEventComboBox_ = null;
	protected JComboBox uniProtEventComboBox_ = null;
	protected JComboBox featureTypeComboBox_ = null;
	/**
	 * One check box per SpliceType, keyed by type; it exists only after getSpliceFilterControl has
	 * run, and anySpliceTypeFilterChecked and the splice summary need it.
	 */
	protected HashMap<SpliceType, JCheckBox> spliceEventFilterCheckBoxes_ = null;
	
	/**
	 * Top padding of 5 pixels, shared by every row and by each splice type check box.
	 */
	private static final EmptyBorder emptyBorder_ = new EmptyBorder(5,0,0,0);
	private static final EmptyBorder emptyBorderLeftPadding_ = new EmptyBorder(0,15,0,0);

	/**
	 * Each check box is null until its row builder runs; updateFilters tests these for null to
	 * decide which filters this dialog handles.
	 */
	public JCheckBox absDeltaPsiFilterCheckBox_ = null;
	public JCheckBox absPsiFilterCheckBox_ = null;
	public JCheckBox avgRpkmFilterCheckBox_ = null;
	public JButton applyButton_ = null;
	public JButton closeButton_ = null;
	public JCheckBox excludedCountsFilterCheckBox_ = null;
	public JCheckBox featureTypeFilterCheckBox_ = null;
	public JCheckBox geneRpkmFilterCheckBox_ = null;
	public JCheckBox includedCountsFilterCheckBox_ = null;
	public JCheckBox magnitudeFilterCheckBox_ = null;
	public JCheckBox minGroupPctFilterCheckBox_ = null;
	public JCheckBox minRpkmFilterCheckBox_ = null;
	public JCheckBox mostSigCheckBox_ = null;
	public JCheckBox novelSpliceCheckBox_ = null;
	public JCheckBox psiDenominatorFilterCheckBox_ = null;
	public JCheckBox pValueFilterCheckBox_ = null;
	public JCheckBox spliceFilterCheckBox_ = null;
	public JCheckBox uniProtFilterCheckBox_ = null;
	
	/**
	 * Cutoff text fields, each built in the same method as its check box, so a cutoff field is
	 * non-null exactly when its check box is.
	 */
	public JTextField absDeltaPsiCutoffTextField_ = null;
	public JTextField absPsiCutoffTextField_ = null;
	public JTextField avgRpkmCutoffTextField_ = null;
	public JTextField excludedCountsCutoffTextField_ = null;
	public JTextField geneRpkmCutoffTextField_ = null;
	public JTextField includedCountsCutoffTextField_ = null;
	public JTextField magnitudeCutoffTextField_ = null;
	public JTextField minGroupPctCutoffTextField_ = null;
	public JTextField minRpkmCutoffTextField_ = null;
	public JTextField psiDenominatorCutoffTextField_ = null;
	public JTextField pValueCutoffTextField_ = null;
	
	/**
	 * Chooses the title and, in updateFilters, which splice filter method of the model gets the
	 * selected splice types.
	 */
	public TableTab.TabKind tabKind_;

	
	/**
	 * Sets the title, loads the window icon, then calls buildPanel, and only then keeps the dialog
	 * above other windows.
	 */
	public TableFilterDialog(TableTab.TabKind tabKind) {
		super();
		tabKind_ = tabKind;
		// A kind other than GENE, SPLICE or UNIPROT leaves the dialog without a title.
		if (tabKind_ == TableTab.TabKind.GENE) {
			setTitle("Gene Summary Filters");
		} else if (tabKind_ == TableTab.TabKind.SPLICE) {
			setTitle("Splice Event Filters");
		} else if (tabKind_ == TableTab.TabKind.UNIPROT) {
			setTitle("Uniprot Event Filters");
		}
		// The icon is found through the class path relative to Application; an IOException while
		// reading it is printed and the dialog goes on without that icon.
		URL titleLogoURL = Application.class.getResource("/gartevex/viewer/common/images/spliceseq_logo_16.png");
		try {
			setIconImage(ImageIO.read(titleLogoURL));
		} catch (IOException e) {
			e.printStackTrace();
		}
		// buildPanel runs from this superclass constructor, before the subclass's field
		// initializers and constructor body, so it must not depend on values they set.
		buildPanel();
		setAlwaysOnTop(true);
	}
	
	/**
	 * Subclasses lay out the dialog here, calling the row builders below for the filters their
	 * table supports.
	 */
	public abstract void buildPanel();
	
	/**
	 * Row with one check box for novel splice events; updateFilters passes only whether it is
	 * ticked.
	 */
	public Box getNovelFilterControl() {
		Box box = Box.createHorizontalBox();
		box.setBorder(emptyBorder_);
		novelSpliceCheckBox_ = new JCheckBox("");
		novelSpliceCheckBox_.setActionCommand(Event.NOVEL_SPLICE_FILTER);
		novelSpliceCheckBox_.setToolTipText("Show only novel splice events");
		novelSpliceCheckBox_.addActionListener(this);
		box.add(novelSpliceCheckBox_);
		box.add(new JLabel("Novel splice"));
		box.add(Box.createHorizontalGlue());
		return box;
		
	}
	
	/**
	 * Row for a minimum magnitude, starting at 0.1; the cutoff is read as a double when filters
	 * are updated.
	 */
	public Box getMagnitudeFilterControl(){
		Box box = Box.createHorizontalBox();
		box.setBorder(emptyBorder_);
		
		// Magnitude check box
		magnitudeFilterCheckBox_ = new JCheckBox("");
		magnitudeFilterCheckBox_.setActionCommand(Event.MAGNITUDE_FILTER_CHECK);
		magnitudeFilterCheckBox_.addActionListener(this);
		
		// Magnitude text field
		magnitudeCutoffTextField_ = new JTextField("0.1", 5);
		magnitudeCutoffTextField_.setActionCommand(Event.MAGNITUDE_FILTER_CUTOFF);
		magnitudeCutoffTextField_.addActionListener(this);
		magnitudeCutoffTextField_.setToolTipText("Filter the table by the minimum magnitude of splice events");
		
		// Combine the labels and their check boxes
		box.add(magnitudeFilterCheckBox_);
		box.add(new JLabel("Magnitude >= "));
		box.add(magnitudeCutoffTextField_);
		
		return box;
	}
	
	/**
	 * Row for a minimum group observed percentage, starting at 1 and read as a double.
	 */
	public Box getMinGroupPctFilterControl(){
		Box box = Box.createHorizontalBox();
		box.setBorder(emptyBorder_);
		
		// Min Group Obs % check box
		minGroupPctFilterCheckBox_ = new JCheckBox("");
		minGroupPctFilterCheckBox_.setActionCommand(Event.MIN_GROUP_PCT_FILTER_CHECK);
		minGroupPctFilterCheckBox_.addActionListener(this);
		
		// Min Group Obs % text field
		minGroupPctCutoffTextField_ = new JTextField("1", 5);
		minGroupPctCutoffTextField_.setActionCommand(Event.MIN_GROUP_PCT_FILTER_CUTOFF);
		minGroupPctCutoffTextField_.addActionListener(this);
		minGroupPctCutoffTextField_.setToolTipText("Filter the table by the minimum observed percentage from the two groups");
		
		// Combine the labels and their check boxes
		box.add(minGroupPctFilterCheckBox_);
		box.add(new JLabel("Min Group Obs % >= "));
		box.add(minGroupPctCutoffTextField_);
		
		return box;
	}
	
	/**
	 * Row for a minimum RPKM, starting at 1 and read as a double.
	 */
	public Box getMinRpkmFilterControl() {
		Box box = Box.createHorizontalBox();
		box.setBorder(emptyBorder_);
		
		// Min RPKM check box
		minRpkmFilterCheckBox_ = new JCheckBox("");
		minRpkmFilterCheckBox_.setActionCommand(Event.MIN_RPKM_FILTER_CHECK);
		minRpkmFilterCheckBox_.addActionListener(this);
		
		// Min RPKM text field
		minRpkmCutoffTextField_ = new JTextField("1", 5);
		minRpkmCutoffTextField_.setActionCommand(Event.MIN_RPKM_FILTER_CUTOFF);
		minRpkmCutoffTextField_.addActionListener(this);
		minRpkmCutoffTextField_.setToolTipText("Filter the table by the minimum gene RPKM from the two samples/groups");
		
		// Combine the labels and their check boxes
		box.add(minRpkmFilterCheckBox_);
		box.add(new JLabel("Min RPKM >= "));
		box.add(minRpkmCutoffTextField_);
		
		return box;
	}
	
	/**
	 * Row with one check box for the primary path filter; like the novel row, it carries no cutoff
	 * value.
	 */
	public Box getMostSignificantFilterControl() {
		Box box = Box.createHorizontalBox();
		box.setBorder(emptyBorder_);
		mostSigCheckBox_ = new JCheckBox("");
		mostSigCheckBox_.setActionCommand(Event.MOST_SIGNIFICANT_FILTER_CHECK);
		mostSigCheckBox_.setToolTipText("Show representative events only");
		mostSigCheckBox_.addActionListener(this);
		box.add(mostSigCheckBox_);
		box.add(new JLabel("Primary path only"));
		box.add(Box.createHorizontalGlue());
		return box;
	}
	
	/**
	 * Builds a master check box above one check box per SpliceType and fills
	 * spliceEventFilterCheckBoxes_ with a fresh map. Ticking any type check box sends
	 * SPLICE_EVENT_CHOICE, and actionPerformed then makes the master box show whether at least one
	 * type is ticked.
	 */
	public Box getSpliceFilterControl() {
		Box box1 = Box.createHorizontalBox();
		box1.setBorder(emptyBorder_);
		Box box = Box.createVerticalBox();
		Box box2 = Box.createHorizontalBox();
		spliceFilterCheckBox_ = new JCheckBox("Splice Types:");
		spliceFilterCheckBox_.setActionCommand(Event.SPLICE_FILTER_CHECK);
		spliceFilterCheckBox_.setToolTipText("Filter the table by Splice Type column");
		spliceFilterCheckBox_.addActionListener(this);
		box2.add(spliceFilterCheckBox_);
		box.add(box2);
		spliceEventFilterCheckBoxes_ = new HashMap<SpliceType, JCheckBox>();
		// One check box per enum constant, labelled with toString, so a new SpliceType gets a row
		// with no change here.
		for (SpliceType spliceType : SpliceType.values()) {
			JCheckBox eventCheckBox = new JCheckBox(spliceType.toString());
			eventCheckBox.setBorder(emptyBorder_);
			eventCheckBox.setActionCommand(Event.SPLICE_EVENT_CHOICE);
			eventCheckBox.addActionListener(this);
			box.add(eventCheckBox);
			spliceEventFilterCheckBoxes_.put(spliceType, eventCheckBox);
		}
		// The vertical stack sits in a horizontal box so that the top padding is set on one outer
		// box.
		box1.add(box);
		return box1;
	}
	
	/**
	 * Row with a check box and a combo box of every FeatureType; updateFilters passes the selected
	 * item to the model's UniProt event filter.
	 */
	public Box getUniProtFilterControl() {
		Box box = Box.createHorizontalBox();
		box.setBorder(emptyBorder_);
		uniProtFilterCheckBox_ = new JCheckBox("");
		uniProtFilterCheckBox_.setActionCommand(Event.UNIPROT_FILTER_CHECK);
		uniProtFilterCheckBox_.setToolTipText("Filter the table by Feature Type column");
		uniProtFilterCheckBox_.addActionListener(this);
		box.add(uniProtFilterCheckBox_);
		Vector<FeatureType> events = new Vector<FeatureType>();
		for (FeatureType type : FeatureType.values()) {
			events.add(type);
		}
		// The Vector of enum constants becomes the combo box model, in enum order, with the first
		// constant selected at start.
		uniProtEventComboBox_ = new JComboBox(events);
		uniProtEventComboBox_.setActionCommand(Event.UNIPROT_EVENT_CHOICE);
		uniProtEventComboBox_.setToolTipText("Choose Feature Type to filter the tabel with");
		uniProtEventComboBox_.addActionListener(this);
		box.add(new JLabel("Uniprot: "));
		box.add(uniProtEventComboBox_);
		
		return box;
	}
	
	/**
	 * Apply sends APPLY, which updates and applies the filters; Close sends CLOSE, which only
	 * hides the dialog and leaves the model's filters as they were.
	 */
	public Box getApplyCloseControl(){
		Box box = Box.createHorizontalBox();
		box.setBorder(emptyBorder_);
		applyButton_ = new JButton("Apply");
		applyButton_.setActionCommand(Event.APPLY);
		applyButton_.setToolTipText("Apply filter criteria.");
		applyButton_.addActionListener(this);
		box.add(applyButton_);
		closeButton_ = new JButton("Close");
		closeButton_.setActionCommand(Event.CLOSE);
		closeButton_.setToolTipText("Apply filter criteria.");
		closeButton_.addActionListener(this);
		box.add(closeButton_);
		return box;
	}
	
	/**
	 * Same layout as the UniProt row, but updateFilters passes its selection to the model's
	 * feature type filter instead.
	 */
	public Box getFeatureTypeFilterControl() {
		Box box = Box.createHorizontalBox();
		box.setBorder(emptyBorder_);
		featureTypeFilterCheckBox_ = new JCheckBox("");
		featureTypeFilterCheckBox_.setActionCommand(Event.FEATURE_TYPE_FILTER_CHECK);
		featureTypeFilterCheckBox_.setToolTipText("Filter the table by Feature Type column");
		featureTypeFilterCheckBox_.addActionListener(this);
		box.add(featureTypeFilterCheckBox_);
		Vector<FeatureType> events = new Vector<FeatureType>();
		for (FeatureType type : FeatureType.values()) {
			events.add(type);
		}
		featureTypeComboBox_ = new JComboBox(events);
		featureTypeComboBox_.setActionCommand(Event.FEATURE_TYPE_CHOICE);
		featureTypeComboBox_.setToolTipText("Choose Feature Type to filter the table with");
		featureTypeComboBox_.addActionListener(this);
		box.add(new JLabel("Feature Type: "));
		box.add(featureTypeComboBox_);
		
		return box;
	}
	
	/**
	 * Row for a minimum included count, starting at 0; this cutoff must parse as an int, so "1.5"
	 * is refused.
	 */
	public Box getIncludedCountsFilterControl() {
		Box box = Box.createHorizontalBox();
		box.setBorder(emptyBorder_);
		
		// Included counts check box
		includedCountsFilterCheckBox_ = new JCheckBox("");
		includedCountsFilterCheckBox_.setActionCommand(Event.INCLUDED_COUNTS_CHECK);
		includedCountsFilterCheckBox_.addActionListener(this);
		
		// Included counts text field
		includedCountsCutoffTextField_ = new JTextField("0", 5);
		includedCountsCutoffTextField_.setActionCommand(Event.INCLUDED_COUNTS_CUTOFF);
		includedCountsCutoffTextField_.addActionListener(this);
		includedCountsCutoffTextField_.setToolTipText("Filter the table by Included Counts values");
		
		// Combine labels
		box.add(includedCountsFilterCheckBox_);
		box.add(new JLabel("Included counts >= "));
		box.add(includedCountsCutoffTextField_);
		// The trailing glue pushes this row's widgets to the left when the box is wider than they
		// are.
		box.add(Box.createHorizontalGlue());
		
		return box;
	}
	
	/**
	 * Row for a minimum excluded count, starting at 0 and also parsed as an int.
	 */
	public Box getexcludedCountsFilterControl() {
		Box box = Box.createHorizontalBox();
		box.setBorder(emptyBorder_);
		
		// Excluded counts check box
		excludedCountsFilterCheckBox_ = new JCheckBox("");
		excludedCountsFilterCheckBox_.setActionCommand(Event.EXCLUDED_COUNTS_CHECK);
		excludedCountsFilterCheckBox_.addActionListener(this);
		
		// Excluded counts text field
		excludedCountsCutoffTextField_ = new JTextField("0", 5);
		excludedCountsCutoffTextField_.setActionCommand(Event.EXCLUDED_COUNTS_CUTOFF);
		excludedCountsCutoffTextField_.addActionListener(this);
		excludedCountsCutoffTextField_.setToolTipText("Filter the table by Included Counts values");
		
		// Combine labels
		box.add(excludedCountsFilterCheckBox_);
		box.add(new JLabel("Excluded counts >= "));
		box.add(excludedCountsCutoffTextField_);
		
		return box;
	}
	
	/**
	 * Row for the PSI bound x, starting at 0.1 and read as a double; the label reads as a band
	 * from x to 1-x.
	 */
	public Box getPsiFilterControl(){
		Box box = Box.createHorizontalBox();
		box.setBorder(emptyBorder_);
		
		// Abs PSI Check
		absPsiFilterCheckBox_ = new JCheckBox("");
		absPsiFilterCheckBox_.setActionCommand(Event.ABS_PSI_FILTER_CHECK);
		absPsiFilterCheckBox_.addActionListener(this);
		
		// PSI bound x
		absPsiCutoffTextField_ = new JTextField("0.1", 5);
		absPsiCutoffTextField_.setActionCommand(Event.ABS_PSI_FILTER_CUTOFF);
		absPsiCutoffTextField_.addActionListener(this);
		absPsiCutoffTextField_.setToolTipText("Filter the table by the absolute value of PSI");
		
		// Combine the labels and their check boxes
		box.add(absPsiFilterCheckBox_);
		box.add(new JLabel("x <= PSI <= 1-x  with x = "));
		box.add(absPsiCutoffTextField_);
		
		return box;
	}
	
	/**
	 * Row for a minimum PSI denominator, starting at 0.0 and read as a double.
	 */
	public Box getPsiDenominatorFilterControl(){
		Box box = Box.createHorizontalBox();
		box.setBorder(emptyBorder_);
		
		// PSI denominator check box
		psiDenominatorFilterCheckBox_ = new JCheckBox("");
		psiDenominatorFilterCheckBox_.setActionCommand(Event.PSI_DENOMINATOR_FILTER_CHECK);
		psiDenominatorFilterCheckBox_.addActionListener(this);
		
		// PSI denominator text field
		psiDenominatorCutoffTextField_ = new JTextField("0.0", 5);
		psiDenominatorCutoffTextField_.setActionCommand(Event.PSI_DENOMINATOR_FILTER_CUTOFF);
		psiDenominatorCutoffTextField_.addActionListener(this);
		psiDenominatorCutoffTextField_.setToolTipText("Filter the table by PSI denominator values");
		
		// Combine the labels and their check boxes
		box.add(psiDenominatorFilterCheckBox_);
		box.add(new JLabel("PSI denominator >= "));
		box.add(psiDenominatorCutoffTextField_);
		
		return box;
	}
	
	/**
	 * Row for a minimum absolute delta PSI, starting at 0.1 and read as a double.
	 */
	public Box getDeltaPsiFilterControl(){
		Box box = Box.createHorizontalBox();
		box.setBorder(emptyBorder_);
		
		// Abs dPSI Check
		absDeltaPsiFilterCheckBox_ = new JCheckBox("");
		absDeltaPsiFilterCheckBox_.setActionCommand(Event.ABS_DELTA_PSI_FILTER_CHECK);
		absDeltaPsiFilterCheckBox_.addActionListener(this);
		
		// |dPSI| >= Cutoff
		absDeltaPsiCutoffTextField_ = new JTextField("0.1", 5);
		absDeltaPsiCutoffTextField_.setActionCommand(Event.ABS_DELTA_PSI_FILTER_CUTOFF);
		absDeltaPsiCutoffTextField_.addActionListener(this);
		absDeltaPsiCutoffTextField_.setToolTipText("Filter the table by the absolute value of delta PSI");
		
		// Combine the labels and their check boxes
		box.add(absDeltaPsiFilterCheckBox_);
		box.add(new JLabel("|dPSI| >= "));
		box.add(absDeltaPsiCutoffTextField_);
		
		return box;
	}
	
	/**
	 * Row for a maximum p-value, starting at 0.05; the label uses "<=" where most other rows use
	 * ">=".
	 */
	public Box getPValueFilterControl() {
		Box box = Box.createHorizontalBox();
		box.setBorder(emptyBorder_);
		
		// PValue check box
		pValueFilterCheckBox_ = new JCheckBox("");
		pValueFilterCheckBox_.setActionCommand(Event.PVALUE_FILTER_CHECK);
		pValueFilterCheckBox_.addActionListener(this);
		
		// PValue text field
		pValueCutoffTextField_ = new JTextField("0.05", 5);
		pValueCutoffTextField_.setActionCommand(Event.PVALUE_FILTER_CUTOFF);
		pValueCutoffTextField_.addActionListener(this);
		pValueCutoffTextField_.setToolTipText("Filter the table by p-value");
		
		// Combine the labels and their check boxes
		box.add(pValueFilterCheckBox_);
		box.add(new JLabel("p-value <= "));
		box.add(pValueCutoffTextField_);
		
		return box;
	}
	
	/**
	 * Row for a minimum gene RPKM, starting at 0 and read as a double.
	 */
	public Box getGeneRpkmFilterControl() {
		Box box = Box.createHorizontalBox();
		box.setBorder(emptyBorder_);
		
		// Gene RPKM check box
		geneRpkmFilterCheckBox_ = new JCheckBox("");
		geneRpkmFilterCheckBox_.setActionCommand(Event.GENE_RPKM_FILTER_CHECK);
		geneRpkmFilterCheckBox_.addActionListener(this);
		
		// Gene RPKM text field
		geneRpkmCutoffTextField_ = new JTextField("0", 5);
		geneRpkmCutoffTextField_.setActionCommand(Event.GENE_RPKM_FILTER_CUTOFF);
		geneRpkmCutoffTextField_.addActionListener(this);
		geneRpkmCutoffTextField_.setToolTipText("Filter the table by gene RPKM");
		
		// Combine the labels and their check boxes
		box.add(geneRpkmFilterCheckBox_);
		box.add(new JLabel("Gene RPKM >= "));
		box.add(geneRpkmCutoffTextField_);
		
		return box;
	}
	
	/**
	 * Row for a minimum average RPKM, starting at 1 and read as a double.
	 */
	public Box getAvgRpkmFilterControl() {
		Box box = Box.createHorizontalBox();
		box.setBorder(emptyBorder_);
		
		// Avg RPKM check box
		avgRpkmFilterCheckBox_ = new JCheckBox("");
		avgRpkmFilterCheckBox_.setActionCommand(Event.AVG_RPKM_FILTER_CHECK);
		avgRpkmFilterCheckBox_.addActionListener(this);
		
		// Avg RPKM text field
		avgRpkmCutoffTextField_ = new JTextField("1", 5);
		avgRpkmCutoffTextField_.setActionCommand(Event.AVG_RPKM_FILTER_CUTOFF);
		avgRpkmCutoffTextField_.addActionListener(this);
		avgRpkmCutoffTextField_.setToolTipText("Filter the table by gene avgRpkm");
		
		// Combine the labels and their check boxes
		box.add(avgRpkmFilterCheckBox_);
		box.add(new JLabel("Avg RPKM >= "));
		box.add(avgRpkmCutoffTextField_);
		
		return box;
	}
	
	/**
	 * Subclasses build this text by chaining the add...FilterSummary helpers, starting from an
	 * empty string.
	 */
	public abstract String getFilterSummary();
	
	/**
	 * Loads the configuration named "state" into state_; on failure it logs a message and throws a
	 * new ConfigurationException that wraps the cause.
	 */
	protected void getStateConfig() throws ConfigurationException {
		try {
			state_ = Configuration.get("state");
		} catch (ConfigurationException ce) {
			String msg = "Internal application error loading state configuration";
			logger_.error(msg);
			throw new ConfigurationException(msg,ce);
		}
	}
	
	/**
	 * Is the argument an integer?
	 * @param s  The string to check
	 * @return  true if the string is an integer
	 */
	public boolean checkIntFormat(String s){
	    // The parsed value is dropped; only whether parsing throws matters. For example "12" and
	    // "-3" pass, while "1.5", "" and " 5" fail, since Integer.valueOf does not trim spaces.
	    try { 
	        int i = Integer.valueOf(s);
	    } catch (NumberFormatException e) { 
	        return false; 
	    }
	    return true;
	}
	
	/**
	 * Is the argument a double?
	 * @param s  The string to check
	 * @return  true if the string is a double
	 */
	public boolean checkDoubleFormat(String s){
	    // Double.valueOf trims spaces and also accepts forms such as "1e-3", "NaN" and "Infinity",
	    // so all of these pass this check.
	    try { 
	        double i = Double.valueOf(s);
	    } catch (NumberFormatException e) { 
	        return false; 
	    }
	    return true;
	}
	
	/**
	 * Gets the integer value represented by the argument
	 * @param s  String to convert to an integer
	 * @return  An integer
	 */
	public int getInt(String s){
		// Throws NumberFormatException on text that is not an int, so callers check with
		// checkIntFormat first.
		return Integer.valueOf(s);
	}
	
	/**
	 * Gets the double value represented by the argument
	 * @param s  String to convert to a double
	 * @return  A double
	 */
	public double getDouble(String s) {
		// Throws NumberFormatException on text that is not a number, so callers check with
		// checkDoubleFormat first.
		return Double.valueOf(s);
	}
	
	/**
	 * Updates filter content in TableModel by either gene or splice event
	 * @param inputModel model to be updated, or null for the current tab's model
	 * @throws TableException
	 * @throws ConfigurationException
	 */
	public void updateFilters(TableModel inputModel) throws TableException, ConfigurationException {
		// A null argument means the model of the tab that TablePanel shows now; actionPerformed
		// always passes null.
		TableModel model = null;
		if(inputModel == null){
			model = TablePanel.get().getTab().getTableModel();
		}else{
			model = inputModel;
		}

		// Each block runs only if its row was built, so one method serves every subclass whatever
		// rows it has.
		if (novelSpliceCheckBox_ != null) {
			model.enableNovelSpliceFilter(novelSpliceCheckBox_.isSelected());
		}
		if (mostSigCheckBox_ != null) {
			model.enableMostSignificantFilter(mostSigCheckBox_.isSelected());
		}
		// Splice types are collected in the map's iteration order, which need not be the enum
		// order.
		if (spliceFilterCheckBox_ != null) {
			ArrayList<SpliceType> selectedSpliceTypes = new ArrayList<SpliceType>();
			for (SpliceType spliceType : spliceEventFilterCheckBoxes_.keySet()) {
				JCheckBox spliceEventFilterCheckBox = spliceEventFilterCheckBoxes_.get(spliceType);
				if (spliceEventFilterCheckBox.isSelected()) {
					selectedSpliceTypes.add(spliceType);
				}
			}
			// The same selection goes to the splice event filter on a gene tab and the splice type
			// filter on a splice tab; on any other tab kind it is not passed to the model.
			if (tabKind_ == TableTab.TabKind.GENE) {
				model.enableSpliceEventFilter(spliceFilterCheckBox_.isSelected(), selectedSpliceTypes);
			} else if (tabKind_ == TableTab.TabKind.SPLICE){
				model.enableSpliceTypeFilter(spliceFilterCheckBox_.isSelected(), selectedSpliceTypes);
			}
		}
		// The selected item is cast straight to FeatureType, which holds because the combo box was
		// filled only with FeatureType values.
		if (featureTypeFilterCheckBox_ != null) {
			model.enableFeatureTypeFilter(featureTypeFilterCheckBox_.isSelected(), (FeatureType)featureTypeComboBox_.getSelectedItem());
		}
		if (uniProtFilterCheckBox_ != null) {
			model.enableUniprotEventFilter(uniProtFilterCheckBox_.isSelected(), (FeatureType)uniProtEventComboBox_.getSelectedItem());
		}
		// Every cutoff follows one pattern: a valid value is passed with the tick state and the
		// field is painted white, while an invalid value paints it red and leaves that filter in
		// the model as it was. For example "abc" in the included counts field turns red, and the
		// model keeps its old included counts setting.
		if (includedCountsFilterCheckBox_ != null) {
			String val = includedCountsCutoffTextField_.getText();
			if (checkIntFormat(val)) {
				model.enableIncludedCountsFilter(includedCountsFilterCheckBox_.isSelected(), getInt(val));
				includedCountsCutoffTextField_.setBackground(Color.white);
			} else {
				includedCountsCutoffTextField_.setBackground(Color.red);
			}
		}
		if (excludedCountsFilterCheckBox_ != null){
			String val = excludedCountsCutoffTextField_.getText();
			if (checkIntFormat(val)) {
				model.enableExcludedCountsFilter(excludedCountsFilterCheckBox_.isSelected(), getInt(val));
				excludedCountsCutoffTextField_.setBackground(Color.white);
			} else {
				excludedCountsCutoffTextField_.setBackground(Color.red);
			}
		}
		// From here on the cutoffs are parsed as doubles, so "0.5" is accepted where the count
		// fields above would refuse it.
		if (absPsiFilterCheckBox_ != null) {
			String val = absPsiCutoffTextField_.getText();
			if (checkDoubleFormat(val)) {
				model.enableAbsPsiFilter(absPsiFilterCheckBox_.isSelected(), getDouble(val));
				absPsiCutoffTextField_.setBackground(Color.white);
			} else {
				absPsiCutoffTextField_.setBackground(Color.red);
			}
		}
		if (absDeltaPsiFilterCheckBox_ != null) {
			String val = absDeltaPsiCutoffTextField_.getText();
			if (checkDoubleFormat(val)) {
				model.enableAbsDeltaPsiFilter(absDeltaPsiFilterCheckBox_.isSelected(), getDouble(val));
				absDeltaPsiCutoffTextField_.setBackground(Color.white);
			} else {
				absDeltaPsiCutoffTextField_.setBackground(Color.red);
			}
		}
		if (psiDenominatorFilterCheckBox_ != null){
			String val = psiDenominatorCutoffTextField_.getText();
			if (checkDoubleFormat(val)){
				model.enablePsiDenominatorFilter(psiDenominatorFilterCheckBox_.isSelected(), getDouble(val));
				psiDenominatorCutoffTextField_.setBackground(Color.white);
			} else {
				psiDenominatorCutoffTextField_.setBackground(Color.red);
			}
		}
		if (pValueFilterCheckBox_ != null){
			String val = pValueCutoffTextField_.getText();
			if (checkDoubleFormat(val)){
				model.enablePValueFilter(pValueFilterCheckBox_.isSelected(), getDouble(val));
				pValueCutoffTextField_.setBackground(Color.white);
			} else {
				pValueCutoffTextField_.setBackground(Color.red);
			}
		}
		if (geneRpkmFilterCheckBox_ != null){
			String val = geneRpkmCutoffTextField_.getText();
			if (checkDoubleFormat(val)) {
				model.enableGeneRpkmFilter(geneRpkmFilterCheckBox_.isSelected(), getDouble(val));
				geneRpkmCutoffTextField_.setBackground(Color.white);
			} else {
				geneRpkmCutoffTextField_.setBackground(Color.red);
			}
		}
		if (avgRpkmFilterCheckBox_ != null){
			String val = avgRpkmCutoffTextField_.getText();
			if (checkDoubleFormat(val)) {
				model.enableAvgRpkmFilter(avgRpkmFilterCheckBox_.isSelected(), getDouble(val));
				avgRpkmCutoffTextField_.setBackground(Color.white);
			} else {
				avgRpkmCutoffTextField_.setBackground(Color.red);
			}
		}
		if (minGroupPctFilterCheckBox_ != null){
			String val = minGroupPctCutoffTextField_.getText();
			if (checkDoubleFormat(val)) {
				model.enableMinGroupPctFilter(minGroupPctFilterCheckBox_.isSelected(), getDouble(val));
				minGroupPctCutoffTextField_.setBackground(Color.white);
			} else {
				minGroupPctCutoffTextField_.setBackground(Color.red);
			}
		}
		if (minRpkmFilterCheckBox_ != null){
			String val = minRpkmCutoffTextField_.getText();
			if (checkDoubleFormat(val)) {
				model.enableMinRpkmFilter(minRpkmFilterCheckBox_.isSelected(), getDouble(val));
				minRpkmCutoffTextField_.setBackground(Color.white);
			} else {
				minRpkmCutoffTextField_.setBackground(Color.red);
			}
		}
		// The magnitude block is the last one; Apply reaches applyFilters only after every built
		// filter has been copied across.
		if (magnitudeFilterCheckBox_ != null){
			String val = magnitudeCutoffTextField_.getText();
			if (checkDoubleFormat(val)) {
				model.enableMagnitudeFilter(magnitudeFilterCheckBox_.isSelected(), getDouble(val));
				magnitudeCutoffTextField_.setBackground(Color.white);
			} else {
				magnitudeCutoffTextField_.setBackground(Color.red);
			}
		} 
	}
	
	/**
	 * Checks if at least one splice type is checked in the GUI.
	 * @return true if at least one checkbox is on
	 */
	protected boolean anySpliceTypeFilterChecked() {
		// Stops at the first ticked box; an empty map gives false.
		boolean anyChecked = false;
		for (JCheckBox checkBox : spliceEventFilterCheckBoxes_.values()) {
			if (checkBox.isSelected()) {
				anyChecked = true;
				break;
			}
		}
		return anyChecked;
	}
	
	/**
	 * Dispatches on the action command string. The model is fetched before any branch, so every
	 * event, even Close, needs TablePanel to have a current tab; any exception is logged and
	 * printed, not thrown.
	 */
	@Override
	public void actionPerformed(ActionEvent ae) {
		String cmd = ae.getActionCommand();
		try {
			TableModel model = TablePanel.get().getTab().getTableModel();
			// The master splice box follows the type boxes: ticking any one type ticks it, and
			// clearing the last type clears it.
			if (cmd.equals(Event.SPLICE_EVENT_CHOICE)) {
				if (anySpliceTypeFilterChecked()) {
					spliceFilterCheckBox_.setSelected(true);
				} else {
					spliceFilterCheckBox_.setSelected(false);
				}
			} else if (cmd.equals(Event.INCLUDED_COUNTS_CUTOFF)) {
				// Pressing Enter in a cutoff field only ticks its check box; the new value reaches
				// the model on the next Apply.
				includedCountsFilterCheckBox_.setSelected(true);
			} else if (cmd.equals(Event.EXCLUDED_COUNTS_CUTOFF)){
				excludedCountsFilterCheckBox_.setSelected(true);
			} else if (cmd.equals(Event.PSI_DENOMINATOR_FILTER_CUTOFF)){
				psiDenominatorFilterCheckBox_.setSelected(true);
			} else if (cmd.equals(Event.ABS_PSI_FILTER_CUTOFF)){
				absPsiFilterCheckBox_.setSelected(true);
			} else if (cmd.equals(Event.ABS_DELTA_PSI_FILTER_CUTOFF)) {
				absDeltaPsiFilterCheckBox_.setSelected(true);
			} else if (cmd.equals(Event.PVALUE_FILTER_CUTOFF)) {
				pValueFilterCheckBox_.setSelected(true);
			} else if (cmd.equals(Event.GENE_RPKM_FILTER_CUTOFF)) {
				geneRpkmFilterCheckBox_.setSelected(true);
			} else if (cmd.equals(Event.AVG_RPKM_FILTER_CUTOFF)) {
				avgRpkmFilterCheckBox_.setSelected(true);
			} else if (cmd.equals(Event.MIN_GROUP_PCT_FILTER_CUTOFF)) {
				minGroupPctFilterCheckBox_.setSelected(true);
			} else if (cmd.equals(Event.MIN_RPKM_FILTER_CUTOFF)) {
				minRpkmFilterCheckBox_.setSelected(true);
			} else if (cmd.equals(Event.MAGNITUDE_FILTER_CUTOFF)) {
				magnitudeFilterCheckBox_.setSelected(true);
			} else if (cmd.equals(Event.APPLY)) {
				// Copies the widget state into the current tab's model first, so applyFilters
				// works on the values now shown.
				updateFilters(null);
				model.applyFilters(null);
			} else if (cmd.equals(Event.CLOSE)){
				// Only hides the dialog, so its widgets and their values remain for the next time
				// it is shown.
				this.setVisible(false);
			}
		} catch (Exception e) {
			// The message text is the same for every command handled here.
			String msg = "Error handling toolbar event: " + e.toString();
			logger_.error(msg);
			e.printStackTrace();
		}
	}
	
	// Helpers that append enabled filters to a filter summary string
	public String addNovelSpliceFilterSummary(String filterSummary) {
		// Each summary helper reads its own widgets without a null check, so a subclass should
		// call only the helpers for rows it built.
		if (novelSpliceCheckBox_.isSelected()) {
			filterSummary = addCommaToFirstFilterSummary(filterSummary);
			filterSummary += "novel splices";
		}
		return filterSummary;
	}
	
	/**
	 * For example, after addNovelSpliceFilterSummary gives "novel splices", this gives "novel
	 * splices, primary only".
	 */
	public String addMostSignificantFilterSummary(String filterSummary) {
		if (mostSigCheckBox_.isSelected()) {
			filterSummary = addCommaToFirstFilterSummary(filterSummary);
			filterSummary += "primary only";
		}
		return filterSummary;
	}
	
	/**
	 * Adds "Splice (...)" listing the getValue of each ticked type, in map order, but only when
	 * the master box and at least one type are ticked. The length cut runs whether or not anything
	 * was added, so it shortens the whole summary built so far.
	 */
	public String addSpliceTypeFilterSummary(String filterSummary) {
		if (spliceFilterCheckBox_.isSelected()) {
			String tmpSummary = "";
			ArrayList<SpliceType> selSpliceTypes = new ArrayList<SpliceType>();
			// The ticked types are gathered first, so the text is added only when the list is not
			// empty.
			for (SpliceType spliceType : spliceEventFilterCheckBoxes_.keySet()) {
				JCheckBox checkBox = spliceEventFilterCheckBoxes_.get(spliceType);
				if (checkBox.isSelected()) {
					selSpliceTypes.add(spliceType);
				}
			}
			if (selSpliceTypes.size() > 0) {
				String summary = "";
				for (SpliceType spliceType : selSpliceTypes) {
					// The same comma helper builds the inner list, so two ticked types give "A, B"
					// from their two getValue strings.
					summary = addCommaToFirstFilterSummary(summary);
					summary += spliceType.getValue();
					}
				// The inner list is wrapped before being joined to the outer summary with its own
				// comma.
				summary = "Splice (" + summary + ")";
				filterSummary = addCommaToFirstFilterSummary(filterSummary);
				filterSummary += summary;
			} 
		}
		// A 60-character summary keeps its first 50 characters and gains "...)", giving 54
		// characters in total.
		if (filterSummary.length() > filterSummaryLenCutoff_) {
			filterSummary = filterSummary.substring(0, filterSummaryLenCutoff_) + "...)";
		}
		return filterSummary;
	}
	
	/**
	 * Length limit used by the splice and UniProt summary helpers; it is a public field, so other
	 * code may change it.
	 */
	public int filterSummaryLenCutoff_ = 50;
	
	/**
	 * Adds "UniProt (type)" when the box is ticked and the selection's text is not "No Filter",
	 * then cuts the whole summary to filterSummaryLenCutoff_ characters plus "...".
	 */
	public String addUniProtFilterSummary(String filterSummary) {
		if (uniProtFilterCheckBox_.isSelected()) {
			String uniProtType = uniProtEventComboBox_.getSelectedItem().toString();
			if (!uniProtType.equals("No Filter")) {
				// When the text has a ")", only the part after the first ")" is kept and trimmed;
				// for example "ab) cd" becomes "cd".
				if (uniProtType.contains(")")) {
					uniProtType = uniProtType.split("\\)")[1].trim();
				}
				filterSummary = addCommaToFirstFilterSummary(filterSummary);
				filterSummary += "UniProt (" + uniProtType + ")";
			}
		}
		// This cut ends with "..." and no closing bracket, so a 60-character summary becomes 53
		// characters.
		if (filterSummary.length() > filterSummaryLenCutoff_) {
			filterSummary = filterSummary.substring(0, filterSummaryLenCutoff_) + "...";
		}
		return filterSummary;
	}
	
	/**
	 * Builds the same "UniProt (type)" text as addUniProtFilterSummary, but from the feature type
	 * combo box, and never shortens the summary.
	 */
	public String addFeatureTypeFilterSummary(String filterSummary) {
		if (featureTypeFilterCheckBox_.isSelected()) {
			String uniProtType = featureTypeComboBox_.getSelectedItem().toString();
			// The "No Filter" selection adds nothing to the summary.
			if (!uniProtType.equals("No Filter")) {
				if (uniProtType.contains(")")) {
					uniProtType = uniProtType.split("\\)")[1].trim();
				}
				filterSummary = addCommaToFirstFilterSummary(filterSummary);
				filterSummary += "UniProt (" + uniProtType + ")";
			}
		}
		return filterSummary;
	}
	
	/**
	 * A cutoff is shown only if its box is ticked and its text parses; a red field leaves no trace
	 * in the summary. The raw text is shown as typed, so "007" stays "007".
	 */
	public String addIncludedCountsFilterSummary(String filterSummary) {
		if (includedCountsFilterCheckBox_.isSelected() && checkIntFormat(includedCountsCutoffTextField_.getText())) {
			filterSummary = addCommaToFirstFilterSummary(filterSummary);
			filterSummary += "Included Counts>=" + includedCountsCutoffTextField_.getText(); 
		}
		return filterSummary;
	}
	
	public String addExcludedCountsFilterSummary(String filterSummary){
		if (excludedCountsFilterCheckBox_.isSelected() && checkIntFormat(excludedCountsCutoffTextField_.getText())) {
			filterSummary = addCommaToFirstFilterSummary(filterSummary);
			filterSummary += "Excluded Counts>=" + excludedCountsCutoffTextField_.getText(); 
		}
		return filterSummary;
	}
	
	/**
	 * The summary writes this row as "|PSI|>=x", using the same x as the row's x to 1-x label.
	 */
	public String addAbsPsiFilterSummary(String filterSummary) {
		if (absPsiFilterCheckBox_.isSelected() && checkDoubleFormat(absPsiCutoffTextField_.getText())) {
			filterSummary = addCommaToFirstFilterSummary(filterSummary);
			filterSummary += "|PSI|>=" + absPsiCutoffTextField_.getText(); 
		}
		return filterSummary;
	}
	
	public String addAbsDeltaPsiFilterSummary(String filterSummary) {
		if (absDeltaPsiFilterCheckBox_.isSelected() && checkDoubleFormat(absDeltaPsiCutoffTextField_.getText())) {
			filterSummary = addCommaToFirstFilterSummary(filterSummary);
			filterSummary += "|dPSI|>=" + absDeltaPsiCutoffTextField_.getText(); 
		}
		return filterSummary;
	}
	
	/**
	 * Built the same way as the other cutoff helpers: tick and valid text both needed, raw text
	 * appended.
	 */
	public String addPsiDenominatorFilterSummary(String filterSummary){
		if (psiDenominatorFilterCheckBox_.isSelected() && checkDoubleFormat(psiDenominatorCutoffTextField_.getText())) {
			filterSummary = addCommaToFirstFilterSummary(filterSummary);
			filterSummary += "PSI denominator>=" + psiDenominatorCutoffTextField_.getText(); 
		}
		return filterSummary;
	}
	
	public String addPValueFilterSummary(String filterSummary) {
		if (pValueFilterCheckBox_.isSelected() && checkDoubleFormat(pValueCutoffTextField_.getText())) {
			filterSummary = addCommaToFirstFilterSummary(filterSummary);
			filterSummary += "p-value<=" + pValueCutoffTextField_.getText(); 
		}
		return filterSummary;
	}
	
	public String addGeneRpkmFilterSummary(String filterSummary) {
		if (geneRpkmFilterCheckBox_.isSelected() && checkDoubleFormat(geneRpkmCutoffTextField_.getText())) {
			filterSummary = addCommaToFirstFilterSummary(filterSummary);
			filterSummary += "Gene RPKM>=" + geneRpkmCutoffTextField_.getText(); 
		}
		return filterSummary;
	}
	
	public String addAvgRpkmFilterSummary(String filterSummary) {
		if (avgRpkmFilterCheckBox_.isSelected() && checkDoubleFormat(avgRpkmCutoffTextField_.getText())) {
			filterSummary = addCommaToFirstFilterSummary(filterSummary);
			filterSummary += "Avg Gene RPKM>=" + avgRpkmCutoffTextField_.getText(); 
		}
		return filterSummary;
	}
	
	public String addMinGroupPctFilterSummary(String filterSummary) {
		if (minGroupPctFilterCheckBox_.isSelected() && checkDoubleFormat(minGroupPctCutoffTextField_.getText())) {
			filterSummary = addCommaToFirstFilterSummary(filterSummary);
			filterSummary += "Min Group Obs %>=" + minGroupPctCutoffTextField_.getText(); 
		}
		return filterSummary;
	}
	
	public String addMinRpkmFilterSummary(String filterSummary) {
		if (minRpkmFilterCheckBox_.isSelected() && checkDoubleFormat(minRpkmCutoffTextField_.getText())) {
			filterSummary = addCommaToFirstFilterSummary(filterSummary);
			filterSummary += "Min Gene RPKM>=" + minRpkmCutoffTextField_.getText(); 
		}
		return filterSummary;
	}
	
	/**
	 * Puts ", " in front of the next part only if something is already there; for example "" stays
	 * "", and "a" becomes "a, ".
	 */
	public String addCommaToFirstFilterSummary(String filterSummary) {
		if (!filterSummary.equals("")) {
			filterSummary += ", ";
		}
		return filterSummary;
	}
	
}
