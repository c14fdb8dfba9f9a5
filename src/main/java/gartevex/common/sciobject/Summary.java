/*
 * Gene fields shared by the sample and UniProt summary classes; strand defaults to '+'.
 */
package gartevex.common.sciobject;

public class Summary {
    public int id;
    public String geneSymbol;
    public String chr;
    public char strand ='+';
    public int geneStartPos;
    public int geneStopPos;
    public int numExons;
    public int novelSplice;
}
