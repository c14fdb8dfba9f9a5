package gartevex.analyze.util;

import org.apache.commons.math.distribution.TDistribution;
import org.apache.commons.math.distribution.TDistributionImpl;

/*
 * The Welch's T-test is used to test the null hypothesis that two populations have the same mean. 
 * The T-test value comes from the following equation, where X1 and X2 are means for each population, Var1 and Var2 are variances, and N1 and N2 are 
 * number of samples.
 * 
 *  (X1 - X2) / SQRT(Var1/N1 + Var2/N2)
 *   
 * This is then evaluated using an unpaired unequal variance T-test, one- or two-tailed
 */
public class StatTest {
	
	public static double tTestUnequal(double mean1, double mean2, double variance1, double variance2, double n1, double n2, boolean twoTail) {
		double p_val = 1.0;
		double t_val = (mean1-mean2)/ Math.sqrt((variance1/n1) + (variance2/n2));
		double df = Math.pow((variance1/n1)+(variance2/n2),2)/((Math.pow(variance1/n1,2)/(n1-1))+(Math.pow(variance2/n2,2)/(n2-1)));   //Satterthwaite approximation for degrees of freedom
		
		//Compute the probability based on the t distribution
		if (df > 0) {
			try {
				TDistribution tDist = new TDistributionImpl(df);
				if (t_val > 0)
					p_val = 1 - tDist.cumulativeProbability(t_val);
				else
					p_val = tDist.cumulativeProbability(t_val);
			
				// Ttest dist is one-sided by default.  If a two-sided test is desired, 
				// multiply by two (assumes a symetric distribution)
				if (twoTail)
					p_val = p_val*2;			
			} catch (Exception e) {
				System.out.println("Error: " + e.getMessage());
			}
		}
		return Math.min(p_val, 1);
	}
	
	public static void main(String[] args) {
		double p_val = StatTest.tTestUnequal(0.537533,0.556811, Math.pow(0.200471, 2) , Math.pow(0.141884, 2) , 9, 9, true);
		System.out.println("Ttest p_val = " + p_val);
	}
	
}
