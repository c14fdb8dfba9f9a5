/*
 * Workgroup lifecycle states, each pairing a short code with a display label. fromAbbrev maps a
 * stored code back to its constant and toString formats both for display.
 */
package gartevex.common.sciobject;

/**
 * Workgroup status
 *
 */
public enum GroupStatus {

    NEW("N", "New"),
    MODIFIED("M", "Modified"),
    INPROGRESS("P", "In Progress"),
    GENERATED("G", "Generated");
    private String abbrev;
    private String value;

    private GroupStatus(String abbrev, String value) {
        this.abbrev = abbrev;
        this.value = value;
    }

    public String getAbbreviation() {
        return abbrev;
    }

    public String getValue() {
        return value;
    }

    /**
     * Match ignores case, so "m" gives MODIFIED; null input or an unknown code returns null.
     */
    public static GroupStatus fromAbbrev(String abbrev) {
        if (abbrev != null) {
            for (GroupStatus wgs : values()) {
                if (abbrev.equalsIgnoreCase(wgs.abbrev)) {
                    return wgs;
                }
            }
            return null;
        }
        return null;
    }

    @Override
    public String toString() {
        // Produces e.g. "(P) In Progress"; "None" stands in when the label is empty.
        String result = "";
        if (abbrev != null && abbrev.length() > 0) {
            result = "(" + abbrev + ") ";
        }
        if (value.length() > 0) {
            result += value;
        } else {
            result += "None";
        }
        return result;
    }
}
