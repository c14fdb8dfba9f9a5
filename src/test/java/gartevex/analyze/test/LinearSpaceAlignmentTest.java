/*
 * Runs global and local alignment of two fixed strings through one shared aligner, checking the
 * characters and index mapping that each result reports at alignment position 3, and the number of
 * identical positions.
 */
package gartevex.analyze.test;

import org.testng.annotations.Test;

import gartevex.analyze.align.protalign.LinearSpaceAlignment;
import gartevex.analyze.align.protalign.SequencePair;
import gartevex.analyze.align.protalign.SimpleSubstitutionMatrix;

public class LinearSpaceAlignmentTest {

	LinearSpaceAlignment test = new LinearSpaceAlignment(new SimpleSubstitutionMatrix(), 10, 2);
	String seq1 = "ANDYISMASTERMINDVABC";
	String seq2 = "CANDYCANEFORCHRISTMASVABCF";

	
	public LinearSpaceAlignmentTest() {
	}

	@Test
	public void GlobalAlign () {
		System.out.println( "Global Alignment:" );
		SequencePair ga = test.GlobalAlign(seq1, seq2);
		
		// Counting from 1, N is the 2nd character of seq1 ("AN...") and the 3rd of seq2
		// ("CAN..."), which matches the query index 2 and target index 3 asserted here. The local
		// test expects the same mapping but 11 identical positions instead of 8.
		assert( ga.getCharInQueryAt( 3 ) == 'N' );
		assert( ga.getCharInTargetAt( 3 ) == 'N' );
		assert( ga.getIndexInQueryAt( 3 ) == 2 ); 
		assert( ga.getIndexInTargetAt( 3 ) == 3 );
		assert( ga.getIndexInQueryForTargetAt( 3 ) == 2 );
		assert( ga.getIndexInTargetForQueryAt( 3 ) == 4 );
		// Java assert statements are evaluated only when the JVM runs with assertions enabled
		// (-ea).
		assert( ga.getNumIdenticals() == 8 );
	}
	
	@Test
	public void LocalAlign () {
		System.out.println( "Local Alignment:" );
		SequencePair la = test.LocalAlign(seq1, seq2); 
		la.OutputAlignment();
		
		
		assert( la.getCharInQueryAt( 3 ) == 'N' );
		assert( la.getCharInTargetAt( 3 ) == 'N' );
		assert( la.getIndexInQueryAt( 3 ) == 2 ); 
		assert( la.getIndexInTargetAt( 3 ) == 3 );
		assert( la.getIndexInQueryForTargetAt( 3 ) == 2 );
		assert( la.getIndexInTargetForQueryAt( 3 ) == 4 );
		assert( la.getNumIdenticals() == 11 );
	}
	
}
