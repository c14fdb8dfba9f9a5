package gartevex.analyze.align.protalign;

import java.util.ArrayList;

public class SequencePair {
    private enum Match {
        ConvertA {
            public String toString()
            {
            return "ConA";
            }
        },       // Conversion event

        DeleteA  {
            public String toString()
            {
            return "DelA";
            }
        },       // Delete from A event

        InsertB  {
            public String toString()
            {
            return "InsB";
            }
        }        // Insert from B event
    }
    String SeqA; //query
    String SeqB; //target
    ArrayList<Match> SeqAlign;
    int charperrow=100;
    int numIdentical=0;

    // Arrays to convert alignment position to position in SeqA/SeqB and
    // vice-versa
    int[] SeqAtoAlign;
    int[] SeqBtoAlign;
    int[] AligntoSeqA;
    int[] AligntoSeqB;

    // String representation of alignment
    String AlignedA;
    String AlignedB;
    char blankChar = '-';

    // Boolean used to determine if SequencePair object can be modified
    boolean modifiable;

    // Constructor
    public SequencePair(String seqA, String seqB) {
	SeqA=seqA;
	SeqB=seqB;
	SeqAlign = new ArrayList<Match>();
	modifiable = true;
    }

    // Returns the Query sequence
    public String getQuery()
    {
        return SeqA;
    }

    // Returns the Target sequence
    public String getTarget()
    {
        return SeqB;
    }

    // Returns the aligned sequence for the Query
    // If the alignment is still modifiable it returns an empty String
    public String getAlignedQuery() {
	if (modifiable) {
	    return("");
	}
	else {
	    return AlignedA;
	}
    }

    // Returns the aligned sequence for the Target
    // If the alignment is still modifiable it returns an empty String
    public String getAlignedTarget() {
	if (modifiable) {
	    return("");
	}
	else {
	    return AlignedB;
	}
    }

    // Converts the Match information in SeqAlign into AlignedA
    // and AlignedB and initializes the values in the conversion vectors
    @Override
    public void finalize() {
	if (modifiable)
        {
            SeqAtoAlign = new int[SeqA.length()];
            SeqBtoAlign = new int[SeqB.length()];
            AligntoSeqA = new int[SeqAlign.size()];
            AligntoSeqB = new int[SeqAlign.size()];
            StringBuffer bufA = new StringBuffer();
            StringBuffer bufB = new StringBuffer();
            int i = 0;
            int j = 0;
            for (int counter = 0; counter < SeqAlign.size(); counter++)
            {
                if (SeqAlign.get(counter) == Match.ConvertA)
                {
                    if (SeqA.charAt(i) == SeqB.charAt(j)) { numIdentical++; }
                    SeqAtoAlign[i] = counter;
                    AligntoSeqA[counter] = i;
                    bufA.append(SeqA.charAt(i++));
                    SeqBtoAlign [j] = counter;
                    AligntoSeqB[counter] = j;
                    bufB.append(SeqB.charAt(j++));
                }
                else if (SeqAlign.get(counter) == Match.DeleteA)
                {
                    SeqAtoAlign[i] = counter;
                    AligntoSeqA[counter] = i;
                    bufA.append( SeqA.charAt(i++));
                    AligntoSeqB[counter] = -1;
                    bufB.append(blankChar);
                }
                else if (SeqAlign.get(counter) == Match.InsertB)
                {
                    SeqBtoAlign[j] = counter;
                    AligntoSeqA[counter] = -1;
                    bufA.append(blankChar);
                    AligntoSeqB[counter] = j;
                    bufB.append( SeqB.charAt(j++));
                }
                    else {
                    System.out.println("Shouldn't happen!!");
                }

            }
            AlignedA = bufA.toString();
            AlignedB = bufB.toString();
            modifiable = false;
        }
    }

    // Returns a boolean indicating if the alignment is modifiable
    public boolean isModifiable() {
	return modifiable;
    }

    // Outputs the alignment
    // charperrow says how many characters to print per
    // line
    // If it is still modifiable then these arrays aren't initialized
    public void OutputAlignment() {
	int beginpos, endpos;
	if (!modifiable) {
	    endpos = charperrow;
	    beginpos = 0;
	    while (beginpos < AlignedA.length()) {
		if (endpos > AlignedA.length()) endpos = AlignedA.length();
		System.out.println(AlignedA.substring(beginpos, endpos));
		System.out.println(AlignedB.substring(beginpos, endpos));
		System.out.println();
		beginpos = endpos;
		endpos += charperrow;
	    }
	}
	else {
	    System.out.println("This alignment is not ready for viewing yet.");
	}
    }

    // Inserts a deletion event into the alignment
    public void deleteA()
    {
        if (modifiable) { SeqAlign.add(Match.DeleteA); }
    }
    // Inserts an insertion event into the alignment
    public void insertB()
    {
    	if (modifiable) { SeqAlign.add(Match.InsertB); }
    }

    // Inserts a conversion event into the alignment
    public void convertA()
    {
        if (modifiable) { SeqAlign.add(Match.ConvertA); }
    }

    // Takes an index in the alignment and returns what character occurs in
    // SeqA at that position.
    // If the alignment is still modifiable, or the alignment position is a
    // InsertB event
    // returns '-'
    public char getCharInQueryAt(int alignmentpos)
    {
        if (modifiable) { return('-'); }
        int pos = getIndexInQueryAt(alignmentpos);
        if (pos != -1) { return(SeqA.charAt(pos-1)); }
        else { return ('-'); }
    }

    // Takes an index in the alignment and returns what character occurs in
    // SeqB at that position.
    // If the alignment is still modifiable, or the alignment position is a
    // DeleteA event
    // returns '-'
    public char getCharInTargetAt(int alignmentpos)
    {
        if (modifiable) { return('-'); }
        int pos = getIndexInTargetAt(alignmentpos);
        if (pos != -1) { return(SeqB.charAt(pos-1)); }
        else { return ('-'); }
    }

    // Takes an index in the alignment and returns what corresponding
    // index is in SeqA.
    // If there is no corresponding index returns -1
    // If there is an index then it is returned with starting value 1
    public int getIndexInQueryAt(int alignmentpos) {
	if (modifiable) { return(-1); }
	else if (alignmentpos < 1 || alignmentpos > SeqAlign.size()) { return (-1); }
	else {
	    if (AligntoSeqA[alignmentpos-1] != -1) { return(AligntoSeqA[alignmentpos-1]+1); }
	    else { return(-1); }
	}
    }

    // Takes an index in the alignment and returns what corresponding
    // index is in SeqB.
    // If there is no corresponding index returns -1
    // If there is an index then it is returned with starting value 1
    public int getIndexInTargetAt(int alignmentpos) {
	if (modifiable) { return(-1); }
	else if (alignmentpos < 1 || alignmentpos > SeqAlign.size()) { return (-1); }
	else {
	    if (AligntoSeqB[alignmentpos-1] != -1) { return(AligntoSeqB[alignmentpos-1]+1); }
	    else { return(-1); }
	}
    }

    // Takes an position in SeqA and returns the
    // corresponding position in SeqB
    // If the alignment is still modifiable, or the requested
    // index is out of bounds then the function returns -1.
    // The index returned starts with a value of 1.
    public int getIndexInTargetForQueryAt(int querypos) {
	if (modifiable) { return(-1); }
	else if (querypos < 1 || querypos > SeqA.length()) { return (-1); }
	else {
	    if (AligntoSeqB[SeqAtoAlign[querypos-1]] != -1) { return(AligntoSeqB[SeqAtoAlign[querypos-1]]+1); }
	    else { return(-1); }
	}

    }

    // Takes an position in SeqB and returns the
    // corresponding position in SeqA
    // If the alignment is still modifiable, or the requested
    // index is out of bounds then the function returns -1.
    // The index returned starts with a value of 1.
    public int getIndexInQueryForTargetAt(int targetpos) {
	if (modifiable) { return(-1); }
	else if (targetpos < 1 || targetpos > SeqB.length()) { return (-1); }
	else {
	    if (AligntoSeqA[SeqBtoAlign[targetpos-1]] != -1) { return(AligntoSeqA[SeqBtoAlign[targetpos-1]]+1); }
	    else { return(-1); }
	}
    }

    // Returns the number of identical characters in the alignment
    // Returns -1 if the alignment is still modifiable
    public int getNumIdenticals() {
        if (modifiable)
        {
            return(-1);
        }
        return numIdentical;
    }

    // Returns the length of the alignment
    // Returns -1 if the alignment is still modifiable
    public int getLength() {
        if (modifiable) { return(-1); }
        return(SeqAlign.size());
    }




}
