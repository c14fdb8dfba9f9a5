/*
 * Describes one annotated protein feature located on an isoform by residue range, with its type
 * taken from a UniProt type string.
 */
package gartevex.common.sciobject;

public class SGIsoformFeature {

	public int id;
	public String featureDesc;
	public int start;
	public int stop;
	public double identity;
	public int priority;
	public FeatureType featureType;
	public String refLocation;
	public String exonName;

	public SGIsoformFeature(int id, String featureType, String featureDesc, int start, int stop,
			double identity, int priority) {
		this.id = id;
		this.featureType = FeatureType.fromUniProtType(featureType);
		this.featureDesc = featureDesc;
		this.start = start;
		this.stop = stop;
		this.identity = identity;
		this.priority = priority;
	}
	
	public SGIsoformFeature(int id, String featureType, String featureDesc,
			int start, int stop, double identity, int priority, 
			String refLocation, String exName) {
		// Features built with the shorter constructor keep refLocation and exonName null, although
		// composite merging and span extraction read both.
		this(id, featureType, featureDesc, start, stop, identity, priority);
		this.refLocation = refLocation;
		this.exonName = exName;
	}
	/**
	 * Features match on start, stop, type name and description; id, identity, priority and
	 * location are ignored.
	 */
	public boolean equals(SGIsoformFeature feature) {
		if(this.start != feature.start)
			return false;
		else if(this.stop != feature.stop)
			return false;
		else if(!this.featureType.getName().equals(feature.featureType.getName()))
			return false;
		else if(!this.featureDesc.equals(feature.featureDesc))
			return false;
		else
			return true;
	}
}
