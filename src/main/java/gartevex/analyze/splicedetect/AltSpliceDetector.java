package gartevex.analyze.splicedetect;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import gartevex.analyze.splicedetect.data.DataCompareAS;
import gartevex.analyze.splicedetect.data.DataGroupCompareAS;
import gartevex.analyze.splicedetect.data.SampleSpliceGraphQuerier;
import gartevex.analyze.splicedetect.event.APEventDetector;
import gartevex.analyze.splicedetect.event.ATEventDetector;
import gartevex.analyze.splicedetect.event.ESEventDetector;
import gartevex.analyze.splicedetect.event.MEEventDetector;
import gartevex.analyze.util.AnalyzeDB;
import gartevex.common.config.Configuration;
import gartevex.common.config.ConfigurationException;
import gartevex.common.config.PropertiesConfiguration;
import gartevex.common.sciobject.SGExon;
import gartevex.common.sciobject.SampleExon;
import gartevex.common.sciobject.SampleSpliceGraph;
import gartevex.common.sciobject.SpliceEvent;
import gartevex.common.sciobject.querydata.GroupCompareData;
import gartevex.common.sciobject.querydata.SampleData;
import gartevex.common.util.DB;

/**
 * This class handles the identification of differential splicing events.
 * It can be used to find events both within the same sample and between
 * multiple samples
 */
public class AltSpliceDetector {
	protected Logger logger = Logger.getRootLogger();
	
	/**
	 * Amount of overlap required between exons
	 */
	protected int MIN_OVERLAP = 4;
	
	public AltSpliceDetector(){
		try {
			Configuration conf = Configuration.get("SGAnalyzer");
			MIN_OVERLAP = conf.getInteger("Min_Overlap", 4);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (ConfigurationException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * This takes a sample splice graph and looks through the exons finding alternative splice events. These events can be
	 * both novel and previously described.
	 * @param ssg A splice graph for a certain sample
	 * @param samp1 The sample the graph belongs to
	 * @return A list of splice events found
	 */
	public ArrayList<SpliceEvent> DetectEvents(SampleSpliceGraph ssg, SampleData samp1){
		
		SampleSpliceGraphQuerier query = new SampleSpliceGraphQuerier(ssg, samp1, MIN_OVERLAP);
		final ESEventDetector esdetect = new ESEventDetector(query);
		final MEEventDetector medetect = new MEEventDetector(query);
		final APEventDetector apdetect = new APEventDetector(query);
		final ATEventDetector atdetect = new ATEventDetector(query);
		
		ArrayList<SpliceEvent> SpliceEvents = new ArrayList <SpliceEvent>();
		try {
			
			List<SGExon> testresults = ssg.exons;
			for(SGExon thisex: testresults){
				SampleExon thisexon = (SampleExon) thisex;
				
				SpliceEvents.addAll(esdetect.DetectAtExon(thisexon));
				SpliceEvents.addAll(medetect.DetectAtExon(thisexon));
				SpliceEvents.addAll(atdetect.DetectAtExon(thisexon));
				SpliceEvents.addAll(apdetect.DetectAtExon(thisexon));
			}
			
		} catch (Exception e) {
			throw new RuntimeException("Error detecting splice events for graph", e);
		}
		
		//Remove duplicates
		Set<String> ObservedEvents = new HashSet<String>();
		ArrayList<SpliceEvent> sEvents = new ArrayList<SpliceEvent>();
		for(int i = SpliceEvents.size()-1; i>=0; i--){
			String eventname = SpliceEvents.get(i).toKeyString();
			if(!ObservedEvents.contains(eventname)){
				ObservedEvents.add(eventname);
				sEvents.add(SpliceEvents.get(i));
			}
		}
		
		return sEvents;
	}
	
	private void addNewASEvent(int asid, SpliceEvent se, BufferedWriter asWriter, BufferedWriter asExonsWriter) throws Exception{
		
		String exons = "";
		if(se.exons.size() > 0){
			for(int i = 0; i < se.exons.size(); i++){
				SGExon ex = se.exons.get(i);
				asExonsWriter.write(asid + "\t" + ex.id + "\n");
				if(i == 0)
					exons += ex.name;
				else
					exons += ":" + ex.name;
			}
			if(se.exons2.size() > 0){
				exons += "|";
				for(int i = 0; i < se.exons2.size(); i++){
					SGExon ex = se.exons2.get(i);
					asExonsWriter.write(asid + "\t" + ex.id + "\n");
					if(i == 0)
						exons += ex.name;
					else
						exons += ":" + ex.name;
				}
			}
		}
		
		int novelsplice = 0;
		if(se.hasNovelSplice)
			novelsplice = 1;
		
		String startex = "\\N";
		String endex = "\\N";
		if(se.detectedAt != null)
			startex = Integer.toString(se.detectedAt.id);
		if(se.terminateAt != null)
			endex = Integer.toString(se.terminateAt.id);
		
		if(exons.equals(""))
			asWriter.write(asid + "\t" + se.graphID + "\t" + se.eventType.getAbbreviation() + "\t\\N" + "\t" + novelsplice + "\t" + startex + "\t" + endex + "\n");
		else
			asWriter.write(asid + "\t" + se.graphID + "\t" + se.eventType.getAbbreviation() + "\t" + exons + "\t" + novelsplice + "\t" + startex + "\t" + endex + "\n");
	}
	
	/**
	 * STEP ONE
	 * This detects alt splicing in a given SAMPLE.  It 1st generates files on local memory
	 * then the files are loaded into database.
	 * @param sampID Sample identifier
	 * @return true if successfully generated AS for sample
	 */
	public boolean detectASInSample(int sampID){
		
		BufferedWriter asWriter = null;
		BufferedWriter asExonsWriter = null;
		BufferedWriter asSamplesWriter = null;
		
		try{
			//AS: get rid of any alt splice data
			AnalyzeDB.clearASEventsForSample(sampID);
			
			//Get data
			SampleData samp1 = DB.getSample(sampID);
			Map<String,Integer> ASEventIDs = AnalyzeDB.getAltSpliceEventIDs();
			int lastASIndex = AnalyzeDB.getLastID("as_id","as_ref");
			
			/////////////////////////
			//Initialize output files
			//////////////////////
			String asFile = Configuration.getDefault().getString("ResultsDir",null)+File.separator+
					"Samp"+sampID+".as";
			asWriter = new BufferedWriter(new FileWriter(asFile));
			
			String asExonFile = Configuration.getDefault().getString("ResultsDir",null)+File.separator+
					"Samp"+sampID+".ase";
			asExonsWriter = new BufferedWriter(new FileWriter(asExonFile));
			
			String asSamplesFile= Configuration.getDefault().getString("ResultsDir",null)+File.separator+
					"Samp"+sampID+".sas";
			asSamplesWriter = new BufferedWriter(new FileWriter(asSamplesFile));
			
			
			ArrayList<Integer> compGenes = AnalyzeDB.getGraphIDsForSample(sampID);
			for(Integer graphID: compGenes){
				SampleSpliceGraph ssg = DB.getSampleSpliceGraph(sampID, graphID,false,false);
				
				logger.debug("  Detecting splice events for: "+ssg.geneSymbol);
				ArrayList<SpliceEvent> sEvents = DetectEvents(ssg, samp1);
				
				for(SpliceEvent se: sEvents){
					String key = se.toKeyString();
					int asid;
					if(ASEventIDs.containsKey(key)){
						asid = ASEventIDs.get(key);
					}
					else{
						lastASIndex = lastASIndex +1;
						ASEventIDs.put(key, lastASIndex);
						asid = lastASIndex;
						
						addNewASEvent(asid, se, asWriter, asExonsWriter);
					}
					
					asSamplesWriter.write(asid + "\t" + sampID + "\t" + se.path1counts 
							+ "\t" + se.path2counts + "\t" + se.PSI+ "\t" + 
							se.PSI_denominator + "\t" + se.magnitude + "\n");
				}
			}
			
			asWriter.close();
			asExonsWriter.close();
			asSamplesWriter.close();
			
			AnalyzeDB.insertAltSpliceEvents(asFile, asExonFile);
			AnalyzeDB.insertSampleAS(asSamplesFile);
			
			new File(asFile).delete();
			new File(asExonFile).delete();
			new File(asSamplesFile).delete();
			
			return true;
		}catch(Exception e){
			logger.error("Error detecting AS events for sample", e);
			
			try{
				asWriter.close();
				asExonsWriter.close();
				asSamplesWriter.close();
			}catch(Exception fe){}
			
			return false;
		}
	}
	
	/**
	 * STEP TWO
	 * This detects differential alt splicing in a given SAMPLE vs a SAMPLE. It 1st generates files on local memory
	 * then the files are loaded into database.
	 * @param compID Comparison identifier
	 * @return true if successfully generated AS for the comparison
	 */
	public boolean detectASInCompare(int compID){
		
		try{
			logger.info("Detecting splice events for comparison "+compID);
			
			AnalyzeDB.clearASEventsForComparison(compID);
			
			String asComparesFile= Configuration.getDefault().getString("ResultsDir",null)+File.separator+
					"Cmp"+compID+".cas";
	
			BufferedWriter asComparesWriter = new BufferedWriter(new FileWriter(asComparesFile));
			
			//now write the file
			Map<Integer,DataCompareAS> rawdata = AnalyzeDB.getRawCompareASData(compID);
			for(Integer as_id: rawdata.keySet()){
				DataCompareAS thisevent = rawdata.get(as_id);
				
				asComparesWriter.write(as_id + "\t" + compID + "\t" + thisevent.getDirection()
						 + "\t" + thisevent.getDeltaPSI() + "\t" + thisevent.getPValue() 
						 + "\t" + thisevent.getMagnitude()+"\n");
			}
			asComparesWriter.close();
			
			AnalyzeDB.insertCompareAS(asComparesFile);
			
			new File(asComparesFile).delete();
			
			logger.info("  Completed Detecting splice events for comparison "+compID);
			return true;
		}catch(IOException e){
			e.printStackTrace();
			return false;
		}catch(Exception e1){
			e1.printStackTrace();
			return false;
		}
	}

	/**
	 * STEP THREE
	 * Detects alt splicing within a given GROUP.
	 * @param groupID Group identifier
	 * @return true on success
	 */
	public boolean detectASInGroup(int groupID){
		
		logger.info("Detecting splice events for group "+groupID);
		
		try{
			//AS: get rid of any alt splice data
			AnalyzeDB.clearASEventsForGroup(groupID);
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		
		return(AnalyzeDB.generateGroupASEvents(groupID));	
		
	}
	
	
	/**
	 * STEP FOUR: FINAL
	 * Detects differential alt splicing in a given GROUP. It 1st generates files on local memory
	 * then the files are loaded into database.
	 * @param gpcompID Group comparison identifier
	 * @return true on success
	 */
	public boolean detectASInGroupCompare(int gpcompID){
		
		logger.info("Detecting splice events for group compare "+gpcompID);
		
		GroupCompareData gpcompdata = null;
		
		///////get rid of any existing alt splice data
		try{
			gpcompdata = DB.getGroupCompare(gpcompID);
			AnalyzeDB.clearASEventsForGroupComparison(gpcompID);
			
			String asComparesFile= Configuration.getDefault().getString("ResultsDir",null)+
			File.separator+"Cmp"+gpcompID+".gcas";
	
			BufferedWriter asComparesWriter = new BufferedWriter(new FileWriter(asComparesFile));
			
			ArrayList<Integer> asids = AnalyzeDB.getASIDsForGroupCompare(gpcompdata.group_Id_1, gpcompdata.group_Id_2);
			int group1size = AnalyzeDB.getNumSamples(gpcompdata.group_Id_1);
			int group2size = AnalyzeDB.getNumSamples(gpcompdata.group_Id_2);
			
			while(!asids.isEmpty()){
				int asid = asids.remove(0);
				DataGroupCompareAS asentry = AnalyzeDB.getRawGroupASEvent(gpcompdata.group_Id_1,gpcompdata.group_Id_2, asid);
				asentry.group_size_1 = group1size;
				asentry.group_size_2 = group2size;
				if(asentry.shouldBeInGroupComparison()){
					asComparesWriter.write(asid + "\t" + gpcompID + "\t" + asentry.getDirection()
							+ "\t" + asentry.getDeltaPSI() + "\t" + asentry.getPValue() + "\t" + asentry.getPercent1() + 
							"\t" + asentry.getPercent2() + "\t" + asentry.getMagnitude() + "\n");
				}
			}
			asComparesWriter.close();
			
			AnalyzeDB.insertGroupCompareAS(asComparesFile);
			new File(asComparesFile).delete();
			
			return true;
			
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}
	
	
	public static void main(String[] args) {
		Logger logger = Logger.getRootLogger();
		try {
			Configuration config = new PropertiesConfiguration();
			config.setConfigurationName("SGAnalyzer");
			config.load(true);
			Configuration.setDefaultConfiguration(config);
			Configuration.setConfiguration("SGAnalyzer", config);
			config = new PropertiesConfiguration();
			config.setConfigurationName("DB");
			config.load(true);
			Configuration.setConfiguration("DB", config);

			//Run splicing detection for all samples
			AltSpliceDetector ss = new AltSpliceDetector(); 
			ArrayList<SampleData> samps = DB.getSamples(); 

			for(SampleData currentSample: samps){ 
				if (currentSample.parent_ == 1){ 
					logger.info("Detecting splice events for sample " +currentSample.name_); 
					ss.detectASInSample(currentSample.id_); 
				} 
			} 
			
			//Detect events on a single sample graph
			SampleData samp = DB.getSample(2);
			SampleSpliceGraph sgg = DB.getSampleSpliceGraph(2, 12801);
			ss.DetectEvents(sgg, samp);
		} catch (Exception e) {
	    logger.error("CompareSamples could not load its configuration file: SGAnalyzer.properties", e);

	    System.exit(1);
	}
}
	
}
