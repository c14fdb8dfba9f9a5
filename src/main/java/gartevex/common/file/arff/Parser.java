package gartevex.common.file.arff;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;

public class Parser 
{

	// a set of static tokens that we use
	private final String AT_RELATION = "@relation";
	private final String AT_ATTRIBUTE = "@attribute";
	private final String AT_DATA = "@data";
	private final String TYPE_NUMERICAL = "numeric";
	private final String TYPE_STRING = "string";	
	
	// stores the incoming data
	private AttributeRelation data_;
	
	// field for parsing
	private boolean atRelation_ = false;
	private boolean atData_ = false;
	private Set<String> sampleIds_ = new HashSet<String>();
	private boolean checkedSampleCol_ = false;
	private int samplerow_ = 0;
	private int actualrow_ = 0;
	
	public Parser()
	{
		// initialize the data relation
		data_ = new AttributeRelation();
	}
	
	/**
	 * Continuously feeds lines of the ARFF file into the parser.
	 * There is an exception if there is an error.
	 * @param line A line from the ARFF file, with EOL omitted.
	 * */
	public void feed(String line) throws AttributeException
	{
		actualrow_ = actualrow_ + 1;
		
		// 1: trim the line so that there's no leading or trailing spaces
		String tline = line.trim();
		String[] tokens = tline.split("\\s+");
		
		// 2: focus only on non-empty lines for tokenization
		if (tline.isEmpty()==true)
		{
			return;
		}
		
		// 3: check the opening tag
		else if (tokens[0].toLowerCase().equals(AT_RELATION)==true)
		{
			atRelation_ = true;
			
			// if additional tokens are available, add the name to the data
			if (tokens.length>1)
			{
				data_.name_ = tokens[1];
			}
			
			return;
		}
		
		// 4: check if the line indicates beginning of data
		else if (tokens[0].toLowerCase().equals(AT_DATA)==true)
		{
			atData_ = true;
			return;
		}
		
		// 5: check the attribute declarations and their types
		else if (tokens[0].toLowerCase().equals(AT_ATTRIBUTE)==true)
		{
			if (atRelation_ == false)
			{
				throw new AttributeException("Check ARFF file structure: @attribute used before @relation tag (line "+actualrow_+")");
			}
			else if (atData_ == true)
			{
				throw new AttributeException("Check ARFF file structure: @attribute used after @data tag (line "+actualrow_+")");
			}
			
			else if (tokens.length < 3)
			{
				throw new AttributeException("Check ARFF file structure: @attribute needs a name and a type (line "+actualrow_+")");
			}
			else if (tokens[2].toLowerCase().equals(TYPE_STRING)==true)
			{
				StringAttribute att = new StringAttribute(tokens[1]);
				data_.addAttribute(att);
				return;
			}
			else if (tokens[2].toLowerCase().equals(TYPE_NUMERICAL)==true)
			{
				NumericalAttribute att = new NumericalAttribute(tokens[1]);
				data_.addAttribute(att);
				return;
			}
			else if ((tokens[2].contains("{") && tokens[tokens.length-1].contains("}")))
			{
				// define the tokens in this line
				int startpos = tline.indexOf("{");
				int endpos = tline.lastIndexOf("}");
				String[] categories = QuoteStringSplitter.split(tline.substring(startpos+1, endpos));
				
				CategoricalAttribute att = new CategoricalAttribute(tokens[1]);
				
				for(String category : categories) 
				{
					// only add the category to the list if it is not blank
					if (category.trim().isEmpty()==false)
					{
						att.addCategory(category.trim());
					}
				}
				data_.addAttribute(att);
				
				return;
			}
			else
			{
				if (tokens.length>3)
				{
					throw new AttributeException("Check ARFF file structure: Attribute names cannot contain spaces (line "+actualrow_+")");
				}
				else
				{
					throw new AttributeException("Check ARFF file structure: Unrecognized attribute type (line "+actualrow_+")");
				}
				
			}
		}
		
		// skip comment lines
		else if (tline.startsWith("%")==true)
		{
			return;
		}
		
		// 6: if we are at the data portion of the ARFF file, we will parse
		else
		{
			if (checkedSampleCol_ == false)
			{
				// first key field must be a sample field
				AttributeColumn firstcol = data_.columns_.get(0);
				if (firstcol.attrib_ instanceof StringAttribute)
				{
					checkedSampleCol_ = true;
				}
				else
				{
					throw new AttributeException("First attribute in the ARFF file must be a String attribute which identifies the sample");
				}
			}
			
			// tokenize the line based on the commas
			String[] categories = QuoteStringSplitter.split(tline);
			
			// make sure no 1st field items are duplicates
			if (sampleIds_.contains(categories[0].trim())==true)
			{
				throw new AttributeException("Check ARFF file structure: line "+actualrow_+" column 1: each row in the sample column needs to have unique identifiers.");
			}
			else
			{
				// add the first entry
				sampleIds_.add(categories[0].trim());
			}
			

			// we will try to standardize each of the items in the list (if possible).
			if (categories.length == data_.columns_.size())
			{
				int currentcolumn = 0;
								
				// standardize each category and add it to the dataset
				try 
				{
					for(int i=0; i<categories.length; i++) 
					{
					    Attribute att = this.data_.columns_.get(i).attrib_;
					    currentcolumn = i;
					    this.data_.setValue(this.samplerow_, att.name_, att.standardize(categories[i].trim()));
					}
				}
				catch (AttributeException ae)
				{
					throw new AttributeException("Check ARFF file structure: line "+actualrow_+" column "+(currentcolumn+1)+" has invalid value for attribute "+this.data_.columns_.get(currentcolumn).attrib_.name_);
				}
				finally
				{
					// increase the data row count for the next go
					this.samplerow_++;
				}
								
				return;
			}
			else
			{
				// begin to throw an error
				String errormsg = "Check ARFF file structure: line "+actualrow_+" has "+categories.length+" fields whereas there are "+data_.columns_.size()+" attributes defined.";
							
				// add the possible quote found issue
				if (tline.contains("'")==true || tline.contains("\"")==true)
				{
					errormsg = errormsg + " Also, check your usage of quotation -- all quoted fields need to be properly closed.";
				}
				
				throw new AttributeException(errormsg);
			}
		}
	}
	
	/**
	 * Returns the relation built from the lines fed so far.
	 * */
	public AttributeRelation getData()
	{
		return data_;
	}
	
	/**
	 * Reads the file line by line and parses it into a relation.
	 * @param file the file name to load.
	 * */
	public static AttributeRelation Parse(String file) throws FileNotFoundException, IOException, AttributeException
	{
		FileInputStream fstream = new FileInputStream(file);
		DataInputStream in = new DataInputStream(fstream);
		BufferedReader br = new BufferedReader(new InputStreamReader(in));
		// prepare to build a chained exception
		StringBuilder chainedExceptionMsg = new StringBuilder();
		
		// set up the parser
		Parser parserobj = new Parser();
		
		String strLine;
		try
		{
			// get only one line at a time
			while ((strLine = br.readLine()) != null) 
			{	
				try
				{
					parserobj.feed(strLine);
				}
				catch(AttributeException ae)
				{
					// add any exceptions found
					chainedExceptionMsg.append(ae.toString() + "\n");
				}
			}
		}
		finally
		{
			// we close up shop whether or not the annotation was loaded.
			br.close();
			in.close();
			fstream.close();
			// there have been exceptions, so throw this back
			if (chainedExceptionMsg.length()>0)
			{
				throw new AttributeException(chainedExceptionMsg.toString());
			}
		}
		
		// by default, we will return the annotation stuff
		return parserobj.getData();
	}
	
	
	
	/**
	 * Testing scheme
	 * @param args
	 */
	public static void main(String[] args)
	{
		try 
		{
			AttributeRelation ar = Parser.Parse("C:\\Users\\sampleuser\\workspace2\\GarteVexViewer\\clinical_patient_lusc-1.arff");
			System.out.println("Loaded relation "+ar.name_);
			System.out.println("Number of loaded attributes: "+ar.columns_.size());
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
				
		System.out.println("done");
	}
}
