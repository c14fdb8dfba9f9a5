/*
 * Summary row for one splice graph across a group: gene location in inherited Summary fields plus
 * read and RPKM statistics and the pipe-joined splice and protein event strings. The full
 * constructor copies its arguments, normalising only the event strings; the empty constructor
 * leaves every field at its Java default.
 */
package gartevex.common.sciobject;

/**
 * Group-level summary information for a splice graph.
 *
 */
public class GroupSummary extends Summary {

    public int avgReads;
    public double avgRPKM;
    public double RPKMStd;
    public int numSamples;
    public double altSpliceRPKM;
    public double altProtRPKM;
    public String altSpliceEvents;
    public String altProtEvents;

    // CONSTRUCTOR (empty)
    public GroupSummary() {
    }

    // CONSTRUCTOR
    public GroupSummary(int id_value, String sym, String chr_value, char strand_value,
            int st_pos, int en_pos,
            int ex_cnt, int avgReads, double avgRPKM, double RPKMStd,
            int sampleSize, double altSpliceRPKM, double altProtRPKM,
            String altSpliceEvents, String altProtEvents, int novelSplice) {
        id = id_value;
        geneSymbol = sym;
        strand = strand_value;
        chr = chr_value;

        geneStartPos = st_pos;
        geneStopPos = en_pos;
        numExons = ex_cnt;

        this.avgReads = avgReads;
        this.avgRPKM = avgRPKM;
        this.RPKMStd = RPKMStd;
        numSamples = sampleSize;
        this.altSpliceRPKM = altSpliceRPKM;
        this.altProtRPKM = altProtRPKM;
        // Null or empty event text is stored as "", so later string operations on these fields
        // never see null after this constructor.
        if (altSpliceEvents == null || altSpliceEvents.length() < 1) {
            this.altSpliceEvents = "";
        } else {
            this.altSpliceEvents = altSpliceEvents;
        }
        if (altProtEvents == null || altProtEvents.length() < 1) {
            this.altProtEvents = "";
        } else {
            this.altProtEvents = altProtEvents;
        }
        this.novelSplice = novelSplice;
    }
}
