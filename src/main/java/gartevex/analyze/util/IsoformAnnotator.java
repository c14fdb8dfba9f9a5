/*
 * Projects the protein features annotated on a graph's UniProt entry onto one isoform's protein
 * sequence. It aligns the isoform to the UniProt sequence and maps each feature's residue range
 * through that alignment. The controller sends long sequences to the in-house linear-space local
 * aligner and the rest to a BioJava local alignment. Both routes score each mapped feature by
 * identity, drop those below FEATURE_IDENTITY_THRESHOLD, record survivors on the isoform through
 * addIsoFeature, and write a tab-separated line. main runs both routes over database genes and
 * dumps both alignments side by side for comparison.
 */
package gartevex.analyze.util;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;
import org.biojava.nbio.alignment.Alignments;
import org.biojava.nbio.alignment.SimpleGapPenalty;
import org.biojava.nbio.core.alignment.matrices.SubstitutionMatrixHelper;
import org.biojava.nbio.core.alignment.template.SequencePair;
import org.biojava.nbio.core.alignment.template.SubstitutionMatrix;
import org.biojava.nbio.core.sequence.ProteinSequence;
import org.biojava.nbio.core.sequence.compound.AminoAcidCompound;

import gartevex.analyze.align.protalign.LinearSpaceAlignment;
import gartevex.common.config.Configuration;
import gartevex.common.config.PropertiesConfiguration;
import gartevex.common.sciobject.Feature;
import gartevex.common.sciobject.SGIsoform;
import gartevex.common.sciobject.SampleSpliceGraph;
import gartevex.common.sciobject.SampleSummary;
import gartevex.common.sciobject.SpliceGraph;
import gartevex.common.util.DB;

public class IsoformAnnotator {
	protected Logger logger = Logger.getRootLogger();
	public static HashMap<Integer,String> graphIdUniProtIdMap = null;
	public static HashMap<String,Integer> featureTypeDescIdMap = null;

	public Configuration config = Configuration.getDefault();
	
	/**
	 * Both limits are read once, when an instance is constructed, from whatever Configuration is
	 * default at that moment, so it must be installed first; 0.95 and 6000 apply when the keys are
	 * absent.
	 */
	private double FEATURE_IDENTITY_THRESHOLD = config.getDouble("Feature_Identity_Threshold", 0.95);
	private int ALIGN_LIMIT = config.getInteger("Uniprot_Align_Limit", 6000);

	public IsoformAnnotator() throws Exception{
	}
	
	// Controller method for isoform feature annotation - calls LinearSpace Alignment when appropriate
	// Given a sampleSpliceGraph and one of its isoforms, writes out annotated features for that isoform to the indicated file.
	public void writeIsoformFeatureAnnotationController(SpliceGraph graph, SGIsoform isoform, String isoformProtSeqStr,
			BufferedWriter isoFeatureLoadFile) throws Exception {

		// Get uniprot id for this graph. 
		String sUniProtId = AnalyzeDB.getUniProtIdForGraphId(graph.id);
		// The UniProt sequence is fetched here only to pick a route; the chosen method fetches the
		// id and the sequence again itself.
		String uniProtProtSeqStr = AnalyzeDB.getUniProtProtSeq(sUniProtId);
		if(isoformProtSeqStr==null||uniProtProtSeqStr==null)
			return;
		ProteinSequence isoformProtSeq = new ProteinSequence(isoformProtSeqStr);
		ProteinSequence uniProtProtSeq = new ProteinSequence(uniProtProtSeqStr);
		// A length above ALIGN_LIMIT, e.g. 6001 with the default 6000, goes to the linear-space
		// route because the BioJava route refuses it; exactly 6000 stays on BioJava.
		if((isoformProtSeq.getLength()>ALIGN_LIMIT)||(uniProtProtSeq.getLength()>ALIGN_LIMIT))
			writeIsoformFeatureAnnotationLS(graph,isoform,isoformProtSeqStr,isoFeatureLoadFile);
		else		
			writeIsoformFeatureAnnotation(graph,isoform,isoformProtSeqStr,isoFeatureLoadFile); // use BioJava for alignment
	}

	// Given a sampleSpliceGraph and one of its isoforms, writes out annotated features for that isoform to the indicated file.
	// Uses the BioJava alignment library
	public void writeIsoformFeatureAnnotation(SpliceGraph graph, SGIsoform isoform, String isoformProtSeqStr,
			BufferedWriter isoFeatureLoadFile) throws Exception {

		// Get uniprot id for this graph.
		String sUniProtId = AnalyzeDB.getUniProtIdForGraphId(graph.id);
		// A null id, an empty id or the placeholder "NA" means there is nothing to map, so nothing
		// is written.
		if((sUniProtId == null) || (sUniProtId.equals("NA")) || (sUniProtId.equals("")))
			return;
		
		// The OutOfMemoryError catch covers the alignment and the whole feature loop, so lines
		// already written for earlier features remain in the writer.
		try{
			// Get all annotated features for this graph. 
			ArrayList<Feature> features = AnalyzeDB.getFeaturesForGraphID(graph.id);
			
			// Get protein sequence of uniprot member. 
			SubstitutionMatrix<AminoAcidCompound> matrix = SubstitutionMatrixHelper.getBlosum62();
			String uniProtProtSeqStr = AnalyzeDB.getUniProtProtSeq(sUniProtId);
			ProteinSequence isoformProtSeq = new ProteinSequence(isoformProtSeqStr);
			ProteinSequence uniProtProtSeq = new ProteinSequence(uniProtProtSeqStr);
					 
			// Passes -10 as the gap opening value and 0 as the gap extension value.
			SimpleGapPenalty pen = new SimpleGapPenalty((short)-10, (short)0);
			// Repeats the controller's length test so that direct callers such as main also avoid
			// oversized alignments; the skip is logged and nothing is written.
			if((isoformProtSeq.getLength()>ALIGN_LIMIT)||(uniProtProtSeq.getLength()>ALIGN_LIMIT)){
				logger.error("Error - Sequence longer than uniprot align limit - skipping " + graph.geneSymbol +
						"  Isoform: " + isoform.id + "  Uniprot id: " + sUniProtId);
				return;
			}
			// The isoform is the query and UniProt is the target; indexes from the pair are
			// 1-based, hence charAt(thispos-1) and charAt(i-1) below.
			SequencePair<ProteinSequence, AminoAcidCompound> pair =
					 Alignments.getPairwiseAlignment(isoformProtSeq, uniProtProtSeq,
							Alignments.PairwiseSequenceAlignerType.LOCAL, pen, matrix);
			
			int iIsoBegin;
			int iIsoEnd;
			double dIdentity;
			int thispos;
			// ..... Now convert each annotated feature to isoform coordinates
			for (Feature feature : features) {
				// Reset for each feature; -1 means no aligned isoform residue has been found yet.
				iIsoBegin = -1;
				iIsoEnd = -1;
				dIdentity = 0;
				// Walks the feature's UniProt range inclusively, keeping the first and last mapped
				// isoform positions as the projected span.
				for(int i= feature.iBegin; i< (feature.iEnd + 1); i++){
					thispos = pair.getIndexInQueryForTargetAt(i);
					// A UniProt residue counts as aligned only if its query index maps back to the
					// same target index; otherwise it is treated as unmapped.
					if(i!=pair.getIndexInTargetForQueryAt(thispos))
						thispos=-1;
					if(thispos!=-1){
						if(iIsoBegin==-1)iIsoBegin =thispos;
						iIsoEnd =thispos;						
						// Only aligned residue pairs with identical letters add to the identity
						// count.
						if(isoformProtSeqStr.charAt(thispos-1)==uniProtProtSeqStr.charAt(i-1))
							dIdentity++;
					}
				}
				
				// Counts isoform residues inside the projected span that have no round-trip
				// partner in UniProt, i.e. insertions within the feature, which enlarge the
				// denominator.
				int additionalspaces=0;
				// A feature with no aligned residue at all is dropped without output.
				if(iIsoBegin!=-1){
					for(int i= iIsoBegin; i<iIsoEnd+1; i++){
						thispos = pair.getIndexInTargetForQueryAt(i);
						if(i!=pair.getIndexInQueryForTargetAt(thispos))
							thispos=-1;
						if(thispos==-1)
							additionalspaces++;
					}
					// Example: feature 10..19 (10 residues) with 9 matches and 1 insertion gives
					// 9/11 ≈ 0.82, below 0.95, so it is skipped; 20 residues with 19 matches and
					// no insertion gives exactly 0.95 and is kept.
					dIdentity /= (feature.iEnd- feature.iBegin+1+additionalspaces);
					if(dIdentity<FEATURE_IDENTITY_THRESHOLD)
						continue;
					String featureLocation = feature.iId + ":" + feature.iBegin + "-" + feature.iEnd;
					// The exon name is looked up only from the isoform start of the projected
					// span.
					String exonName = isoform.getExonPosition(iIsoBegin);
					isoform.addIsoFeature(feature.iId, feature.sType ,feature.sDescription, iIsoBegin, iIsoEnd, dIdentity,
							feature.iPriority, featureLocation, exonName);
		
					// Columns: isoform id, feature id, isoform begin, isoform end, identity,
					// UniProt location, exon name.
					String annotation = isoform.id + "\t" + feature.iId + "\t" + iIsoBegin + "\t" + iIsoEnd + "\t" + 
								dIdentity + "\t" + featureLocation + "\t" + exonName;
					// A null writer sends the line to standard output instead.
					if (isoFeatureLoadFile == null)
						System.out.println(annotation);
					else
						isoFeatureLoadFile.write(annotation + "\n");
					}
				}
		}catch(OutOfMemoryError o){
			System.out.println("Ran out of memory, skipping this one...");
		}
	}

	// Given a sampleSpliceGraph and one of its isoforms, writes out annotated features for that isoform to the indicated file.
	// Uses LinearSpace Alignment Library
	public void writeIsoformFeatureAnnotationLS(SpliceGraph graph, SGIsoform isoform, String isoformProtSeqStr,
			BufferedWriter isoFeatureLoadFile) throws Exception {

		// Get uniprot id for this graph.
		String sUniProtId = AnalyzeDB.getUniProtIdForGraphId(graph.id);
		if((sUniProtId == null) || (sUniProtId.equals("NA")) || (sUniProtId.equals("")))
			return;
		
		// Get all annotated features for this graph. 
		ArrayList<Feature> features = AnalyzeDB.getFeaturesForGraphID(graph.id);
		
		// Perform alignment to the protein sequence of uniprot member. 
		gartevex.analyze.align.protalign.SimpleSubstitutionMatrix matrix = 
				new gartevex.analyze.align.protalign.SimpleSubstitutionMatrix();
		// Sequences stay plain strings here; the aligner's own pair supplies the same 1-based
		// index mapping methods used below.
		String isoformProtSeq = isoformProtSeqStr;
		String uniProtProtSeq = AnalyzeDB.getUniProtProtSeq(sUniProtId);
		gartevex.analyze.align.protalign.LinearSpaceAlignment linearAligner
			= new gartevex.analyze.align.protalign.LinearSpaceAlignment(matrix,20,0);
		gartevex.analyze.align.protalign.SequencePair pair =
				 linearAligner.LocalAlign(isoformProtSeq, uniProtProtSeq);

		int thispos;
		// ..... Now convert each annotated feature to isoform coordinates
		for (Feature feature : features) {
			int iIsoBegin = -1;
			int iIsoEnd = -1;
			double dIdentity = 0;
			for(int i= feature.iBegin; i <= feature.iEnd; i++){
				thispos = pair.getIndexInQueryForTargetAt(i);
				// On this route only a -1 from the aligner marks an unaligned UniProt residue; no
				// round-trip test is applied.
				if(thispos!=-1){
					if(iIsoBegin==-1)iIsoBegin =thispos;
					iIsoEnd =thispos;						
					if(isoformProtSeq.charAt(thispos-1)==uniProtProtSeq.charAt(i-1))
						dIdentity++;
				}
			}

			int additionalspaces=0;
			if(iIsoBegin!=-1){
				// Counts insertions inside the span the same way as the BioJava route, so
				// identities from the two routes are computed by one formula.
				for(int i= iIsoBegin; i<=iIsoEnd; i++){
					thispos = pair.getIndexInTargetForQueryAt(i);
					if(thispos==-1)
						additionalspaces++;
				}
				// Same denominator as the BioJava route: feature length plus insertions in the
				// isoform span.
				dIdentity /= (feature.iEnd- feature.iBegin+1+additionalspaces);
				if(dIdentity<FEATURE_IDENTITY_THRESHOLD)
					continue;
				String featureLocation = feature.iId + ":" + feature.iBegin + "-" + feature.iEnd;
				String exonName = isoform.getExonPosition(iIsoBegin);
				isoform.addIsoFeature(feature.iId, feature.sType ,feature.sDescription, iIsoBegin, iIsoEnd, dIdentity,
						feature.iPriority, featureLocation, exonName);
	
				String annotation = isoform.id + "\t" + feature.iId + "\t" + iIsoBegin + "\t" + iIsoEnd + "\t" + 
							dIdentity + "\t" + featureLocation + "\t" + exonName;
				if (isoFeatureLoadFile == null)
					System.out.println(annotation);
				else
					isoFeatureLoadFile.write(annotation + "\n");
				}
			}
	}

	/**
	 * Runs both annotation routes over one sample's genes and, for comparison, dumps the
	 * alignments from both aligners.
	 */
	public static void main(String[] args) {
		try{
			// Local copy of the default limit, used only for the comparison dump below.
			int ALIGN_LIMIT = 6000;
	
			// The default configuration must be installed before the IsoformAnnotator is
			// constructed, because its fields read their limits at construction.
			Configuration config = new PropertiesConfiguration();
			config.setConfigurationName("SGAnalyzer");
			config.load(true);
			Configuration.setDefaultConfiguration(config);
			// A second configuration is registered under the name "DB".
			config = new PropertiesConfiguration();
			config.setConfigurationName("DB");
			config.load(true);
			Configuration.setConfiguration("DB", config);
	
			// When true, every isoform whose graph has a usable UniProt id also has both
			// alignments written to alignTest.
			boolean testalignment = true;
			// The three writers are closed in the nested finally block below.
			BufferedWriter alignTest = new BufferedWriter(new FileWriter("d:\\aligntest.txt"));		
			
			BufferedWriter isoTest = new BufferedWriter(new FileWriter("d:\\isotest.txt"));
			BufferedWriter isoTest2 = new BufferedWriter(new FileWriter("d:\\isotest2.txt"));
			try{
			int k=3;
			IsoformAnnotator isoAnnote = new IsoformAnnotator();

			int counter=0;
			ArrayList<SampleSummary> genes = DB.getGenesByRPKM(k, 10, 1, 40192);
			for(SampleSummary gene:genes){
				SampleSpliceGraph sg=DB.getSampleSpliceGraph(k,gene.id);
				for(SGIsoform iso:sg.isoforms){
					if(testalignment){
						String sUniProtId = AnalyzeDB.getUniProtIdForGraphId(sg.id);
						if((sUniProtId != null) && (!sUniProtId.equals("NA")) && (!sUniProtId.equals(""))){
						
							// Test LinearSpace alignment
							gartevex.analyze.align.protalign.SimpleSubstitutionMatrix matrix = 
									new gartevex.analyze.align.protalign.SimpleSubstitutionMatrix();
							String isoformProtSeq = iso.protSeq;
							String uniProtProtSeq = AnalyzeDB.getUniProtProtSeq(sUniProtId);
							gartevex.analyze.align.protalign.LinearSpaceAlignment linearAligner
								= new gartevex.analyze.align.protalign.LinearSpaceAlignment(matrix,20,0);
							gartevex.analyze.align.protalign.SequencePair pair =
									 linearAligner.LocalAlign(isoformProtSeq, uniProtProtSeq);
							String sAlignedIsoformProtSeq = pair.getAlignedQuery();
							String sAlignedUniProtProtSeq = pair.getAlignedTarget();
		
							alignTest.write(sg.geneSymbol + "  Isoform: " + iso.id + " " + isoformProtSeq.length() +
									"  Uniprot id: " + sUniProtId + "  " + uniProtProtSeq.length() + "\n");				 				
							alignTest.write("Homebrewed Linear Space Local Alignment: " + "\n");
							alignTest.write(sAlignedIsoformProtSeq + "\n");
							alignTest.write(sAlignedUniProtProtSeq + "\n");
		
							// The OutOfMemoryError catch covers only the BioJava comparison, so
							// the linear-space dump already written for this isoform is kept.
							try{
								SubstitutionMatrix<AminoAcidCompound> matrix2 = SubstitutionMatrixHelper.getBlosum62();
								ProteinSequence isoformProtSeq2 = new ProteinSequence(iso.protSeq);
								ProteinSequence uniProtProtSeq2 = new ProteinSequence(AnalyzeDB.getUniProtProtSeq(sUniProtId));
								SimpleGapPenalty pen = new SimpleGapPenalty((short)-10, (short)0);
								if((isoformProtSeq2.getLength()>ALIGN_LIMIT)||(uniProtProtSeq2.getLength()>ALIGN_LIMIT)){
									System.out.println("Error - Sequence longer than uniprot align limit - skipping " + sg.geneSymbol +
											"  Isoform: " + iso.id + "  Uniprot id: " + sUniProtId);
								} else {
									SequencePair<ProteinSequence, AminoAcidCompound> pair2 = 
											 Alignments.getPairwiseAlignment(isoformProtSeq2, uniProtProtSeq2,
								             Alignments.PairwiseSequenceAlignerType.LOCAL, pen, matrix2);
									
									// Writes the aligned query and target from the BioJava pair
									// under the linear-space ones.
									sAlignedIsoformProtSeq = pair2.getQuery().toString();
									sAlignedUniProtProtSeq = pair2.getTarget().toString();
									
									alignTest.write("BioJava Local Alignment: " + "\n");
									alignTest.write(sAlignedIsoformProtSeq + "\n");
									alignTest.write(sAlignedUniProtProtSeq + "\n");
								}
							}catch(OutOfMemoryError o){
								System.out.println("Ran out of memory, skipping this one...");
							}
						}
					}
					
					// Both routes run for every isoform whatever its length; linear-space output
					// goes to isoTest2 and BioJava output to isoTest, which itself skips sequences
					// over the limit.
					isoAnnote.writeIsoformFeatureAnnotationLS(sg, iso, iso.protSeq, isoTest2);				
					isoAnnote.writeIsoformFeatureAnnotation(sg, iso, iso.protSeq, isoTest);
				}
				// Counts genes, not isoforms, for the progress line.
				counter++;
				System.out.println("Processed " + counter + " out of " + genes.size());
			}
			}finally{
				// Nested finally blocks make each close run even if an earlier close throws.
				try{ isoTest2.close(); }finally{
					try{ isoTest.close(); }finally{ alignTest.close(); }
				}
			}
		}catch(Exception e){e.printStackTrace();}

	}

}
