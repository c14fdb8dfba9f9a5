package gartevex.analyze.splicedetect;

/**
 * Impelementation of fisher's exact test to calculate p-values
 */
public class FisherExact {
	//Coefficients used in the Lanczos approximation
    public static final double[] p = {
        0.99999999999980993, 676.5203681218851, -1259.1392167224028,
        771.32342877765313, -176.61502916214059, 12.507343278686905,
        -0.13857109526572012, 9.9843695780195716e-6, 1.5056327351493116e-7
    };
 
    public static final double g = 7;
    
	/**
	 * Fisher exact implementation of finding p-values
	 * 
	 * Case 1 group 1 puts trait in question
	 * Case 2 group 1 omits trait in question
	 * Case 3 group 2 includes trait in question
	 * Case 4 group 2 omits trait in question
	 * @param a1 group A1 counts for Case 1
	 * @param a2 group A2 counts for Case 2
	 * @param b1 group B1 counts for Case 3
	 * @param b2 group B2 counts for Case 4
	 * @return the probability of this table
	 */
	public static double Fisher(long a1, long a2, long b1, long b2){
		
		double logp = 0;
		for(int i = 1; i<=a1+a2; i++)
			logp += Math.log(i);
		for(int i = 1; i<=a1+b1; i++)
			logp += Math.log(i);
		for(int i = 1; i<=a2+b2; i++)
			logp += Math.log(i);
		for(int i = 1; i<=b1+b2; i++)
			logp += Math.log(i);
		
		for(int i = 1; i<=a1; i++)
			logp -= Math.log(i);
		for(int i = 1; i<=b1; i++)
			logp -= Math.log(i);
		for(int i = 1; i<=a2; i++)
			logp -= Math.log(i);
		for(int i = 1; i<=b2; i++)
			logp -= Math.log(i);
		for(int i = 1; i<=a1+a2+b1+b2; i++)
			logp -= Math.log(i);
				
		return Math.exp(logp);
	}
	
	/**
	 * Wraps the Fisher method so data can be easily passed to it
	 * @param input the four counts a1, a2, b1, b2
	 * @return the probability, or -1 if input does not hold four counts
	 */
	public static double Fisher(int[] input){
		if(input.length == 4)
			return Fisher(input[0], input[1], input[2], input[3]);
		
		return -1;
	}
	
	/**
	 * Calculates the two-tailed Fisher value instead of one-tailed
	 * @param input the four counts a1, a2, b1, b2
	 * @return the p-value, or -1 if input does not hold four counts
	 */
	public static double TwoTailedFisher(int[] input){
		if(input.length == 4)
			return TwoTailedFisher(input[0], input[1], input[2], input[3]);
		
		return -1;
	}
	
	/**
	 * Calculate the two-tailed version of Fisher's Exact Test
	 * 
	 * @param a1 group A1 counts for Case 1
	 * @param a2 group A2 counts for Case 2
	 * @param b1 group B1 counts for Case 3
	 * @param b2 group B2 counts for Case 4
	 * @return the two-tailed p-value
	 */
	public static double TwoTailedFisher(int a1, int a2, int b1, int b2){
		int[] input = {a1, a2, b1, b2};
		double thisconfigval = Fisher(input);
		int[] nextconfig = input;
		double temp, sum = thisconfigval;
		
		//Go through adding while permuting clockwise
		while(CanPermuteClockwise(nextconfig)){
			nextconfig = PermuteClockwise(nextconfig);
			temp = Fisher(nextconfig);
			if(temp <= thisconfigval)
				sum += temp;
		}
		
		//Go through permuting counter-clockwise
		nextconfig = input;
		while(CanPermuteCounterClockwise(nextconfig)){
			nextconfig = PermuteCounterClockwise(nextconfig);
			temp = Fisher(nextconfig);
			if(temp <= thisconfigval)
				sum += temp;
		}
		
		return sum;
	}
	
	/**
	 * Return data permuted to represent a sample changing groups while maintaining total counts
	 * @param input the four counts a1, a2, b1, b2
	 */
	public static int[] PermuteClockwise(int[] input){
		
		int[] output = {input[0]+1, input[1]-1, input[2]-1, input[3]+1};
		return output;
	}
	
	public static int[] PermuteCounterClockwise(int[] input){
		
		int[] output = {input[0]-1, input[1]+1, input[2]+1, input[3]-1};
		return output;
	}
	
	public static boolean CanPermuteClockwise(int[] input){
		
		if(input[1] > 0 && input[2] > 0)
			return true;
		else
			return false;
	}
	
	public static boolean CanPermuteCounterClockwise(int[] input){
		
		if(input[0] > 0 && input[3] > 0)
			return true;
		else
			return false;
	}
	
	/**
	 * Test function for code
	 */
	public static void main(String[] args) {
		System.out.println(TwoTailedFisher(1000,1000,1000,1000));
	}
	
	/*
	 * ALTERNATIVE FUNCTION
	 * Uses a gamma function approximation to the factorial in order to avoid working with large numbers
	 */
	
	public static double Fisher2(int a1, int a2, int b1, int b2){
		double logp = logGamma(a1+a2) - logGamma(a1);
		logp += logGamma(a1+b1) - logGamma(b1);
		logp += logGamma(a2+b2) - logGamma(b2);
		logp += logGamma(b1+b2) - logGamma(a2);
		
		logp -= logGamma(a1+a2+b1+b2);
		
		return Math.exp(logp);
	}
	
    public static double gamma(double z) {
        if (z < 0.5) {
            if (z == 0.0) {
                return 1.0;
            }
            return Math.PI * z * (1-z) / (Math.sin(Math.PI * z) * gamma(1-z));
        } else {
            double x = p[0];
            for (int i = 1; i < g+2; i++) {
                x += p[i]/(z+i);
            }
 
            double t = z + g + 0.5;
            return Math.sqrt(2*Math.PI) * Math.pow(t,z+0.5)*Math.exp(-t) * x;
        }
    }

    private static double logGamma(double z) {
        if (z < 0.5) {
            return Math.log(gamma(z));
        }
        double x = p[0];
        for (int i = 1; i < g+2; i++) {
            x += p[i]/(z+i);
        }
        double t = z + g + 0.5;
        return 0.5*Math.log(2*Math.PI) + (z+0.5)*Math.log(t) - t + Math.log(x);
    }
}
