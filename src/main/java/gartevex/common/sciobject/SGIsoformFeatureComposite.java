/*
 * Holds one feature merged across isoforms, with summed percentages and the set of composite
 * positions it covers.
 */
package gartevex.common.sciobject;

import java.util.TreeSet;

public class SGIsoformFeatureComposite {

	public int id;
	public String featureDesc;
	public FeatureType featureType;
	public String refLocation;
	public double pct;
	public double pct_2;
	/**
	 * Kept sorted by the TreeSet, so the composite positions come out in ascending order.
	 */
	public TreeSet<Integer> compositePosition;
	public int firstPosition;

	
	public SGIsoformFeatureComposite(int id, FeatureType featureType, String featureDesc, 
			String refLocation, double pct, double pct_2) {
		
		this.id = id;
		this.featureType = featureType;
		this.featureDesc = featureDesc;
		this.refLocation = refLocation;		
		this.pct = pct;
		this.pct_2 = pct_2;
		this.compositePosition = new TreeSet<Integer>();
	}
	
}
