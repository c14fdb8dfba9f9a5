/*
 * Checks SeqUtil's stop-codon test, reverse complement and both translate overloads against one
 * row of expected sequences, plus a short case for lower-case and unknown codons. Each data-driven
 * test receives the same five values and checks one SeqUtil call against one of them.
 */
package gartevex.common.test;

import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

import gartevex.common.util.SeqUtil;

public class SeqUtilTest {
	/**
	 * Each row supplies, in order, a gene name, an mRNA sequence, its expected protein, its
	 * expected reverse complement and an integer stop position.
	 */
	@DataProvider
    public Object[][] dp() {
        return new Object[][]{
        		new Object[]{"INS", 
        			"ATGGCCCTGTGGATGCGCCTCCTGCCCCTGCTGGCGCTGCTGGCCCTCTGGGGACCTGACCCAGCCGCAGCCTTTGTGAACCAACACCTGTGCGGCTCACACCTGGTGGAAGCTCTCTACCTAGTGTGCGGGGAACGAGGCTTCTTCTACACACCCAAGACCCGCCGGGAGGCAGAGGTGGGGCAGGTGGAGCTGGGCGGGGGCCCTGGTGCAGGCAGCCTGCAGCCCTTGGCCCTGGAGGGGTCCCTGCAGAAGCGTGGCATTGTGGAACAATGCTGTACCAGCATCTGCTCCCTCTACCAGCTGGAGAACTACTGCAACTAG",
        			"MALWMRLLPLLALLALWGPDPAAAFVNQHLCGSHLVEALYLVCGERGFFYTPKTRREAEVGQVELGGGPGAGSLQPLALEGSLQKRGIVEQCCTSICSLYQLENYCN",
        			"CTAGTTGCAGTAGTTCTCCAGCTGGTAGAGGGAGCAGATGCTGGTACAGCATTGTTCCACAATGCCACGCTTCTGCAGGGACCCCTCCAGGGCCAAGGGCTGCAGGCTGCCTGCACCAGGGCCCCCGCCCAGCTCCACCTGCCCCACCTCTGCCTCCCGGCGGGTCTTGGGTGTGTAGAAGAAGCCTCGTTCCCCGCACACTAGGTAGAGAGCTTCCACCAGGTGTGAGCCGCACAGGTGTTGGTTCACAAAGGCTGCGGCTGGGTCAGGTCCCCAGAGGGCCAGCAGCGCCAGCAGGGGCAGGAGGCGCATCCACAGGGCCAT",
        			108
        			}
        };
    }
	
	/**
	 * test stop codon identification
	 */
	@Test(dataProvider = "dp")
	public void hasStopCodon(String gn, String mrnaseq, String protseq, String revcomp, int stoppos) {		
		assert SeqUtil.hasStopCodon(mrnaseq, 0);
	}
	
	/**
	 * test reverse complementation
	 */
	@Test(dataProvider = "dp")
	public void reverseComp(String gn, String mrnaseq, String protseq, String revcomp, int stoppos) {		
		assert SeqUtil.reverseComp(mrnaseq).equals(revcomp);
	}
	
	/**
	 * test translation and protein creation
	 */
	@Test(dataProvider = "dp")
	public void translateStringString(String gn, String mrnaseq, String protseq, String revcomp, int stoppos) {		
		assert SeqUtil.translate(gn, mrnaseq).equals(protseq);
	}
	
	/**
	 * test translation and protein creation
	 */
	@Test(dataProvider = "dp")
	public void translateString(String gn, String mrnaseq, String protseq, String revcomp, int stoppos) {		
		// translate(mrnaseq) takes no gene name, so genes in SeqUtil.selenoproteins are skipped
		// here; only the two-argument form is checked for them.
		if(!SeqUtil.selenoproteins.contains(gn)) {
			assert SeqUtil.translate(mrnaseq).equals(protseq);
		}
	}

	/**
	 * lower-case codons translate as upper-case ones, and an unknown codon as X
	 */
	@Test
	public void translateLowerCaseAndUnknownCodons() {
		// The trailing taa produces no letter, so translation ends at the stop codon without
		// adding a symbol for it.
		assert SeqUtil.translate("", "atggcctaa").equals("MA");
		assert SeqUtil.translate("", "ATGNNNGCC").equals("MXA");
	}
}
