package gartevex.common.util;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * 
 * Nucleic acid sequence manipulation (translation, reverse complement, etc)
 *
 */
public class SeqUtil {
	private Logger logger=Logger.getRootLogger();

	private static final HashMap<String,String>  transTable = new HashMap<String, String>();
	public static final ArrayList<String> selenoproteins;
	static {
		transTable.put("TCA","S");
		transTable.put("TCC","S");
		transTable.put("TCG","S");
		transTable.put("TCT","S");
		transTable.put("TTC","F");
		transTable.put("TTT","F");
		transTable.put("TTA","L");
		transTable.put("TTG","L");
		transTable.put("TAC","Y");
		transTable.put("TAT","Y");
		transTable.put("TAA","_");
		transTable.put("TAG","_");
		transTable.put("TGC","C");
		transTable.put("TGT","C");
		transTable.put("TGA","_");
		transTable.put("TGG","W");
		transTable.put("CTA","L");
		transTable.put("CTC","L");
		transTable.put("CTG","L");
		transTable.put("CTT","L");
		transTable.put("CCA","P");
		transTable.put("CCC","P");
		transTable.put("CCG","P");
		transTable.put("CCT","P");
		transTable.put("CAC","H");
		transTable.put("CAT","H");
		transTable.put("CAA","Q");
		transTable.put("CAG","Q");
		transTable.put("CGA","R");
		transTable.put("CGC","R");
		transTable.put("CGG","R");
		transTable.put("CGT","R");
		transTable.put("ATA","I");
		transTable.put("ATC","I");
		transTable.put("ATT","I");
		transTable.put("ATG","M");
		transTable.put("ACA","T");
		transTable.put("ACC","T");
		transTable.put("ACG","T");
		transTable.put("ACT","T");
		transTable.put("AAC","N");
		transTable.put("AAT","N");
		transTable.put("AAA","K");
		transTable.put("AAG","K");
		transTable.put("AGC","S");
		transTable.put("AGT","S");
		transTable.put("AGA","R");
		transTable.put("AGG","R");
		transTable.put("GTA","V");
		transTable.put("GTC","V");
		transTable.put("GTG","V");
		transTable.put("GTT","V");
		transTable.put("GCA","A");
		transTable.put("GCC","A");
		transTable.put("GCG","A");
		transTable.put("GCT","A");
		transTable.put("GAC","D");
		transTable.put("GAT","D");
		transTable.put("GAA","E");
		transTable.put("GAG","E");
		transTable.put("GGA","G");
		transTable.put("GGC","G");
		transTable.put("GGG","G");
		transTable.put("GGT","G");
		transTable.put("TGA","U");

		// for unknown containing codons
		transTable.put("XXX","X");
		
		// seleno-proteins: for these genes TGA is read as selenocysteine, not as a stop
		selenoproteins = new ArrayList<String>();
		selenoproteins.add("TXNRD3");
		selenoproteins.add("TXNRD2");
		selenoproteins.add("TXNRD1");
		selenoproteins.add("SMCP");
		selenoproteins.add("SEPX1");
		selenoproteins.add("SEPW1");
		selenoproteins.add("SEPP1");
		selenoproteins.add("SEPN1");
		selenoproteins.add("SEPHS2");
		selenoproteins.add("SEPHS1");
		selenoproteins.add("GPX7");
		selenoproteins.add("GPX6");
		selenoproteins.add("GPX5");
		selenoproteins.add("GPX4");
		selenoproteins.add("GPX3");
		selenoproteins.add("GPX1");
		selenoproteins.add("EPT1");
		selenoproteins.add("DIO3");
		selenoproteins.add("DIO2");
		selenoproteins.add("DIO1");
		selenoproteins.add("C11ORF31");
		
		
		
	}

	/**
	 * Translate this nucleic acid seq
	 * @param symbol gene symbol
	 * @param sequence
	 * @return 
	 */
	public static String translate( String symbol, String sequence )
	{
		int start = 0;
		StringBuffer buf = new StringBuffer();
		
		for ( int pos=start; pos<=sequence.length()-3; pos+=3 )
		{
			String codon = sequence.substring( pos, pos+3).toUpperCase();

			if ( codon.equals("TAG") )
				break;
			if ( codon.equals("TAA") )
				break;
			if ( codon.equals("TGA") && !(selenoproteins.contains(symbol.toUpperCase())) )
				break;

			buf.append( transTable.containsKey( codon ) ? transTable.get( codon ) : transTable.get( "XXX" ) );
		}

		String retStr = "";

		if ( buf.length()> 0 )
			retStr = buf.toString();

		return retStr;
	}	

	/**
	 * Translate this nucleic acid seq
	 * @param sequence
	 * @return
	 */
	public static String translate( String sequence )
	{
		return SeqUtil.translate( "" , sequence );
	}



	/*
	 * Find if a stop-codon is present
	 */
	public static boolean hasStopCodon( String sequence, int frame )
	{

		StringBuffer buf = new StringBuffer();

		for ( int pos=frame; pos<=sequence.length()-3; pos+=3 )
		{
			String codon = sequence.substring( pos, pos+3);
			if ( codon.equals("TAG") )
				return true;
			if ( codon.equals("TAA") )
				return true;
			if ( codon.equals("TGA") )
				return true;
		}

		return false;
	}	



	/**
	 * Returns the reverse complement of a sequence string.
	 * @param seq The sequence to be reverse-complemented.
	 * @return The reverse-complemented sequence.
	 * 
	 * Takes a string of DNA, composed of the letters A, C, T, and G,
	 * and returns the reverse complement in uppercase.
	 * Unknown letters are left as-is.
	 */
	public static String reverseComp( String seq )
	{
		seq = seq.toUpperCase();
		seq = seq.replaceAll("A", "1");
		seq = seq.replaceAll("C", "2");
		seq = seq.replaceAll("T", "A");
		seq = seq.replaceAll("G", "C");
		seq = seq.replaceAll("1", "T");
		seq = seq.replaceAll("2", "G");	
		seq = new StringBuffer(seq).reverse().toString();
		return seq;
	}

	
	/**
	 * Find if the isoform fragment exists in the uniprot sequence for any overlap
	 * @param IsoFragSeq
	 * @param UniProtSeq
	 * @param identityCutoff
	 * @return a three element double array: (1) match-percentage (2) position of the match on the uniprot seq (3) position of the match on the isoform fragment
	 */
	public static double[] subSequenceIdentitySlide (final String IsoFragSeq, final String UniProtSeq, final double identityCutoff )
	{
		int isoFragSeqLen = IsoFragSeq.length();
		int uniProtSeqLen = UniProtSeq.length();	

		// return:
		//   [0] = double match percentage
		//   [1] = int starting position of the matched substring on uniprot
		//   [2] = int starting position of the matched substring on isofrag
		double[] ret = new double[3];

		int isoFragSeqPos = 0; //starting index 
		String isoFragSeqSub = IsoFragSeq.substring( isoFragSeqPos );

		final int isoFragSeqPosMax = (int) (isoFragSeqLen * identityCutoff);
		final int uniProtSeqPosMax  = (int) (uniProtSeqLen * identityCutoff);

		int matchUniProtSeqPos = -1;
		int matchIsoFragSeqPos = -1;

		double matchIdentity = -1;

		boolean matchFound = false;

		// first slide the uniprot seq position incerementally, with the isofrag at the start position
		for ( int uniProtSeqPos = 0  ;  uniProtSeqPos < uniProtSeqPosMax  ;  uniProtSeqPos++ )
		{
			// uniprot is ok to start with any position since we have unknown amino acids...
			String uniProtSeqSub  = UniProtSeq.substring( uniProtSeqPos );
			double identity = subSequenceIdentity( uniProtSeqSub , isoFragSeqSub );

			if ( identity >= identityCutoff )
			{
				matchFound = true;
				matchIdentity = identity;
				matchUniProtSeqPos = uniProtSeqPos;
				matchIsoFragSeqPos = isoFragSeqPos;
				break;
			}
		}

		// the addition test is to allow different overlap-placements of sequences, at different positions of iso frag

		// incrementally move the isoform seq position
		if ( ! matchFound )
		{
			for ( int  sline=1 ; sline < isoFragSeqPosMax; sline++ )
			{
				isoFragSeqSub = IsoFragSeq.substring( sline );      		

				//  move the uniprot seq position incerementally
				for ( int uniProtSeqPos = 0  ;  uniProtSeqPos < uniProtSeqPosMax  ;  uniProtSeqPos++ )
				{
					// uniprot is ok to start with any position since we have unknown amino acids...
					String uniProtSeqSub  = UniProtSeq.substring( uniProtSeqPos );		

					double identity = subSequenceIdentity( uniProtSeqSub , isoFragSeqSub );

					if ( identity >= identityCutoff )
					{
						matchFound = true;
						matchIdentity = identity;
						matchUniProtSeqPos = uniProtSeqPos;
						matchIsoFragSeqPos = sline;
						break;
					}
				}

				if ( matchFound )
					break;
			}
		}

		ret[0]=matchIdentity;
		ret[1]=matchUniProtSeqPos;
		ret[2]=matchIsoFragSeqPos ;

		return ret;
	}

	/**
	 * Finds if these two sequences match by comparing the characters in identical positions of strings:
	 * Then do a comparison of the two sequences matched along identical positions
	 * @param inputIsoFragSeq
	 * @param inputUniProtSeq
	 * @return
	 */
	public static double subSequenceIdentity ( final String inputIsoFragSeq, final String inputUniProtSeq  )
	{
		
		String isoFragSeq = new String( inputIsoFragSeq );
		String uniProtSeq = new String( inputUniProtSeq ); 
		
		// only the part after the last unknown amino acid is compared
		int isoFragSeqLastIndexOfX=isoFragSeq.lastIndexOf("X");
		int uniProtSeqLastIndexOfX=uniProtSeq.lastIndexOf("X");

		if (isoFragSeqLastIndexOfX!=-1) {
			isoFragSeq=isoFragSeq.substring(isoFragSeqLastIndexOfX+1);
		}
		if (uniProtSeqLastIndexOfX!=-1) {
			uniProtSeq=uniProtSeq.substring(uniProtSeqLastIndexOfX+1);
		}

		int isoFragSeqLen = isoFragSeq.length();		
		int uniProtSeqLen = uniProtSeq.length();

		String shortSeq = null;
		String longSeq = null;

		double shortSeqLen = -1;
		if (isoFragSeqLen <= uniProtSeqLen) {
			shortSeqLen =  isoFragSeq.length();


		} else {
			shortSeqLen =  uniProtSeq.length();

		}

		// for the shorter length sequence, obtain the substring, then match by position
		// find overall identity of all 
		double noDifAa=0;

		for (int pos=0; pos<shortSeqLen;pos++)
		{
			if (isoFragSeq.charAt(pos)!=uniProtSeq.charAt(pos)) { 
				noDifAa++;
			}
		}

		return (shortSeqLen - noDifAa) / shortSeqLen;
	}






}
