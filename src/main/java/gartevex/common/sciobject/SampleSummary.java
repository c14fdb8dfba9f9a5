/*
 * Holds one gene's per-sample expression and splicing summary, adding read count, RPKM, two
 * scores, event strings and a minor-isoform percentage to the shared Summary fields.
 */
package gartevex.common.sciobject;

public class SampleSummary extends Summary {
    public int totalReads;
    public double rpkm;
    public double altSpliceScore;
    public double bioImapctScore;
    public String spliceEvents;
    public String uniprotEvents;
    public double sumMinorIsoformPct;

    public SampleSummary() {

    }

    public SampleSummary(int id, String geneSymbol, String chr, char strand, int geneStartPos, int geneStopPos, int numExons, int totalReads, double rpkm, double altSpliceScore, double bioImpactScore, String asEvents, String upEvents, int novelSplice) {
        this.id = id;
        this.geneSymbol = geneSymbol;
        this.strand = strand;
        this.chr = chr;
        this.geneStartPos = geneStartPos;
        this.geneStopPos = geneStopPos;
        this.numExons = numExons;
        this.totalReads = totalReads;
        this.rpkm = rpkm;
        this.altSpliceScore = altSpliceScore;
        this.bioImapctScore = bioImpactScore;
        // A null or zero-length event string is stored as an empty string, so spliceEvents and
        // uniprotEvents are never null once this constructor has run.
        this.spliceEvents = (asEvents != null && asEvents.length() >=1) ? asEvents : "";
        this.uniprotEvents = (upEvents != null && upEvents.length() >=1) ? upEvents : "";
        this.novelSplice = novelSplice;
    }
}
