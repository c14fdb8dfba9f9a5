/*
 * An exon attribute tied to a position in the protein sequence.
 */
package gartevex.common.sciobject.exonattrib;

public class ProteinAttribute  extends ExonAttribute{
    public int protPos;

    public ProteinAttribute(int attribID, AttribType type, int count, int protPos) {
        super(attribID, type, count);
        this.count = count;
        this.protPos = protPos;
    }
    /**
     * count keeps the default of 1 set in ExonAttribute.
     */
    public ProteinAttribute(int attribID, AttribType type, int protPos) {
        super(attribID, type);
        this.protPos = protPos;
    }

    @Override
    public boolean equals(ExonAttribute attrib) {
        if (!(attrib instanceof ProteinAttribute)) return false;
        ProteinAttribute pAttrib = (ProteinAttribute) attrib;
        if (this.type == pAttrib.type) {
            if (this.protPos == pAttrib.protPos) return true;
        }

        return false;
    }
}
