/*
 * Lists the kinds of splice event, each with a short code used in event strings and a readable
 * name; fromAbbrev maps a code back to its kind.
 */
package gartevex.common.sciobject;

public enum SpliceType {
EXON_SKIP ("ES", "Exon Skip"),
MUT_EXCLU ("ME", "Mutially Exclusive"),
ALT_ACCEPTOR ("AA", "Alternate Acceptor"),
ALT_DONOR ("AD", "Alternate Donor"),
RETAINED_INTRON ("RI", "Retained Intron"),
ALT_PROMOTE ("AP", "Alternate Promotor"),
ALT_TERM ("AT", "Alternate Terminator");

    private String abbrev;
    private String value;

    private SpliceType(String abbrev, String value) {
        this.abbrev = abbrev;
        this.value = value;
    }

    public String getAbbreviation() {
        return this.abbrev;
    }

    public String getValue() {
        return this.value;
    }

    /**
     * Retained introns keep the sign of deltapsi and every other type reverses it. Zero counts as
     * non-negative, so for 0.0 RI gives '+' and all other types give '-'.
     */
    public char getSign(double deltapsi) {
        if (this.equals(RETAINED_INTRON)) {
            if (deltapsi >= 0) {
                return '+';
            }
            else {
                return '-';
            }
        }
        else {
            if (deltapsi >= 0) {
                return '-';
            }
            else {
                return '+';
            }
        }
    }

    /**
     * Case is ignored, so "es" gives EXON_SKIP; null or an unknown code gives null.
     */
    public static SpliceType fromAbbrev(String abbrev) {
        if (abbrev != null) {
        for (SpliceType t : SpliceType.values()) {
            if (abbrev.equalsIgnoreCase(t.abbrev)) {
                return t;
            }
        }

        }
        return null;

    }

    @Override
    public String toString() {
        String result = "";
        if (this.abbrev != null && this.abbrev.length() > 0)
            result = "(" + this.abbrev + ") ";

        if (this.value.length() > 0) {
            result += this.value;
        }
        else {
            result += "None";
        }

        return result;
    }
}
