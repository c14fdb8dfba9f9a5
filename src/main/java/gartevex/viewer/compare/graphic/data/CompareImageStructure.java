/*
 * Builds the drawable structure for a comparison splice graph by overriding the base class's
 * appearance hooks, so each exon and splice carries both samples' values and a color chosen from
 * its SI score. All instances share one static SI threshold, read and written through synchronized
 * accessors. Scores strictly inside the band (-threshold, threshold) are gray. Scores at or beyond
 * the negative bound are green and those at or beyond the positive bound are red, with alpha
 * rising from a floor of 55 by 20 per unit of SI past the threshold. A threshold change only shows
 * once the structure's image objects are rebuilt.
 */
package gartevex.viewer.compare.graphic.data;

import gartevex.common.config.Configuration;
import gartevex.common.config.ConfigurationException;
import gartevex.common.sciobject.CompareExon;
import gartevex.common.sciobject.CompareSplice;
import gartevex.common.sciobject.CompareSpliceGraph;
import gartevex.common.sciobject.SGExon;
import gartevex.common.sciobject.SGSplice;
import gartevex.viewer.base.graphic.GraphicException;
import gartevex.viewer.base.graphic.data.BasicImageStructure;
import gartevex.viewer.base.graphic.elements.Exon;
import gartevex.viewer.base.graphic.elements.RGBa;
import gartevex.viewer.base.graphic.elements.Splice;
import gartevex.viewer.base.graphic.elements.SpliceElement;
import gartevex.viewer.base.table.TableTab;

public class CompareImageStructure extends BasicImageStructure {
	private static final long serialVersionUID = 5388389164617662599L;
	
	/**
	 * Shared by every instance; the toolbar spinner changes it and then rebuilds the image
	 * objects, since colors already assigned do not follow the new value.
	 */
	private static double SI_THRESHOLD = 0.95;
	/**
	 * Shared p-value cutoff, reached only through the synchronized static accessors below.
	 */
	private static double P_VAL_THRESHOLD = 0.055;
	
	@Override
	protected void loadProperties() throws GraphicException {
		// Base properties load first, so the label type chosen below is applied after them.
		super.loadProperties();
		
		SpliceElement.LabelType type = SpliceElement.LabelType.NONE;
		
		try {
			// Falls back to 3 when the key is absent, while the toolbar and tooltip code fall back
			// to 0 for the same key.
			Integer showValue = Configuration.get("state").getInteger("CompareImage.showvalue", new Integer(3));
			type = SpliceElement.LabelType.forValue(showValue);
			// Applied through a class-level call on SpliceElement, so it sets the label type for
			// every splice element rather than for this structure alone.
			SpliceElement.showValue(type);
		} catch (ConfigurationException e) {
			// A configuration failure becomes a GraphicException, so constructing the structure
			// fails instead of running with the default label type.
			String msg = "Unable to read configuration values";
			logger_.error(msg);
			throw new GraphicException(msg, e);
		}
	}
	
	public CompareImageStructure() throws GraphicException {
		super();
		// Runs after the base constructor has finished with the graph and draw info.
		loadProperties();
	}
	
	public CompareImageStructure(CompareSpliceGraph graph, TableTab.SpliceEventDrawInfo sedi) throws GraphicException {
		super(graph, sedi);
		loadProperties();
	}
	
	@Override
	protected void setExonAppearance(SGExon sgExon, Exon exon) throws GraphicException {
		// Requires the graph to hold CompareExon objects; a plain SGExon makes this cast throw
		// ClassCastException.
		CompareExon compareExon = (CompareExon)sgExon;
		exon.setLineRGB(new RGBa(0, 0, 0, 200));  //Always the same
		exon.setSi(compareExon.si);
		exon.setPValue(compareExon.p_value);
		// Fields ending in 1 go to the primary setters and fields ending in 2 go to the alt
		// setters.
		exon.setRPKM(compareExon.rpkm1);
		exon.setAltRPKM(compareExon.rpkm2);
		exon.setTotalReads(compareExon.total_reads1);
		exon.setAltTotalReads(compareExon.total_reads2);
		
		// Both bounds are strict; with threshold 0.95, an SI of 0.5 is gray while exactly 0.95
		// falls to the colored branch and is drawn red.
		if (compareExon.si > -1.0 * CompareImageStructure.getSI_THRESHOLD() && compareExon.si < CompareImageStructure.getSI_THRESHOLD()) {
			exon.setFillRGB(new RGBa(192, 192, 192, 200)); //Invariant gray within the SI threshold
		} else {
			final double floor = 55;
			
			// The distance past the threshold, not the plain magnitude: SI -2.45 gives 2.45 - 0.95
			// = 1.5.
			final double absSi = Math.abs(compareExon.si) - CompareImageStructure.getSI_THRESHOLD();

			
			// With the example above, alpha = 55 + (int)(1.5 * 20) = 85.
			int fillAlpha = CompareImageStructure.this.calculateFillAlpha((int)floor, absSi);
			if (compareExon.si <= -1.0 * CompareImageStructure.getSI_THRESHOLD()) {
				exon.setFillRGB(new RGBa(0, 184, 0, fillAlpha)); //Green with linear alpha
			} else {
				exon.setFillRGB(new RGBa(184, 0, 0, fillAlpha)); //Red with linear alpha
			}
		}
	}
	
	@Override
	protected void setSpliceAppearance(SGSplice sgSplice, Splice splice) throws GraphicException {
		CompareSplice compareSplice = (CompareSplice)sgSplice;
		splice.setSi(compareSplice.si);
		splice.setPValue(compareSplice.p_value);
		splice.setRPKM(compareSplice.rpkm1);
		splice.setAltRPKM(compareSplice.rpkm2);
		splice.setTotalReads(compareSplice.total_reads1);
		splice.setAltTotalReads(compareSplice.total_reads2);
		splice.setNovel(compareSplice.novel);

		// The same gray band test as for exons; inside it the line is a fixed light gray.
		if (compareSplice.si > -1.0 * CompareImageStructure.getSI_THRESHOLD() && compareSplice.si < CompareImageStructure.getSI_THRESHOLD()) {
			splice.setLineRGB(new RGBa(195, 195, 195, 255));
			splice.setLineWeight(2);
		} else {
			final double floor = 55;
			final double absSi = Math.abs(compareSplice.si) - CompareImageStructure.getSI_THRESHOLD();
			
			// Uses the same distance past the threshold as exons, so an exon and a splice with
			// equal SI get equal alpha.
			int lineAlpha = CompareImageStructure.this.calculateLineAlpha((int)floor, absSi);
			if (compareSplice.si <= -1.0 * CompareImageStructure.getSI_THRESHOLD()) {
				splice.setLineRGB(new RGBa(0, 184, 0, lineAlpha)); //Green with linear alpha
			} else {
				splice.setLineRGB(new RGBa(184, 0, 0, lineAlpha)); //Red with linear alpha
			}
		}
		
		//Thicker line for large SI magnitudes
		splice.setLineWeight((Math.abs(compareSplice.si) > 2.0) ? 4 : 2);
	}
	
	@Override
	protected int calculateFillAlpha(int floor, double ratio) {
		// Takes the magnitude of ratio and truncates toward zero, then clamps to 0..255; a ratio
		// of 10.3 gives 55 + 206 = 261, which is clamped to 255.
		int alpha = floor + (int)(Math.abs(ratio) * 20);
		
		if(alpha > 255) {
			logger_.warn("Compare fill alpha value computed to "+alpha+", clampling at 255");
			alpha = 255;
		}
		if( alpha < 0 ) {
			logger_.warn("Compare fill alpha value computed to "+alpha+", clampling at 255");
			alpha = 0;
		}
		
		return alpha;
	}
	
	@Override
	protected int calculateLineAlpha(int floor, double ratio) {
		// The same formula and clamping as calculateFillAlpha.
		int alpha = floor + (int)(Math.abs(ratio) * 20);

		if(alpha > 255) {
			logger_.warn("Compare line alpha value computed to "+alpha+", clampling at 255");
			alpha = 255;
		}		
		if( alpha < 0 ) {
			logger_.warn("Compare line alpha value computed to "+alpha+", clampling at 255");
			alpha = 0;
		}
		
		return alpha;
	}

	/**
	 * Synchronized on the class, like the getter; callers must rebuild image objects for the new
	 * value to show.
	 */
	public synchronized static void setSI_THRESHOLD(double sithreshold) {
		SI_THRESHOLD = sithreshold;
	}

	public synchronized static double getSI_THRESHOLD() {
		return SI_THRESHOLD;
	}

	public synchronized static void setP_VAL_THRESHOLD(double pvaluethreshold) {
		P_VAL_THRESHOLD = pvaluethreshold;
	}

	public synchronized static double getP_VAL_THRESHOLD() {
		return P_VAL_THRESHOLD;
	}
}
