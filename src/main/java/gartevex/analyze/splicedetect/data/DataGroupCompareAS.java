/*
 * Compares one splicing event between two sample groups, using mean PSI, PSI variance, occurrence
 * count, group size and magnitude per group. Fields start at -1 to mark them unset, and
 * shouldBeInGroupComparison rejects the event while any non-magnitude field still holds -1.
 * getPValue runs an unequal-variance t-test with the occurrence counts as sample sizes.
 */
package gartevex.analyze.splicedetect.data;

import gartevex.analyze.util.StatTest;
import gartevex.common.sciobject.SpliceType;

public class DataGroupCompareAS {
	public SpliceType splice_type = null;
	public double psi_1 = -1, psi_var_1 = -1;
	public int num_occur_1=-1, group_size_1=-1;
	public double magnitude_1 = -1;
	
	public double psi_2 = -1, psi_var_2 = -1;
	public int num_occur_2=-1, group_size_2=-1;
	public double magnitude_2 = -1;

	public char getDirection() {
		return splice_type.getSign(getDeltaPSI());
	}
	
	public double getDeltaPSI() {
		return psi_2 - psi_1;
	}
	
	public double getPValue() {
		return StatTest.tTestUnequal(psi_1,  psi_2,  psi_var_1, psi_var_2, 
				num_occur_1, num_occur_2, true);
	}
	
	/**
	 * Fraction of the group in which the event occurs: 3 occurrences in a group of 12 give 0.25.
	 */
	public double getPercent1() {
		return (double)num_occur_1 / (double) group_size_1;
	}
	
	public double getPercent2() {
		return (double)num_occur_2 / (double) group_size_2;
	}

	public boolean shouldBeInGroupComparison() {
		if (psi_1==-1 || psi_var_1==-1 || num_occur_1==-1 || group_size_1==-1
				|| psi_2==-1 || psi_var_2==-1 || num_occur_2==-1 || group_size_2==-1) {
			return false;
		}
		else {
			return true;
		}
	}

	public double getMagnitude() {
		return Math.max(magnitude_1, magnitude_2);
	}
}
