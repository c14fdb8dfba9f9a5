/*
 * Record pairing a gene's exon with a UniProt protein feature and its PSI and average RPKM for a
 * group.
 */
package gartevex.common.sciobject;

/**
 * Group-level protein feature summary information per gene.
 *
 */
public class GroupUniProtSummary extends Summary {

    public int graphId;
    public String exonName;
    public String featureType;
    public String featureDesc;
    public double psi;
    public double absPsi;
    public double avgRpkm;

    // CONSTRUCTOR
    public GroupUniProtSummary(int g_id, String gs, String exon_name, String feat_type,
            String feat_desc, double psi_show, double rpkm) {
        graphId = g_id;
        geneSymbol = gs;
        exonName = exon_name;
        featureType = feat_type;
        featureDesc = feat_desc;
        psi = psi_show;
        // Unsigned PSI lets features be ranked by change size regardless of direction.
        absPsi = Math.abs(psi_show);
        avgRpkm = rpkm;
    }
}
