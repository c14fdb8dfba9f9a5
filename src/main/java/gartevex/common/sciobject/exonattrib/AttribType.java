/*
 * Kinds of annotation an exon can carry, such as first or last exon.
 */
package gartevex.common.sciobject.exonattrib;

public enum AttribType {
    START_CODING,
    STOP_CODING,
    PREMATURE_STOP,
    POLY_A,
    FIRST_EXON,
    LAST_EXON,
    TRANS_START,
    TRANS_STOP,
    UTR_START,
    UTR_STOP
}
