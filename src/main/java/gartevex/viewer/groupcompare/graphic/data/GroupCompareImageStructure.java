package gartevex.viewer.groupcompare.graphic.data;

import gartevex.common.config.Configuration;
import gartevex.common.config.ConfigurationException;
import gartevex.common.sciobject.GroupCompareExon;
import gartevex.common.sciobject.GroupCompareSplice;
import gartevex.common.sciobject.GroupCompareSpliceGraph;
import gartevex.common.sciobject.SGExon;
import gartevex.common.sciobject.SGSplice;
import gartevex.viewer.base.graphic.GraphicException;
import gartevex.viewer.base.graphic.data.BasicImageStructure;
import gartevex.viewer.base.graphic.elements.Exon;
import gartevex.viewer.base.graphic.elements.RGBa;
import gartevex.viewer.base.graphic.elements.Splice;
import gartevex.viewer.base.graphic.elements.SpliceElement;
import gartevex.viewer.base.table.TableTab;

public class GroupCompareImageStructure extends BasicImageStructure
{

	private static final long serialVersionUID = 4100110193324329850L;

	/**
	 * Reference to the Splice Index (SI) comparison threshold value.
	 */
	private static double SI_THRESHOLD = 0.45;

	private static double P_VAL_THRESHOLD = 0.055;

	@Override
	protected void loadProperties() throws GraphicException {
		super.loadProperties();
		SpliceElement.LabelType type = SpliceElement.LabelType.NONE;

		try {
			Integer showValue = Configuration.get("state").getInteger("GroupCompareImage.showvalue", 1);		
			type = SpliceElement.LabelType.forValue(showValue);
			SpliceElement.showValue(type);

		} catch(ConfigurationException e) {
			String msg = "Unable to read configuration values";
			logger_.error(msg);
			throw new GraphicException(msg, e);
		}
	}
	/**
	 * Creates a group compare image structure instance.  This object
	 * is filled in later with the proper splice graph information
	 * as rapidly as possible to facilitate building this object
	 * in the SwingWorker thread.
	 */
	public GroupCompareImageStructure()
	throws GraphicException
	{
		super();
		loadProperties();
	}


	/**
	 * Creates a group compare image structure instance that is
	 * filled in with the splice graph information for the purpose
	 * of drawing the graph for the user.
	 * 
	 * @param graph
	 * 		Splice graph to be drawn
	 * @param sedi
	 * 		Splice event draw information for the graph
	 * 
	 * @throws GraphicException
	 * 		If there is an error building this image structure 
	 * 		instance from the information in the graph
	 */
	public GroupCompareImageStructure(GroupCompareSpliceGraph graph, TableTab.SpliceEventDrawInfo sedi)
	throws GraphicException
	{
		super(graph, sedi);
		loadProperties();

	}

	
	/**
	 * Sets the appearance of the provided exon instance based on information
	 * contained in the original database exon object instance.
	 * 
	 * @param sgExon
	 * 		Original exon object taken from the group graph instance
	 * @param exon
	 * 		Exon instance created from the object to be drawn to the screen
	 */
	@Override
	protected void setExonAppearance(SGExon sgExon, Exon exon)
	throws GraphicException
	{
		GroupCompareExon compareExon = (GroupCompareExon)sgExon;

		exon.setLineRGB(new RGBa(0, 0, 0, 200));
		exon.setSi(compareExon.si);
		exon.setPValue(compareExon.p_value);
		exon.setRPKM(compareExon.avg_opkm1);
		exon.setAltRPKM(compareExon.avg_opkm2);
		exon.setAvgReads(compareExon.avg_reads1);
		exon.setAltAvgReads(compareExon.avg_reads2);

		if (compareExon.si > -1.0 * SI_THRESHOLD && compareExon.si < SI_THRESHOLD) {

			exon.setFillRGB(new RGBa(0xC0, 0xC0, 0xC0, 200));

		} else {

			double absSi = Math.abs(compareExon.si) - SI_THRESHOLD;
			int fillAlpha = calculateFillAlpha(55, absSi);

			if (compareExon.si <= -1.0 * SI_THRESHOLD) {
				exon.setFillRGB(new RGBa(0, 0xB8, 0, fillAlpha));
			} else {
				exon.setFillRGB(new RGBa(0xB8, 0, 0, fillAlpha));
			}
		}
	}


	/**
	 * Colors the splice with a red/green scheme based on its SI value;
	 * splices within the SI threshold are drawn gray.
	 * 
	 * @param sgSplice
	 * 	Splice object taken from the database of group compare splice information
	 * @param splice
	 * 	Splice instance created from the supplied compare splice splice object
	 */
	@Override
	protected void setSpliceAppearance(SGSplice sgSplice, Splice splice)
	throws GraphicException
	{		
		GroupCompareSplice compareSplice = (GroupCompareSplice)sgSplice;

		splice.setSi(compareSplice.si);
		splice.setPValue(compareSplice.p_value);
		splice.setRPKM(compareSplice.avg_opkm1);
		splice.setAltRPKM(compareSplice.avg_opkm2);
		splice.setAvgReads(compareSplice.avg_reads1);
		splice.setAltAvgReads(compareSplice.avg_reads2);
		splice.setNovel(compareSplice.novel);

		if (compareSplice.si > -1.0 * SI_THRESHOLD && compareSplice.si < SI_THRESHOLD) {

			splice.setLineRGB(new RGBa(0xC0, 0xC0, 0xC0, 200));

		} else {

			double absSi  = Math.abs(compareSplice.si) - SI_THRESHOLD;
			int lineAlpha = calculateLineAlpha(55, absSi);

			if (compareSplice.si <= -1.0 * SI_THRESHOLD) {		
				if (splice.isHighlighted()) {
					splice.setLineRGB(new RGBa(0, 0xFF, 0, lineAlpha));
				} else {
					splice.setLineRGB(new RGBa(0, 0xB8, 0, lineAlpha));
				}				
			} else {		
				if (splice.isHighlighted()) {
					splice.setLineRGB(new RGBa(0xFF, 0, 0, lineAlpha));
				} else {
					splice.setLineRGB(new RGBa(0xB8, 0, 0, lineAlpha));
				}		
			}
		}
		splice.setLineWeight((Math.abs(compareSplice.si) > 2.0)?4:2);
	}

	@Override
	protected int calculateFillAlpha(int floor, double ratio)
	{
		int alpha = floor + (int)(Math.abs(ratio) * 20.0);

		if (alpha > 255) {
			logger_.warn("Compare fill alpha value computed to " + alpha + ", clampling at 255");
			alpha = 255;
		}

		if (alpha < 0) {
			logger_.warn("Compare fill alpha value computed to " + alpha + ", clampling at 255");
			alpha = 0;
		}

		return alpha;
	}

	@Override
	protected int calculateLineAlpha(int floor, double ratio)
	{
		int alpha = floor + (int)(Math.abs(ratio) * 20.0);

		if (alpha > 255) {
			logger_.warn("Compare line alpha value computed to " + alpha + ", clampling at 255");
			alpha = 255;
		}

		if (alpha < 0) {
			logger_.warn("Compare line alpha value computed to " + alpha + ", clampling at 255");
			alpha = 0;
		}

		return alpha;
	}

	/**
	 * Synchronized mutator for the SI threshold value used for
	 * colorizations of edges and exons on the graph.
	 * 
	 * @param sithreshold
	 * 		New value for the threshold at which edges and exons are 
	 * 		colorized by the SI values.
	 */
	public static synchronized void setSI_THRESHOLD(double sithreshold)
	{
		SI_THRESHOLD = sithreshold;
	}

	/**
	 * Synchronized accessor for the SI threshold value used for
	 * colorizations of edges and exons on the graph.
	 * 
	 * @return
	 * 		Current threshold value for SI colorization schemes
	 */
	public synchronized static double getSI_THRESHOLD()
	{
		return SI_THRESHOLD;
	}

	/**
	 * Synchronized mutator for the P-Value threshold value 
	 * 
	 * @param pvaluethreshold
	 * 		New value for the P-Value threshold
	 */
	public static synchronized void setP_VAL_THRESHOLD(double pvaluethreshold)
	{
		P_VAL_THRESHOLD = pvaluethreshold;
	}

	/**
	 * Synchronized accessor for the P-Value threshold
	 * @return
	 * 		Current threshold value for P-Value  
	 */
	public synchronized static double getP_VAL_THRESHOLD()
	{
		return P_VAL_THRESHOLD;
	}
}
