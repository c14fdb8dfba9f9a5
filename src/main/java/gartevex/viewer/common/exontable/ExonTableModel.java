package gartevex.viewer.common.exontable;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;

import gartevex.common.sciobject.SGExon;
import gartevex.common.sciobject.exonattrib.ExonAttribute;

/*
* Purpose: Table model that lists the exons of a splice graph, one exon per row.
*
*/
public class ExonTableModel extends AbstractTableModel 
{
	private static final long serialVersionUID = 538960103006813980L;
	protected static Logger logger_ = Logger.getRootLogger();	
	private String[] columnNames_ = {"Exon Name", "Chrom", "Strand", "ChrStart", "ChrStop", "Length", "Attributes", "NTSeq"};
	private ArrayList<SGExon> exons_ = null;
	private String strand_ = null;
	private String chrom_ = null;
	
	public void setSGExons(ArrayList<SGExon> exons, String chrom, char strand)
	{
		exons_ = exons;
		chrom_ = chrom;
		
		if (strand == '+')
			strand_ = "+";
		else if (strand == '-')
			strand_ = "-";
		else
			strand_ = "?";
		
		fireTableDataChanged();
	}
	
	public String getColumnName(int col) {	return columnNames_[col]; }
	
	public int getRowCount() 
	{
		if (exons_ == null)
			return 0;
		
		return exons_.size();
	}
	
	public int getColumnCount() 
	{	
		return columnNames_.length;
	}
	
	/*
	 * Method to get the value at a specific cell
	 */
	public Object getValueAt(int row, int column) 
	{
		if (exons_ == null)
			return null;
		
		// what were we asked for?
		if (column < columnNames_.length && row < exons_.size())
		{
			SGExon temp = exons_.get(row);
			
			switch(column)
			{
			// Case 0:  Exon Name
			case 0:
				return temp.name;
			// Case 1: Chrom
			case 1:
				return "Chr" + chrom_;
			// Case 2: Strand
			case 2:
				return strand_;
			// Case 3: ChrStart
			case 3:
				return new Integer(temp.chrStartPos);
			// Case 4: ChrStop
			case 4:
				return new Integer(temp.chrStopPos);
			// Case 5: Length
			case 5:
				return new Integer(Math.abs(temp.chrStartPos - temp.chrStopPos) + 1);
			// Case 6: Attributes
			case 6:
			{
				String output = "";
				
				/*
				 * Create masks out of attribute types so that we only output attribute
				 * types once to this column
				 */
				boolean startcoding = false;
				boolean stopcoding = false;
				boolean prematurestop = false;
				boolean polya = false;
				boolean firstexon = false;
				boolean lastexon = false;
				boolean transstart = false;
				boolean transstop = false;
				
				// Loop through the exon's attributes to generate the value
				for(ExonAttribute element : temp.exAttribs)
				{
					// Check the type at this point in the loop
					switch(element.type)
					{
					case START_CODING:
						if (!startcoding) 
						{
							startcoding = true;
							output += "CDS start; ";
						}
						break;
					case STOP_CODING:
						if (!stopcoding) 
						{
							stopcoding = true;
							output += "CDS stop; ";
						}
						break;
					case PREMATURE_STOP:
						if (!prematurestop) 
						{
							prematurestop = true;
							output += "Premature stop; ";
						}
						break;
					case POLY_A:
						if (!polya) 
						{
							polya = true;
							output += "PolyA; ";
						}
						break;
					case FIRST_EXON:
						if (!firstexon) 
						{
							firstexon = true;
							output += "First exon; ";
						}
						break;
					case LAST_EXON:
						if (!lastexon) 
						{
							lastexon = true;
							output += "Last exon; ";
						}
						break;
					case TRANS_START:
						if (!transstart) 
						{
							transstart = true;
							output += "Trans start; ";
						}
						break;
					case TRANS_STOP:
						if (!transstop) 
						{
							transstop = true;
							output += "Trans stop; ";
						}
						break;
					}
				}
				
				return output;
			}
			default:
				// Case 7: NT Sequence
				return temp.ntSeq;		
			}
		}
		else
		{
			return null;
		}	
	}
	
	public boolean isCellEditable(int row, int column) { return false; }  //not editable
	
	public void exportData(FileOutputStream fos) throws IOException
	{
		int numColumns = columnNames_.length;
		
		if (numColumns > 0)
		{
			boolean first = true;
			
			// write columns
			for (String name : columnNames_)
			{
				if (!first)
					fos.write("\t".getBytes());
				else
					first = false;
				
				fos.write(name.getBytes());
			}
			
			fos.write("\n".getBytes());
			
			// write data
			String rowString = "";
			int row = 0;
			
			try
			{
				do
				{
					rowString = "";
					int col = 0;
					first = true;
					
					do
					{
						// column separator
						if (!first)
						{
							rowString += "\t";
						}
						else
						{
							first = false;
						}
						
						// get the data for this row and column
						Object o = getValueAt(row, col++);
						
						// if it is null add nothing
						if (o != null)
						{
							// add data
							rowString += o.toString();
						}
					} while(col < numColumns && rowString.length() > 0);
					
					
					// if we added data, write the row to the file
					if (rowString.length() > 0)
						fos.write((rowString + "\n").getBytes());
										
					// next row
					row++;
				} while(rowString.length() > 0);
			}
			catch(ArrayIndexOutOfBoundsException aioobe)
			{
				// this behavior is expected, it means we hit the edge of the model
				logger_.trace("Export completed");
			}
		}
		else
		{
			String msg = "Invalid column header information, unable to export table data";
			logger_.error(msg);
		}
		
	}
}
