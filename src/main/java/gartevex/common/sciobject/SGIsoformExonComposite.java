package gartevex.common.sciobject;

public class SGIsoformExonComposite implements Comparable<SGIsoformExonComposite> {

	public String exName;
	public String sequence;
	public double pct;
	public double pct_2;
	public boolean first;
	private int exNum;
	private int exSubNum;
	private String[] temp;
	
	public SGIsoformExonComposite() {
		
	}
	
	public SGIsoformExonComposite(String exName, String sequence, double pct,	double pct_2, boolean first) {
		this.exName = exName;
		this.sequence = sequence;
		this.pct = pct;
		this.pct_2 = pct_2;
		this.first = first;
		
		// Parse the exon number to enable a numerical compare function
		temp = exName.split("\\.",2);
		
		// Exon name consists of an integer plus a subinteger
		if(temp.length == 2) {
			exNum = Integer.parseInt(temp[0]);
			exSubNum = Integer.parseInt(temp[1]);
		}
		
		// Exon name is just an integer
		else {
			exNum = Integer.parseInt(temp[0]);
			exSubNum = 0;
		}
	}
	@Override
	public int compareTo(SGIsoformExonComposite ex) {
		if(this.exNum > ex.exNum)
			return 1;
		else if(this.exNum < ex.exNum)
			return -1;
		else {
			if(this.exSubNum > ex.exSubNum)
				return 1;
			else if(this.exSubNum < ex.exSubNum)
				return -1;
			else {
				if(this.pct < ex.pct)
					return 1;
				else if(this.pct > ex.pct)
					return -1;
				else
					return 0;
			}
		}
	}
}
