/*
 * Models a gene's splice graph: its exons, the isoforms built on them, and the gene's coordinates.
 * Lookups scan the exon list in order and return null or 0 when nothing matches. setExonMaxSeqLen
 * reads the isoforms, so they must be loaded before it runs. getCompositeIsoform builds a
 * composite from the isoforms once and then caches it, so isoforms added after the first call are
 * left out of it.
 */
package gartevex.common.sciobject;

import java.util.ArrayList;
import java.util.Collections;

import gartevex.common.sciobject.exonattrib.AttribType;

public class SpliceGraph {
    public int id;
    public String geneSymbol;
    public String chr;
    public char strand = '+';
    public int geneStartPos;
    public int geneStopPos;
    public String species;
    private ArrayList<String> seqs;
    public ArrayList<SGExon> exons;
    public ArrayList<SGIsoform> isoforms;
    /**
     * Stays null until getCompositeIsoform first builds it.
     */
    private SGIsoformComposite isoComp;

    public SpliceGraph() {
        this.exons = new ArrayList<SGExon>();
        this.isoforms = new ArrayList<SGIsoform>();
        this.isoComp = null;
    }



    public ArrayList<SGExon> getAllExons() {
        return this.exons;
    }

    /**
     * Returns the first exon whose id matches, or null if none does.
     */
    public SGExon findExonById(int exon_id) {
        for (SGExon exon : exons) {
            if (exon.id == exon_id)
                return exon;
        }
        return null;
    }

    public SGExon findExonByName(String exName) {
        for (SGExon exon : exons) {
            if (exon.name.equals(exName)) return exon;
        }
        return null;
    }

    /**
     * Builds a new list on each call, holding the exons tagged FIRST_EXON in list order.
     */
    public ArrayList<SGExon> getFirstExons() {
        ArrayList<SGExon> firstExons = new ArrayList<SGExon>();
        for (SGExon exon : exons) {
            if (exon.hasAttrib(AttribType.FIRST_EXON))
                firstExons.add(exon);
        }
        return firstExons;
    }

    public ArrayList<SGExon> getLastExons() {
        ArrayList<SGExon> lastExons = new ArrayList<SGExon>();
        for (SGExon exon : exons) {
            if (exon.hasAttrib(AttribType.LAST_EXON))
                lastExons.add(exon);
        }
        return lastExons;
    }

    /**
     * For each exon, sets maxProtSeq to the largest length any isoform reports for that exon's
     * name, or 0 when there are no isoforms.
     */
    public void setExonMaxSeqLen() {
        for (SGExon ex : this.exons) {
            ex.maxProtSeq = 0;
            for (SGIsoform iso : this.isoforms) {
                int len = iso.getSeqLen(ex.name);
                if (len > ex.maxProtSeq) {
                    ex.maxProtSeq = len;
                }
            }
        }
    }

    /**
     * If several exons share a name, the size of the last match is returned; an unknown name gives
     * 0.
     */
    public int getExonSize(String exName) {
        int size = 0;
        for (SGExon ex : exons) {
            if (ex.name.equals(exName))
                size = ex.size();
        }
        return size;
    }

    public int getExonMaxProtSize(String exName) {
        int size = 0;
        for (SGExon ex : exons) {
            if (ex.name.equals(exName))
                size = ex.maxProtSeq;
        }
        return size;
    }

    /**
     * Uses the graphStopPos of the last exon in the list, so the result is the graph size only
     * when that exon ends furthest; an empty graph gives 0.
     */
    public int getGraphSize() {
        if (this.exons.size() > 0) {
            return this.exons.get(exons.size()-1).graphStopPos;
        }

        return 0;
    }


    public SGIsoformComposite getCompositeIsoform() {
        // A cached composite is returned as it is, without being rebuilt.
        if (isoComp != null) return isoComp;
        // else, create the composite....
        this.isoComp = new SGIsoformComposite(this);
        for (SGIsoform iso : isoforms) {
            isoComp.addIsoform(iso);
        }
        isoComp.normalizeFeaturePct();

        // now, before returning, is to sort the exons...
        Collections.sort(isoComp.isoExons);

        return isoComp;
    }
}
