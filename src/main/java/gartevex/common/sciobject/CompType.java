/*
 * Comparison categories; fromOrd maps ordinals 0–3 back, so constant order matters.
 */
package gartevex.common.sciobject;

public enum CompType {
	NONE,
	BOTH,
	SAMP1_ONLY,
	SAMP2_ONLY;
	
	public static CompType fromOrd(int i){
		return CompType.values()[i];
	}
}
