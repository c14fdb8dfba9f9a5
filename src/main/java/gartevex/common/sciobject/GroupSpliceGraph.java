/*
 * Holds group-level expression statistics and alternative splice and protein events for a splice
 * graph. Events are kept two ways: as de-duplicated pipe-joined strings (splice_events,
 * prot_events) built by the string add methods, and as SpliceEvent objects in spliceEvents, joined
 * on demand by getSpliceEventsAsString.
 */
package gartevex.common.sciobject;

import java.util.ArrayList;

public class GroupSpliceGraph extends SpliceGraph {

    public int compgp_id;

    public int avg_reads = 0;
    public double avg_rpkm = 0;
    public double rpkm_std = 0;
    public int num_samples = 0;
    public double alt_splice_RPKM = 0;
    public double alt_prot_RPKM = 0;
    public ArrayList<SpliceEvent> spliceEvents = new ArrayList();
    public String splice_events = "";
    public String prot_events = "";
    public double isoforms_below_threshold = 0;
    public double isoforms_with_broken_path = 0;

    /**
     * Keeps the largest value seen rather than a sum: calls with 2.0 then 1.5 leave
     * alt_splice_RPKM at 2.0.
     */
    public void incrementSpliceRPKM(double alt_rpkm) {
        if (alt_rpkm > alt_splice_RPKM) {
            alt_splice_RPKM = alt_rpkm;
        }
    }

    public void addSpliceEvent(String splice) {
        // Appends only if splice is not already a whole pipe-separated token, checking it as the
        // sole, first, last or middle entry; with "A|B", adding "B" is skipped but "AB" is added.
        if (!splice_events.equals(splice) && !splice_events.startsWith(splice + "|") && !splice_events.endsWith("|" + splice) && !splice_events.contains("|" + splice + "|")) {
            splice_events += splice_events.equals("") ? "" : "|";
            splice_events += splice;
        }
    }

    public void addProtEvent(String prot) {
        // Same token de-duplication as splice events, but skipped once existing plus new length
        // reaches 1024; the separator is not counted, so the string can end at 1024 characters.
        if (!prot_events.equals(prot) && !prot_events.startsWith(prot + "|") && !prot_events.endsWith("|" + prot) && !prot_events.contains("|" + prot + "|") && prot_events.length() + prot.length() < 1024) {
            prot_events += prot_events.equals("") ? "" : "|";
            prot_events += prot;
        }
    }

    public void addSpliceEvent(SpliceEvent spliceEvent) {
        spliceEvents.add(spliceEvent);
    }

    /**
     * An empty list yields "".
     */
    public String getSpliceEventsAsString() {
        String result = "";
        if (spliceEvents.size() > 0) {
            result = spliceEvents.get(0).toString();
            for (int i = 1; i < spliceEvents.size(); i++) {
                result += "|" + spliceEvents.get(i).toString();
            }
        }
        return result;
    }
}
