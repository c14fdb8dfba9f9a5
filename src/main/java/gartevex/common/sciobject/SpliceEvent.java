package gartevex.common.sciobject;

import java.util.ArrayList;

public class SpliceEvent {
    public SpliceType eventType;
    public String direction = "";
    public double AltSpliceRPKM = 0;
    public double deltaPSI = 0;
    public double PSI = 0;
    public double PSI_denominator = 0;
    public double proportion = 0;
    public double pValue = -1;
    public String geneID = "";
    public int graphID = 0;
    public boolean hasNovelSplice = false;
    public int path1counts = 0;
    public int path2counts = 0;
    public double magnitude = 0.0;

    public ArrayList<SGExon> exons;
    public ArrayList<SGExon> exons2;
    public SGExon detectedAt;
    public SGExon terminateAt;

    public SpliceEvent(SpliceType eventtype) {
        this.eventType = eventtype;
        this.exons = new ArrayList<SGExon>();
        this.exons2 = new ArrayList<SGExon>();
        this.detectedAt = null;
        this.terminateAt = null;
    }

    public void addExon(SGExon exon) {
        if (exons.contains(exon)) return;

        // keep it nice and tidy- order the exons by graph_pos_start for this primary path.

        if (exons.size() == 0) {
            exons.add(exon);
        }
        else {
            boolean added = false;
            for (int i =0; i < exons.size(); i++) {
                if (exon.graphStartPos < exons.get(i).graphStartPos) {
                    exons.add(i, exon);
                    added = true;
                    break;
                }
            }
            // still here but not added.
            if (!added) exons.add(exon);
        }
    }

    public void addExonAltPath(SGExon exon) {
        if (exons2.contains(exon)) return;

        // keep it nice and tidy- order the exons by graph_pos_start for this alt path

        if (exons2.size() == 0) {
            exons2.add(exon);
        }
        else {
            boolean added = false;
            for (int i =0; i < exons2.size(); i++) {
                if (exon.graphStartPos < exons2.get(i).graphStartPos) {
                    exons2.add(i, exon);
                    added = true;
                    break;
                }
            }
            // still here but not added.
            if (!added) exons2.add(exon);
        }
    }

    @Override
    public String toString() {
        String output = eventType.getAbbreviation() + direction;

        if (exons.size() > 0) {
            output += ";" + exons.get(0).name;
            for (int i =1; i< exons.size(); i++) {
                output += ":" + exons.get(i).name;
            }

            if (exons2.size() > 0) {
                output += "|" + exons2.get(0).name;
                for (int i =1; i< exons2.size(); i++) {
                    output += ":" + exons2.get(i).name;
                }
            }
        }
        return output;
    }

    /*
        OUTPUT FORMAT: graphID-abbrev[D<exid>][T<exid>];e1:e2:e3|e1:e4-[f|t]
        D = detected at site of event
        T = terminates at site of event
     */
    public String toKeyString() {
        String output = graphID + "-" + eventType.getAbbreviation();

        if (detectedAt != null) {
            output += "D" + detectedAt.id;
        }
        if (terminateAt != null) {
            output += "T" + terminateAt.id;
        }


        if (exons.size() > 0) {
            output = output + ";" + exons.get(0).name;
            for (int i =1; i< exons.size(); i++) {
                output = output + ":" + exons.get(i).name;
            }

            if (exons2.size() > 0) {
                output = output + "|" + exons2.get(0).name;
                for (int i =1; i< exons2.size(); i++) {
                    output = output + ":" + exons2.get(i).name;
                }
            }
        }
        // append flag on end if it didn't have a novel splice
        if (!hasNovelSplice) {
            output = output + "-f";
        }
        // but tack on a -t if it uses novel splice
        else {
            output = output + "-t";
        }
        return output;
    }


}
