/*
 * Wraps one composite isoform feature for drawing. Span, type, color and label are read from the
 * feature on each call, while level and y offset are placement values held only here and set by
 * callers. The start comes from firstPosition and the stop from the last entry of
 * compositePosition.
 */
package gartevex.viewer.base.graphic.elements;

import java.awt.Color;

import gartevex.common.sciobject.FeatureType;
import gartevex.common.sciobject.SGIsoformFeatureComposite;

public class CompositeFeatureDraw{

	private SGIsoformFeatureComposite isoFeature;
	private int level, yOffset;
	
	public CompositeFeatureDraw(SGIsoformFeatureComposite feature){
		this.isoFeature = feature;
	}
	
	public int getStart(){
		return this.isoFeature.firstPosition;
	}
	
	public int getStop(){
		return this.isoFeature.compositePosition.last();
	}
	
	public FeatureType getFeatureType(){
		return this.isoFeature.featureType;
	}
	
	public Color getColor(){
		return this.isoFeature.featureType.getColor();
	}
	
	public boolean isFirstAA(int aaPos){
		return (this.isoFeature.firstPosition == aaPos);
	}
	
	public boolean isLastAA(int aaPos){
		return (this.isoFeature.compositePosition.last() == aaPos);
	}
	
	/**
	 * Checks membership in the position collection, so a position between getStart and getStop can
	 * still fall outside the feature.
	 */
	public boolean containsAA(int aaPos){
		return this.isoFeature.compositePosition.contains(aaPos);
	}
	
	public int getLevel(){
		return level;
	}
	
	public void setLevel(int level){
		this.level=level;
	}

	public int getYOffset(){
		return yOffset;
	}
	
	public void setYOffset(int yOffset){
		this.yOffset=yOffset;
	}
	
	/**
	 * For an abbreviation X and description d, this gives "X:d" when printDescription is true, and
	 * just "X" otherwise.
	 */
	public String getWriteContent(){
		if(this.isoFeature.featureType.printDescription()){
			return this.isoFeature.featureType.getAbbreviation()+":"+this.isoFeature.featureDesc;
		}
		return this.isoFeature.featureType.getAbbreviation();
	}
	
	public boolean isSameFeature(SGIsoformFeatureComposite feature){
		return this.isoFeature.equals(feature);
	}
}
