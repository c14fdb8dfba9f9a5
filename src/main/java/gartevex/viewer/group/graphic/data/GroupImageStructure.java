package gartevex.viewer.group.graphic.data;

import gartevex.common.config.Configuration;
import gartevex.common.config.ConfigurationException;
import gartevex.common.sciobject.GroupExon;
import gartevex.common.sciobject.GroupSplice;
import gartevex.common.sciobject.GroupSpliceGraph;
import gartevex.common.sciobject.SGExon;
import gartevex.common.sciobject.SGSplice;
import gartevex.viewer.base.graphic.GraphicException;
import gartevex.viewer.base.graphic.data.BasicImageStructure;
import gartevex.viewer.base.graphic.elements.Exon;
import gartevex.viewer.base.graphic.elements.ImageElement;
import gartevex.viewer.base.graphic.elements.RGBa;
import gartevex.viewer.base.graphic.elements.Splice;
import gartevex.viewer.base.graphic.elements.SpliceElement;
import gartevex.viewer.base.table.TableTab;

/**
 * Final preparation steps for the graphical presentation of a group splice
 * graph. An instance of this class can be used directly by an image panel
 * class to draw the graph or image.
 */
public class GroupImageStructure extends BasicImageStructure {

	private static final long serialVersionUID = 5114830964478666402L;
	protected boolean showRpkm_ = false;
	protected final int red_ = 75;
	protected final int green_ = 75;
	protected final int blue_ = 255;

	/**
	 * Grab toolbar state from app configuration.
	 * 
	 * @throws GraphicException
	 */
	@Override
	protected void loadProperties() throws GraphicException {
		super.loadProperties();
		SpliceElement.LabelType type = SpliceElement.LabelType.NONE;
		boolean checked = false;

		try {
			String temp = state_.getString("SampleImage.rpkmlabels", "true");
			checked = temp.equalsIgnoreCase("true");
			showRpkm_ = checked;

			Integer showValue = Configuration.get("state").getInteger("GroupImage.showvalue", Integer.valueOf(1));
			type = SpliceElement.LabelType.forValue(showValue);
			SpliceElement.showValue(type);

		} catch (ConfigurationException ce) {
			String msg = "Configuration Exception reading group toolbar state";
			logger_.error(msg, ce);
		}
	}

	/**
	 * Generic constructor for subclasses. Handles configuration properties
	 * only.
	 * 
	 * @throws GraphicException
	 *             Thrown on errors setting up the image structure or
	 *             configuration errors.
	 */
	public GroupImageStructure() throws GraphicException {
		loadProperties();
	}

	/**
	 * Constructor for class instances.
	 * 
	 * @param graph
	 *            The splice graph object that holds the annotation data.
	 * @param sedi
	 *            Class that determines what splice events should be drawn by
	 *            setupElements().
	 * @throws GraphicException
	 * 
	 */
	public GroupImageStructure(GroupSpliceGraph graph, TableTab.SpliceEventDrawInfo sedi) throws GraphicException {
		super(graph, sedi);
		loadProperties();
	}

	/**
	 * Set the display status for RPKM statistics for later use by rendering
	 * methods.
	 */
	public void showRPKM(boolean show) {
		showRpkm_ = show;
	}

	/**
	 * Override of the basic class version that sets the fill and outline color
	 * contained in the template exon, as well as the label and RPKM if
	 * required.
	 * 
	 * @param sgExon
	 *            Splice graph exon object.
	 * @param exon
	 *            Object that holds the actual exon data to be drawn by the
	 *            image panel.
	 */
	@Override
	protected void setExonAppearance(SGExon sgExon, Exon exon) throws GraphicException {
		GroupExon gpExon = (GroupExon) sgExon;
		exon.setRPKM(gpExon.avg_opkm != 0 ? Double.valueOf(gpExon.avg_opkm) : null);
		exon.setAvgReads(gpExon.avg_reads != 0 ? Double.valueOf(gpExon.avg_reads) : null);
		exon.setRatio(gpExon.avg_ratio != 0 ? Double.valueOf(gpExon.avg_ratio) : null);
		if (gpExon.avg_reads < 1) {
			exon.setFillRGB(new RGBa(255, 255, 255, 0));
			exon.setLineRGB(new RGBa(175, 175, 175, 255));
			exon.setLineWeight(1);
			exon.setLineType(ImageElement.LineType.NOREADS);
		} else {
			int fillAlpha = calculateFillAlpha(25, gpExon.expression_ratio);
			int lineAlpha = calculateLineAlpha(55, gpExon.expression_ratio);
			exon.setFillRGB(new RGBa(red_, green_, blue_, fillAlpha));
			exon.setLineRGB(new RGBa(red_, green_, blue_, lineAlpha));
		}
	}

	/**
	 * Override of the basic class version that sets the fill and outline color
	 * contained in the template splice object, as well as the label and RPKM if
	 * required.
	 * 
	 * @param sgSplice
	 *            Object that models a splice in the splice graph.
	 * @param splice
	 *            Image element object to be used for drawing the splice in the
	 *            image panel.
	 * @throws GraphicException
	 */
	@Override
	protected void setSpliceAppearance(SGSplice sgSplice, Splice splice) throws GraphicException {
		GroupSplice groupSplice = (GroupSplice) sgSplice;
		double ratio = groupSplice.expression_ratio;
		splice.setRPKM(groupSplice.avg_opkm != 0 ? Double.valueOf(groupSplice.avg_opkm) : null);
		splice.setAvgReads(groupSplice.avg_reads != 0 ? Double.valueOf(groupSplice.avg_reads) : null);
		splice.setRatio(groupSplice.avg_ratio != 0 ? Double.valueOf(groupSplice.avg_ratio) : null);
		splice.setNovel(groupSplice.novel);
		if (groupSplice.avg_reads < 1) {
			splice.setFillRGB(new RGBa(255, 255, 255, 0));
			splice.setLineRGB(new RGBa(195, 195, 195, 255));
			splice.setLineWeight(1);
			splice.setLineType(ImageElement.LineType.NOREADS);
		} else {
			int fillAlpha = calculateFillAlpha(25, ratio);
			int lineAlpha = calculateLineAlpha(55, ratio);
			splice.setFillRGB(new RGBa(red_, green_, blue_, fillAlpha));
			splice.setLineRGB(new RGBa(red_, green_, blue_, lineAlpha));
			splice.setLineWeight(ratio <= 1 ? 3 : 4);
		}
		if (groupSplice.novel) {
			splice.setLineType(ImageElement.LineType.NOVEL);
		}
	}

}
