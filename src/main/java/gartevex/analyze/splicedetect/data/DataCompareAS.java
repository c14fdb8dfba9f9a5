/*
 * Compares one splicing event between two samples from their included and excluded read counts and
 * PSI values. getDeltaPSI subtracts the first PSI from the second, and getDirection passes that
 * difference to the splice type to get a sign character. getPValue tests the 2x2 table of excluded
 * and included counts.
 */
package gartevex.analyze.splicedetect.data;

import org.apache.commons.math.MathException;
import org.apache.commons.math.stat.inference.TestUtils;

import gartevex.analyze.splicedetect.FisherExact;
import gartevex.common.sciobject.SpliceType;

public class DataCompareAS {
	public SpliceType splice_type = null;
	public boolean gene_expressed_1 = false;
	public double psi_1 = 0, psi_2 = 0;
	public double magnitude_1 = 0, magnitude_2 = 0;
	public boolean gene_expressed_2 = false;
	public double psi_denom_1 = 0, psi_denom_2 = 0;
	public int included_counts_1 = 0, excluded_counts_1 = 0;
	public int included_counts_2 = 0, excluded_counts_2 = 0;
	
	public double getDeltaPSI() {
		return psi_2 - psi_1;
	}
	
	public double getPValue() {
		long[][] counts = new long[][] {{excluded_counts_1, included_counts_1},
				{excluded_counts_2, included_counts_2}};
				
		try {
			// Chi-square is used only when every cell exceeds 10. Counts 11, 20, 15 and 30 use
			// chi-square, but a single cell of exactly 10 switches to Fisher's exact test.
			if (counts[0][0] > 10 && 
					counts[0][1] > 10 &&
					counts[1][0] > 10 &&
					counts[1][1] > 10) {
				return TestUtils.chiSquareTest(counts);
			}
			else {
				return FisherExact.Fisher(counts[0][0], counts[0][1], counts[1][0], counts[1][1]);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (MathException e) {
			e.printStackTrace();
		}
		// -1 is returned when either test throws, and it lies outside the valid p-value range.
		return -1;
	}

	/**
	 * splice_type starts null and must be assigned before this is called.
	 */
	public char getDirection() {
		return splice_type.getSign(getDeltaPSI());
	}

	public double getMagnitude() {
		return Math.max(magnitude_1, magnitude_2);
	}
}
