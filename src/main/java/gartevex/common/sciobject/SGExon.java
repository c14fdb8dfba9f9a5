package gartevex.common.sciobject;

import java.util.ArrayList;
import java.util.Iterator;

import gartevex.common.config.ConfigurationException;
import gartevex.common.config.Range;
import gartevex.common.sciobject.exonattrib.AttribType;
import gartevex.common.sciobject.exonattrib.ExonAttribute;
import gartevex.common.sciobject.exonattrib.NtAttribute;

/**
 * Concrete implementation of an exon in a splice graph.
 * @see SpliceGraph
 */
public class SGExon implements Comparable<SGExon> {

    public int id;
    public int chrStartPos;
    public int chrStopPos;
    public String name;
    public int graphStartPos;
    public int graphStopPos;
    public String ntSeq; // nucleotide sequence
    public int occurrence;
    public ArrayList<ExonAttribute> exAttribs = new ArrayList();
    public Iterator<ExonAttribute> attribIter = null; // records current iterator for a particular attribute (subset) iteration.  Iterator set/cleared via get/getNextAttrib
    public ArrayList<SGSplice> spliceInto = new ArrayList(); // list of splices from previous exon instance (ie, from in)
    public ArrayList<SGSplice> spliceOut = new ArrayList();  // list of splices out to target exon (ie out)
    public int maxProtSeq;
    public String codingStartToEndNtSeq = "";
    public String uniprotNtSeq = "";
    public String uniprotAaSeq = "";
    public String aaSeqFrame0 = "";     // amino acid sequence in open reading frame 0
    public String aaSeqFrame1 = "";     // amino acid sequence in open reading frame 1
    public String aaSeqFrame2 = "";     // amino acid sequence in open reading frame 2
    public boolean aaSeqFrame0UniProtHit = false;
    public boolean aaSeqFrame1UniProtHit = false;
    public boolean aaSeqFrame2UniProtHit = false;
    public int aaSeqLenMod3 = -1;
    public boolean aaSeqUniProtHit = false;

    // CONSTRUCTORS
    /**
     * Copy constructor.
     *
     * @param old_ex the old exon to be copied, must not be null.
     */
    public SGExon(SGExon old_ex) {

        id = old_ex.id;
        chrStartPos = old_ex.chrStartPos;
        chrStopPos = old_ex.chrStopPos;
        name = old_ex.name;
        graphStartPos = old_ex.graphStartPos;
        graphStopPos = old_ex.graphStopPos;
        ntSeq = old_ex.ntSeq;
        occurrence = old_ex.occurrence;
        exAttribs = old_ex.exAttribs;
        attribIter = old_ex.attribIter;
        spliceInto = old_ex.spliceInto;
        spliceOut = old_ex.spliceOut;
        maxProtSeq = old_ex.maxProtSeq;

        codingStartToEndNtSeq = old_ex.codingStartToEndNtSeq;
        uniprotNtSeq = old_ex.uniprotNtSeq;
        uniprotAaSeq = old_ex.uniprotAaSeq;
        aaSeqFrame0 = old_ex.aaSeqFrame0;
        aaSeqFrame1 = old_ex.aaSeqFrame1;
        aaSeqFrame2 = old_ex.aaSeqFrame2;
        aaSeqFrame0UniProtHit = old_ex.aaSeqFrame0UniProtHit;
        aaSeqFrame1UniProtHit = old_ex.aaSeqFrame1UniProtHit;
        aaSeqFrame2UniProtHit = old_ex.aaSeqFrame2UniProtHit;
        aaSeqLenMod3 = old_ex.aaSeqLenMod3;
        aaSeqUniProtHit = old_ex.aaSeqUniProtHit;
    }

    /**
     * Default (empty) constructor
     */
    public SGExon() {
    }

    /**
     * Simple constructor.  Sets chrStartPos, chrStopPos,and occurrence.
     *
     * @param startPos genomic start position
     * @param stopPos  genomic stop position
     */
    public SGExon(int startPos, int stopPos, int occurrence) {
        this.chrStartPos = startPos;
        this.chrStopPos = stopPos;
        this.occurrence = occurrence;
    }

    /**
     * add an exon attribute, or increment the count if an equal attribute already exists
     */
    public void addAttrib(ExonAttribute exAtt) {
        for (ExonAttribute a : exAttribs) {
            if (a.equals(exAtt)) {
                // increment
                a.count++;
                return;
            }
        }
        // not found - add it!
        exAttribs.add(exAtt);
    }

    /**
     * called to test if this exon has the specified attribute type
     */
    public boolean hasAttrib(AttribType aType) {
        for (ExonAttribute exAtt : exAttribs) {
            if (exAtt.type == aType) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tests to see if this exon has the specified attribute.
     *
     * @param exAtt attribute to be tested
     * @return true if exAtt is found.
     */
    public boolean hasAttrib(ExonAttribute exAtt) {
        for (ExonAttribute a : exAttribs) {
            if (a.equals(exAtt)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gets the first ExonAttribute of the specified type.
     *
     * @param aType attribute type for which to search, if null then returns first attribute - works in conjunction
     *              with getNextAttrib.
     * @return ExonAttribute if found, else null.
     */
    public ExonAttribute getAttrib(AttribType aType) {
        ExonAttribute a = null;
        // record the iterator in case we need to call getNext with a particular aType
        attribIter = exAttribs.iterator();
        if (aType != null) {
            // search
            while (attribIter.hasNext()) {
                a = attribIter.next();
                if (a.type == aType) {
                    break;
                }
            }
            if (a != null) {
                if (a.type != aType) {
                    a = null;
                }
            }
        } else {
            // get first (if one exists)
            if ( attribIter.hasNext() ) {
                a = attribIter.next();
            }
        }
        // clear iter if null - i.e. no more attribs of requested type
        if (a == null) {
            attribIter = null;
        }
        return a;
    }

    /**
     * Gets the next ExonAttribute (from the last call to getAttrib) of a particular type.
     * If no more exist then returns null.
     *
     * @param aType - attribute type to search for, or null for the next attribute of any type.
     * @return the next ExonAttribute of type aType in the exon, or null.
     */
    public ExonAttribute getNextAttrib(AttribType aType) {
        ExonAttribute a = null;
        // check iter
        if (attribIter == null) {
            attribIter = exAttribs.iterator();
        }
        if (aType != null) {
            while (attribIter.hasNext()) {
                a = attribIter.next();
                if (a.type == aType) {
                    break;
                }
            }
            if (a != null) {
                if (a.type != aType) {
                    a = null;
                }
            }
        } else {
            if ( attribIter.hasNext() ) {
                a = attribIter.next();
            }
        }
        // clear iter if null - i.e. no more attribs of requested type
        if (a == null) {
            attribIter = null;
        }
        return a;
    }

    /**
     * Find the most popular start coding attribute.  If a candidate is not more popular than the current one,
     * the one nearest the exon start is preferred.
     *
     * @return the most popular StartCodeAttribute
     */
    public NtAttribute findFirstCDS() {
        NtAttribute result = null;
        for (ExonAttribute a : exAttribs) {
            if (a.type == AttribType.START_CODING) {
                if (result == null) {
                    result = (NtAttribute) a; // the first one found
                } else if (a.count > result.count) {
                    result = (NtAttribute) a;
                } else {
                    // otherwise take the one closest to the exon start
                    if (this.chrStartPos <= this.chrStopPos) {
                        if (((NtAttribute) a).chrPos < result.chrPos) {
                            result = (NtAttribute) a;
                        }
                    } else {
                        if (((NtAttribute) a).chrPos > result.chrPos) {
                            result = (NtAttribute) a;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Finds the stop coding (or premature stop) attribute furthest towards the exon end.
     *
     * @return the furthest stop attribute on this exon, or null if none.
     */
    public NtAttribute findLastCDS() {
        NtAttribute result = null;
        for (ExonAttribute a : exAttribs) {
            if (a.type == AttribType.STOP_CODING || a.type == AttribType.PREMATURE_STOP) {
                if (result == null) {
                    result = (NtAttribute) a; // the first one found
                } else {
                    // take the one furthest towards the exon end
                    if (this.chrStartPos <= this.chrStopPos) {
                        if (((NtAttribute) a).chrPos > result.chrPos) {
                            result = (NtAttribute) a;
                        }
                    } else {
                        if (((NtAttribute) a).chrPos < result.chrPos) {
                            result = (NtAttribute) a;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Search this exon for a specific splice defined by its target exon.
     *
     * @param exName the name of the target exon of the splice to find.
     * @return the SGSplice if found, else null.
     */
    public SGSplice findSpliceByTarget(String exName) {
        for (SGSplice s : spliceOut) {
            if (s.exon.name.equals(exName)) {
                return s;
            }
        }
        return null;
    }

    /**
     * Get the total number of incoming splices, accounting for multiple occurrence.
     */
    public int totalSplicesIn() {
        int result = 0;
        for (SGSplice s : spliceInto) {
            result += s.occurrence;
        }
        return result;
    }

    /**
     * Returns the number of splices into the exon.
     * 
     * @param includeNovel - optional setting to include novel splices in the count.
     */
    public int numSplicesIn(boolean includeNovel) {
        int result = 0;
        for (SGSplice s : spliceInto) {
            if (!s.novel || includeNovel) {
                result++;
            }
        }
        return result;
    }

    /**
     * Get the total number of outgoing splices, accounting for multiple occurrence.
     */
    public int totalSplicesOut() {
        int result = 0;
        for (SGSplice s : spliceOut) {
            result += s.occurrence;
        }
        return result;
    }

    /**
     * Returns the number of splices out from the exon.
     * 
     * @param includeNovel - optional setting to include novel splices in the count.
     */
    public int numSplicesOut(boolean includeNovel) {
        int result = 0;
        for (SGSplice s : spliceOut) {
            if (!s.novel || includeNovel) {
                result++;
            }
        }
        return result;
    }

    /**
     * Tests whether this is a partial exon.
     * 
     * @return true if a partial exon, i.e. one with at least one out-splice of type NO_SPLICE
     */
    public boolean partialExon() {
        for(SGSplice s : spliceOut) {
            if (s.type == SGSplice.SpliceType.NO_SPLICE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Help function to calculate exon nt size.
     *
     * @return length of exon in nts.
     */
    public int size() {
        return Math.abs(chrStopPos - chrStartPos) + 1;
    }

    public Range getUTRPosition() {
        Range r = null;
        // get the utr start and end positions
        if (hasAttrib(AttribType.UTR_START)) {
            ExonAttribute startUTR = getAttrib(AttribType.UTR_START);
            ExonAttribute stopUTR = getAttrib(AttribType.UTR_STOP);
            if (startUTR != null && stopUTR != null) {
                try {
                    r = new Range(((NtAttribute) startUTR).chrPos, ((NtAttribute) stopUTR).chrPos);
                } catch (ConfigurationException ex) {
                }
            }
        }
        return r;
    }

    @Override
    /**
     * Required Comparable interface.  If both exons are reversed (start >= stop) they are ordered by descending
     * chrStartPos, then descending chrStopPos; otherwise by ascending chrStartPos, then ascending chrStopPos.
     *
     * @return 0 if the coordinates are equal, else a positive or negative value according to the order above.
     */
    public int compareTo(SGExon sgEx) {

        if (this.chrStartPos >= this.chrStopPos && sgEx.chrStartPos >= sgEx.chrStopPos) {
            if (sgEx.chrStartPos > this.chrStartPos) {
                return 1;
            } else if (sgEx.chrStartPos < this.chrStartPos) {
                return -1;
            } else {
                // start is same so compare the stop
                if (sgEx.chrStopPos > this.chrStopPos) {
                    return 1;
                } else if (sgEx.chrStopPos < this.chrStopPos) {
                    return -1;
                } else {
                    return 0;
                }
            }
        } else {
            // forward
            if (sgEx.chrStartPos < this.chrStartPos) {
                return 1;
            } else if (sgEx.chrStartPos > this.chrStartPos) {
                return -1;
            } else {
                // start is same so compare the stop
                if (sgEx.chrStopPos < this.chrStopPos) {
                    return 1;
                } else if (sgEx.chrStopPos > this.chrStopPos) {
                    return -1;
                } else {
                    return 0;
                }
            }
        }
    }

    /**
     * Coordinate-based equality checker.
     *
     * @return true if the coords of sgEx match.  Name, etc, are not checked.
     */
    public boolean equals(SGExon sgEx) {
        if (sgEx.chrStartPos != chrStartPos) {
            return false;
        }
        if (sgEx.chrStopPos != chrStopPos) {
            return false;
        }
        return true;
    }
}
