/*
 * Plain record of one exon's protein span within an isoform, with its reading frame.
 */
package gartevex.common.sciobject;

public class SGIsoformExon {

	public String exName;
	public int start_pos;
	public int stop_pos;
	public int frame;
	
	public SGIsoformExon() {
		
	}
	public SGIsoformExon(String exName, int start_pos, int stop_pos, int frame) {
		this.exName = exName;
		this.start_pos = start_pos;
		this.stop_pos = stop_pos;
		this.frame = frame;
	}
}
