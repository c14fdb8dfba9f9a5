/*
 * Aligns two strings under a substitution matrix with affine gap costs while keeping only single
 * rows of the dynamic-programming table in memory. GlobalAlign splits A at its middle, runs
 * computeCost forward on the top half and on the reversed bottom half, picks the column of B where
 * the two cost rows join most cheaply, and recurses on each side. The recursion appends DeleteA,
 * InsertB and ConvertA events, left to right, to one shared SequencePair. LocalAlign finds the
 * best local region with a forward and a backward Smith-Waterman pass, then covers the prefix,
 * that region and the suffix with further local or global calls, so the recorded events cover both
 * whole strings.
 */
package gartevex.analyze.align.protalign;

public class LinearSpaceAlignment {
	protected String reverse(String s) {
		return new StringBuffer(s).reverse().toString();
	}

	// Class used to keep track of the max scoring point in a local alignment
	protected class GridPoint {
		/**
		 * row and col are prefix lengths, so cell (i, j) covers A[0..i) and B[0..j) and can be
		 * passed straight to substring; score is the local score reached at that cell.
		 */
		public int row;
		public int col;
		public double score;

		public GridPoint(int row, int col, double score) {
			this.row = row;
			this.col = col;
			this.score = score;
		}
	}

	protected class SharedVector {
		// Class used to hold arrays
		public double[] CC;
		/**
		 * Both rows have N + 1 entries. CC[j] is the cheapest cost of aligning the processed part
		 * of A with B's first j characters, and DD[j] is the cheapest such cost that ends by
		 * deleting a character of A.
		 */
		public double[] DD;

		public SharedVector(int n) {
			this.CC = new double[n];
			this.DD = new double[n];
		}

		public void print() {
			System.out.print("CC: ");
			for (int i = 0; i < this.CC.length; i++) {
				System.out.print(this.CC[i] + " ");

			}
			System.out.println();
			System.out.print("DD: ");
			for (int i = 0; i < this.DD.length; i++)
				System.out.print(this.DD[i] + " ");
			System.out.println();
		}
	}

	protected class CostFn {
		SimpleSubstitutionMatrix subpoints;
		double gapopencost;
		double gaplencost;

		public CostFn(SimpleSubstitutionMatrix matrix, int gapOpen, int gapLength) {
			subpoints = matrix;
			gapopencost = gapOpen;
			// Adding half the matrix maximum to the per-character gap cost makes minimising cost
			// match maximising score. A substitution column consumes one character of each string
			// and is charged max - value, while a gap column consumes one character and is charged
			// max/2. For example, with a maximum of 6 and gapLength 2, each gap character costs 5.
			gaplencost = gapLength + (matrix.getMax() / 2.0);
		}

		public double subcost(char charA, char charB) {
			// Turns a score into a non-negative cost when getMax is the largest entry: with a
			// maximum of 6 and a pair scoring 2, the cost is 4, and the best pair costs 0.
			return subpoints.getMax() - subpoints.getValue(charA, charB);
		}

		public double maxbonus() {
			return subpoints.getMax();
		}

		public double bonus(char charA, char charB) {
			return subpoints.getValue(charA, charB);
		}
	}

	private CostFn costFn;

	public LinearSpaceAlignment(SimpleSubstitutionMatrix matrix, int gapOpen, int gapLength) {
		costFn = new CostFn(matrix, gapOpen, gapLength);
	}

	// Computes the cost of aligning A[1:M] and B[1:N] using O(N) space
	private double computeCost(String A, String B, int M, int N, SharedVector sv) {
		double[] CC = sv.CC;
		double[] DD = sv.DD;

		double g = costFn.gapopencost;
		double h = costFn.gaplencost;

		// t holds g + k*h, the cost of one gap of length k. Row 0 becomes CC[j] = g + j*h (insert
		// B's first j characters), and DD[j] is one g more, e.g. 12 and 22 for j = 1, g = 10, h =
		// 2.
		double t = g;
		double s = 0;
		double e = 0;
		int i, j;
		double c = 0;
		CC[0] = 0; // Initialize

		for (j = 1; j <= N; j++) {
			t += h;
			CC[j] = t;
			DD[j] = t + g;
		}

		t = g;

		for (i = 1; i <= M; i++) {
			// s keeps the previous row's value one column to the left, the diagonal predecessor;
			// it must be read before CC[0] is overwritten.
			s = CC[0];
			t = t + h;
			c = t;
			CC[0] = c;
			// Column 0 can only be reached by deleting i characters of A. e starts one g above
			// that, so the first insertion in the row pays its own opening.
			e = t + g;

			for (j = 1; j <= N; j++) {
				// e extends an insertion of B[j-1] or opens one after c, the cell to the left.
				// DD[j] extends a deletion of A[i-1] or opens one from CC[j], which still holds
				// the row above.
				e = Math.min(e, c + g) + h;
				DD[j] = Math.min(DD[j], CC[j] + g) + h;
				c = Math.min(Math.min(DD[j], e), s + costFn.subcost(A.charAt(i - 1), B.charAt(j - 1)));
				// The old CC[j] is saved before it is overwritten, because it is the diagonal for
				// column j + 1.
				s = CC[j];
				CC[j] = c;
			}
		}
		// Column 0 is all deletions, so its deletion-ending cost equals its plain cost;
		// globalalign reads DD[0] when it tries a join at column 0.
		DD[0] = CC[0];

		// globalalign ignores this return value and uses only the filled rows.
		return CC[N];
	}

	// Performs a local alignment between A and B using linear space alignment
	// algorithms
	public SequencePair LocalAlign(String A, String B) {
		SequencePair alignment = new SequencePair(A, B);
		localalign(A, B, alignment);
		// finalize must follow all appended events: it builds the aligned strings and lookup
		// arrays and then stops accepting further events.
		alignment.finalize();
		return alignment;
	}

	/**
	 * Returns the summed costs of the pieces it appends, in order prefix, local region, suffix;
	 * that order matters because SequencePair only appends.
	 */
	private double localalign(String A, String B, SequencePair alignment) {
		double cost = 0.0;
		String begA, begB, midA, midB, endA, endB;

		GridPoint lowerR = forwardSmithWaterman(A, B);

		// No cell scores above zero, so there is no local region and the whole pair is aligned
		// globally.
		if (lowerR.score == 0) {
			cost += globalalign(A, B, alignment);
		} else {
			// Running on the reversed prefixes that end at the best cell makes the backward pass's
			// cell give the region's length in each string.
			GridPoint temp = backwardSmithWaterman(reverse(A.substring(0, lowerR.row)),
					reverse(B.substring(0, lowerR.col)), lowerR.score);
			// Subtracting those lengths from the end cell gives the region's start.
			GridPoint upperL = new GridPoint(lowerR.row - temp.row, lowerR.col - temp.col, temp.score);

			if (upperL.row > 0 || upperL.col > 0) {
				begA = A.substring(0, upperL.row);
				begB = B.substring(0, upperL.col);
				// A prefix is searched locally again only if it has at least two characters of A,
				// some of B, and the region found is not empty; otherwise it is aligned globally.
				if ((begA.length() > 1) && (begB.length() != 0) && ((lowerR.row != upperL.row) || (lowerR.col != upperL.col))) {
					cost += localalign(begA, begB, alignment);
				} else {
					cost += globalalign(begA, begB, alignment);
				}
			}
			if ((lowerR.row != upperL.row) || (lowerR.col != upperL.col)) {
				midA = A.substring(upperL.row, lowerR.row);
				midB = B.substring(upperL.col, lowerR.col);
				cost += globalalign(midA, midB, alignment);
			}
			if (lowerR.row < A.length() || lowerR.col < B.length()) {
				endA = A.substring(lowerR.row, A.length());
				endB = B.substring(lowerR.col, B.length());
				if ((endA.length() > 1) && (endB.length() != 0) && ((lowerR.row != upperL.row) || (lowerR.col != upperL.col))) {
					cost += localalign(endA, endB, alignment);
				} else {
					cost += globalalign(endA, endB, alignment);
				}
			}
		}
		return cost;
	}

	private GridPoint forwardSmithWaterman(String A, String B) {
		double[] Mrow1 = new double[B.length() + 1];
		double[] Mrow2 = new double[B.length() + 1];
		double[] Ixrow1 = new double[B.length() + 1];
		double[] Ixrow2 = new double[B.length() + 1];
		double[] Iyrow1 = new double[B.length() + 1];
		double[] Iyrow2 = new double[B.length() + 1];
		// Costs are negated into penalties: opening a gap scores g + h and extending it scores h.
		double g = -costFn.gapopencost;
		double h = -costFn.gaplencost;
		double temp, MfromM, MfromIx, MfromIy, IxfromM, IxfromIx, IxfromIy, IyfromM, IyfromIx, IyfromIy;
		double maxscoreforrow = 0.0;
		int maxindexforrow = 0;
		double scoreofmaxlocalalign = 0.0;
		int rowofmaxlocalalign = 0;
		int colofmaxlocalalign = 0;
		int M = A.length();
		int N = B.length();
		Mrow2[0] = 0;
		Ixrow2[0] = 0;
		Iyrow2[0] = 0;

		// Initialize the values in the first row to 0
		// Initialize the first value of the second row to 0
		for (int j = 0; j < N; j++) {
			Mrow1[j] = 0;
			Ixrow1[j] = 0;
			Iyrow1[j] = 0;
		}

		for (int i = 1; i <= M; i++) {
			maxscoreforrow = 0.0;
			maxindexforrow = 0;
			// Loop along row
			for (int j = 1; j <= N; j++) {
				// Match state: the diagonal cell of any of the three states plus the pair's score,
				// floored at zero so a local alignment can start here.
				MfromM = Mrow1[j - 1] + costFn.bonus(A.charAt(i - 1), B.charAt(j - 1));
				MfromIx = Ixrow1[j - 1] + costFn.bonus(A.charAt(i - 1), B.charAt(j - 1));
				MfromIy = Iyrow1[j - 1] + costFn.bonus(A.charAt(i - 1), B.charAt(j - 1));

				temp = Math.max(0, MfromM);
				temp = Math.max(temp, MfromIx);
				temp = Math.max(temp, MfromIy);
				Mrow2[j] = temp;
				// Because ties use >=, the rightmost column with the row's best score is kept.
				if (temp >= maxscoreforrow) {
					maxscoreforrow = temp;
					maxindexforrow = j;
				}

				// Ix is a gap that consumes A[i-1], taken from the cell above in the previous row.
				IxfromM = Mrow1[j] + g + h;
				IxfromIx = Ixrow1[j] + h;

				IxfromIy = Iyrow1[j] + g + h;
				temp = Math.max(0, IxfromM);
				temp = Math.max(temp, IxfromIx);
				temp = Math.max(temp, IxfromIy);
				Ixrow2[j] = temp;
				if (temp >= maxscoreforrow) {
					maxscoreforrow = temp;
					maxindexforrow = j;
				}

				// Iy is a gap that consumes B[j-1], taken from the cell to the left in the current
				// row, so the cell above must already be written.
				IyfromM = Mrow2[j - 1] + g + h; // Could use the Max here...
				IyfromIx = Ixrow2[j - 1] + g + h;
				IyfromIy = Iyrow2[j - 1] + h;
				temp = Math.max(0, IyfromM);
				temp = Math.max(temp, IyfromIx);
				temp = Math.max(temp, IyfromIy);
				Iyrow2[j] = temp;
				if (temp >= maxscoreforrow) {
					maxscoreforrow = temp;
					maxindexforrow = j;
				}
			}

			// Because ties use >=, the last row with the best score wins.
			if (maxscoreforrow >= scoreofmaxlocalalign) {
				scoreofmaxlocalalign = maxscoreforrow;
				rowofmaxlocalalign = i;
				colofmaxlocalalign = maxindexforrow;
			}
			// Index 0 of each row2 array stays zero, so column 0 remains the zero boundary after
			// the copy.
			for (int j = 0; j <= N; j++) {
				Mrow1[j] = Mrow2[j];
				Ixrow1[j] = Ixrow2[j];
				Iyrow1[j] = Iyrow2[j];
			}

		}

		return new GridPoint(rowofmaxlocalalign, colofmaxlocalalign, scoreofmaxlocalalign);
	}

	/**
	 * Uses the same recurrence as forwardSmithWaterman. Within a row it keeps the leftmost column
	 * reaching the maximum (strict >); across rows the last row still wins ties.
	 */
	private GridPoint backwardSmithWaterman(String A, String B, double maxvalue) {
		double[] Mrow1 = new double[B.length() + 1];
		double[] Mrow2 = new double[B.length() + 1];
		double[] Ixrow1 = new double[B.length() + 1];
		double[] Ixrow2 = new double[B.length() + 1];
		double[] Iyrow1 = new double[B.length() + 1];
		double[] Iyrow2 = new double[B.length() + 1];
		double g = -costFn.gapopencost;
		double h = -costFn.gaplencost;
		double temp, MfromM, MfromIx, MfromIy, IxfromM, IxfromIx, IxfromIy, IyfromM, IyfromIx, IyfromIy;
		double maxscoreforrow = 0.0;
		int maxindexforrow = 0;
		double scoreofmaxlocalalign = 0.0;
		int rowofmaxlocalalign = 0;
		int colofmaxlocalalign = 0;
		int M = A.length();
		int N = B.length();
		Mrow2[0] = 0;
		Ixrow2[0] = 0;
		Iyrow2[0] = 0;

		// Initialize the values in the first row to 0
		// Initialize the first value of the second row to 0
		for (int j = 0; j < N; j++) {
			Mrow1[j] = 0;
			Ixrow1[j] = 0;
			Iyrow1[j] = 0;
		}

		for (int i = 1; i <= M; i++) {
			maxscoreforrow = 0.0;
			maxindexforrow = 0;
			// Loop along row
			for (int j = 1; j <= N; j++) {
				MfromM = Mrow1[j - 1] + costFn.bonus(A.charAt(i - 1), B.charAt(j - 1));
				MfromIx = Ixrow1[j - 1] + costFn.bonus(A.charAt(i - 1), B.charAt(j - 1));
				MfromIy = Iyrow1[j - 1] + costFn.bonus(A.charAt(i - 1), B.charAt(j - 1));

				temp = Math.max(0, MfromM);
				temp = Math.max(temp, MfromIx);
				temp = Math.max(temp, MfromIy);
				Mrow2[j] = temp;
				if (temp > maxscoreforrow) {
					maxscoreforrow = temp;
					maxindexforrow = j;
				}

				IxfromM = Mrow1[j] + g + h;
				IxfromIx = Ixrow1[j] + h;

				IxfromIy = Iyrow1[j] + g + h;
				temp = Math.max(0, IxfromM);
				temp = Math.max(temp, IxfromIx);
				temp = Math.max(temp, IxfromIy);
				Ixrow2[j] = temp;
				if (temp > maxscoreforrow) {
					maxscoreforrow = temp;
					maxindexforrow = j;
				}

				IyfromM = Mrow2[j - 1] + g + h; // Could use the Max here...
				IyfromIx = Ixrow2[j - 1] + g + h;
				IyfromIy = Iyrow2[j - 1] + h;
				temp = Math.max(0, IyfromM);
				temp = Math.max(temp, IyfromIx);
				temp = Math.max(temp, IyfromIy);
				Iyrow2[j] = temp;
				if (temp > maxscoreforrow) {
					maxscoreforrow = temp;
					maxindexforrow = j;
				}
			}

			if (maxscoreforrow >= scoreofmaxlocalalign) {
				scoreofmaxlocalalign = maxscoreforrow;
				rowofmaxlocalalign = i;
				colofmaxlocalalign = maxindexforrow;
			}
			for (int j = 0; j <= N; j++) {
				Mrow1[j] = Mrow2[j];
				Ixrow1[j] = Ixrow2[j];
				Iyrow1[j] = Iyrow2[j];
			}

		}

		return new GridPoint(rowofmaxlocalalign, colofmaxlocalalign, scoreofmaxlocalalign);
	}

	// Generates an optimal global alignment of A and B using a modified
	// Hirschberg's algorithm with affine gap costs.
	// Returns the finalized alignment
	public SequencePair GlobalAlign(String A, String B) {
		SequencePair alignment = new SequencePair(A, B);
		globalalign(A, B, alignment);
		alignment.finalize();

		return alignment;
	}

	// Appends the alignment of A and B to alignment and returns its cost
	private double globalalign(String A, String B, SequencePair alignment) {
		int M = A.length(), N = B.length();
		int midi, midj;

		boolean TwoConsecutiveDeletesAtMidPoint = false;

		SharedVector forCost;
		SharedVector revCost;
		double ConversionCost = 0.0;
		double[] CC;
		double[] DD;
		double[] RR;
		double[] SS;
		double g = costFn.gapopencost;
		double h = costFn.gaplencost;
		midi = 0;
		midj = 0;

		// Base cases emit whole gaps; a gap of k characters costs g + k*h, e.g. 10 + 3*2 = 16.
		if (N == 0) { // If B is empty
			if (M > 0) { // If A is not empty, call deleteA M times
				for (int counter = 0; counter < M; counter++)
					alignment.deleteA();
				ConversionCost = g + M * h;
				return ConversionCost;
			}
			return ConversionCost;
		} else if (M == 0) { // If A is empty
			for (int counter = 0; counter < N; counter++)
				alignment.insertB();
			ConversionCost = g + N * h;
			return ConversionCost;
		} else if (M == 1) {
			// The starting cost is deleting the single A character and inserting all of B, two
			// gaps of g + h and g + N*h.
			ConversionCost = g + h + B.length() * h + g; // Initially set the
															// cost to a
															// deletion event
															// at every single
															// position
			double costofposition = 0.0;
			int lowestindex = -1;
			for (int i = 0; i < B.length(); i++) {
				// Aligning A's character to B's first or last position leaves one gap run; any
				// middle position splits the inserts into two runs, so it pays a second g.
				if (i == 0 || i == B.length() - 1) { // if we are looking
														// at the first
														// or last
														// position
					costofposition = costFn.subcost(A.charAt(0), B.charAt(i)) + g // Convert
						+ (B.length() - 1) * h; // Delete all the
												// rest
				} else {
					costofposition = costFn.subcost(A.charAt(0), B.charAt(i)) + 2 * g // Convert
						+ (B.length() - 1) * h; // Delete all the
												// rest
				}

				// Strict < keeps the earliest position on ties.
				if (costofposition < ConversionCost) {
					lowestindex = i;
					ConversionCost = costofposition;

				}
			}
			if (lowestindex == -1) { // must be worse to put in the one
										// character
				alignment.deleteA();
				for (int counter = 0; counter < N; counter++) { // Insert
																// all
																// the
																// chars
																// from
																// B
					alignment.insertB();
				}
				return ConversionCost;
			} else {
				for (int counter = 0; counter < lowestindex; counter++)
					alignment.insertB();
				alignment.convertA(); // convert at new position
				for (int counter = lowestindex + 1; counter < B.length(); counter++)
					alignment.insertB();
				return ConversionCost;
			}
		} else { // If A has more than one character and B is not empty...

			// midi is at least 1, since M is at least 2 here.
			midi = M / 2;

			forCost = new SharedVector(N + 1);
			revCost = new SharedVector(N + 1);

			computeCost(A.substring(0, midi), B, midi, N, forCost);
			// Reversing both strings makes RR[k] and SS[k] the costs of aligning A's lower half
			// with B's last k characters, so column j pairs with index N - j.
			computeCost(reverse(A.substring(midi, A.length())), reverse(B), M - midi, N, revCost);

			CC = forCost.CC;
			DD = forCost.DD;

			RR = revCost.CC;
			SS = revCost.DD;

			midj = 0;
			// At column j the halves either simply meet, or both end and start by deleting A,
			// forming one gap whose opening was charged on both sides, so one g is taken back.
			// With g = 10, CC 30 + RR 40 = 70 loses to DD 28 + SS 32 - 10 = 50.
			ConversionCost = Math.min(CC[midj] + RR[N - midj], DD[midj] + SS[N - midj] - g);

			if (CC[midj] + RR[N - midj] > DD[midj] + SS[N - midj] - g) {
				TwoConsecutiveDeletesAtMidPoint = true;
			} else {
				TwoConsecutiveDeletesAtMidPoint = false;
			}

			// Strict < keeps the smallest column on ties.
			for (int j = 1; j <= N; j++) {
				double currentval = Math.min(CC[j] + RR[N - j], DD[j] + SS[N - j] - g);
				if (currentval < ConversionCost) {
					midj = j;
					ConversionCost = currentval;
					if (CC[midj] + RR[N - midj] > DD[midj] + SS[N - midj] - g) {
						TwoConsecutiveDeletesAtMidPoint = true;
					} else {
						TwoConsecutiveDeletesAtMidPoint = false;
					}
				}
			}

			if (!TwoConsecutiveDeletesAtMidPoint) {
				// The left half must be appended before the right half.
				globalalign(A.substring(0, midi), B.substring(0, midj), alignment);
				globalalign(A.substring(midi, A.length()), B.substring(midj, B.length()), alignment);
			} else {
				// A[midi-1] and A[midi] are emitted as the joined deletion between the halves, so
				// both subproblems exclude them.
				globalalign(A.substring(0, midi - 1), B.substring(0, midj), alignment);
				alignment.deleteA();
				alignment.deleteA();
				globalalign(A.substring(midi + 1, A.length()), B.substring(midj, B.length()), alignment);
				ConversionCost -= g;
			}

			// The returned value is the cost computed at this midpoint, not the sum of the
			// recursive returns.
			return ConversionCost;
		}

	}

	public static void main(String args[]) {
		// Demonstration run with gap open 10 and gap length 2; the getters below take 1-based
		// positions.
		LinearSpaceAlignment test = new LinearSpaceAlignment(new SimpleSubstitutionMatrix(), 10, 2);

		String seq1 = "ANDYISMASTERMINDVABC";
		String seq2 = "CANDYCANEFORCHRISTMASVABCF";

		System.out.println("Sequences:");
		System.out.println(seq1);
		System.out.println(seq2);
		System.out.println();

		System.out.println("Global Alignment:");
		SequencePair ga = test.GlobalAlign(seq1, seq2);
		ga.OutputAlignment();

		System.out.println("Local Alignment:");
		SequencePair la = test.LocalAlign(seq1, seq2);
		la.OutputAlignment();
		System.out.println(la.getCharInQueryAt(3));
		System.out.println(la.getCharInTargetAt(3)); 
		System.out.println(la.getIndexInQueryAt(3));
		System.out.println(la.getIndexInTargetAt(3));
		System.out.println(la.getIndexInQueryForTargetAt(3));
		System.out.println(la.getIndexInTargetForQueryAt(3));
		System.out.println(la.getNumIdenticals());
	}
}
