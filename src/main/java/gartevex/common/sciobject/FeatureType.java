/*
 * Catalog of protein feature kinds, each tying a one-letter abbreviation, a display name, the
 * matching UniProt feature type text and a FeatureGroup. Colors are computed once per constant
 * from its group. Lookups go from UniProt type text or from an abbreviation back to a constant.
 * The letter case of an abbreviation matters: it separates types in fromAbbrev and decides whether
 * Feature output includes the description.
 */
package gartevex.common.sciobject;

import java.awt.Color;

public enum FeatureType {
	ALL("", "All Events", "", null),
	
	ACTIVESITE("A", "Active site", "active site", FeatureGroup.SMALL_MOLECULE),
	CA("c", "Ca2+ binding", "calcium-binding region", FeatureGroup.SMALL_MOLECULE),
	NP("P", "Nucl. phos. binding", "nucleotide phosphate-binding r", FeatureGroup.SMALL_MOLECULE),
	METAL("m", "Metal binding", "metal ion-binding site", FeatureGroup.SMALL_MOLECULE),
	BINDINGSITE("B", "Binding site", "binding site", FeatureGroup.SMALL_MOLECULE),
	
	ZINCFINGER("z", "Zinc-finger", "zinc finger region", FeatureGroup.DNA_BINDING),
	DNA("N", "DNA binding", "DNA-binding region", FeatureGroup.DNA_BINDING),

	CROSSLINK("r", "Cross-link", "cross-link", FeatureGroup.CHEMICAL_LINKING),
	DISULFIDE("s", "Disulfide bond", "disulfide bond", FeatureGroup.CHEMICAL_LINKING),

	GLYCOSYLATION("g", "Glycosylation", "glycosylation site", FeatureGroup.DECORATION),
	LIPID("l", "Lipid binding", "lipid moiety-binding region", FeatureGroup.DECORATION),

	INTRAMEMBRANE("i", "Intra-membrane", "intramembrane region", FeatureGroup.STRUCTURAL),
	TRANSMEMBRANE("t", "Trans-membrane", "transmembrane region", FeatureGroup.STRUCTURAL),
	COILEDCOIL("o", "Coiled-coil", "coiled-coil region", FeatureGroup.STRUCTURAL),
	TOPOLOGICAL("T", "Topological domain", "topological domain", FeatureGroup.STRUCTURAL),
		
	SIGNAL("p", "Signal peptide", "signal peptide", FeatureGroup.MOTIF),
	MOTIF("M", "Short seq. motif", "short sequence motif", FeatureGroup.MOTIF),

	DOMAIN("D", "Domain", "domain", FeatureGroup.FUNCTION),
	SITE("S", "Site", "site", FeatureGroup.FUNCTION),
	REGION("R", "Region of interest", "region of interest", FeatureGroup.FUNCTION),
	
	NONSTANDARDAA("n", "Non-standard AA", "non-standard amino acid", FeatureGroup.OTHER);

	
	/**
	 * Each constant's fill color comes from its group, and its line color is that fill made
	 * brighter twice; both are fixed when the enum is set up.
	 */
	private FeatureType(String abbrev, String name, String uniProtType, FeatureGroup group){
		this.abbrev = abbrev;
		this.name = name;
		this.uniProtType = uniProtType;
		this.group = group;
		this.color = getColorFromGroup(group);
		this.lineColor = this.color.brighter().brighter();
	}
	
	private String abbrev;
	private String name;
	private String uniProtType;
	private FeatureGroup group;
	private Color color;
	private Color lineColor;
	
	public String getAbbreviation(){
		return abbrev;
	}
	
	public String getName(){
		return name;
	}
	
	public String getUniProtType(){
		return uniProtType;
	}
	
	public Color getColor(){
		return color;
	}
	
	public Color getLineColor(){
		return lineColor;
	}
	
	public FeatureGroup getGroup(){
		return group;
	}
	
	/**
	 * True when the abbreviation has an uppercase letter, since lowercasing then changes it: "D"
	 * gives true and "g" gives false.
	 */
	public boolean printDescription(){
		if(this.abbrev.toLowerCase().equals(abbrev)){
			return false;
		}
		else {
			return true;
		}
	}
	
	/**
	 * Exact, case-sensitive match, so "t" finds TRANSMEMBRANE but "T" finds TOPOLOGICAL; the
	 * result is null for null or unknown input.
	 */
	public static FeatureType fromAbbrev(String abbrev){
		if(abbrev != null){
			for(FeatureType t : FeatureType.values()){
				if(abbrev.equals(t.abbrev)){
					return t;
				}
			}
			
			return null;
		}
		else {
			return null;
		}
	}
	
	/**
	 * Case-insensitive match on the UniProt type text, returning the first constant in declaration
	 * order, so "Transmembrane Region" gives TRANSMEMBRANE; the result is null for null or unknown
	 * text.
	 */
	public static FeatureType fromUniProtType(String uniProtType){
		if(uniProtType != null){
			for(FeatureType t : FeatureType.values()){
				if(uniProtType.equalsIgnoreCase(t.uniProtType)){
					return t;
				}
			}
			
			return null;
		}
		else {
			return null;
		}
	}
	
	@Override
	public String toString(){
		String result = "";
		if(this.abbrev != null && this.abbrev.length() > 0){
			result = new StringBuilder("(").append(this.abbrev).append(") ").toString();
		}
		if(this.name.length() > 0){
			result += name;
		}
		else {
			result += "None";
		}
		return result;
	}
	
	/**
	 * A null group, as for ALL, yields black; every other group has one fixed RGB color.
	 */
	public static Color getColorFromGroup(FeatureGroup group){
		if(group == null){
			return new Color(0, 0, 0);
		}
		else {
			switch(group){
				case SMALL_MOLECULE: return new Color(255, 2, 51);
				case DNA_BINDING: return new Color(102, 153, 102);
				case CHEMICAL_LINKING: return new Color(51, 51, 153);
				case DECORATION: return new Color(153, 102, 102);
				case STRUCTURAL: return new Color(153, 153, 0);
				case MOTIF: return new Color(204, 0, 153);
				case FUNCTION: return new Color(51, 0, 0);
				case OTHER: return new Color(255, 204, 153);
				default: return new Color(0, 0, 0);
			}
		}
	}
}
