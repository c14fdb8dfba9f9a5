/*
 * Splits one UniProt protein sequence into per-exon stretches. The constructor loads the sequence.
 * Callers then add exon stretches by inclusive residue offsets. handleUnassignedAas fills the
 * uncovered gaps with unnamed elements, which lets elements be looked up by exon name afterwards.
 * The gap filling assumes the elements were added in ascending, non-overlapping order.
 */
package gartevex.common.util;

import java.util.ArrayList;

import gartevex.common.sciobject.Feature;

public class UniProtExonAlignment {

    /**
     * One stretch of the protein; start and stop are 0-based inclusive offsets into the sequence,
     * and seq holds exactly those residues.
     */
    public class UniProtExonElement {

        public String exonName = null;
        public int start = -1;
        public int stop = -1;
        public String seq = null;
        /**
         * Both stay -1 unless set by outside code, since nothing here assigns them.
         */
        public double pct1 = -1;
        public double pct2 = -1;

        public UniProtExonElement(String inputExonName, int inputStart, int inputStop, String inputSeq) {
            exonName = inputExonName;
            start = inputStart;
            stop = inputStop;
            seq = inputSeq;
        }
    }

    public String uniProtId = null;
    public String uniProtSeq = null;

    public ArrayList<UniProtExonElement> uniProtExonElements = null;

    public ArrayList<Feature> features = null;

    public UniProtExonAlignment(String uniProtId) {
        this.uniProtId = uniProtId;
        try {
            // Any failure while fetching is rethrown as IllegalStateException, and the lists are
            // left null in that case.
            this.uniProtSeq = DB.getUniProtProtSeq(uniProtId);
            this.uniProtExonElements = new ArrayList<>();
            this.features = new ArrayList<>();
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException(e);
        }
    }

    public void addUniProtExonElement(String exonName, int start, int stop) {
        // stop + 1 because substring's end is exclusive; start 5, stop 9 gives five residues.
        // Offsets outside the sequence throw StringIndexOutOfBoundsException.
        String seq = this.uniProtSeq.substring(start, stop + 1);
        UniProtExonElement uniProtExonElement = new UniProtExonElement(exonName, start, stop, seq);
        this.uniProtExonElements.add(uniProtExonElement);
    }

    // Fills the stretches of the protein sequence not covered by any exon element
    // (before the first, between neighbours, after the last) with unnamed elements.
    public void handleUnassignedAas() {
        // Throws IndexOutOfBoundsException if no element has been added yet.
        UniProtExonElement firstUniProtExonElement = this.uniProtExonElements.get(0);
        int firstUniProtExonElementStart = firstUniProtExonElement.start;
        if (firstUniProtExonElementStart > 0) {
            String seq = this.uniProtSeq.substring(0, firstUniProtExonElementStart);
            UniProtExonElement uniProtExonElement = new UniProtExonElement("", 0, firstUniProtExonElementStart - 1, seq);
            this.uniProtExonElements.add(0, uniProtExonElement);
        }
        for (int elementNo = 1; elementNo < this.uniProtExonElements.size(); elementNo++) {
            int curElementStart = this.uniProtExonElements.get(elementNo).start;
            int prevElementStop = this.uniProtExonElements.get(elementNo - 1).stop;
            // Overlapping or touching neighbours give a difference of at most 1, so no filler is
            // made. Example: prev stop 9, current start 15 makes a filler covering 10..14.
            if ((curElementStart - prevElementStop) > 1) {
                String seq = this.uniProtSeq.substring(prevElementStop + 1, curElementStart);
                UniProtExonElement uniProtExonElement = new UniProtExonElement("", prevElementStop + 1, curElementStart - 1, seq);
                // The filler takes index elementNo, so the next pass compares the shifted original
                // element with this filler; they are adjacent and nothing more is inserted.
                this.uniProtExonElements.add(elementNo, uniProtExonElement);
            }
        }
        UniProtExonElement lastUniProtExonElement = this.uniProtExonElements.get(this.uniProtExonElements.size() - 1);
        int lastUniProtExonElementStop = lastUniProtExonElement.stop;
        int uniProtSeqLen = this.uniProtSeq.length();
        // With sequence length 30 and last stop 20, a filler covering 21..29 is appended.
        if (lastUniProtExonElementStop < uniProtSeqLen - 1) {
            String seq = this.uniProtSeq.substring(lastUniProtExonElementStop + 1);
            UniProtExonElement uniProtExonElement = new UniProtExonElement("", lastUniProtExonElementStop + 1, uniProtSeqLen - 1, seq);
            this.uniProtExonElements.add(uniProtExonElement);
        }
    }

    public UniProtExonElement getUniProtExonAlignmentByExonName(String exonName) {
        UniProtExonElement returnUniProtExonElement = null;
        for (UniProtExonElement uniProtExonElement : this.uniProtExonElements) {
            // Returns the first match only; asking for "" finds the first unnamed filler, and no
            // match returns null.
            if (uniProtExonElement.exonName.equals(exonName)) {
                returnUniProtExonElement = uniProtExonElement;
                break;
            }
        }
        return returnUniProtExonElement;
    }

}
