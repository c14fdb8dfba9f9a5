/*
 * An exon attribute tied to a chromosome position.
 */
package gartevex.common.sciobject.exonattrib;

public class NtAttribute extends ExonAttribute {

    public int chrPos;

    public NtAttribute(int attribID, AttribType type, int count, int chrPos) {
        super(attribID, type, count);
        this.chrPos = chrPos;
    }

    public NtAttribute(int attribID, AttribType type,int chrPos) {
        super(attribID, type);
        this.chrPos = chrPos;
    }

    @Override
    public boolean equals(ExonAttribute attrib) {
        if (!(attrib instanceof NtAttribute)) return false;
        NtAttribute nAttrib = (NtAttribute) attrib;
        if (this.type == nAttrib.type) {
            if (this.chrPos == nAttrib.chrPos) return true;
        }

        return false;
    }
}
