package gartevex.analyze.util;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;

import gartevex.common.config.Configuration;
import gartevex.common.config.PropertiesConfiguration;
import gartevex.common.sciobject.SGExon;
import gartevex.common.sciobject.SGIsoform;
import gartevex.common.sciobject.SGSplice;
import gartevex.common.sciobject.SampleExon;
import gartevex.common.sciobject.SampleSplice;
import gartevex.common.sciobject.SampleSpliceGraph;
import gartevex.common.sciobject.exonattrib.AttribType;
import gartevex.common.sciobject.exonattrib.NtAttribute;
import gartevex.common.util.DB;
import gartevex.common.util.SeqUtil;

public class IsoformTool {
	protected Logger logger = Logger.getRootLogger();

	private double ISOFORM_PCT_THRESHOLD;			//threshold percentage for isoform list
	private double RPKM_FIRST_UPSTREAM_THRESHOLD;	//max splice-in RPKM / exon RPKM for an active first exon
	private double RPKM_LAST_DOWNSTREAM_THRESHOLD; 	//max downstream OPKM / exon RPKM for ending at a last exon
	private int NMD_THRESHOLD;
	private boolean BRIDGE_BROKEN_PATHS = false;
	private int MAX_PREDICTED_SPLICE;
	private boolean testMode = false;

	SampleSpliceGraph sg;

	/************************************************
	 * constructor IsoformTool
	 * @param sg SampleSpliceGraph sg
	**********************************************/
	public IsoformTool(SampleSpliceGraph sg) {
		this.sg = sg;
		try {
			Configuration config = Configuration.getDefault();
			ISOFORM_PCT_THRESHOLD = config.getDouble("ISOFORM_PCT_THRESHOLD", 0.005);
			NMD_THRESHOLD = config.getInteger("NMD_THRESHOLD", 50);
			RPKM_FIRST_UPSTREAM_THRESHOLD = config.getDouble("RPKM_FIRST_UPSTREAM_THRESHOLD", .2);
			RPKM_LAST_DOWNSTREAM_THRESHOLD = config.getDouble("RPKM_LAST_DOWNSTREAM_THRESHOLD", .2);
			String fixBroken = config.getString("CROSS_BROKEN_PATHS");
			if (fixBroken != null && fixBroken.equals("T")) BRIDGE_BROKEN_PATHS = true;
			MAX_PREDICTED_SPLICE = config.getInteger("MAX_PREDICTED_SPLICE", 2); 
		} catch (Exception e) {
			logger.error("IsoformTool could not get values from the config file. ", e);
		}
	}

	/**
	 * generateIsoforms - load the isoforms for a spliceGraph
	 * @throws Exception
	 */
	public void generateIsoforms() throws Exception{
		if (BRIDGE_BROKEN_PATHS) fixBrokenPaths();
		loadIsoforms();
	}

	/**
	 * loadIsoforms
	 * Try to traverse the list of exons for the sample splice graph and
	 * identify each possible isoform. Each isoform gets the percent these
	 * paths are used in a gene (determined by the RPKM values of the exons).
	 *
	 * @throws Exception
	 */
	private void loadIsoforms() throws Exception {
		HashMap <String, Double> isoList = new HashMap <String, Double> ();
		double firstRPKMTotal = 0.0;

		ArrayList<SampleExon> firsts = getActiveFirstExons();
		if (firsts.size() < 1) {
			logger.debug("First exon's size < 1");
			sg.isoforms_with_broken_path = 1.0;
			return;
		}

		//calculate the total of all first exon values so that we can calculate their percents
		for (SampleExon firstEx : firsts) {
			firstRPKMTotal += getFirstOPKM(firstEx);
		}

		for (SampleExon firstEx : firsts) {
			double pct = getFirstOPKM(firstEx) / firstRPKMTotal;
			pct = Math.min(pct, 1);
			if (pct > ISOFORM_PCT_THRESHOLD) traverseIsoforms(isoList, firstEx, "", pct);
			else sg.isoforms_below_threshold += pct;
		}

		for (String ex_string : isoList.keySet()) {
			int isoformID = AnalyzeDB.getIsoformId(sg.id, ex_string);
			SGIsoform iso = new SGIsoform(isoformID, ex_string, "", false, isoList.get(ex_string));
			//Check if this isoform contains an unreasonable number of predicted splices which
			//could be from a plus one exon type path.
			if (tooManyPredictedSplices(iso)) {
				logger.debug("Too many splices for " + sg.geneSymbol + ": " + iso.pct + " " + ex_string);
				sg.isoforms_with_broken_path += iso.pct;
				continue;
			}
			if (iso.id > -1 && !testMode) {
				AnalyzeDB.loadIsoformNMD(iso);		//load NMD value into iso object
				AnalyzeDB.loadIsoformFeatures(iso);	//load isoform features into iso object
				sg.isoforms.add(iso);
			} else if (setProteinSeq(iso)) sg.isoforms.add(iso);	
		}
		logger.debug("isoforms_with_broken_path=" + sg.isoforms_with_broken_path);
	}
	
	/************************************************
	 * getActiveFirstExons
	 * Use the RPKM values of first exons in a spliceGraph to find appropriate starts
	 * for traversal in loadIsoforms, making sure that SplicesIn(rpkm) is only a small
	 * fraction of the exon's RPKM value. i.e. not all paths start with the first exon.
	 * @return ArrayList<SampleExon> activeExons
	**********************************************/
	public ArrayList<SampleExon> getActiveFirstExons() {
		ArrayList<SampleExon> activeExons = new ArrayList<SampleExon> ();
		ArrayList<SampleExon> firstExons = sg.getFirstSampleExons();
		for (SGExon ex : firstExons) {
			SampleExon sampEx = (SampleExon) ex;
			double spliceInTotal = sampEx.totalSpliceInRPKM();
			if (sampEx.total_reads > 0 && (spliceInTotal == 0 || spliceInTotal / sampEx.rpkm < RPKM_FIRST_UPSTREAM_THRESHOLD))
				activeExons.add(sampEx);
		}
		return activeExons;
	}
	
	public double getFirstOPKM(SampleExon ex) {
		double inOPKM = ex.totalSpliceInRPKM();
		double outOPKM = ex.totalSpliceOutRPKM();
		return ((ex.rpkm + outOPKM) /2.0) - inOPKM;
	}

	/************************************************
	 * traverseIsoforms
	 * Recursively walks the Exon list and splice graph determining isoforms with percent
	 * usage.
	 *
	 * @param isoList
	 * @param ex
	 * @param exNameList
	 * @param percentage
	 **********************************************/
	private void traverseIsoforms(HashMap<String, Double> isoList, SampleExon ex, String exNameList, double percentage) {
		exNameList += ex.name;
		//check for no out bound splices and if we have reached the end(last exon)
		if (!ex.spliceOutReads(1)) {
			if (!ex.hasAttrib(AttribType.LAST_EXON)) { 
				sg.isoforms_with_broken_path += percentage;
				if (testMode) System.out.println(sg.geneSymbol + " Broken path: " + percentage + " " + exNameList);
			}
			else isoList.put(exNameList, percentage);
			return;
		}
		
		//A last exon may also end an isoform when its downstream OPKM is small relative to its RPKM
		if (ex.hasAttrib(AttribType.LAST_EXON)) {
			double downstream_total = calculateDownstreamOPKM(ex);
			if (downstream_total < ex.rpkm  * RPKM_LAST_DOWNSTREAM_THRESHOLD) {
				double endPct = percentage * (ex.rpkm / (downstream_total + ex.rpkm));
				if (endPct > ISOFORM_PCT_THRESHOLD) 
					isoList.put(exNameList, endPct);
				else  sg.isoforms_below_threshold += endPct;
				percentage -= endPct;
			}
		}
		//Traverse through outbound splices
		for (int i = 0; i < ex.spliceOut.size(); i++){
			SampleSplice splice = (SampleSplice) ex.spliceOut.get(i);
			if (splice.rpkm > 0) {
				double isoPct = percentage * splice.use_pct;				
				if (isoPct > ISOFORM_PCT_THRESHOLD) traverseIsoforms(isoList, (SampleExon) splice.exon, exNameList + ":", (isoPct));
				else sg.isoforms_below_threshold += isoPct;
			}
		}		
	}


	/************************************************
	 * calculateDownstreamOPKM
	 * @param ex
	 * @return sum of the averaged splice and target exon RPKM over all outbound splices with reads
	 **********************************************/
	private double calculateDownstreamOPKM(SampleExon ex) {
		double opkm_total = 0.0;
		for (int i = 0; i < ex.spliceOut.size(); i++) {
			SampleSplice splice = (SampleSplice) ex.spliceOut.get(i);
			if (splice.rpkm > 0) {
				opkm_total += (splice.rpkm + ((SampleExon) splice.exon).rpkm) / 2;
			}
		}
		return opkm_total;
	}

	private boolean setProteinSeq(SGIsoform iso) {
		String ntSeq = "";
		ArrayList<Integer> codeStarts = new ArrayList<Integer>();

		//load exonSeq for each exon to create the full nt sequence
		for (int exNum = 0; exNum < sg.exons.size(); exNum++) {
			SGExon ex = sg.exons.get(exNum);
			if (iso.exonList.startsWith(ex.name + ":") || iso.exonList.contains(":" + ex.name + ":") ||
					iso.exonList.endsWith(":" + ex.name) || iso.exonList.equals(ex.name))
				ntSeq += ex.ntSeq;
		}

		SGExon exonMap[] = new SGExon[ntSeq.length()];
		int pos = 0;
		for (int exNum = 0; exNum < sg.exons.size(); exNum++) {
			SGExon ex = sg.exons.get(exNum);
			if (iso.exonList.startsWith(ex.name + ":") || iso.exonList.contains(":" + ex.name + ":") ||
					iso.exonList.endsWith(":" + ex.name) || iso.exonList.equals(ex.name)) {
				for (int i = 0; i < ex.ntSeq.length(); i++) exonMap[pos+i] = ex;
				if (ex.hasAttrib(AttribType.START_CODING)) loadStarts(pos, ex, codeStarts);
				pos += ex.ntSeq.length();
			}
		}

		//Find proper start and stop codon pair.  The longest open reading frame is picked.
		int bestStart = -1;
		int bestStop = -1;
		for (int start : codeStarts) {
			int startPos = start;
			int stopPos = -1;
			int transPos = start;

			while (transPos < ntSeq.length()-2) {
				String codon = ntSeq.substring(transPos, transPos+3).toUpperCase();

				//test for stop codons taking into account the Selenoproteins. In a selenoprotein a TGA
				//is read as selenocysteine unless no later stop codon follows.
				if (isStop(transPos, codon, ntSeq)) {
					stopPos = transPos;
					if (bestStart == -1 || stopPos - startPos > bestStop - bestStart) {
						bestStart = startPos;
						bestStop = stopPos;
					}
					transPos = ntSeq.length() + 1;
				}
				transPos += 3;
			}
		}

		//A start codon had no corresponding stop codon or no start codon at all in this prediction.
		//  If there was no start of coding exons, then (bestStart == -1 and bestStop == -1)
		if (bestStart == -1) {
			logger.debug("Start/stop coding pair couldn't be found. Percentage=" + iso.pct);
			sg.isoforms_with_broken_path += iso.pct;
			return false;
		}

		//set protein sequence
		String codingSeq = ntSeq.substring(bestStart, bestStop);
		iso.protSeq = SeqUtil.translate(sg.geneSymbol, codingSeq);
		iso.NMD = isNMD(bestStop, exonMap);
		
		SGExon currentEx = exonMap[bestStart];
		int protPos = 1;
		int frame = 0;
		for (int i = bestStart; i <= bestStop; i++) {
			if (exonMap[i] != currentEx) {
				int stopProtPos = (i-bestStart)/3;
				iso.addIsoEx(currentEx.name, protPos, stopProtPos, frame);
				currentEx = exonMap[i];
				protPos = stopProtPos + 1;
				frame = 0;
				if ((i-bestStart) % 3 == 1) frame = 2;
				else if ((i-bestStart) % 3 == 2) frame = 1;
			}
		}
		iso.addIsoEx(exonMap[bestStop].name, protPos, iso.protSeq.length(), frame);
		return true;
	}

	private void loadStarts(int position, SGExon ex, ArrayList<Integer> starts) {
		NtAttribute attrib = (NtAttribute)ex.getAttrib(AttribType.START_CODING);
		while (attrib != null) {
			if (sg.strand == '+') {
				starts.add(position + (attrib.chrPos - ex.chrStartPos));
			} else {
				starts.add(position + (ex.chrStartPos - attrib.chrPos));
			}
			attrib = (NtAttribute)ex.getNextAttrib(AttribType.START_CODING);
		}
	}

	private boolean isStop(int position, String codon, String sequence) {
		if (codon.equals("TAG") || codon.equals("TAA")) return true;
		if (codon.equals("TGA")) {
			if (!SeqUtil.selenoproteins.contains(sg.geneSymbol)) return true;
			//this is a Selenoprotein, so we must test for another stop codon if a TGA has been found.
			if (anotherStop(sequence.substring(position+3))) return false;
			return true;
		}
		return false;
	}

	private boolean anotherStop(String sequence) {
		for (int i=0; i < sequence.length()-2; i+=3) {
			String codon = sequence.substring(i,i+3).toUpperCase();
			if (codon.equals("TAG") || codon.equals("TAA") ||
					codon.equals("TGA") ) return true;
		}
		return false;
	}

	/*******************************************
	 * isNMD
	 * Test to see if there is an appropriate NMD path during isoform path building
	 * @param stopPos
	 * @param exonMap
	 * @return
	 *******************************************/
	private boolean isNMD(int stopPos,  SGExon[] exonMap) {
		if (stopPos == exonMap.length-1) return false;
		SGExon currentExon = exonMap[stopPos+1];

		for (int i=stopPos+1; i < exonMap.length; i++) {
			if (exonMap[i] != currentExon) {
				//test for partialExons. If the next exon directly adjoins a partial exon, this boundary
				//is not counted as an exon junction for NMD
				if (currentExon.partialExon() && exonMap[i].graphStartPos <= (currentExon.graphStopPos +1)) {
					currentExon = exonMap[i];
					continue;
				}
				if (i-stopPos >  NMD_THRESHOLD) return true;
				currentExon = exonMap[i];
			}
		}
		return false;
	}

	/********************************************
	 * tooManyPredictedSplices
	 * Tests to see if this isoform's path contains an unreasonable number of predicted splices.
	 * Multiple predicted splices can be associated with plus 1 exon type paths.
	 *
	 * @param iso isoform whose exon list is tested
	 * @return boolean - too many predicted splices
	 *******************************************/
	private boolean tooManyPredictedSplices(SGIsoform iso) {
		String exNames[] = iso.exonList.split(":");
		//get all splices and test to see if they are predicted
		for (int i=0; i< exNames.length-1; i++) {
			String exName = exNames[i];
			SampleExon sampEx = (SampleExon) sg.findExonByName(exName);
			SampleSplice sampSp = (SampleSplice) sampEx.findSpliceByTarget(exNames[i+1]);
			if (sampSp != null && sampSp.predictedSplice) iso.predSplice++;
		}

		if (iso.predSplice > MAX_PREDICTED_SPLICE) return true;
		return false;
	}
	/********************************************************************
	 * fixBrokenPaths
	 * Create predictedSplices to fill in the holes of the splice graph
	 * when an exon with reads has no spliceOuts with reads, or no
	 * spliceIns with reads while not being a first exon.
	 *
	 *******************************************************************/
	public void fixBrokenPaths() {
		boolean predictedInbound = false;
		SampleExon srcEx;
		SampleSplice spliceTo;

		for (SGExon ex : sg.exons) {
			srcEx = (SampleExon) ex;
			if ((srcEx.spliceInReads(1) || srcEx.hasAttrib(AttribType.FIRST_EXON)) 
					&& !srcEx.spliceOutReads(1) && !srcEx.hasAttrib(AttribType.LAST_EXON) && srcEx.rpkm > 0) {
				spliceTo = predictSpliceOut(srcEx);
				if (spliceTo != null) setSpliceOutToPredicted(spliceTo, srcEx);
			}
			if (srcEx.rpkm > 0 && !srcEx.spliceInReads(1) &&  !srcEx.hasAttrib(AttribType.FIRST_EXON)) {
				spliceTo = predictSpliceIn(srcEx);
				if (spliceTo != null) {
					setSpliceInToPredicted(spliceTo, srcEx);
					predictedInbound = true;
				}
			}
		}

		if (predictedInbound)
			resetSpliceUsePct();
	}


	/*******************************************************************
	 * predictSpliceOut
	 * Check each splice from this exon for a spliceTo with a reasonable
	 * size rpkm value. If none of these values is a potential spliceTo
	 * then we will skip it and leave this exon as a dead end.
	 *
	 * @param sampEx
	 * @return SampleSplice
	 *******************************************************************/
	private SampleSplice predictSpliceOut(SampleExon sampEx) {
		//if there is only one outbound splice, use it as the prediction
		if (sampEx.spliceOut.size() == 1) return (SampleSplice)sampEx.spliceOut.get(0);

		SampleSplice onlySplice = null;

		SampleSplice bestSplice = null;

		for (SGSplice spTemp : sampEx.spliceOut) {
			SampleExon sampTargetEx = (SampleExon)spTemp.exon;
			if (sampTargetEx.total_reads <= 0) continue;

			if (onlySplice != null) {
				onlySplice = null;
				break;
			}
			onlySplice = (SampleSplice)spTemp;
		}

		if (onlySplice != null) return onlySplice;

		for (SGSplice spTemp : sampEx.spliceOut) {
			if (((SampleExon)spTemp.exon).rpkm > 0 && ( bestSplice == null || bestSplice.occurrence < spTemp.occurrence ))
				bestSplice = (SampleSplice)spTemp;
		}
		return bestSplice;
	}

	/*******************************************************************
	 * predictSpliceIn
	 * Check each splice to this exon for a spliceFrom with a reasonable
	 * size rpkm value. If none of these values is a potential spliceFrom
	 * then we will skip it and leave this exon as a dead end.
	 * @param sampEx
	 * @return SampleSplice
	 *******************************************************************/
	private SampleSplice predictSpliceIn(SampleExon sampEx) {
		SampleSplice onlySplice = null;

		SampleSplice bestSplice = null;
		for (SGSplice spTemp : sampEx.spliceInto) {
			SampleExon sampTargetEx = (SampleExon)spTemp.exon;
			if(sampTargetEx.total_reads <= 0) continue;

			if (onlySplice != null) {
				onlySplice = null;
				break;
			}
			onlySplice = (SampleSplice)spTemp;
		}
		if (onlySplice != null) return onlySplice;

		for (SGSplice spTemp : sampEx.spliceInto) {
			if (((SampleExon)spTemp.exon).rpkm > 0 && ( bestSplice == null || bestSplice.occurrence < spTemp.occurrence ))
				bestSplice = (SampleSplice)spTemp;
		}
		return bestSplice;
	}



	private void setSpliceOutToPredicted(SampleSplice sampSp, SampleExon sourceEx) {
		sampSp.total_reads = 1;
		sampSp.use_pct = 1;
		sampSp.predictedSplice = true;
		
		SampleExon targetEx = (SampleExon) sampSp.exon;
		if (targetEx.totalSplicesIn() == 1) {
			sampSp.rpkm = (targetEx.rpkm +sourceEx.rpkm)/2;
		} else {
			double targetOPKM = targetEx.rpkm - targetEx.totalSpliceInRPKM();
			if (targetOPKM < 0.1) 
				sampSp.rpkm = 0.1;
			else sampSp.rpkm = Math.min(targetOPKM/2, sourceEx.rpkm);
		}
	}

	/**************************************************************
	 * setSpliceInToPredicted
	 * Set the predicted values into the splice from the source exon to this exon
	 * @param sampSp
	 * @param ex
	 **************************************************************/
	private void setSpliceInToPredicted(SampleSplice sampSp, SampleExon ex) {	
		SampleExon sourceEx = (SampleExon) sampSp.exon;
		double sourceOPKM = Math.max(sourceEx.rpkm - sourceEx.totalSpliceOutRPKM(), 0.1 * sourceEx.rpkm);
		
		SampleSplice spliceTo = (SampleSplice) sampSp.exon.findSpliceByTarget(ex.name);
		spliceTo.total_reads = 1;
		spliceTo.use_pct = 1;
		spliceTo.predictedSplice = true;

		spliceTo.rpkm = Math.min(sourceOPKM, ex.rpkm)/2;
	}

	private void resetSpliceUsePct(){
		for (SGExon ex : sg.exons) {
			SampleExon sampEx = (SampleExon) ex;
			if (sampEx.numSpliceOutsWReads(1) >= 2) {
				double useTotal = 0;
				double opkmTotal = 0;
				for (SGSplice sp: sampEx.spliceOut) {
					SampleSplice sampSp = (SampleSplice) sp;
					useTotal += sampSp.use_pct;
					if (sampSp.rpkm > 0) opkmTotal += sampSp.rpkm;
				}
				if (useTotal > 1) {
					for (SGSplice sp : sampEx.spliceOut) {
						SampleSplice sampSp = (SampleSplice) sp;
						if (sampSp.rpkm > 0) sampSp.use_pct = sampSp.rpkm / opkmTotal;
					}
				}
			}
		}
		
	}

	/************************************************
	 * mergeIsoform
	 * Lumps equivalent isoforms together as one, summing their
	 * percentages and joining their exon lists with "|".
	 *
	 * @throws Exception
	 ********************/
	public void mergeIsoforms() throws Exception {
		ArrayList<SGIsoform> temp = new ArrayList<SGIsoform> ();
		while (sg.isoforms.size() > 0) {
			SGIsoform iso = sg.isoforms.remove(0);
			temp.add(iso);
			SGIsoform curIso;
			Iterator<SGIsoform> iter = sg.isoforms.iterator();
			while (iter.hasNext()) {
				curIso = iter.next();
				if (curIso.equals(iso)) {
					iso.pct += curIso.pct;
					String exonList = iso.exonList;
					iso.exonList = exonList + "|" + curIso.exonList;
					iter.remove();
				}
			}
		}
		sg.isoforms = temp;
		sg.setExonMaxSeqLen();
	}

	/**
	 * main for testing
	 * @param args
	 */
	public static void main(String [] args) {
		DecimalFormat nf = new DecimalFormat("#.###");
		try{
			Configuration config = new PropertiesConfiguration();
			config.setConfigurationName("SGAnalyzer");
			config.load(true);
			Configuration.setDefaultConfiguration( config );
			config = new PropertiesConfiguration();
			config.setConfigurationName( "DB" );
			config.load( true );
			Configuration.setConfiguration("DB", config);
		} catch (Exception e) {
			System.out.println("Could not load its configuration file: SGAnalyzer.properties " + e.getMessage());
			System.exit(1);
		}
		try {
			SampleSpliceGraph sg = null;

			int graphID = DB.getSpliceGraphIDFromSymbol("H_sapiens", "C1orf93");

			sg = DB.getSampleSpliceGraph(1, graphID);
			sg.isoforms_below_threshold = 0.0;
			sg.isoforms_with_broken_path = 0.0;
			sg.isoforms.clear();

			IsoformTool it = new IsoformTool(sg);
			it.testMode = true;
			it.generateIsoforms();
			double total = 0.0;
			
			Collections.sort(sg.isoforms);
			
			System.out.println("Below Threshold: " + sg.isoforms_below_threshold);
			System.out.println("Broken Path: " + sg.isoforms_with_broken_path);
			for (SGIsoform iso : sg.isoforms) {
				System.out.println(nf.format(iso.pct) + " " + iso.NMD + " " + iso.exonList + " " + iso.protSeq);
				total += iso.pct;
			}
			System.out.println("Total: " + total);
			System.out.println("\n\nMerging Equivalent Isoforms . . . ");
			it.mergeIsoforms();
			total = 0;
			
			Collections.sort(sg.isoforms);
			
			System.out.println("Below Threshold: " + sg.isoforms_below_threshold);
			System.out.println("Broken Path: " + sg.isoforms_with_broken_path);
			for (SGIsoform iso : sg.isoforms) {
				System.out.println(nf.format(iso.pct) + " " + iso.NMD + " " + iso.exonList + " " + iso.protSeq);
				total += iso.pct;
			}
			System.out.println("Total: " + total);
		} catch (Exception e) {
			System.out.println("IsoformTool error " + e.getMessage());
			e.printStackTrace();
		}
	}
}
