package gartevex.viewer.sample.graphic.data;

import gartevex.common.config.Configuration;
import gartevex.common.config.ConfigurationException;
import gartevex.common.sciobject.SGExon;
import gartevex.common.sciobject.SGSplice;
import gartevex.common.sciobject.SampleExon;
import gartevex.common.sciobject.SampleSplice;
import gartevex.common.sciobject.SampleSpliceGraph;
import gartevex.viewer.base.graphic.GraphicException;
import gartevex.viewer.base.graphic.data.BasicImageStructure;
import gartevex.viewer.base.graphic.elements.Exon;
import gartevex.viewer.base.graphic.elements.ImageElement;
import gartevex.viewer.base.graphic.elements.RGBa;
import gartevex.viewer.base.graphic.elements.Splice;
import gartevex.viewer.base.graphic.elements.SpliceElement;
import gartevex.viewer.base.table.TableTab;

/**
 * Sample implementation of the concrete class for building an image structure
 * for describing graphically a SpliceGraph data structure.
 */
public class SampleImageStructure extends BasicImageStructure {
	///////////////////////////////////////////////////////////////////////////
	// FIELDS
	///////////////////////////////////////////////////////////////////////////
	/**
	 * Serialization ID
	 */
	private static final long serialVersionUID = 5388389164617662599L;
	
	/**
	 * If true, show exon/splice RPKM labels
	 */
	protected boolean showRpkm_ = false;
	
	/**
	 * If true, show exon/splice present/absent based on RPKM
	 */
	protected boolean showPresentAbsent_ = false;
	
	/**
	 * Threshold RPKM below which splices/exons are considered
	 * absent
	 */
	protected double presentLimit_ = 2.0D;
	
	/**
	 * Fill RGB values for exon and splice
	 */
	protected final int red_ = 75;
	protected final int green_ = 75;
	protected final int blue_ = 255;
	
	///////////////////////////////////////////////////////////////////////////
	// METHODS
	///////////////////////////////////////////////////////////////////////////
	/* (non-Javadoc)
	 * @see gartevex.viewer.base.graphic.data.BasicImageStructure#loadProperties()
	 */
	@Override
	protected void loadProperties()
		throws GraphicException {
		super.loadProperties();
		
		SpliceElement.LabelType type = SpliceElement.LabelType.NONE;
		boolean checked = false;
		
		try {
			String temp = state_.getString( "SampleImage.rpkmlabels", "true" );
			checked = temp.equalsIgnoreCase( "true" );
			showRpkm_ = checked;
			
			temp = state_.getString( "SampleImage.presentabsent", "false" );
			checked = temp.equalsIgnoreCase( "true" );
			showPresentAbsent_ = checked;
			
			Double limit = state_.getDouble( "SampleImage.presentabsentlimit", 2.0D );
			presentLimit_ = limit;
			
			Integer showValue = Configuration.get("state").getInteger( "SampleImage.showvalue", 3 );
			type = SpliceElement.LabelType.forValue( showValue );
			SpliceElement.showValue( type );
		}
		catch(ConfigurationException ce) {
			String msg = "Configuration Exception reading sample toolbar "
				+ "checkbox state";
			logger_.error( msg, ce );
		}	
	}
	
	/**
	 * Constructor
	 */
	public SampleImageStructure()
		throws GraphicException {
		super();
		loadProperties();
	}
	
	/**
	 * Constructor
	 * 
	 * @param graph sample splice graph to be represented by this image structure
	 * @param sedi splice event drawing information
	 */
	public SampleImageStructure(
			SampleSpliceGraph graph, TableTab.SpliceEventDrawInfo sedi )
		throws GraphicException {
		super( graph, sedi );
		loadProperties();
	}
	
	/**
	 * Specify whether or not to show RPKM as the ImageElement label
	 * 
	 * @param show If true, show RPKM
	 */
	public void showRPKM( boolean show ) {
		showRpkm_ = show;
	}
	
	/**
	 * Specify whether or not to classify exon recon graph element as present
	 * or absent based on RPKM
	 * 
	 * @param show If true, classify as present or absent based on RPKM.
	 */
	public void showPresentAbsent( boolean show ) {
		showPresentAbsent_ = show;
	}
	
	/**
	 * Specify minimum RPKM for an element to be considered present
	 * 
	 * @param limit Present limit
	 */
	public void setPresentLimit( double limit ) {
		presentLimit_ = limit;
	}
	
	/* (non-Javadoc)
	 * @see gartevex.viewer.base.graphic.data.BasicImageStructure#setExonAppearance(gartevex.common.sciobject.SGExon, gartevex.viewer.base.graphic.elements.Exon)
	 */
	@Override
	protected void setExonAppearance(
			SGExon sgExon, Exon exon )
			throws GraphicException {
		SampleExon sampleExon = (SampleExon)sgExon;
		
		// Pass values to exon
		exon.setRPKM( sampleExon.rpkm != 0.0 ? sampleExon.rpkm : null );
		exon.setTotalReads( sampleExon.total_reads != 0 ? sampleExon.total_reads : null );
	
		if( showPresentAbsent_ ) {
			if( sampleExon.rpkm < this.presentLimit_ ) {
				exon.setFillRGB( new RGBa( 150, 150, 150, 100 ) );
				exon.setLineRGB( new RGBa( 120, 120, 120, 100 ) );
			} else {
				exon.setFillRGB( new RGBa( red_, green_, blue_, 150 ) );
				exon.setLineRGB( new RGBa( red_, green_, blue_, 150 ) );
			}
		} else {
			if( sampleExon.total_reads < 1 ) {
				exon.setFillRGB( new RGBa( 255, 255, 255, 0 ) );
				exon.setLineRGB( new RGBa( 175, 175, 175, 255 ) );
				exon.setLineWeight( 1 );
				exon.setLineType( ImageElement.LineType.NOREADS );
			} else {
		
				int fillAlpha = this.calculateFillAlpha( 25, sampleExon.expression_ratio );
				int lineAlpha = this.calculateLineAlpha( 55, sampleExon.expression_ratio );
				exon.setFillRGB( new RGBa( red_, green_, blue_, fillAlpha ) );
				exon.setLineRGB( new RGBa( red_, green_, blue_, lineAlpha ) );
			}
		}
	}

	/* (non-Javadoc)
	 * @see gartevex.viewer.base.graphic.data.BasicImageStructure#setSpliceAppearance(gartevex.common.sciobject.SGSplice, gartevex.viewer.base.graphic.elements.Splice)
	 */
	@Override
	protected void setSpliceAppearance(
			SGSplice sgSplice, Splice splice )
			throws GraphicException {
		SampleSplice sampleSplice = (SampleSplice)sgSplice;

		double ratio = sampleSplice.expression_ratio;
		
		// Pass values to splice
		splice.setRPKM( sampleSplice.rpkm != 0.0 ? sampleSplice.rpkm : null );
		splice.setTotalReads( sampleSplice.total_reads != 0 ? sampleSplice.total_reads : null );
		
		if( showPresentAbsent_ ) {
			if( sampleSplice.rpkm < presentLimit_ ) {
				splice.setFillRGB( new RGBa( 255, 255, 255, 0 ) );
				splice.setLineRGB( new RGBa( 195, 195, 195, 255 ) );
				splice.setLineWeight( 2 );
			} else {
				splice.setFillRGB( new RGBa( red_, green_, blue_, 150 ) );
				splice.setLineRGB( new RGBa( red_, green_, blue_, 150 ) );
			
				splice.setLineWeight( ratio <= 1.0 ? 3 : 4 );
			}
		} else {
			if( sampleSplice.total_reads < 1 ) {
				splice.setFillRGB( new RGBa( 255, 255, 255, 0 ) );
				splice.setLineRGB( new RGBa( 195, 195, 195, 255 ) );
				splice.setLineWeight( 2 );
				splice.setLineType( ImageElement.LineType.NOREADS );
			} else {
				int fillAlpha = this.calculateFillAlpha( 25, ratio );
				int lineAlpha = this.calculateLineAlpha( 55, ratio );
				splice.setFillRGB( new RGBa( red_, green_, blue_, fillAlpha ) );
				splice.setLineRGB( new RGBa( red_, green_, blue_, lineAlpha ) );
				splice.setLineWeight( ratio <= 1.0 ? 3 : 4 );
			}
			if( sampleSplice.novel ) {
				splice.setLineType( ImageElement.LineType.NOVEL );
			}
		}
	}
}
