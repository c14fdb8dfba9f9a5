/*
 * Broad categories of protein features, each with a display name; FeatureType assigns one per type
 * and derives its color from it.
 */
package gartevex.common.sciobject;

public enum FeatureGroup {
	SMALL_MOLECULE("Small Molecule"),
	DNA_BINDING("DNA Binding"),
	CHEMICAL_LINKING("Chemical Linking"),
	DECORATION("Protein Mod"),
	STRUCTURAL("Structural"),
	MOTIF("Motif"),
	FUNCTION("Function"),
	OTHER("Other");
	
	private FeatureGroup(String name){
		this.name = name;
	}
	
	private String name;
	
	public String getName(){
		return name;
	}
	
	/**
	 * Matches display names ignoring case, so "protein mod" gives DECORATION; the result is null
	 * for null or unmatched names.
	 */
	public static FeatureGroup fromName(String name){
		if(name != null){
			for(FeatureGroup g : FeatureGroup.values()){
				if(name.equalsIgnoreCase(g.name)){
					return g;
				}
			}
			return null;
		}
		else{
			return null;
		}
	}
}
