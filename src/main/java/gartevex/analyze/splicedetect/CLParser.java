package gartevex.analyze.splicedetect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * This class is used to handle the parsing of data from the command line
 * It operates on the principle that some parameters have a flag, while
 * others are passed as arguments
 */
public abstract class CLParser {
	
	/**
	 * The name of the program
	 */
	protected String progName;
	
	/**
	 * A list of all of the booleans-style parameters that can be set
	 */
	protected Map<String, String> boolParam; 
	
	/**
	 * A list of all the string-style parameters that can be set
	 */
	protected Map<String, String> strParam;
	
	/**
	 * A list of all the integer-style parameters that can be set
	 */
	protected Map<String, String> intParam;
	
	/**
	 * A list of all the double-style parameters that can be set
	 */
	protected Map<String, String> doubleParam;
	
	/**
	 * A list of the actual booleans-style parameters from this run
	 */
	protected Map<String, Boolean> boolFlags = new Hashtable<String, Boolean>();
	
	/**
	 * A list of the string-style parameters from this run
	 */
	protected Map<String, String> strFlags = new Hashtable<String, String>();
	
	/**
	 * A list of the double-style parameters from this run
	 */
	protected Map<String, Double> doubleFlags = new Hashtable<String, Double>();
	
	/**
	 * A list of the integer-style parameters from this run
	 */
	protected Map<String, Integer> intFlags = new Hashtable<String, Integer>();
	
	/**
	 * A list of the arguments that should be passed to this program
	 */
	protected List<String> argsParam;
	
	/**
	 * A list of the actual things that were passed as arguments
	 */
	protected List<String> strArgs;
	
	public CLParser(){
		strParam = new HashMap<String, String>();
		boolParam = new HashMap<String, String>();
		intParam = new HashMap<String, String>();
		doubleParam = new HashMap<String, String>();
		
		strArgs = new ArrayList<String>();
		argsParam = new ArrayList<String>();
		
		Initialize();
	}
	
	/**
	 * This function should initialize the class with all of the flags that
	 * can be passed as well as its default arguments
	 */
	protected abstract void Initialize();
	
	public void Parse(String[] args){
		int counter = 0;
		while(counter < args.length){
			String input = args[counter].trim();
			try{
				if(boolParam.keySet().contains(input)){
					boolFlags.put(input, true);
				}else if((counter +1) < args.length){
					if(strParam.keySet().contains(input)){
						strFlags.put(input, args[++counter].trim());
					}else if(doubleParam.keySet().contains(input)){
						doubleFlags.put(input, new Double(args[++counter].trim()));
					}else if(intParam.keySet().contains(input)){
						intFlags.put(input, new Integer(args[++counter].trim()));
					}else{
						strArgs.add(input);
					}
				}else{
					strArgs.add(input);
				}
			}catch(Exception e){
				throw new IllegalArgumentException("Invalid value for flag " + input, e);
			}
			
			
			counter++;
		}
	}
	
	protected void setProgramName(String progname){
		this.progName = progname;
	}
	
	protected void addArgument(String description){
		argsParam.add(description);
	}
	
	protected void addBooleanFlag(String key, String description){
		boolParam.put(key, description);
	}
	
	protected void addIntegerFlag(String key, String description){
		intParam.put(key, description);
	}
	
	protected void addDoubleFlag(String key, String description){
		doubleParam.put(key, description);
	}
	
	protected void addStringFlag(String key, String description){
		strParam.put(key, description);
	}
	
	public Map<String, Boolean> getBooleanFlags(){
		return this.boolFlags;
	}

	public Map<String, Integer> getIntegerFlags(){
		return this.intFlags;
	}
	
	public Map<String, Double> getDoubleFlags(){
		return this.doubleFlags;
	}
	
	public List<String> getArguments(){
		return this.strArgs;
	}
	
	/**
	 * Print out how to use the program
	 */
	public void printHelp(){
		String cmd = this.progName;
		if(boolParam.size() > 0 || intParam.size() > 0 || strParam.size() > 0 || doubleParam.size() > 0 )
			cmd += " {Flags}";
		if(argsParam.size() > 0){
			for(int i = 0; i < this.argsParam.size(); i++){
				cmd += " arg" + i;
			}
		}
		
		System.out.println(cmd);
		
		if(argsParam.size() > 0){
			System.out.println("\nArguments:");
			for(int i = 0; i < this.argsParam.size(); i++){
				System.out.println("\targ" + i + "\t" + argsParam.get(i));
			}
		}
		
		if(boolParam.size() > 0 || intParam.size() > 0 || strParam.size() > 0 || doubleParam.size() > 0){
			System.out.println("\nFlags:");
			
			for(String key: boolParam.keySet()){
				System.out.println("\t" + key + "\t" + boolParam.get(key));
			}
			
			for(String key: intParam.keySet()){
				System.out.println("\t" + key + " {INT}" + "\t" + intParam.get(key));
			}
			
			for(String key: doubleParam.keySet()){
				System.out.println("\t" + key + " {FLOAT}" + "\t" + doubleParam.get(key));
			}
			
			for(String key: strParam.keySet()){
				System.out.println("\t" + key + " {STRING}" + "\t" + strParam.get(key));
			}	
		}
	}

	public static void main(String[] args) {
	}
	
}
