/*
 * Records one UniProt feature that falls on an exon in a sample, with its PSI value and RPKM.
 */
package gartevex.common.sciobject;

public class SampleUniProtSummary  extends Summary{

    public int graphId;
    public String exonName;
    public String featureType;
    public String featureDesc;
    public double psi;
    public double absPsi;
    public double rpkm;

    public SampleUniProtSummary(int graphId, String symbol, String exonName, String featureType, String featureDesc, double psi, double rpkm) {
        this.graphId = graphId;
        this.geneSymbol = symbol;
        this.exonName = exonName;
        this.featureType = featureType;
        this.featureDesc = featureDesc;
        this.psi = psi;
        // absPsi keeps only the size of psi, so psi values of -0.3 and 0.3 both give 0.3.
        this.absPsi = Math.abs(psi);
        this.rpkm = rpkm;
    }
}
