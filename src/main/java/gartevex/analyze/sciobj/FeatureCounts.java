package gartevex.analyze.sciobj;

import gartevex.common.sciobject.FeatureType;

public class FeatureCounts {

	public int featureID;
	public String location;
	public String exonName;
	public int priority;
	public FeatureType type;
	public double pct1;
	public double pct2;

	public FeatureCounts(int featureID, String location, String exonName, int priority, FeatureType type,
			double pct1, double pct2) {
		this.featureID = featureID;
		this.location = location;
		this.exonName = exonName;
		this.priority = priority;
		this.type = type;
		this.pct1 = pct1;
		this.pct2 = pct2;
	}
}
