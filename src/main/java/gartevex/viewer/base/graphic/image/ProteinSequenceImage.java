/*
 * Renders the protein sequences of the current splice graph's isoforms into an image shown in a
 * scroll pane, under a toolbar for the feature legend, zoom and saving. The inner canvas takes the
 * graph from ImagePanel, groups isoforms with compatible exon sequences, and draws three sections
 * from top to bottom: per-group percentage bars with sequence and feature spans, the UniProt
 * reference sequence with its features, and one row per isoform. The draw helpers share one
 * Graphics2D and pass a running y coordinate from one to the next. Finished images are cached as a
 * detailed and a summary version until a stale flag forces a rebuild.
 */
package gartevex.viewer.base.graphic.image;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;

import org.apache.log4j.Logger;

import gartevex.common.config.Configuration;
import gartevex.common.config.ConfigurationException;
import gartevex.common.config.Dimension2D;
import gartevex.common.sciobject.CompareSpliceGraph;
import gartevex.common.sciobject.Feature;
import gartevex.common.sciobject.FeatureType;
import gartevex.common.sciobject.GroupCompareSpliceGraph;
import gartevex.common.sciobject.GroupSpliceGraph;
import gartevex.common.sciobject.SGExon;
import gartevex.common.sciobject.SGIsoform;
import gartevex.common.sciobject.SGIsoformExon;
import gartevex.common.sciobject.SGIsoformFeature;
import gartevex.common.sciobject.SampleSpliceGraph;
import gartevex.common.sciobject.SpliceGraph;
import gartevex.common.util.DB;
import gartevex.common.util.UniProtExonAlignment;
import gartevex.viewer.Application;
import gartevex.viewer.base.graphic.GraphicException;
import gartevex.viewer.base.graphic.data.BasicImageStructure;
import gartevex.viewer.widgets.legend.LegendLabel;
import gartevex.viewer.widgets.legend.ProteinLegendLabel;

/**
 * Owns the toolbar, the scroll pane holding the canvas and the legend label, and routes toolbar
 * and legend checkbox action commands to the canvas. Toggling zoom here and clicking the canvas
 * flip the same summary flag, so the button text is kept in step from both places.
 */
public class ProteinSequenceImage extends JPanel implements ActionListener {
	private static final long serialVersionUID = 5995751489089766412L;
	/**
	 * Render, paint and action failures are logged here rather than rethrown.
	 */
	public static Logger logger_ = Logger.getRootLogger();
	/**
	 * Static and filled once by loadProperties; later instances reuse the configuration that is
	 * already loaded.
	 */
	public static Configuration config_ = null;
	
	public ProteinImageCanvas imageCanvas;
	public JScrollPane imagePane;
	/**
	 * Created hidden in the constructor and shown by the "openPanel_" command.
	 */
	public LegendPopUp legendPopUp;
	
	public JToolBar toolbar_ = null;
	public JButton openPanel_ = null;
	public JButton zoomButton_ = null;
	public JButton saveImageButton_ = null;
	public JSlider zoomSlider_ = null;
	
	public LegendLabel proteinImageLegendLabel_ = null;
	
	/**
	 * When true, paintComponent only sets the blank background instead of rendering the protein
	 * image.
	 */
	boolean blank_ = false;
	/**
	 * Set by update, which also sets the canvas's own stale_ flag; rendering reads only the canvas
	 * flag.
	 */
	boolean stale_ = false;
	
	/**
	 * Button backgrounds marking zoom as off (detailed view) or on (summary view).
	 */
	public Color buttonDepressedColor = new Color(250, 250, 250);
	public Color buttonPressedColor = new Color(210, 210, 240);
	
	protected Font font11_ = new Font("San-Serif", Font.BOLD, 11);
	
	// ----------------------------------------------------------------------
	// Constructor
	// ----------------------------------------------------------------------
	
	public ProteinSequenceImage() throws ConfigurationException {
		// loadProperties runs before any widget is built, so a configuration failure aborts
		// construction with a ConfigurationException.
		super(new BorderLayout());
		loadProperties();
		
		legendPopUp = new LegendPopUp(this);
		legendPopUp.setVisible(false);
		
		// create the toolbar
		// ===========================================================================
		toolbar_ = new JToolBar();
		toolbar_.setLayout(new FlowLayout(FlowLayout.LEFT));
		toolbar_.setFloatable(false);
		
		// Create a button bar and add to the toolbar
		// ===========================================================================
		Box box1 = Box.createHorizontalBox();
		// The fixed 500 by 25 preferred size keeps the three buttons on one row inside the
		// left-aligned toolbar.
		box1.setPreferredSize(new Dimension(500, 25));
		
		// ---------------- open the feature legend/filter panel -----------------
		// ===========================================================================
		openPanel_ = new JButton("Feature Legend/Filter...");
		openPanel_.setFont(font11_);
		openPanel_.setToolTipText("Pick the UniProt features you wish to display.");
		// Action command strings are matched literally in actionPerformed; renaming one here means
		// changing the matching branch there.
		openPanel_.setActionCommand("openPanel_");
		openPanel_.addActionListener(this);
		box1.add(openPanel_);
		
		// ---------------- zoom button ------------------------------------------
		// ===========================================================================
		zoomButton_ = new JButton("Zoom out");
		zoomButton_.setFont(font11_);
		zoomButton_.setToolTipText("Click to zoom in/out.");
		zoomButton_.setActionCommand("zoom");
		zoomButton_.addActionListener(this);
		box1.add(zoomButton_);
		
		// ---------------- save image button ------------------------------------
		// ===========================================================================
		saveImageButton_ = new JButton("Save image...");
		saveImageButton_.setFont(font11_);
		saveImageButton_.setToolTipText("Click to save this protein sequence image");
		saveImageButton_.setActionCommand("saveImage");
		saveImageButton_.addActionListener(this);
		box1.add(saveImageButton_);
		// ===========================================================================
		
		toolbar_.add(box1);
		add(toolbar_, BorderLayout.NORTH);
		
		// create the scroll pane
		imageCanvas = new ProteinImageCanvas(this);
		
		// Placeholder size only; the real preferred size is set from the rendered image in
		// renderProteinImage.
		imageCanvas.setSize(100, 100);
		// Both scrollbars are always shown, so the viewport size does not change when the image
		// starts or stops overflowing it.
		imagePane = new JScrollPane(imageCanvas, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		
		imagePane.getViewport().setBackground(Color.WHITE);
		// imageSize_ is still the 100 by 100 set in the canvas constructor, so the pane starts at
		// that preferred size; Dimension2D is accepted wherever a Dimension is expected.
		imagePane.setPreferredSize(imageCanvas.imageSize_);
		add(imagePane, BorderLayout.CENTER);
		proteinImageLegendLabel_ = new ProteinLegendLabel();
		add(proteinImageLegendLabel_, BorderLayout.EAST);
	}
	
	
	// ----------------------------------------------------------------------
	// Event listeners
	// ----------------------------------------------------------------------
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Dispatches on the action command string. Commands with an LC: or LG: prefix come from
		// checkboxes, and the box's current selected state decides between showing and hiding.
		String cmd = e.getActionCommand();
		Object source = e.getSource();
		
		if ( cmd.equals("openPanel_") ) {
			legendPopUp.setVisible(true);
		}
		else if ( cmd.startsWith("LC:") ) {
			// The three-character prefix is dropped, so a command "LC:ABC" yields the abbreviation
			// "ABC". The source is cast to JCheckBox, so only checkboxes may send these commands.
			String featureAbbrev = cmd.substring(3);
			if ( ( (JCheckBox) source ).isSelected() ) legendCheckEvent(featureAbbrev);
			else legendUncheckEvent(featureAbbrev);
		}
		else if ( cmd.startsWith("LG:") ) {
			// A group command toggles every FeatureType whose group name matches, using the same
			// show list as single features.
			String groupName = cmd.substring(3);
			if ( ( (JCheckBox) source ).isSelected() ) legendGroupCheckEvent(groupName);
			else legendGroupUncheckEvent(groupName);
		}
		
		// zoom button handler
		// ======================================================================
		else if ( cmd.equals("zoom") ) {
			// When summary is true the canvas shows the scaled summary image and the button reads
			// "Zoom in". The repaint lets paintComponent pick or build the image for the new mode.
			if ( imageCanvas.summary == true ) {
				imageCanvas.summary = false;
				setzoomButton_DePressed();
			}
			else {
				imageCanvas.summary = true;
				setzoomButton_Pressed();
			}
			imageCanvas.repaint();
		}
		// save image button
		else if ( cmd.equals("saveImage") ) {
			try {
				// Saving is delegated to the application; any failure, including getting the
				// application, is only logged.
				Application.get().saveImage();
			}
			catch (Exception e1) {
				logger_.error("Error while getting Application", e1);
			}
		}
		else logger_.error("Unknown action in ProteinSequenceImage: " + cmd);
	}
	
	// ----------------------------------------------------------------------
	// Methods
	// ----------------------------------------------------------------------
	
	public BufferedImage getImage() {
		// Returns the canvas image_ as of the last render. It is null before any render, and
		// otherwise the image for the mode that was last drawn.
		return imageCanvas.image_;
	}
	
	/**
	 * Adds the abbreviation and rebuilds at once. redraw marks the canvas stale, so the cached
	 * images are discarded and the new feature set is drawn.
	 */
	public void legendCheckEvent(String featureAbbrev) {
		imageCanvas.addFeatureToShow(featureAbbrev);
		imageCanvas.redraw();
	}
	
	/**
	 * Mirror of legendCheckEvent: removes the abbreviation and triggers an immediate full rebuild.
	 */
	public void legendUncheckEvent(String featureAbbrev) {
		imageCanvas.removeFeatureToShow(featureAbbrev);
		imageCanvas.redraw();
	}
	
	public void legendGroupCheckEvent(String groupName) {
		// Walks all FeatureType values. Types without a group are skipped before the name
		// comparison, which would otherwise call getName on a null group.
		for ( FeatureType featureType : FeatureType.values() ) {
			if ( featureType.getGroup() == null ) continue;
			if ( featureType.getGroup().getName().equals(groupName) ) imageCanvas.addFeatureToShow(featureType.getAbbreviation());
		}
	}
	
	/**
	 * Uses the same matching as legendGroupCheckEvent, but removes instead of adding.
	 */
	public void legendGroupUncheckEvent(String groupName) {
		for ( FeatureType featureType : FeatureType.values() ) {
			if ( featureType.getGroup() == null ) continue;
			if ( featureType.getGroup().getName().equals(groupName) ) imageCanvas.removeFeatureToShow(featureType.getAbbreviation());
		}
	}
	
	private static void loadProperties() throws ConfigurationException {
		try {
			// Loads the default configuration only the first time; because config_ is static, one
			// load serves every instance.
			if ( config_ == null ) {
				config_ = Configuration.getDefault();
			}
		}
		catch (Exception e) {
			// Any failure is logged and rethrown wrapped in a ConfigurationException, which the
			// constructor passes on.
			String msg = "Unable to read configuration values";
			logger_.error(msg);
			throw new ConfigurationException(msg, e);
		}
	}
	
	public void setBlank(boolean value) {
		// revalidate only re-lays out the panel; the blank-or-render choice is made in the
		// canvas's paintComponent.
		this.blank_ = value;
		revalidate();
	}
	
	/**
	 * Marks the detailed view with a light background and the text "Zoom out"; both the zoom
	 * button and canvas clicks call it.
	 */
	public void setzoomButton_DePressed() {
		zoomButton_.setBackground(buttonDepressedColor);
		zoomButton_.setText("Zoom out");
	}
	
	public void setzoomButton_Pressed() {
		zoomButton_.setBackground(buttonPressedColor);
		zoomButton_.setText("Zoom in");
	}
	
	public void update() {
		// Marks both flags stale. The canvas flag is the one renderProteinImage checks, so the
		// next render rebuilds instead of reusing the cached images.
		stale_ = true;
		imageCanvas.stale_ = true;
		this.revalidate();
	}
	
	// ----------------------------------------------------------------------
	// Inner class: Canvas
	// ----------------------------------------------------------------------
	
	class ProteinImageCanvas extends JPanel implements Scrollable, MouseInputListener {
		private static final long serialVersionUID = 5995751489089766413L;
		
		/**
		 * The image currently painted: either a cached one or the one just built.
		 */
		public BufferedImage image_ = null;
		/**
		 * Cached detailed image, kept until a stale render clears it.
		 */
		public BufferedImage largeImage_ = null;
		/**
		 * Cached summary image; it may be the same object as largeImage_ when the detailed image
		 * already fits the viewport.
		 */
		public BufferedImage smallImage_ = null;
		/**
		 * Pixels per residue. Every residue's x position is a start x plus its column index times
		 * this width, so column 10 from start 10 lands at x 80.
		 */
		public int charWidth_ = 7;
		/**
		 * Used only for the gap after a sequence row: 8 * 2 + 5 = 21 pixels.
		 */
		public int charHeight_ = 8;
		
		public Dimension2D imageSize_ = null;
		/**
		 * Margins applied by the translate in offset and used where the image is painted; both
		 * stay 0 in the shown code.
		 */
		public int heightBuffer_ = 0;
		public int widthBuffer_ = 0;
		/**
		 * When true, the next render drops both cached images and draws everything again; every
		 * render clears it in its finally block.
		 */
		public boolean stale_ = false;
		
		/**
		 * The x where isoform sequences start, after the percentage column. renderProteinImage
		 * sets it to 55 for sample views and 95 for comparison views, which need room for two
		 * percentages.
		 */
		public int firstColumn_ = 140;
		public final int comparisonPctAreaStartX_ = 10;
		/**
		 * Baseline y of the first section. Each draw helper receives a y and returns the y below
		 * what it drew.
		 */
		public int comparisonPctAreaStartY_ = 15;
		
		public Color backgroundColor = Color.white;
		public Color foregroundColor = Color.black;
		
		/**
		 * Splice graph fetched from ImagePanel at the start of each render; the draw helpers read
		 * it.
		 */
		SpliceGraph sg = null;
		/**
		 * When true, the summary is drawn: its width is squeezed to the viewport and it is cached
		 * in smallImage_.
		 */
		public boolean summary = false;
		/**
		 * Screen position and visible rectangle captured on mouse press; they anchor drag
		 * scrolling.
		 */
		private int oldXposition_ = 0;
		private int oldYposition_ = 0;
		private Rectangle oldVisibleRect_ = null;
		
		/**
		 * Font sizes derive from charWidth_ 7: labels and residues 11, exon labels 9, residue
		 * numbers 7, features 10, titles 22.
		 */
		private final int labelFontSize = charWidth_ + 4;
		private final int boldLabelFontSize = charWidth_ + 4;
		private final int exonLabelFontSize = charWidth_ + 2;
		private final int aaFontSize = charWidth_ + 4;
		private final int aaNumberFontSize = charWidth_;
		private final int featureFontSize = charWidth_ + 3;
		private final int titleFontSize = charWidth_ + 15;
		
		private final Font labelFont = new Font("Tahoma", Font.PLAIN, labelFontSize);
		private final Font boldLabelFont = new Font("Tahoma", Font.BOLD, boldLabelFontSize);
		private final Font exonLabelFont = new Font("Tahoma", Font.PLAIN, exonLabelFontSize);
		/**
		 * Residues use a monospaced font so each one fits its charWidth_ column.
		 */
		private final Font aaFont = new Font("Monospaced", Font.PLAIN, aaFontSize);
		private final Font aaNumberFont = new Font("Tahoma", Font.PLAIN, aaNumberFontSize);
		private final Font featureFont = new Font("Tahoma", Font.BOLD, featureFontSize);
		private final Font titleFont = new Font("Arial", Font.BOLD, titleFontSize);
		
		private final Color labelColor = new Color(0, 0, 0);
		private final Color exonLabelColor = new Color(150, 0, 0);
		/**
		 * Alternating colours so neighbouring exons in a sequence row differ.
		 */
		private final Color exonColor1 = new Color(10, 60, 10);
		private final Color exonColor2 = new Color(10, 180, 10);
		private final Color exonColor2b = new Color(206, 91, 94);
		private final Color equalColor = new Color(170, 170, 170);
		/**
		 * Grey used for NMD isoforms, both in the sequence and in the percentage column.
		 */
		private final Color nmdColor = new Color(200, 200, 200);
		/**
		 * Colours for the second comparison percentage: up when it exceeds the first by more than
		 * isoPctThreshold, down when it falls below by more.
		 */
		private final Color upColor = new Color(200, 7, 7);
		private final Color downColor = new Color(7, 200, 7);
		private final Color sameRpkmColor = new Color(0, 0, 0);
		
		private final Color featureBackgroundColor = new Color(220, 220, 220);
		/**
		 * Translucent fills (alpha 90) for the first-only, second-only and shared parts of the
		 * percentage bars, so overlaps stay visible.
		 */
		private final Color comparisonPct1Color = new Color(0, 184, 0, 90);
		private final Color comparisonPct2Color = new Color(184, 0, 0, 90);
		private final Color comparisonOverlapColor = new Color(92, 92, 92, 90);
		private final Color comparisonGridColor = new Color(100, 100, 100, 100);
		private final Color comparisonAreaColorAligned = new Color(240, 240, 240);
		private final Color comparisonAreaColorUnaligned = new Color(255, 255, 255);
		
		private final DecimalFormat decimalFormat = new DecimalFormat("0.0");
		/**
		 * Percentage points by which the two comparison values must differ before the second is
		 * coloured up or down. Values at or below it also get a leading space.
		 */
		private final double isoPctThreshold = 10.0;
		
		/**
		 * Sequence start x for sample and comparison views, copied into firstColumn_.
		 */
		private final int seqXStartInSampleView = 55;
		private final int seqXStartInCompareView = 95;
		
		int rpkm1X = 0;
		int rpkm2X = 50;
		int aaFeatureSpace = 3;
		int featureLineTextSpace = 0;
		/**
		 * Two thirds of the exon label size: 9 * 2 / 3 = 6 under integer division.
		 */
		int exonBarHeight = exonLabelFontSize * 2 / 3;
		int featureRowHeight = featureFontSize + 2;
		/**
		 * Height of each percentage area. Bars use one pixel per percent, so 100 pixels is 100
		 * percent.
		 */
		int pctDrawAreaHeight = 100;
		/**
		 * Image size of the latest build, set in renderProteinImage; both are -1 until then.
		 */
		int width = -1;
		int height = -1;
		/**
		 * Floor for getCanvasWidth, so short proteins still get an image 500 pixels wide.
		 */
		int minImageWidth = 500;
		
		/**
		 * Abbreviations of the feature types to draw; every feature draw step filters by
		 * membership here.
		 */
		ArrayList<String> featureTypesToShow = null;
		ArrayList<Integer> featurePrioritiesToShow = null;
		/**
		 * Transform of the current build: a translate by the margins, plus horizontal scaling in
		 * summary. Drawing and getImagePixel both go through it, so the pixel probe reads where
		 * the drawing actually landed.
		 */
		AffineTransform offset = null;
		/**
		 * Graphics of the image being built. It is only valid during renderProteinImage, whose
		 * finally block disposes and nulls it, so the draw helpers may only run inside a render.
		 */
		Graphics2D graphics = null;
		String uniProtId = null;
		String uniProtSeq = null;
		ProteinSequenceImage proteinSequenceImage = null;
		/**
		 * Groups built by findIsoformGroups at each full render; drawing and both the height and
		 * width estimates read them.
		 */
		ArrayList<IsoformGroup> isoformGroups = null;
		String noIsoformMessage = "No isoforms could be generated.";
		UniProtExonAlignment uniProtExonAlignment = null;
		
		/**
		 * Running residue column within the current sequence row. The sequence draw helpers share
		 * it and reset it at the start of each row.
		 */
		int charOffset = 0;
		
		// ----------------------------------------------------------------------
		// Constructor
		// ----------------------------------------------------------------------
		
		public ProteinImageCanvas(ProteinSequenceImage proteinSequenceImage) {
			// Starts with every FeatureType shown; the legend checkboxes then remove or re-add
			// abbreviations.
			this.proteinSequenceImage = proteinSequenceImage;
			featureTypesToShow = new ArrayList<String>();
			featurePrioritiesToShow = new ArrayList<Integer>();
			imageSize_ = new Dimension2D(100, 100);
			for ( FeatureType featureType : FeatureType.values() ) {
				addFeatureToShow(featureType.getAbbreviation());
			}
			// Listens to its own mouse events for click zoom and drag scrolling.
			addMouseListener(this);
			addMouseMotionListener(this);
			setAutoscrolls(true);
		}
		
		// ----------------------------------------------------------------------
		// Methods
		// ----------------------------------------------------------------------
		
		public void addFeatureToShow(String featureAbbrev) {
			// Null and duplicate abbreviations are ignored, so each appears at most once.
			// removeFeatureToShow relies on that when it stops after the first match.
			if ( featureAbbrev != null && ! featureTypesToShow.contains(featureAbbrev) ) {
				featureTypesToShow.add(featureAbbrev);
			}
		}
		
		private int getImagePixel(int x, int y) {
			// Maps a drawing coordinate through offset to an image pixel, so the probe agrees with
			// the scaled summary drawing. A point outside the image makes getRGB throw, which ends
			// the render in its catch blocks.
			Point2D p = offset.transform(new Point2D.Double(x, y), null);
			// Returns packed ARGB. Opaque white, the background, is -1, so callers treat any other
			// value as already painted.
			return image_.getRGB((int) p.getX(), (int) p.getY());
		}
		
		/**
		 * Precondition: isoformGroups and uniProtExonAlignment are set, as renderProteinImage does
		 * first. The sum overestimates the height, and the image is later cropped to what was
		 * drawn. Example: one group with 3 spans, 5 UniProt features and 4 isoforms gives 32 + 188
		 * + 100 + 22 + 22 + 110 + 100 + 88 + 100 = 762. A null graph or a smaller sum gives 500.
		 */
		public int getApproximateImageHeight(SpliceGraph sg) throws GraphicException {
			int height = 10;
			if ( sg != null ) {
				height += titleFontSize;
				for ( IsoformGroup isoformGroup : isoformGroups ) {
					height += pctDrawAreaHeight; // the isoform group pct area
					height += (aaFontSize * 2); // room for the one isoform group sequence
					height += isoformGroup.featureSpans.size() * aaFontSize * 2;
				}
				height += 100;
				height += titleFontSize;
				height += aaFontSize * 2; // the one UniProt sequence
				height += uniProtExonAlignment.features.size() * aaFontSize * 2;
				height += 100;
				height += sg.isoforms.size() * aaFontSize * 2;
				height += 100;
			}
			if ( height < 500 ) height = 500;
			return height;
		}
		
		/**
		 * For each isoform, adds its pct and pct_2 to the alignment element named by each of its
		 * exons, which gives per-exon sums on the current alignment's elements. Exons without an
		 * element are skipped.
		 */
		public void calculateExonPercentages() {
			for ( SGIsoform isoform : sg.isoforms ) {
				double pct1 = isoform.pct;
				double pct2 = isoform.pct_2;
				for ( SGIsoformExon exon : isoform.isoExons ) {
					String exonName = exon.exName;
					UniProtExonAlignment.UniProtExonElement uniProtExonElement = uniProtExonAlignment.getUniProtExonAlignmentByExonName(exonName);
					if ( uniProtExonElement != null ) {
						uniProtExonElement.pct1 += pct1;
						uniProtExonElement.pct2 += pct2;
					}
				}
			}
		}
		
		/**
		 * Draws one column per exon, as wide as its sequence length times charWidth_, rising from
		 * the bottom of the 100 pixel area at one pixel per percent. The shared height is grey and
		 * the excess takes the colour of the larger value. Example: pct1 60 and pct2 25 give grey
		 * from y+75 to y+100 and the first colour from y+40 to y+75. Returns the total width so
		 * the frame can match it; y is not advanced.
		 */
		public int drawIsoformPercentageBars(int y, IsoformGroup isoformGroup) {
			int x = comparisonPctAreaStartX_;
			int totalPctBarWidth = 0;
			
			for ( String exonName : isoformGroup.exonNames ) {
				String exonSeq = isoformGroup.exonSeqs.get(exonName);
				double pct1 = isoformGroup.exonPct1s.get(exonName);
				double pct2 = isoformGroup.exonPct2s.get(exonName);
				
				// -1 is treated as no value and drawn with zero height.
				if ( pct1 == -1 ) pct1 = 0;
				if ( pct2 == -1 ) pct2 = 0;
				int exonSeqLen = exonSeq.length();
				int pctBarWidth = exonSeqLen * charWidth_;
				// Truncated to whole pixels, so 24.9 percent draws 24 pixels.
				int pctBarHeight1 = (int) pct1;
				int pctBarHeight2 = (int) pct2;
				int pointY1 = y + pctDrawAreaHeight - pctBarHeight1;
				int pointY2 = y + pctDrawAreaHeight - pctBarHeight2;
				
				if ( pct1 > pct2 ) {
					int pctBarHeightYDif = pctBarHeight1 - pctBarHeight2;
					graphics.setColor(comparisonOverlapColor);
					graphics.fillRect(x, pointY2, pctBarWidth, pctBarHeight2);
					graphics.setColor(comparisonPct1Color);
					graphics.fillRect(x, pointY1, pctBarWidth, pctBarHeightYDif);
				}
				else if ( pct1 < pct2 ) {
					int pctBarHeightYDif = pctBarHeight2 - pctBarHeight1;
					graphics.setColor(comparisonOverlapColor);
					graphics.fillRect(x, pointY1, pctBarWidth, pctBarHeight1);
					graphics.setColor(comparisonPct2Color);
					graphics.fillRect(x, pointY2, pctBarWidth, pctBarHeightYDif);
				}
				else {
					graphics.setColor(comparisonOverlapColor);
					graphics.fillRect(x, pointY1, pctBarWidth, pctBarHeight1);
				}
				
				x += pctBarWidth;
				totalPctBarWidth += pctBarWidth;
			}
			
			return totalPctBarWidth;
		}
		
		/**
		 * Draws over the bars at the same y: the frame, a separator at each exon's left edge, and
		 * grid lines. Returns the y below the area plus a 10 pixel gap, where the group sequence
		 * starts.
		 */
		public int drawIsoformPercentageArea(int y, int totalPctBarWidth, IsoformGroup isoformGroup) {
			int x = comparisonPctAreaStartX_;
			
			// draw the percentage area
			graphics.setColor(comparisonGridColor);
			graphics.drawRect(x, y, totalPctBarWidth, pctDrawAreaHeight);
			
			// draw the lines separating the exons
			for ( String exonName : isoformGroup.exonNames ) {
				String exonSeq = isoformGroup.exonSeqs.get(exonName);
				int exonSeqLen = exonSeq.length();
				int pctBarWidth = exonSeqLen * charWidth_;
				// With pctDrawAreaHeight 100 this is y itself, the top of the area.
				int pointYTop = y + pctDrawAreaHeight - 100;
				int pointYBase = y + pctDrawAreaHeight;
				graphics.setColor(comparisonGridColor);
				graphics.drawLine(x, pointYTop, x, pointYBase);
				x += pctBarWidth;
			}
			
			// draw the 25%, 50%, 75% lines
			x = comparisonPctAreaStartX_;
			// y grows downward, so the 25 percent line sits three quarters of the way down: y + 75
			// for a 100 pixel area.
			int pointY25Pct = y + pctDrawAreaHeight * 3 / 4;
			int pointY50Pct = y + pctDrawAreaHeight / 2;
			int pointY75Pct = y + pctDrawAreaHeight / 4;
			graphics.drawLine(x, pointY25Pct, x + totalPctBarWidth, pointY25Pct);
			graphics.drawLine(x, pointY50Pct, x + totalPctBarWidth, pointY50Pct);
			graphics.drawLine(x, pointY75Pct, x + totalPctBarWidth, pointY75Pct);
			
			// draw the 25%, 50%, 75% text
			graphics.setFont(featureFont);
			graphics.drawString("25", comparisonPctAreaStartX_, pointY25Pct);
			graphics.drawString("50", comparisonPctAreaStartX_, pointY50Pct);
			graphics.drawString("75", comparisonPctAreaStartX_, pointY75Pct);
			
			y += pctDrawAreaHeight + 10;
			
			return y;
		}
		
		/**
		 * Draws the group sequence as one row, exon after exon, labelling each exon above its
		 * first residue. Residues are numbered across the whole group starting from 1: every 50th
		 * gets its number below it, and other multiples of 10 get a tick.
		 */
		public int drawIsoformGroupSequence(int y, IsoformGroup isoformGroup) {
			int x = comparisonPctAreaStartX_;
			
			// The compound assignment truncates: 9 * 1.5 = 13.5, so y 100 becomes 113, which
			// leaves room for the exon labels drawn 11 pixels above the baseline.
			y += exonLabelFontSize * 1.5;
			
			int aaPos = 1;
			charOffset = 0;
			for ( int exonNameNo = 0; exonNameNo < isoformGroup.exonNames.size(); exonNameNo++ ) {
				
				String exonName = isoformGroup.exonNames.get(exonNameNo);
				String seq = isoformGroup.exonSeqs.get(exonName);
				
				graphics.setFont(exonLabelFont);
				graphics.setColor(exonLabelColor);
				graphics.drawString(exonName, x + (charOffset * charWidth_), y - aaFontSize * 1);
				
				Color aaColor = null;
				
				// The colour alternates by position in exonNames, so neighbouring exons differ.
				if ( exonNameNo % 2 == 0 ) aaColor = exonColor1;
				else aaColor = exonColor2;
				
				// draw sequence
				graphics.setColor(aaColor);
				
				for ( char aa : seq.toCharArray() ) {
					
					int xpos = x + (charOffset * charWidth_);
					
					graphics.setFont(aaFont);
					graphics.drawString("" + aa, xpos, y);
					
					if ( aaPos % 50 == 0 ) {
						graphics.setFont(aaNumberFont);
						graphics.drawString("" + aaPos, xpos, y + aaFontSize - 2);
					}
					else if ( aaPos % 10 == 0 ) {
						graphics.setFont(aaNumberFont);
						graphics.drawString("'", xpos + 2, y + aaFontSize + 1);
					}
					
					charOffset++;
					aaPos++;
				}
				
			}
			
			// Leaves 21 pixels below the row for the numbers and ticks.
			y += (charHeight_ * 2) + (5);
			
			return y;
		}
		
		/**
		 * Draws each shown feature span of the group under its sequence: a label at the span
		 * start, then one bar per span element. Every label starts at the same y and is pushed
		 * down until its spot is blank, so later spans stack under earlier ones. Returns the
		 * lowest bar y plus 20.
		 */
		public int drawIsoformGroupUniProtAnnotation(int y, IsoformGroup isoformGroup) {
			int x = comparisonPctAreaStartX_;
			int maxPointY = y;
			
			for ( FeatureSpan featureSpan : isoformGroup.featureSpans ) {
				
				Feature feature = featureSpan.feature;
				if ( ! featureTypesToShow.contains(feature.featureType.getAbbreviation()) ) continue;
				
				// The span start is a 0-based residue index into the group sequence, the same
				// columns that drawIsoformGroupSequence used.
				int pointX = x + (featureSpan.start * charWidth_);
				int pointY = y + featureFontSize / 2;
				
				// avoid clash with existing features
				boolean clash = false;
				// Probes a strip one residue wide and three feature-font heights tall around the
				// label point; any non-white pixel moves the label down 20 pixels and the probe
				// runs again. Because sortFeatureSpans puts spans in start order, spans further
				// left claim the higher rows.
				do {
					clash = false;
					for ( int xInc = 0; xInc < charWidth_; xInc++ ) {
						for ( int yInc = -featureFontSize; yInc < featureFontSize * 2; yInc++ ) {
							int c = getImagePixel(pointX + xInc, pointY - (featureFontSize / 2) + yInc);
							if ( c != -1 ) {
								clash = true;
							}
						}
					}
					if ( clash ) pointY += featureFontSize * 2;
				}
				while ( clash == true );
				
				graphics.setColor(feature.getColor());
				graphics.setFont(featureFont);
				graphics.drawString(feature.getWriteContent(), pointX, pointY);
				
				ArrayList<FeatureSpanElement> spanElements = featureSpan.spanElements;
				// Bars go above the label text: the top sits 15 pixels above the label baseline,
				// with a height of 5.
				pointY -= featureFontSize / 2;
				for ( int spanElementNo = 0; spanElementNo < spanElements.size(); spanElementNo++ ) {
					
					FeatureSpanElement spanElement = spanElements.get(spanElementNo);
					
					int spanStart = spanElement.start;
					int spanStop = spanElement.stop;
					pointX = x + (spanStart * charWidth_);
					int featureSize = spanStop - spanStart + 1;
					// Elements for exons the feature does not cover (paint false) are drawn in
					// translucent grey, which keeps the span visually joined.
					if ( spanElement.paint == true ) graphics.setColor(feature.getLineColor());
					else graphics.setColor(new Color(100, 100, 100, 50));
					
					int edgeCut = 0;
					// The last element is one pixel narrower, leaving a gap before an adjacent
					// feature bar.
					if ( spanElementNo == spanElements.size() - 1 ) edgeCut = 1;
					
					graphics.fillRect(pointX, pointY - featureFontSize, (featureSize * charWidth_) - edgeCut, featureFontSize / 2);
				}
				
				if ( pointY > maxPointY ) maxPointY = pointY;
			}
			
			y = maxPointY + 20;
			
			return y;
		}
		
		/**
		 * Draws the composite section: the title, then for each group the percentage bars, their
		 * frame, the group sequence and its feature spans, passing y through each helper.
		 */
		public int drawIsoformGroups(int y) {
			
			int x = comparisonPctAreaStartX_;
			
			graphics.setColor(foregroundColor);
			graphics.setFont(titleFont);
			graphics.drawString("Composite Expression", x, y);
			y += 20;
			
			if ( isoformGroups.size() == 0 ) {
				graphics.setFont(boldLabelFont);
				graphics.setColor(labelColor);
				graphics.drawString(noIsoformMessage, x, y);
				y += 20;
			}
			else {
				for ( IsoformGroup isoformGroup : isoformGroups ) {
					
					int totalPctBarWidth = 0;
					
					// draw the percentage bars
					totalPctBarWidth = drawIsoformPercentageBars(y, isoformGroup);
					
					// draw the area for the percentage bars
					y = drawIsoformPercentageArea(y, totalPctBarWidth, isoformGroup);
					
					// draw the isoform group protein sequence
					y = drawIsoformGroupSequence(y, isoformGroup);
					
					// draw the feature lines
					y = drawIsoformGroupUniProtAnnotation(y, isoformGroup);
				}
			}
			
			return y;
		}
		
		/**
		 * Draws one row per isoform, in the order of isoformGroups, with a divider between groups.
		 * Each row starts with its percentage column and then places every splice graph exon in a
		 * fixed slot of exon.maxProtSeq residues, so the same exon lines up across rows. Returns
		 * the y below the last row.
		 */
		public int drawIsoforms(int y, boolean sampleView) throws Exception {
			int x = comparisonPctAreaStartX_;
			
			y += 20;
			
			graphics.setColor(foregroundColor);
			graphics.setFont(titleFont);
			graphics.drawString("Individual Isoforms", x, y);
			y += 30;
			
			// With no groups, only the message is drawn, and the method returns before consulting
			// the view type.
			if ( isoformGroups.size() == 0 ) {
				graphics.setFont(boldLabelFont);
				graphics.setColor(labelColor);
				graphics.drawString(noIsoformMessage, x, y);
				y += 20;
				
				return y;
			}
			
			// Draw the column labels
			// ============================================================================
			Application.ViewType viewType = Application.get().getCurrentViewType();
			
			if ( viewType == Application.ViewType.COMPARE || viewType == Application.ViewType.GROUP_COMPARE ) {
				drawTotalHeader(graphics, sg, sampleView, comparisonPctAreaStartX_, y);
				y += 30;
			}
			
			// Draw the individual isoforms
			// ============================================================================
			
			for ( IsoformGroup isoformGroup : isoformGroups ) {
				
				for ( SGIsoform iso : isoformGroup.isoforms ) {
					x = 0;
					
					// The percentage column sits at comparisonPctAreaStartX_, and the sequences
					// begin at firstColumn_.
					x = drawTotalColumn(graphics, sg, iso, sampleView, comparisonPctAreaStartX_, y);
					x = firstColumn_;
					
					int exonCount = 0;
					int aaPos = 1;
					
					for ( SGExon exon : sg.exons ) {
						// keep track of total exon number
						if ( exon.maxProtSeq > 0 ) exonCount++;
						// sequence has extra pad characters to reflect where
						// stop codons are in UTR exons
						String seq = iso.getExonSeq(exon.name);
						charOffset = 0;
						
						// check to see if this is the start exon - don't show preceding pad characters if it is
						if ( iso.isFirstCoding(exon.name) ) charOffset = exon.maxProtSeq - seq.length();
						
						
						// don't draw the exon name for yet another UTR region
						if ( seq.equals("") ) {}
						else {
							// Draw the exon label above the amino acid
							graphics.setFont(exonLabelFont);
							graphics.setColor(exonLabelColor);
							graphics.drawString(exon.name, x + (charOffset * charWidth_), y - aaFontSize * 1);
						}
						
						// Draw the amino acid sequence for the isoform
						for ( char aa : seq.toCharArray() ) {
							int xpos = x + (charOffset * charWidth_);
							
							Color aaColor = null;
							// NMD isoforms are grey throughout; the others alternate colours by
							// exonCount.
							if ( iso.NMD ) aaColor = nmdColor;
							else if ( exonCount % 2 == 0 ) aaColor = exonColor2;
							else aaColor = exonColor1;
							
							graphics.setColor(aaColor);
							graphics.setFont(aaFont);
							graphics.drawString("" + aa, xpos, y);
							// Unlike the group and UniProt rows, the numbers and dots here go
							// above the residues, at the same height as the exon labels.
							if ( aaPos % 50 == 0 ) {
								graphics.setFont(aaNumberFont);
								graphics.drawString("" + aaPos, xpos, y - aaFontSize);
							}
							else if ( aaPos % 10 == 0 ) {
								graphics.setFont(aaNumberFont);
								graphics.drawString(".", xpos, y - aaFontSize);
							}
							charOffset++;
							aaPos++;
						}
						
						// Advances by the full slot even for empty or missing exons, which keeps
						// the columns aligned.
						x += exon.maxProtSeq * charWidth_;
					}
					
					// put some spacing between the aa line and the first feature line
					y += aaFontSize + aaFeatureSpace;
					y += featureLineTextSpace;
					// The row pitch is 11 + 3 + 0 + 10 = 24 pixels.
					y += featureFontSize;
				} // drew all aa lines for the transcript
				
				// An identity check against the last group, so no divider follows the final group.
				if ( isoformGroup != isoformGroups.get(isoformGroups.size() - 1) ) {
					// draw divider line
					y -= 10;
					x = firstColumn_;
					graphics.setColor(exonColor1);
					graphics.drawLine(x, y, x + 300, y);
					y += 30;
				}
				
			} // drew all lines for all isoforms
			
			return y;
		}
		
		/**
		 * Adds footnotes only in sample view, reading the below-threshold and broken-path
		 * percentages from a SampleSpliceGraph or GroupSpliceGraph; other graph types leave both
		 * at 0. A line is drawn only for a value above 0.1, with its text at x 55.
		 */
		public int drawFooter(Graphics2D graphics, SpliceGraph sg, boolean sampleView, int y) throws Exception {
			int x = comparisonPctAreaStartX_;
			
			graphics.setColor(labelColor);
			graphics.setFont(boldLabelFont);
			
			// add a footnote about percentage of isoforms below threshold
			if ( sampleView == true ) {
				double below = 0;
				double broken = 0;
				if ( sg instanceof SampleSpliceGraph ) {
					below = ( (SampleSpliceGraph) sg ).isoforms_below_threshold;
					broken = ( (SampleSpliceGraph) sg ).isoforms_with_broken_path;
				}
				else if ( sg instanceof GroupSpliceGraph ) {
					below = ( (GroupSpliceGraph) sg ).isoforms_below_threshold;
					broken = ( (GroupSpliceGraph) sg ).isoforms_with_broken_path;
				}
				
				if ( below > 0.1 ) {
					graphics.drawString(decimalFormat.format(below) + "%", x, y);
					graphics.drawString("Total Isoforms Below Threshold", 55, y);
					y += aaFontSize + 5;
				}
				
				if ( broken > 0.1 ) {
					graphics.drawString(decimalFormat.format(broken) + "%", x, y);
					graphics.drawString("Total Isoforms With Broken Path", 55, y);
					y += aaFontSize + 5;
				}
				
			}
			
			
			return y;
		}
		
		/**
		 * Draws the UniProt features whose type is shown, sorted by iBegin, each as a bar with its
		 * label below. Labels start at firstRowY and step down past painted pixels. Returns the
		 * largest label y plus two feature-font heights, which is the y below the lowest feature.
		 */
		public int drawFeatures(Graphics2D g, UniProtExonAlignment uniProtExonAlignment, int firstColX, int firstRowY) {
			int maxY = firstRowY;
			ArrayList<Feature> features = uniProtExonAlignment.features;
			ArrayList<Feature> selFeatures = new ArrayList<Feature>();
			
			for ( Feature feature : features ) {
				if ( featureTypesToShow.contains(feature.featureType.getAbbreviation()) ) selFeatures.add(feature);
			}
			
			// sort the features
			for ( int featureNo1 = 0; featureNo1 < selFeatures.size() - 1; featureNo1++ ) {
				for ( int featureNo2 = featureNo1 + 1; featureNo2 < selFeatures.size(); featureNo2++ ) {
					if ( selFeatures.get(featureNo1).iBegin > selFeatures.get(featureNo2).iBegin ) {
						Feature tmpFeature = selFeatures.get(featureNo1);
						selFeatures.set(featureNo1, selFeatures.get(featureNo2));
						selFeatures.set(featureNo2, tmpFeature);
					}
				}
			}
			
			for ( Feature feature : selFeatures ) {
				
				int featureStart = feature.iBegin;
				// iBegin is 1-based here: iBegin 1 lands at firstColX and iBegin 11 at firstColX +
				// 70.
				int x = firstColX + ( (featureStart - 1) * charWidth_ );
				int y = firstRowY;
				
				int pointX = x;
				int pointY = y;
				
				// avoid clash with existing features
				boolean clash = false;
				// Same probe as in drawIsoformGroupUniProtAnnotation: a one-residue strip from
				// pointY - 15 to pointY + 14, moving down 20 pixels on any non-white pixel.
				do {
					clash = false;
					for ( int xInc = 0; xInc < charWidth_; xInc++ ) {
						for ( int yInc = -featureFontSize; yInc < featureFontSize * 2; yInc++ ) {
							int c = getImagePixel(pointX + xInc, pointY - (featureFontSize / 2) + yInc);
							if ( c != -1 ) {
								clash = true;
							}
						}
					}
					if ( clash ) pointY += featureFontSize * 2;
				}
				while ( clash == true );
				
				// iBegin and iEnd are inclusive, so 5 to 9 covers five residues and gives a 34
				// pixel bar after the 1 pixel trim.
				int featureSize = feature.iEnd - feature.iBegin + 1;
				
				g.setColor(feature.getLineColor());
				g.fillRect(x, pointY - featureFontSize, (featureSize * charWidth_) - 1, featureFontSize / 2);
				g.setFont(featureFont);
				g.setColor(feature.getColor());
				g.drawString(feature.getWriteContent(), x, pointY + (featureFontSize / 2));
				
				if ( pointY + (featureFontSize * 2) > maxY ) maxY = pointY + (featureFontSize * 2);
			}
			
			return maxY;
		}
		
		/**
		 * Writes the column header above the percentage column. In sample view it only writes the
		 * no-isoform message, and for a SampleSpliceGraph only when the below-threshold and
		 * broken-path values are also both under 0.1. In comparison view with exactly two samples,
		 * each name is cut to 6 characters and underlined 40 pixels wide, with the second placed
		 * 45 pixels to the right.
		 */
		public void drawTotalHeader(Graphics2D graphics, SpliceGraph sg, boolean sampleView, int x, int y) throws Exception {
			int labelLen = 6;
			
			y += 2;
			
			graphics.setFont(boldLabelFont);
			graphics.setColor(labelColor);
			
			if ( sampleView == true ) {
				if ( sg instanceof SampleSpliceGraph ) {
					if ( sg.isoforms.size() < 1 && ( ( (SampleSpliceGraph) sg ).isoforms_below_threshold < 0.1 && ( (SampleSpliceGraph) sg ).isoforms_with_broken_path < 0.1 ) ) { // no isoform
						graphics.drawString(noIsoformMessage, x, y);
						return;
					}
				}
				else if ( sg.isoforms.size() < 1 ) { // no isoform
					graphics.drawString(noIsoformMessage, x, y);
					return;
				}
				
			}
			else {
				if ( sg.isoforms.size() < 1 ) { // no isoform
					graphics.drawString(noIsoformMessage, x, y);
					return;
				}
				
				ArrayList<String> samples;
				// Precondition: sg is a CompareSpliceGraph or a GroupCompareSpliceGraph, because
				// any other type is cast to the latter.
				if ( sg instanceof CompareSpliceGraph ) samples = DB.getCompareSamples( ( (CompareSpliceGraph) sg ).comp_id);
				else samples = DB.getGroupCompareSamples( ( (GroupCompareSpliceGraph) sg ).gpcomp_id);
				
				if ( samples.size() == 2 ) {
					String sample1 = samples.get(0);
					// For example, "ABCDEFGH" is shortened to "ABCDEF".
					if ( sample1.length() > labelLen ) sample1 = sample1.substring(0, labelLen);
					graphics.drawString(sample1, x, y);
					graphics.drawLine(x, y + 4, x + 40, y + 4);
					x = x + 45;
					
					String sample2 = samples.get(1);
					if ( sample2.length() > labelLen ) sample2 = sample2.substring(0, labelLen);
					graphics.drawString(sample2, x, y);
					graphics.drawLine(x, y + 4, x + 40, y + 4);
				}
			}
			
		}
		
		/**
		 * Draws an isoform's percentage column and returns x unchanged. Sample view shows iso.pct
		 * to one decimal, plus a red asterisk when predSplice is positive. Comparison views show
		 * each side's isoform RPKM as a percentage of the graph's total or average RPKM, or 0 when
		 * either value is not positive.
		 */
		public int drawTotalColumn(Graphics2D graphics, SpliceGraph sg, SGIsoform iso, boolean sampleView, int x, int y) {
			if ( iso.NMD ) graphics.setColor(nmdColor);
			else graphics.setColor(labelColor);
			
			String pct = decimalFormat.format(iso.pct);
			
			if ( sampleView == true ) {
				
				graphics.setFont(boldLabelFont);
				graphics.drawString(pct + "%", x, y);
				
				if ( iso.predSplice > 0 ) { // denote predicted isoform
					graphics.setFont(boldLabelFont);
					graphics.setColor(Color.RED);
					graphics.drawString("*", x + 27, y);
				}
			}
			
			// Compare and Group Compare Views
			else {
				
				double iso1Pct = 0;
				double iso2Pct = 0;
				
				if ( sg instanceof CompareSpliceGraph ) {
					CompareSpliceGraph compSg = (CompareSpliceGraph) sg;
					// Example: rpkm_1 3 with RPKM_1 12 gives 25 percent.
					if ( iso.rpkm_1 > 0 && compSg.RPKM_1 > 0 ) iso1Pct = iso.rpkm_1 / compSg.RPKM_1 * 100d;
					if ( iso.rpkm_2 > 0 && compSg.RPKM_2 > 0 ) iso2Pct = iso.rpkm_2 / compSg.RPKM_2 * 100d;
				}
				else {
					GroupCompareSpliceGraph compSg = (GroupCompareSpliceGraph) sg;
					if ( iso.rpkm_1 > 0 && compSg.avg_RPKM_1 > 0 ) iso1Pct = iso.rpkm_1 / compSg.avg_RPKM_1 * 100d;
					if ( iso.rpkm_2 > 0 && compSg.avg_RPKM_2 > 0 ) iso2Pct = iso.rpkm_2 / compSg.avg_RPKM_2 * 100d;
				}
				
				DecimalFormat ff = new DecimalFormat("0");
				
				Color rpkm1Color = sameRpkmColor;
				Color rpkm2Color = sameRpkmColor;
				
				// threshold that defines isoform usage up or down regulation
				if ( iso1Pct > iso2Pct + isoPctThreshold ) rpkm2Color = downColor;
				if ( iso2Pct > iso1Pct + isoPctThreshold ) rpkm2Color = upColor;
				
				graphics.setFont(exonLabelFont);
				graphics.setFont(boldLabelFont);
				
				graphics.setColor(rpkm1Color);
				// Values not above isoPctThreshold get a leading space so they line up with
				// two-digit values.
				graphics.drawString( (iso1Pct > isoPctThreshold ? "" : " ") + ff.format(iso1Pct) + "%", x, y);
				
				graphics.setFont(boldLabelFont);
				graphics.setColor(rpkm2Color);
				graphics.drawString( (iso2Pct > isoPctThreshold ? "" : " ") + ff.format(iso2Pct) + "%", x + 50, y);
				
			}
			
			return x;
		}
		
		/**
		 * Draws the UniProt sequence one alignment element at a time, with the same labelling,
		 * colouring and numbering as the group sequence, then draws its features below. Returns
		 * the y below the lowest feature.
		 */
		public int drawUniProtSeq(int y) {
			int x = comparisonPctAreaStartX_;
			y += 10;
			charOffset = 0;
			
			// 13.5 is added and truncated into y, as in drawIsoformGroupSequence.
			y += exonLabelFontSize * 1.5;
			
			int aaPos = 1;
			int uniProtExonElementCount = 0;
			
			for ( int uniProtExonElementNo = 0; uniProtExonElementNo < uniProtExonAlignment.uniProtExonElements.size(); uniProtExonElementNo++ ) {
				
				UniProtExonAlignment.UniProtExonElement uniProtExonElement = uniProtExonAlignment.uniProtExonElements.get(uniProtExonElementNo);
				
				graphics.setFont(exonLabelFont);
				graphics.setColor(exonLabelColor);
				graphics.drawString(uniProtExonElement.exonName, x + (charOffset * charWidth_), y - aaFontSize * 1);
				
				Color aaColor = null;
				
				// Colours alternate per alignment element.
				if ( uniProtExonElementCount % 2 == 0 ) aaColor = exonColor1;
				else aaColor = exonColor2;
				
				// draw sequence
				graphics.setColor(aaColor);
				
				for ( char aa : uniProtExonElement.seq.toCharArray() ) {
					
					int xpos = x + (charOffset * charWidth_);
					
					graphics.setFont(aaFont);
					graphics.drawString("" + aa, xpos, y);
					
					if ( aaPos % 50 == 0 ) {
						graphics.setFont(aaNumberFont);
						graphics.drawString( aaPos + "", xpos, y + aaFontSize - 2);
					}
					else if ( aaPos % 10 == 0 ) {
						graphics.setFont(aaNumberFont);
						graphics.drawString("'", xpos + 2, y + aaFontSize + 1);
					}
					
					charOffset++;
					aaPos++;
				}
				
				uniProtExonElementCount++;
			}
			
			y += (charHeight_ * 2) + (5);
			
			// Features start 21 pixels below the sequence baseline.
			int maxY = drawFeatures(graphics, uniProtExonAlignment, comparisonPctAreaStartX_, y);
			
			y = maxY;
			
			return y;
		}
		
		/**
		 * Returns y unchanged, and the caller adds the gap below the title. An empty uniProtId
		 * means no reference was found.
		 */
		public int drawUniProtTitle(int y) {
			int x = comparisonPctAreaStartX_;
			
			graphics.setColor(foregroundColor);
			graphics.setFont(titleFont);
			
			if ( uniProtId.equals("") ) graphics.drawString("Reference UniProt Sequence: Not Found", x, y);
			else
				graphics.drawString("Reference UniProt Sequence (" + uniProtId + ")", x, y);
			
			return y;
		}
		
		/**
		 * Groups isoforms first-fit in sg.isoforms order: each one joins the first group whose
		 * addIsoform accepts it, or else starts a new group. Group membership therefore depends on
		 * the order of the isoforms.
		 */
		public void findIsoformGroups() {
			isoformGroups = new ArrayList<IsoformGroup>();
			
			for ( SGIsoform isoform : sg.isoforms ) {
				// ah, this is the first group
				if ( isoformGroups.size() == 0 ) {
					IsoformGroup isoformGroup = new IsoformGroup();
					isoformGroup.addIsoform(isoform);
					isoformGroups.add(isoformGroup);
					continue;
				}
				
				// try adding the isoform to one of the existing isoform groups
				boolean addedFlag = false;
				for ( IsoformGroup isoformGroup : isoformGroups ) {
					if ( isoformGroup.addIsoform(isoform) ) {
						addedFlag = true;
						break;
					}
				}
				
				// could not add isoform to any existing isoform group and so start a new one
				if ( addedFlag == false ) {
					IsoformGroup isoformGroup = new IsoformGroup();
					isoformGroup.addIsoform(isoform);
					isoformGroups.add(isoformGroup);
				}
				
			}
			
			// The order matters: findExonNames fills exonNames and exonSeqs, which
			// findFeatureSpans needs to place spans, and sorting comes last so annotation drawing
			// sees the spans by start.
			for ( IsoformGroup isoformGroup : isoformGroups ) {
				isoformGroup.findExonNames();
				isoformGroup.findExonPcts();
				isoformGroup.findFeatureSpans();
				isoformGroup.sortFeatureSpans();
			}
			
		}
		
		@Override
		public Dimension getPreferredScrollableViewportSize() {
			// Returns the viewport size, since the canvas's parent is the scroll pane's viewport.
			// The block increment, drag scrolling and Points all use it as the visible area.
			return new Dimension2D(getParent().getSize().width, getParent().getSize().height);
		}
		
		@Override
		public int getScrollableBlockIncrement(Rectangle arg0, int arg1, int arg2) {
			// Pages by 80 percent of the visible area: a viewport 1000 pixels wide scrolls 800
			// pixels.
			if ( arg1 == SwingConstants.HORIZONTAL ) return (int) (0.8 * getPreferredScrollableViewportSize().width);
			else return (int) (0.8 * getPreferredScrollableViewportSize().height);
			
		}
		
		@Override
		public int getScrollableUnitIncrement(Rectangle arg0, int arg1, int arg2) {
			if ( arg1 == SwingConstants.HORIZONTAL ) return 60;
			else return 20;
		}
		
		@Override
		public boolean getScrollableTracksViewportHeight() {
			// Not tracking the viewport keeps the canvas at its preferred size, so the scrollbars
			// reach the whole image.
			return false;
		}
		
		@Override
		public boolean getScrollableTracksViewportWidth() {
			return false;
		}
		
		public boolean isSummary() {
			return summary;
		}
		
		@Override
		public void mouseClicked(MouseEvent arg0) {
			// Assumes the canvas sits in a viewport inside a JScrollPane, as the outer constructor
			// arranges.
			JScrollPane scrollPane = (JScrollPane) getParent().getParent();
			JViewport viewport = (JViewport) getParent();
			ProteinImageCanvas canvas = this;
			
			// Points reads summary before it is toggled below, so it maps the click from the image
			// now shown to the one about to be shown.
			Points points = new Points(arg0, scrollPane, viewport, canvas, false);
			
			final Rectangle r = new Rectangle(points.rectangleX, points.rectangleY, points.rectangleWidth, points.rectangleHeight);
			
			if ( summary == true ) { // zooming into a detailed image
				summary = false;
				proteinSequenceImage.setzoomButton_DePressed();
			}
			else { // zooming to a summary image
				summary = true;
				proteinSequenceImage.setzoomButton_Pressed();
			}
			repaint();
			
			// SetScrollRect scrolls to the clicked region on the event-dispatching thread
			Runnable SetScrollRect = new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(1);
						scrollRectToVisible(r);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			
			// must put the SetScrollRect code into a separate Thread to avoid attempted invokeAndWait from event-dispatching thread
			final Thread appThread = new Thread() {
				@Override
				public void run() {
					try {
						SwingUtilities.invokeAndWait(SetScrollRect);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			
			// Defers both the repaint and the start of the scroll thread to the event queue; that
			// thread then queues the scroll itself again.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					repaint();
					appThread.start();
				}
			});
		}
		
		@Override
		public void mouseEntered(MouseEvent e) {
			
		}
		
		@Override
		public void mouseExited(MouseEvent e) {
			
		}
		
		@Override
		public void mousePressed(MouseEvent e) {
			// Anchor for drag scrolling: the visible rectangle and the screen position at the
			// moment of the press.
			oldVisibleRect_ = getVisibleRect();
			oldXposition_ = e.getXOnScreen();
			oldYposition_ = e.getYOnScreen();
		}
		
		@Override
		public void mouseReleased(MouseEvent e) {
			
		}
		
		@Override
		public void mouseDragged(MouseEvent e) {
			
			// In the detailed view, when the canvas exceeds the viewport in either direction, the
			// view follows the mouse on both axes; otherwise it follows only vertically. Example:
			// pressed at screen x 500 with the visible rectangle at x 200, dragging to x 450
			// scrolls to x 250.
			if ( !isSummary() && ( getPreferredSize().width > getPreferredScrollableViewportSize().width || getPreferredSize().height > getPreferredScrollableViewportSize().height ) ) {
				final Rectangle r = new Rectangle(oldVisibleRect_.x + (oldXposition_ - e.getXOnScreen()), oldVisibleRect_.y + (oldYposition_ - e.getYOnScreen()), getPreferredScrollableViewportSize().width, getPreferredScrollableViewportSize().height);
				// The scroll is posted to the event queue instead of being done inside the
				// listener.
				EventQueue.invokeLater(new Runnable() {
					@Override
                    public void run() {
						scrollRectToVisible(r);
					}
				});
			}
			else {
				final Rectangle r = new Rectangle(oldVisibleRect_.x, oldVisibleRect_.y + (oldYposition_ - e.getYOnScreen()), getPreferredScrollableViewportSize().width, getPreferredScrollableViewportSize().height);
				EventQueue.invokeLater(new Runnable() {
					@Override
                    public void run() {
						scrollRectToVisible(r);
					}
				});
			}
		}
		
		@Override
		public void mouseMoved(MouseEvent e) {
			
		}
		
		@Override
		public void paintComponent(Graphics g) {
			try {
				// A protein image is rendered only when ImagePanel holds an image structure and
				// blank_ is off.
				BasicImageStructure imageStructure = ImagePanel.get().getImageStructure();
				if ( (imageStructure != null) && (!blank_) ) {
					renderProteinImage(g);
				}
				else {
					renderBlankImage(g);
				}
				// Revalidating the viewport lets the scrollbars pick up the preferred size that
				// the render just set.
				imagePane.getViewport().revalidate();
				
			}
			catch (ConfigurationException ce) {
				String msg = "Configuration error while painting gene image";
				logger_.error(msg, ce);
			}
			catch (ImageException ie) {
				String msg = "Image error while painting gene image";
				logger_.error(msg, ie);
			}
		}
		
		public void redraw() {
			// Rebuilds immediately into the component's current Graphics instead of waiting for a
			// repaint; the stale flag makes the render discard both cached images.
			stale_ = true;
			renderProteinImage(this.getGraphics());
		}
		
		public void renderBlankImage(Graphics g) {
			// Only sets the background colour; nothing is drawn.
			setBackground(Color.white);
		}
		
		/**
		 * Precondition: uniProtId, uniProtExonAlignment and isoformGroups are set. The width fits
		 * the longest sequence, either the UniProt sequence when an id was found or a group's
		 * joined exons: (length + 10) * charWidth_ + 100, but at least minImageWidth and the
		 * viewport width. Example: 300 residues give 310 * 7 + 100 = 2270.
		 */
		protected int getCanvasWidth() {
			int maxSeqLen = 0;
			
			if ( ! uniProtId.equals("") ) {
				int uniProtSeqLen = uniProtExonAlignment.uniProtSeq.length();
				if ( uniProtSeqLen > maxSeqLen ) maxSeqLen = uniProtSeqLen;
			}
			
			for ( IsoformGroup isoformGroup : isoformGroups ) {
				String isoformGroupSeq = "";
				for ( String exonSeq : isoformGroup.exonSeqs.values() ) {
					isoformGroupSeq += exonSeq;
				}
				int isoformGroupSeqLen = isoformGroupSeq.length();
				if ( isoformGroupSeqLen > maxSeqLen ) maxSeqLen = isoformGroupSeqLen;
			}
			int imageWidth = (maxSeqLen + 10) * charWidth_ + 100;
			if ( imageWidth < minImageWidth ) imageWidth = minImageWidth;
			return Math.max(getParent().getWidth(), imageWidth);
		}
		
		/**
		 * Renders the image for the current mode. A non-stale call reuses the cached image for
		 * that mode; otherwise both caches are dropped and the full image is rebuilt, cropped,
		 * painted and cached. The finally block disposes the graphics and clears stale_ whether or
		 * not rendering succeeded.
		 */
		public void renderProteinImage(Graphics g) {
			// Viewport width, used for the summary scale and the summary crop.
			int parentWidth = getParent().getWidth();
			int y = comparisonPctAreaStartY_;
			charOffset = 0;
			boolean sampleView = true;
			
			try {
				
				sg = ImagePanel.get().getSpliceGraph();
				// With no splice graph, nothing is drawn and the stale flag is cleared.
				if ( sg == null ) {
					stale_ = false;
					return;
				}
				
				if ( !stale_ ) {
					image_ = null;
					
					if ( summary == true ) { // if summary and there is a small image, set the small image_
						// Summary reuses smallImage_, or the detailed image when it already fits
						// the viewport width, which then also becomes smallImage_.
						if ( smallImage_ != null ) image_ = smallImage_;
						else if ( (largeImage_ != null) && (largeImage_.getWidth() < ProteinSequenceImage.this.imagePane.getViewport().getWidth()) ) { // just use the large image for summary view if it is smaller than the width of the window
							smallImage_ = largeImage_;
							image_ = smallImage_;
						}
					}
					else { // not summary, so see if there is a large image_
						if ( (summary == false) && (largeImage_ != null) ) {
							image_ = largeImage_;
						}
					}
					// Cache hit: the canvas is sized to the cached image and paints it without
					// rebuilding.
					if ( image_ != null ) {
						int width = image_.getWidth();
						int height = image_.getHeight();
						imageSize_ = new Dimension2D(width, height);
						setPreferredSize(new Dimension2D(width, height));
						g.drawImage(image_, widthBuffer_, heightBuffer_, null);
						return;
					}
				}
				else { // pretend that no images were saved
					// When stale, both cached versions are dropped, so toggling zoom afterwards
					// rebuilds the other mode as well.
					smallImage_ = null;
					largeImage_ = null;
				}
				
				// this should sort out the isoforms into groups with different sequences
				findIsoformGroups();
				
				// get the uniProt ID and uniProt exon alignment for the splice graph
				uniProtId = DB.getUniProtIdForGraphId(sg.id);
				// uniProtId must be set before this call; an empty id is treated throughout as
				// having no reference sequence.
				uniProtExonAlignment = DB.getUniProtExonAlignment(uniProtId);
				
				// Needs isoformGroups, uniProtId and uniProtExonAlignment from the steps above.
				width = getCanvasWidth();
				
				// Comparison graphs switch to the compare layout, whose wider first column fits
				// two percentages.
				if ( sg instanceof CompareSpliceGraph || sg instanceof GroupCompareSpliceGraph ) {
					sampleView = false;
					firstColumn_ = seqXStartInCompareView;
				}
				else {
					firstColumn_ = seqXStartInSampleView;
				}
				
				// The height is an estimate; the image is cropped to the drawn height later.
				height = getApproximateImageHeight(sg) + heightBuffer_ * 2;
				
				imageSize_ = new Dimension2D(width, height);
				setPreferredSize(new Dimension2D(width, height));
				// A 16-bit RGB image; white still reads back as -1 from getRGB, which the label
				// placement probe depends on.
				image_ = new BufferedImage(width, height, BufferedImage.TYPE_USHORT_565_RGB);
				graphics = image_.createGraphics();
				graphics.setBackground(backgroundColor);
				// The white fill comes first, so the pixel probe sees blank space wherever nothing
				// has been drawn.
				graphics.fillRect(0, 0, width, height);
				offset = AffineTransform.getTranslateInstance(widthBuffer_, heightBuffer_);
				// Summary squeezes only x: for a 2270 pixel image in an 800 pixel viewport the
				// scale is about 0.35, while heights stay the same.
				if ( parentWidth < width && summary == true ) offset.scale(parentWidth / (double) width, 1.0);
				graphics.setTransform(offset);
				
				// this will figure out the total aligned percentage for each exon in the UniProt alignment
				if ( ! uniProtId.equals("") ) calculateExonPercentages();
				
				y += 10;
				y = drawIsoformGroups(y);
				
				y += 30;
				y = drawUniProtTitle(y);
				// With no reference, only the title and a 50 pixel gap are drawn.
				if ( uniProtId.equals("") ) y += 50;
				else {
					y += 10;
					y = drawUniProtSeq(y);
				}
				
				y += 20;
				y = drawIsoforms(y, sampleView);
				
				y = drawFooter(graphics, sg, sampleView, y);
				
				// calculate the area to return as image
				if ( summary == true ) width = parentWidth;
				// Leaves 100 pixels of margin below the last drawn line.
				height = y + 100;
				
				// crop the drawn image to that area
				BufferedImage newImage = null;
				if ( summary == true ) {
					// Summary crops to the viewport width, which matches the scaled drawing, while
					// the detailed view keeps the full width. Both clamp to the allocated size,
					// since getSubimage fails outside it.
					newImage = image_.getSubimage(0, 0, Math.min(width, image_.getWidth()), Math.min(height, image_.getHeight()));
				}
				else {
					newImage = image_.getSubimage(0, 0, image_.getWidth(), Math.min(height, image_.getHeight()));
				}
				image_ = newImage;
				imageSize_ = new Dimension2D(width, height);
				setPreferredSize(new Dimension2D(width, height));
				g.drawImage(newImage, widthBuffer_, heightBuffer_, null);
				
				// keep track of images
				if ( summary == true ) { // set a global smallImage
					smallImage_ = newImage;
				}
				else largeImage_ = newImage; // set a global largeImage
				
				stale_ = false;
			}
			
			catch (ConfigurationException ce) {
				String msg = "Configuration error while painting protein sequence image";
				logger_.error(msg, ce);
			}
			catch (ImageException ie) {
				String msg = "Image error while painting protein sequence image";
				logger_.error(msg, ie);
			}
			catch (GraphicException ge) {
				String msg = "Error rendering protein sequence image";
				logger_.error(msg, ge);
			}
			catch (Exception e) {
				logger_.error("Error rendering protein sequence image", e);
			}
			finally {
				if ( graphics != null ) {
					graphics.dispose();
					graphics = null;
				}
				stale_ = false;
			}
			
		}
		
		/**
		 * Removes the first matching abbreviation; because addFeatureToShow keeps them unique, it
		 * is the only one. An absent abbreviation leaves the list unchanged.
		 */
		public void removeFeatureToShow(String featureAbbrev) {
			Iterator<String> iter = featureTypesToShow.iterator();
			while ( iter.hasNext() ) {
				String abbrev = iter.next();
				if ( abbrev.equals(featureAbbrev) ) {
					iter.remove();
					break;
				}
			}
		}
		
		/**
		 * Only sets the flag; no repaint follows here.
		 */
		public void setSummary(boolean value) {
			summary = value;
		}
		
		/**
		 * Marks the canvas stale so its next render rebuilds; revalidate by itself does not paint.
		 */
		public void update() {
			stale_ = true;
			revalidate();
		}
		
		// ----------------------------------------------------------------------
		// Inner class IsoFormGroup
		// ----------------------------------------------------------------------
		class IsoformGroup {
			ArrayList<SGIsoform> isoforms = null;
			/**
			 * Features of the members that have span data, each kept once.
			 */
			ArrayList<SGIsoformFeature> features = null;
			ArrayList<String> exonNames = new ArrayList<String>();
			HashMap<String, String> exonSeqs = null;
			HashMap<String, Double> exonPct1s = null;
			HashMap<String, Double> exonPct2s = null;
			/**
			 * Raw span data per feature, as read by findFeatureSpans: start exon, end exon, start
			 * match, end match, then any middle exon names.
			 */
			HashMap<SGIsoformFeature, ArrayList<String>> featureSpanRawDatas = null;
			ArrayList<FeatureSpan> featureSpans = null;
			
			public IsoformGroup() {
				isoforms = new ArrayList<SGIsoform>();
				features = new ArrayList<SGIsoformFeature>();
				exonSeqs = new HashMap<String, String>();
				exonPct1s = new HashMap<String, Double>();
				exonPct2s = new HashMap<String, Double>();
				featureSpanRawDatas = new HashMap<SGIsoformFeature, ArrayList<String>>();
				featureSpans = new ArrayList<FeatureSpan>();
			}
			
			/**
			 * Sums member percentages per exon: two isoforms with pct 30 and 20 that both contain
			 * exon E give E a value of 50 in exonPct1s. pct_2 goes into exonPct2s the same way.
			 */
			public void findExonPcts() {
				for ( SGIsoform isoform : isoforms ) {
					double pct1 = isoform.pct;
					double pct2 = isoform.pct_2;
					
					for ( SGIsoformExon exon : isoform.isoExons ) {
						String exonName = exon.exName;
						if ( ! exonPct1s.containsKey(exonName) ) {
							exonPct1s.put(exonName, 0.0);
						}
						exonPct1s.put(exonName, exonPct1s.get(exonName) + pct1);
						
						if ( ! exonPct2s.containsKey(exonName) ) {
							exonPct2s.put(exonName, 0.0);
						}
						exonPct2s.put(exonName, exonPct2s.get(exonName) + pct2);
					}
				}
			}
			
			public void findExonNames() {
				// Walks the splice graph exons in graph order, so exonNames follows that order. An
				// exon is added once if any member has it, and the longest member sequence is kept
				// for it.
				for ( SGExon exon : sg.exons ) {
					String exonName = exon.name;
					for ( SGIsoform isoform : isoforms ) {
						if ( isoform.hasExon(exonName) ) {
							String seq = isoform.getExonSeq(exonName);
							if ( ! exonNames.contains(exonName) ) {
								exonNames.add(exonName);
								exonSeqs.put(exonName, seq);
							}
							else {
								String prevSeq = exonSeqs.get(exonName);
								if ( seq.length() > prevSeq.length() ) {
									exonSeqs.put(exonName, seq);
								}
							}
						}
					}
				}
				
			}
			
			/**
			 * Accepts an isoform if each of its exons is compatible with the first member that
			 * also has that exon. Sequences are compatible when they are equal, equal after their
			 * first residue, or when the longer one ends with the shorter. Exons that no member
			 * has impose nothing. Accepted isoforms contribute their features that have span data.
			 * Returns whether the isoform was added.
			 */
			public boolean addIsoform(SGIsoform isoform) {
				// first isoform is just added
				if ( isoforms.size() == 0 ) {
					isoforms.add(isoform);
					for ( SGIsoformFeature feature : isoform.isoFeatures ) {
						if ( ! features.contains(feature) ) {
							ArrayList<String> featureSpanRawData = isoform.getFeatureSpanRawData(feature);
							if ( featureSpanRawData.size() > 0 ) {
								features.add(feature);
								featureSpanRawDatas.put(feature, featureSpanRawData);
							}
						}
					}
					return true;
				}
				
				// subsequent isoforms
				boolean exonSeqAllSame = true;
				for ( int isoformExonNo = 0; isoformExonNo < isoform.isoExons.size(); isoformExonNo++ ) {
					SGIsoformExon isoformExon = isoform.isoExons.get(isoformExonNo);
					String exName = isoformExon.exName;
					String exonSeq = isoform.getExonSeq(exName);
					int exonSeqLen = exonSeq.length();
					
					// Only the first member containing the exon is compared; the break at the end
					// of this loop body stops after it.
					for ( SGIsoform existingIsoform : isoforms ) {
						
						if ( ! existingIsoform.hasExon(exName) ) continue;
						
						String existingExonSeq = existingIsoform.getExonSeq(exName);
						
						if ( ! existingExonSeq.equals(exonSeq) ) {
							if ( existingExonSeq.length() > 1 && exonSeq.length() > 1 ) {
								// Sequences that differ only in their first residue, such as
								// "MKLV" and "AKLV", are accepted.
								if ( ! existingExonSeq.substring(1).equals(exonSeq.substring(1)) ) {
									int existingExonSeqLen = existingExonSeq.length();
									if ( existingExonSeqLen > exonSeqLen ) { // existing exon sequence is bigger
										// Example: existing "MKLVA" and new "LVA": indexOf gives
										// 2, which equals 5 - 3, so "LVA" is a suffix and
										// compatible; "KLV" gives 1 and is rejected.
										int exonSeqIndex = existingExonSeq.indexOf(exonSeq);
										if ( exonSeqIndex != existingExonSeqLen - exonSeqLen ) exonSeqAllSame = false;
									}
									else { // this exon sequence is bigger
										int existingExonSeqIndex = exonSeq.indexOf(existingExonSeq);
										if ( existingExonSeqIndex != exonSeqLen - existingExonSeqLen ) exonSeqAllSame = false;
									}
								}
									
							}
							else exonSeqAllSame = false; // a differing sequence of at most one character, so fail
						}
						break;
					}
					// One incompatible exon rejects the isoform, and no further exons are checked.
					if ( ! exonSeqAllSame ) break;
				}
				
				if ( exonSeqAllSame == true ) {
					isoforms.add(isoform);
					for ( SGIsoformFeature feature : isoform.isoFeatures ) {
						if ( ! features.contains(feature) ) {
							ArrayList<String> featureSpanRawData = isoform.getFeatureSpanRawData(feature);
							if ( featureSpanRawData.size() > 0 ) {
								features.add(feature);
								featureSpanRawDatas.put(feature, featureSpanRawData);
							}
						}
					}
					return true;
				}
				
				return false;
			}
			
			/**
			 * Converts each feature's raw data into positions on the group's joined sequence. The
			 * start exon's offset is the summed length of the exons before it in exonNames. The
			 * start match is searched from the end of the start exon, and the end match from the
			 * start of the end exon. A span over several exons gets one element per exon: the
			 * start part, each exon in between (painted only if listed as a middle exon), and the
			 * end part.
			 */
			public void findFeatureSpans() {
				for ( SGIsoformFeature feature : features ) {
					ArrayList<String> featureSpanRawData = featureSpanRawDatas.get(feature);
					String startExonName = featureSpanRawData.get(0);
					String endExonName = featureSpanRawData.get(1);
					String startExonMatchSeq = featureSpanRawData.get(2);
					String endExonMatchSeq = featureSpanRawData.get(3);
					
					int posInAllExons = 0;
					for ( String exonName : exonNames ) {
						if ( exonName.equals(startExonName) ) break;
						else {
							posInAllExons += exonSeqs.get(exonName).length();
						}
					}
					
					int startExonMatchPos = exonSeqs.get(startExonName).lastIndexOf(startExonMatchSeq);
					int featStartPosInAllExons = posInAllExons + startExonMatchPos;
					int featEndPosInAllExons = -1;
					// Example: exons before the start exon totalling 20 residues, a start exon
					// "ABCDEFGH", start match "DEF" at index 3 and end match "FGH" ending at index
					// 7 in the same exon give a span from 23 to 27.
					int endExonMatchPos = exonSeqs.get(endExonName).indexOf(endExonMatchSeq) + endExonMatchSeq.length() - 1;
					
					FeatureSpan featureSpan = new FeatureSpan(feature.id);
					featureSpan.start = featStartPosInAllExons;
					
					if ( endExonName.equals(startExonName) ) { // one exon span
						featEndPosInAllExons = featStartPosInAllExons + (endExonMatchPos - startExonMatchPos);
						featureSpan.addSpanElement(featStartPosInAllExons, featEndPosInAllExons, true);
					}
					
					else { // multiple exons
						// The start element runs from the start match through the match's last
						// residue.
						featEndPosInAllExons = featStartPosInAllExons + startExonMatchSeq.length() - 1;
						featureSpan.addSpanElement(featStartPosInAllExons, featEndPosInAllExons, true);
						posInAllExons = featEndPosInAllExons + 1;
						
						ArrayList<String> middleExonNames = new ArrayList<String>();
						for ( int idx = 4; idx < featureSpanRawData.size(); idx++ ) {
							middleExonNames.add(featureSpanRawData.get(idx));
						}
						
						// Each exon strictly between the start and end exons in exonNames gets a
						// whole-exon element.
						for ( int exonNo = exonNames.indexOf(startExonName) + 1; exonNo <= exonNames.indexOf(endExonName) - 1; exonNo++ ) {
							
							boolean paintFlag = false;
							String exonName = exonNames.get(exonNo);
							if ( middleExonNames.contains(exonName) ) paintFlag = true;
							
							featEndPosInAllExons = posInAllExons + exonSeqs.get(exonName).length() - 1;
							featureSpan.addSpanElement(posInAllExons, featEndPosInAllExons, paintFlag);
							posInAllExons = featEndPosInAllExons + 1;
						}
						
						// endExonMatchPos is an index within the end exon, added to that exon's
						// offset.
						featEndPosInAllExons = posInAllExons + endExonMatchPos;
						featureSpan.addSpanElement(posInAllExons, featEndPosInAllExons, true);
					}
					
					featureSpan.stop = featEndPosInAllExons;
					
					// check to see if the feature span has already been added to the list
					boolean sameFeatureSpanPresent = false;
					// Spans with the same feature id, start and stop as one already listed are
					// kept only once.
					for ( FeatureSpan existingFeatureSpan : featureSpans ) {
						// comparison is based on the feature id and the start and stop positions
						if ( existingFeatureSpan.featureId == featureSpan.featureId && existingFeatureSpan.start == featStartPosInAllExons && existingFeatureSpan.stop == featEndPosInAllExons ) {
							sameFeatureSpanPresent = true;
							break;
						}
					}
					
					if ( ! sameFeatureSpanPresent ) {
						featureSpan.type = feature.featureType;
						featureSpan.desc = feature.featureDesc;
						// A new Feature built from the feature's range, UniProt type and
						// description supplies the label text and colours for drawing.
						featureSpan.feature = new Feature(feature.start, feature.stop, feature.featureType.getUniProtType(), feature.featureDesc);
						featureSpans.add(featureSpan);
					}
					
				}
			}
			
			public void sortFeatureSpans() {
				// An exchange sort ascending by start, so annotation drawing places the leftmost
				// spans first.
				for ( int i = 0; i < featureSpans.size() - 1; i++ ) {
					for ( int j = i + 1; j < featureSpans.size(); j++ ) {
						FeatureSpan featureSpan1 = featureSpans.get(i);
						FeatureSpan featureSpan2 = featureSpans.get(j);
						if ( featureSpan1.start > featureSpan2.start ) {
							FeatureSpan featureSpan3 = featureSpan1;
							featureSpans.set(i, featureSpan2);
							featureSpans.set(j, featureSpan3);
						}
					}
				}
			}
			
		}
		
		/**
		 * One stretch of a feature span: inclusive 0-based residue indexes on the group sequence,
		 * and whether it is drawn in the feature colour.
		 */
		class FeatureSpanElement {
			int start;
			int stop;
			boolean paint;
			
			public FeatureSpanElement(int start, int stop, boolean paint) {
				this.start = start;
				this.stop = stop;
				this.paint = paint;
			}
		}
		
		/**
		 * A feature placed on a group sequence: an overall inclusive start and stop, plus one
		 * element per exon it crosses.
		 */
		class FeatureSpan {
			int featureId;
			int start;
			int stop;
			Feature feature = null;
			FeatureType type = null;
			String desc = null;
			ArrayList<FeatureSpanElement> spanElements = null;
			
			public FeatureSpan(int featureId) {
				this.featureId = featureId;
				spanElements = new ArrayList<FeatureSpanElement>();
			}
			
			public void addSpanElement(int start, int stop, boolean paint) {
				spanElements.add(new FeatureSpanElement(start, stop, paint));
			}
		}
		
		/**
		 * Computes the rectangle to scroll to after a click that switches
		 * between the summary and the detailed image.
		 */
		class Points {
			MouseEvent mouseEvent;
			JScrollPane scrollPane;
			JViewport viewport;
			ProteinImageCanvas canvas;
			
			Point onImage;
			Point onScreen;
			Point scrollPaneOriginOnScreen;
			Point viewportOriginOnScreen;
			Point canvasOriginOnScreen;
			
			int scrollPaneWidth;
			int scrollPaneHeight;
			
			int viewportWidth;
			int viewportHeight;
			
			int canvasWidth;
			int canvasHeight;
			
			/**
			 * The click in canvas coordinates, and the same click in screen coordinates.
			 */
			Point mouseClickPointOnImage;
			Point mouseClickPointOnScreen;
			
			/**
			 * Scale factors from the image now shown to the image about to be shown.
			 */
			double widthRatio;
			double heightRatio;
			
			/**
			 * Target rectangle for scrollRectToVisible, one viewport in size.
			 */
			int rectangleX;
			int rectangleY;
			int rectangleWidth;
			int rectangleHeight;
			
			/**
			 * Maps the click onto the other image and chooses a rectangle that keeps the clicked
			 * content under the pointer. Example: a small image 800 wide and a large one 2270 wide
			 * give a ratio of 2.8375, so a click at x 400 maps to 1135; with the click 300 pixels
			 * from the viewport's left edge, the rectangle starts at x 835.
			 */
			public Points(MouseEvent mouseEvent, JScrollPane scrollPane, JViewport viewport, ProteinImageCanvas newCanvas, boolean debug) {
				this.scrollPane = scrollPane;
				this.viewport = viewport;
				this.canvas = newCanvas;
				
				// set the dimensions of the images being used
				int largeImageWidth = 0;
				int largeImageHeight = 0;
				int smallImageWidth = 0;
				int smallImageHeight = 0;
				
				mouseClickPointOnImage = mouseEvent.getPoint();
				mouseClickPointOnScreen = mouseEvent.getLocationOnScreen();
				scrollPaneOriginOnScreen = scrollPane.getLocationOnScreen();
				viewportOriginOnScreen = viewport.getLocationOnScreen();
				canvasOriginOnScreen = newCanvas.getLocationOnScreen();
				
				if ( largeImage_ != null ) {
					largeImageWidth = largeImage_.getWidth();
					largeImageHeight = largeImage_.getHeight();
				}
				if ( smallImage_ != null ) {
					smallImageWidth = smallImage_.getWidth();
					smallImageHeight = smallImage_.getHeight();
				}
				
				scrollPaneWidth = scrollPane.getWidth();
				scrollPaneHeight = scrollPane.getHeight();
				
				viewportWidth = viewport.getWidth();
				viewportHeight = viewport.getHeight();
				
				canvasWidth = newCanvas.getPreferredScrollableViewportSize().width;
				canvasHeight = newCanvas.getPreferredScrollableViewportSize().height;
				
				// summary still holds the value from before the toggle: true means the small image
				// is on screen and the large one comes next.
				if ( summary == true ) {
					widthRatio = (double) largeImageWidth / smallImageWidth;
					heightRatio = (double) largeImageHeight / smallImageHeight;
				}
				else {
					widthRatio = (double) smallImageWidth / largeImageWidth;
					heightRatio = (double) smallImageHeight / largeImageHeight;
				}
				
				// calculate the clicked point on the new image
				int mouseClickXOnNewImage = (int) (mouseClickPointOnImage.x * widthRatio);
				int mouseClickYOnNewImage = (int) (mouseClickPointOnImage.y * heightRatio);
				
				// calculate where the mouse click point is on the viewport
				int mouseClickXOnViewport = mouseClickPointOnScreen.x - viewportOriginOnScreen.x;
				int mouseClickYOnViewport = mouseClickPointOnScreen.y - viewportOriginOnScreen.y;
				
				rectangleX = mouseClickXOnNewImage - mouseClickXOnViewport;
				rectangleY = mouseClickYOnNewImage - mouseClickYOnViewport;
				rectangleWidth = viewportWidth;
				rectangleHeight = viewportHeight;
				
				// Clamped so the rectangle never starts above or to the left of the image.
				if ( rectangleX < 0 ) rectangleX = 0;
				if ( rectangleY < 0 ) rectangleY = 0;
				
			}
		}
	}
}
