package gartevex.analyze.sciobj;

import java.util.ArrayList;
import java.util.HashMap;

public class GeneCounts {

	public int reads_samp1;
	public int reads_samp2;
	public double rpkm_samp1;
	public double rpkm_samp2;

	public HashMap<Integer, ArrayList<SpliceCounts>> splices = new HashMap<Integer, ArrayList<SpliceCounts>>();
	public HashMap<Integer, ExonCounts> exons = new HashMap<Integer, ExonCounts>();
	public HashMap<String, ArrayList<AttribCounts>> attribs = new HashMap<String, ArrayList<AttribCounts>>();
	public ArrayList<IsoformCounts> isoforms = new ArrayList<IsoformCounts>();

	public GeneCounts(int r1, int r2, double rpkm1, double rpkm2) {
		this.reads_samp1 = r1;
		this.reads_samp2 = r2;
		this.rpkm_samp1 = rpkm1;
		this.rpkm_samp2 = rpkm2;
	}

	public void addSplice(SpliceCounts sc) {
		ArrayList<SpliceCounts> sList = this.splices.get(sc.from_exon_id);
		if (sList == null) {
			sList = new ArrayList<SpliceCounts>();
			splices.put(sc.from_exon_id, sList);
		}
		sList.add(sc);
	}

	public void addExon(ExonCounts ex) {
		exons.put(ex.exon_id, ex);
	}

	public void addAttrib(AttribCounts attrib) {
		ArrayList<AttribCounts> aList = this.attribs.get(attrib.attrib_type);
		if (aList == null) {
			aList = new ArrayList<AttribCounts>();
			attribs.put(attrib.attrib_type, aList);
		}
		aList.add(attrib);
	}

	public void addIsoform(IsoformCounts iso) {
		isoforms.add(iso);
	}
}
