/*
 * Wraps one isoform feature for drawing as a single span from start to stop. Type, color, priority
 * and label are read from the feature on each call, while level and y offset are placement values
 * held only here and set by callers.
 */
package gartevex.viewer.base.graphic.elements;

import java.awt.Color;

import gartevex.common.sciobject.FeatureType;
import gartevex.common.sciobject.SGIsoformFeature;

public class FeatureDraw{

	private SGIsoformFeature isoFeature;
	private int level, yOffset;
	
	public FeatureDraw(SGIsoformFeature feature){
		this.isoFeature = feature;
	}
	
	public int getStart(){
		return this.isoFeature.start;
	}
	
	public int getStop(){
		return this.isoFeature.stop;
	}
	
	public FeatureType getFeatureType(){
		return this.isoFeature.featureType;
	}
	
	public Color getColor(){
		return this.isoFeature.featureType.getColor();
	}
	
	public int getPriority() {
		return this.isoFeature.priority;
	}
	
	public boolean isFirstAA(int aaPos){
		return (this.isoFeature.start == aaPos);
	}
	
	public boolean isLastAA(int aaPos){
		return (this.isoFeature.stop == aaPos);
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
	 * The label is the type abbreviation, followed by ":" and the feature description only when
	 * the type's printDescription returns true.
	 */
	public String getWriteContent(){
		if(this.isoFeature.featureType.printDescription()){
			return this.isoFeature.featureType.getAbbreviation()+":"+this.isoFeature.featureDesc;
		}
		return this.isoFeature.featureType.getAbbreviation();
	}
	
	public boolean isSameFeature(SGIsoformFeature feature){
		return this.isoFeature.equals(feature);
	}
}
