/*
 * Immutable-style record of one alternative splice event summarised across a group of samples,
 * with gene symbol and novelty flag stored in inherited Summary fields. The constructor copies its
 * arguments one to one, deriving only absPsi. getPct turns occurrence and group counts into a
 * fraction, and getGroupID builds a key that merges some splice types so related events share a
 * group.
 */
package gartevex.common.sciobject;

/**
 * Group-level summary information for an alternative splice event.
 *
 */
public class GroupSpliceSummary extends Summary {

    public int asId;
    public int graphId;
    public String exons;
    public String spliceType;
    public double psi;
    public double absPsi;
    public double psiDenominator;
    public double magnitude;
    public int startEx;
    public int endEx;
    public String startExonName;
    public String endExonName;
    public double avgRpkm;
    public int numOccur;
    public int groupSize;
    public boolean mostSignificant = false;

    // CONSTRUCTOR
    public GroupSpliceSummary(int as_id, int g_id, String gs, String exs, String st, int ns, double show_psi,
            double psiDenum, int ptn, int gn, double a_rpkm, double magn,
            int start_exon_id, int end_exon_id,
            String start_exon_name, String end_exon_name) {

        asId = as_id;
        graphId = g_id;
        geneSymbol = gs;
        exons = exs;
        spliceType = st;
        novelSplice = ns;
        psi = show_psi;
        // Stores the unsigned PSI so events of either direction can be compared by size alone.
        absPsi = Math.abs(show_psi);
        psiDenominator = psiDenum;
        numOccur = ptn;
        groupSize = gn;
        avgRpkm = a_rpkm;
        magnitude = magn;
        startEx = start_exon_id;
        endEx = end_exon_id;
        startExonName = start_exon_name;
        endExonName = end_exon_name;
    }

    // ACCESSORS
    public double getPct() {
        // Fraction of the group showing the event, e.g. 3 of 12 samples gives 0.25; a groupSize of
        // 0 gives Infinity or NaN from double division.
        return ((double) numOccur) / ((double) groupSize);
    }

    public String getGroupID() {
        // alt acceptor, alt donor and retained intron events are grouped as "ES": graphId_type_startEx_endEx
        String sT = spliceType;
        // Alternative acceptor, alternative donor and retained intron all map to "ES"; other types
        // keep their own abbreviation, so e.g. graph 7, exons 3 to 5 gives "7_ES_3_5".
        if (sT.equals(SpliceType.ALT_ACCEPTOR.getAbbreviation())) {
            sT = "ES";
        } else if (sT.equals(SpliceType.ALT_DONOR.getAbbreviation())) {
            sT = "ES";
        } else if (sT.equals(SpliceType.RETAINED_INTRON.getAbbreviation())) {
            sT = "ES";
        }
        return graphId + "_" + sT + "_" + startEx + "_" + endEx;
    }
}
