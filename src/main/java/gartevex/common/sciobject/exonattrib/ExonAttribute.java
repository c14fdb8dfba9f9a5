/*
 * A typed annotation on an exon, with a count that defaults to 1.
 */
package gartevex.common.sciobject.exonattrib;

public class ExonAttribute {
    public int id;
    public AttribType type;
    public int count = 1;

    public ExonAttribute(int attribID, AttribType type, int count) {
        this.id = attribID;
        this.type = type;
        this.count = count;
    }

    public ExonAttribute(int attribID, AttribType type) {
        this.id = attribID;
        this.type = type;
    }

    /**
     * Two attributes match when their types match; id and count are ignored.
     */
    public boolean equals(ExonAttribute attr) {
        if (this.type == attr.type) return true;
        return false;
    }
}
