package gartevex.viewer.base.table;

import java.awt.Rectangle;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.RowFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableRowSorter;

import org.apache.log4j.Logger;

import gartevex.common.config.ConfigurationException;
import gartevex.common.sciobject.FeatureType;
import gartevex.common.sciobject.SpliceType;
import gartevex.common.sciobject.Summary;
import gartevex.viewer.Application;
import gartevex.viewer.common.MainToolBar;
import gartevex.viewer.compare.table.CompareTableModel;
import gartevex.viewer.graph.table.GraphTableModel;
import gartevex.viewer.group.table.GroupTableModel;
import gartevex.viewer.groupcompare.table.GroupCompareTableModel;
import gartevex.viewer.sample.table.SampleTableModel;

/**
 * Model common to all tables
 * 
 */
public abstract class TableModel extends AbstractTableModel 
{

    private static final long serialVersionUID = 8516779177944833270L;
    protected static Logger logger_ = Logger.getRootLogger();

    protected ArrayList<String> columnNames_ = new ArrayList<String>();
    protected ArrayList<Object> columnType_ = new ArrayList<Object>();
    protected ArrayList<Vector<Object>> data_ = new ArrayList<Vector<Object>>();

    public HashMap<String, ArrayList<String>> symbolDic_ = new HashMap<String, ArrayList<String>>();
    
    protected static TableModel tableModel_ = null;

    public JTable table_ = null;
    protected ArrayList<RowFilter<Object,Object>> filters_ = new ArrayList<RowFilter<Object,Object>>();
    
    // Filters
    protected RowFilter<Object,Object> positiveASFilter_ = null;
    protected RowFilter<Object,Object> spliceEventFilter_ = null;
    protected RowFilter<Object,Object> spliceTypeFilter_ = null;
    protected RowFilter<Object,Object> uniprotEventFilter_ = null;
    protected RowFilter<Object,Object> featureTypeFilter_ = null;
    protected RowFilter novelSpliceFilter_ = null;
    
    protected RowFilter<Object,Object> includedCountsFilter_ = null;
    protected RowFilter<Object,Object> excludedCountsFilter_ = null; 
    protected RowFilter<Object,Object> absPsiFilter_ = null;         
    protected RowFilter<Object,Object> psiDenominatorFilter_ = null; 
    protected RowFilter<Object,Object> absDeltaPsiFilter_ = null;    
    protected RowFilter<Object,Object> pValueFilter_ = null;
    protected RowFilter<Object,Object> mostSigFilter_ = null;        
    protected RowFilter<Object,Object> geneRpkmFilter_ = null;       
    protected RowFilter<Object,Object> avgRpkmFilter_ = null;
    protected RowFilter<Object,Object> minGroupPctFilter_ = null;
    protected RowFilter<Object,Object> minRpkmFilter_ = null;
    protected RowFilter<Object,Object> magnitudeFilter_ = null;

    protected HashMap<Column, Integer> columnNos_;

    public static enum Column
    {
        ABS_DELTA_PSI("Absolute dPSI", -1),
        ABS_PSI("Absolute PSI", -1),
        ALT_SPLICE_SCORE("Alt Splice Score", -1),
        AS_ID("AS ID", -1),
        AVG_READS("Avg Reads", -1),
        AVG_RPKM("Avg RPKM", -1),
        AVG_RPKM_GROUP_1("Avg RPKM Group 1", -1),
        AVG_RPKM_GROUP_2("Avg RPKM Group 2", -1),
        BIO_IMPACT_SCORE("Bio Impact Score", -1),
        CHROMOSOME("Chromosome", -1),
        CHROMOSOME_START("Chromosome Start", -1),
        CHROMOSOME_STOP("Chromosome Stop", -1),
        DELTA_PSI("dPSI", -1),
        DIRECTION("Direction", -1),  
        DOWNSTREAM_EXON("Downstream Exon", -1),
        EXCLUDED_COUNTS("Excluded Counts", -1),
        EXONS("Exons", -1),
        FEATURE_DESCRIPTION("Feature Description", -1),
        FEATURE_TYPE("Feature Type", -1),
        GENE_RPKM("Gene RPKM", -1),
        GENE_RPKM_SAMPLE_1("Gene RPKM Sample 1", -1),
        GENE_RPKM_SAMPLE_2("Gene RPKM Sample 2", -1),
        GENE_SYMBOL("Gene Symbol", -1),
        GRAPH_ID("Graph ID", -1),
        INCLUDED_COUNTS("Included Counts", -1),
        MAGNITUDE("Magnitude", -1),
        MOST_SIGNIFICANT("Most Significant", -1),
        NOVEL_SPLICE("Novel Splice", -1),
        NUM_EXONS("Number of Exons", -1),
        NUM_SAMPLES("Num Samples", -1),
        NUM_SAMPLES_GROUP_1("Num Samples Group 1", -1),
        NUM_SAMPLES_GROUP_2("Num Samples Group 2", -1),  
        P_VALUE("p-value", -1),      
        PERCENT("%Obs.", -1),
        PERCENT1("Group1 %Obs.", -1),
        PERCENT2("Group2 %Obs.", -1),
        PSI("PSI", -1),
        PSI_DENOMINATOR("PSI Denominator", -1),
        RPKM_STD_DEV("RPKM Std Dev", -1),
        SPLICE_EVENTS("Splice Events", -1),
        SPLICE_TYPE("Splice Type", -1),
        STRAND("Strand", -1),
        SUM_MINOR_ISO("Sum Minor Iso %", -1),
        TOTAL_READS("Total Reads", -1),
        UPSTREAM_EXON("Upstream Exon", -1),
        UNIPROT_EVENTS("UniProt Events", -1);
        
        private String name_;
        private int width_;

        Column(String name, int width)
        {
            name_ = name;
            width_ = width;
        }

        public String getName() {
        	return name_;
        }
        
        /**
         * Gets the width of the column
         * @return width The width of the column
         */
        public int getWidth() {
        	return width_;
        }
        
        public void setWidth(int width)
        {
        	width_ = width;
        }
        
        public String toString() {
        	return name_;
        }
    }

    public TableTab.TabKind kind_ = null;    
    public TableTab tab_ = null;

    /**
     * Sub class creates this object with this call
     */
    public TableModel( TableTab.TabKind kind, TableTab tab )
    {
        kind_ = kind;
        tab_ = tab;
        setColumnNames();
        setColumnNos( columnNames_ );
        tableModel_ = this;
    }
    
    /**
     * Get method to return the table model
     * @return Table model
     */
    public static TableModel get()
    {
        return tableModel_;
    }

    
    /**
     * Sub class must set the column names in this call
     */
    abstract protected void setColumnNames();

    /**
     * Method to revalidate the table, called from subclass
     * @throws TableException
     */
    protected void revalidate() throws TableException
    {
        try
	    {
            TablePanel.get().revalidate();
        } 
        catch (ConfigurationException ce) 
        {
            String msg = "Configuration error while revalidating table from model";
            logger_.error( msg );
            throw (new TableException( msg, ce ));      
        } catch (TableException te)
        {
            String msg = "Table error while revalidating table from model";
            logger_.error( msg );
            throw (new TableException( msg, te ));              
        }
    }

    /**
     * Method to export the table data to a tab delimited text file
     * @param fos FileOutputStream object associated with the save/saveAs to file
     * @throws IOException
     */
    public void exportData(FileOutputStream fos) throws IOException {
        // Get current view type
        try {
            fos.write(("# View type: "+(Application.get().getCurrentViewType().string())+"\n").getBytes());            
        } catch (Exception e) {
        	logger_.error("Unable to get Application instance", e);
        }
        if (this instanceof SampleTableModel) {
            fos.write(("# Sample: ").getBytes());
        } else if (this instanceof CompareTableModel) {
            fos.write("# Comparison: ".getBytes());            
        } else if (this instanceof GroupTableModel ) {
            fos.write("# Group: ".getBytes());                        
        } else if (this instanceof GroupCompareTableModel ) {
        	fos.write("# Group Compare: ".getBytes());  
        }
        // Get the sample name/comparison name
        try {
            fos.write((TablePanel.get().getSubViewName() + "\n").getBytes());
            // Get the filters
            fos.write(("# Filters: "+TablePanel.get().getTab().getTableFilterDialog().getFilterSummary()+"\n").getBytes());
        } catch ( TableException e) {
            logger_.error("Unable to get TablePanel", e);
        } catch (ConfigurationException e) {
        	logger_.error("Unable to get TablePanel", e);
        }
        
        int numColumns = columnNames_.size();

        if ( numColumns > 0 )
        {
            //Show the column names first
            boolean first = true;
            for (String name : columnNames_) 
            {
                if ( !first ) 
                {
                    fos.write( "\t".getBytes() );
                } else {
                    first = false;
                }
                
                fos.write(name.getBytes());
            }
            fos.write("\n".getBytes());
            
            //Now show the table information
            int row=0;
            int col;
            Object o;
            String rowString = "";
            try {
                JTable t = TablePanel.get().getTab().getTable();
                do {
                    // Get a tab delimited row string for the current row
                    rowString = "";
                    col=0;
                    first = true;
                    do {
                        if ( !first ) 
                        {   
                            rowString += "\t";
                        } else {
                            first = false;
                        }
                        
                        o = t.getValueAt(row, col++);         // Get the value at the specified cell
                        if (o != null) {
                            rowString += o.toString();        // Append the row string value
                        }
                        // Stop if out of columns or found row string length of zero
                    } while ( (col < numColumns) && (rowString.length() > 0) );
                    
                    // Only write the row if there was some information parsed.
                    if (rowString.length() > 0) {
                        fos.write(  (rowString+"\n").getBytes()  );
                    }    
                    row++;      // Goto next row
                } while (rowString.length() > 0);
            } catch (ConfigurationException ce) 
            {
                String msg = "Unable to retrieve table panel instance";
                logger_.error( msg );
            } catch (TableException te) {
                String msg = "Unable to retrieve table panel instance";
                logger_.error( msg );
            } catch (ArrayIndexOutOfBoundsException aioobe) {
                // We've finished exporting - parsed all the data
            	logger_.trace("Export completed");
            } catch (IndexOutOfBoundsException ioobe) {
                // We've finished exporting - parsed all the data
            	logger_.trace("Export completed");
            }            
        } else {
            String msg = "Invalid column header information, unable to export table data";
            logger_.error( msg );
        }
    }
    
    @Override
    public int getColumnCount() 
    {
        return columnNames_.size();
    }

    /**
     * Gets the data vector for the specified row
     * @param index The index of the vector in the row
     * @return The data vector
     * @throws TableException
     */
    public Vector<Object> getDataAt(int index) throws TableException
    {
        try
        {
            synchronized ( data_ )
            {
                return data_.get(index);    
            }
        } catch (Exception e) 
        {
            String msg = "Error retrieving data for row " + index;
            logger_.error( msg );
            throw (new TableException( msg, e ));
        }
    }

    @Override
    public int getRowCount() 
    {
        int rows = 0;
        
        synchronized ( data_ )
        {
            if ( ( data_ != null ) && ( data_.size() > 0) )
            {
                rows = data_.size();
            }
        }
        return rows;
    }

    @Override
    public String getColumnName(int col) 
    {
        return columnNames_.get(col);
    }

    /**
     * Used to set the column number for a given column
     * @param columnNames List of columns
     */
    protected void setColumnNos(ArrayList<String> columnNames) {
    	columnNos_ = new HashMap<Column, Integer>();
    	for (Column column : Column.values()) {
    		// Associate a column to the index of it
    		columnNos_.put(column, columnNames.indexOf(column.toString()));
    	}
    	// Call the method to set the possible subview specific column numbers
    	setViewSpecificColumnNos();
    }
    
    /**
     * Used to set parts of the columnNos_ map for view specific columns
     */
    protected abstract void setViewSpecificColumnNos();
    
    @Override
    public Object getValueAt(int row, int col) 
    {
        Object result = null;
        synchronized ( data_ )
        {
             try {
                if (row >= data_.size()) {
                    result = null;
                } else {
                    result = data_.get(row).elementAt(col);
                }
            } catch(IndexOutOfBoundsException ioobe) {
               String msg = "Index out of bounds exception in table model";
               logger_.error(msg,ioobe);      
            } catch(NullPointerException npe) {
               // allow null values return
            }
        }
        
        return result;
    }
    
    @Override
    public Class<?>getColumnClass(int c) 
    {
        Object value = getValueAt(0, c);
        return (value==null? Object.class : value.getClass());
    }

    @Override
    public boolean isCellEditable(int row,int col)
    {
        return false;
    }

    /**
     * Used to set the cell value, does not fire the event
     */
    public void setValueAt( Object value, int row, int col )
    {
        synchronized ( data_ )
        {
            data_.get(row).setElementAt(value, col );
        }
    }
    
    /**
     * The most likely implementation would call the revalidate call in this base class
     * after data_ is set.
     * @param summaries ArrayList containing a list of summary objects 
     */
    abstract public void setData( ArrayList<Summary> summaries ) throws TableException; 
  
    /**
     * Gets the column that the graph id is on
     * @return Column number that contains the graph id
     */
    public int getGraphIdIndex()
    {
        return columnNos_.get(Column.GRAPH_ID);
    }

    /**
     * Gets the column number for the gene symbol
     * @return Column number that contains the gene symbol
     */
    public int getGeneSymbolColumnNo()
    {
        return columnNos_.get(Column.GENE_SYMBOL);
    }

    /**
     * Searches for a symbol and jumps to that line in table.
     * If not found, will jump to closest match (i.e., matching first n characters and shortest name found afterwards)
     * @param symbol String to search for
     * @throws TableException
     */    
    public void symbolSearch(String symbol) throws TableException
    {
        try {
            if ( (data_ != null) && (symbol != null) && (symbol.length() > 0) ) {
               int viewIndex = -1;
               String rowSymbol;
               String nearMatch = null;
               for (int i=0; i<table_.getRowCount(); i++) {
                  Vector<Object> vector = data_.get(table_.convertRowIndexToModel(i));
                  rowSymbol = (String)vector.elementAt(0);
                  if (symbol.equalsIgnoreCase(rowSymbol)) {
                     // found exact match, so done
                     MainToolBar.get().setLastSelectedSymbol(rowSymbol);
                     viewIndex = TablePanel.get().getTab().getTable().convertRowIndexToView(i);
                     viewIndex = i;
                     break;
                  } else if (rowSymbol.length() >= symbol.length()) {
                     // save shortest value that matches symbol (up to length of symbol)
                     String sub = ((String)vector.elementAt(0)).substring(0,symbol.length());
                     if (sub.equalsIgnoreCase(symbol)) {
                        if (nearMatch == null) {
                           nearMatch = rowSymbol;
                           MainToolBar.get().setLastSelectedSymbol(rowSymbol);
                           viewIndex = i;
                        } else if (rowSymbol.length()<nearMatch.length()) {
                           nearMatch = rowSymbol;
                           MainToolBar.get().setLastSelectedSymbol(rowSymbol);
                           viewIndex = i;
                        }
                     }
                  }
               }

               if (viewIndex>=0) {
                  JTable table = TablePanel.get().getTab().getTable();

                  // find the top visible row and the number of visible rows
                  Rectangle vr = table.getVisibleRect();
                  int firstRow = table.rowAtPoint(vr.getLocation());
                  vr.translate(0, vr.height);
                  int noVisibleRows = table.rowAtPoint(vr.getLocation())-firstRow;

                  // set the top row to be the matched row plus the number of visible rows
                  int topRow = viewIndex+noVisibleRows;
                  if (topRow<0) {
                     topRow=0;
                  }

                  // scroll the table so that the matched symbol is at the top of the view
                  table.scrollRectToVisible(new Rectangle(table.getCellRect(topRow, 0, true)));
                  table.changeSelection(viewIndex, 0, false, false);    // select the symbol and scroll overall appropriately
               }
            }
        } catch (ConfigurationException ce) {            
            //Do nothing
        }
    }

    @SuppressWarnings("unchecked")
    public void showSymbol(String symbol) {
        if (symbol==null)
            return;
        
        int viewIndex = -1;
        try{
            for (int i=0; i<data_.size(); i++) {
                Vector<Object> vector = data_.get(i);
                String rowSymbol = (String)vector.elementAt(0);
                if (symbol.equals(rowSymbol)) {
                    MainToolBar.get().setLastSelectedSymbol(rowSymbol);
                    viewIndex = TablePanel.get().getTab().getTable().convertRowIndexToView(i);
                    break;
                }
            }
            if (viewIndex>=0) {
                JTable table = TablePanel.get().getTab().getTable();
                Rectangle vr = table.getVisibleRect();
                int firstRow = table.rowAtPoint(vr.getLocation());
                vr.translate(0, vr.height);
                int noVisibleRows = table.rowAtPoint(vr.getLocation())-firstRow;
                int topRow = viewIndex + noVisibleRows;
                if (topRow<0) {
                    topRow = 0;
                }
                
                table.scrollRectToVisible(new Rectangle(table.getCellRect(topRow, 0, true)));
                table.changeSelection(viewIndex, 0, false, false); // select the symbol and scroll overall appropriately
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }
    
    //Filters
    /////////////////
    
    /**
     * Keeps only rows with a positive value in column 2
     * Takes in a boolean that indicates enable/disable
     * @param enable true if enabling filter, false if disabling filter
     * @throws TableException
     * @throws ConfigurationException
     */
    public void enableASFilter(boolean enable) throws TableException, ConfigurationException {
        if(enable) {
            positiveASFilter_ = RowFilter.numberFilter(RowFilter.ComparisonType.AFTER, 0, 2); 
        } else {
            positiveASFilter_ = null;
        }     
    }
    
  /**
  * Filters out entries with specified magnitude, 
  * Takes in a boolean that indicates enable/disable and the cutoff indicating the min value
  * @param activate true if activating filter, false if disabling 
  * @param inputMagnitudeCutoff the cutoff indicating the minimum value to allow
  * @throws TableException
    * @throws ConfigurationException 
    */
   public void enableMagnitudeFilter(boolean activate, double inputMagnitudeCutoff)
      throws TableException, ConfigurationException {
      final double magnitudeCutoff = inputMagnitudeCutoff;

      if (activate) {
         magnitudeFilter_ = new RowFilter<Object,Object>(){
            public boolean include(Entry<? extends Object, ? extends Object> entry){
               Double magnitude = (Double) entry.getValue(columnNos_.get(Column.MAGNITUDE));
               if (magnitude >= magnitudeCutoff) {
                  return true;
               }
               return false;
            }
         };
      } else {
         magnitudeFilter_ = null;
      }
   }
  
  /**
  * Filters out entries with specified group min %, 
  * Takes in a boolean that indicates enable/disable and the cutoff indicating the min value
  * @param activate true if activating filter, false if disabling 
  * @param inputMinGroupPctCutoff the cutoff indicating the minimum value to allow
  * @throws TableException
    * @throws ConfigurationException 
    */
   public void enableMinGroupPctFilter(boolean activate, double inputMinGroupPctCutoff)
      throws TableException, ConfigurationException {
      final double minGroupPctCutoff = inputMinGroupPctCutoff;

      if (activate) {
         minGroupPctFilter_ = new RowFilter<Object,Object>(){
            public boolean include(Entry<? extends Object, ? extends Object> entry){
               if (TableModel.this instanceof GroupCompareTableModel) {
                  Double groupPct1 = (Double) entry.getValue(columnNos_.get(Column.PERCENT1));
                  Double groupPct2 = (Double) entry.getValue(columnNos_.get(Column.PERCENT2));
                  if (Math.min(groupPct1, groupPct2) >= minGroupPctCutoff) {
                     return true;
                  }
                  return false;
               }
               return false;
            }
         };
      } else {
         minGroupPctFilter_ = null;
      }
   }
  
  /**
  * Filters out entries with specified group min rpkm 
  * Takes in a boolean that indicates enable/disable and the cutoff indicating the min value
  * @param activate true if activating filter, false if disabling 
  * @param inputMinRpkmCutoff the cutoff indicating the minimum value to allow
  * @throws TableException
    * @throws ConfigurationException 
    */
   public void enableMinRpkmFilter(boolean activate, double inputMinRpkmCutoff)
      throws TableException, ConfigurationException {
      final double minRpkmCutoff = inputMinRpkmCutoff;

      if (activate) {
         minRpkmFilter_ = new RowFilter<Object,Object>(){
            public boolean include(Entry<? extends Object, ? extends Object> entry){
               if (TableModel.this instanceof CompareTableModel) {
                  Double rpkm1 = (Double) entry.getValue(columnNos_.get(Column.GENE_RPKM_SAMPLE_1));
                  Double rpkm2 = (Double) entry.getValue(columnNos_.get(Column.GENE_RPKM_SAMPLE_2));
                  if (Math.min(rpkm1, rpkm2) >= minRpkmCutoff) {
                     return true;
                  }
                  return false;
               } else if (TableModel.this instanceof GroupCompareTableModel) {
                  Double rpkm1 = (Double) entry.getValue(columnNos_.get(Column.AVG_RPKM_GROUP_1));
                  Double rpkm2 = (Double) entry.getValue(columnNos_.get(Column.AVG_RPKM_GROUP_2));
                  if (Math.min(rpkm1, rpkm2) >= minRpkmCutoff) {
                     return true;
                  }
                  return false;
               }
               return false;
            }
         };
      } else {
         minRpkmFilter_ = null;
      }
   }
  
  /**
    * Filters to only show rows with the most significant value
    * Takes in a boolean that indicates enable/disable
    * @param enable true if enabling filter, false if disabling filter
    */
    public void enableMostSignificantFilter(boolean enable) {
        if(enable) { 
            mostSigFilter_ = new RowFilter<Object,Object>(){
                public boolean include(Entry<? extends Object, ? extends Object> entry){
                    return (Boolean)entry.getValue(columnNos_.get(TableModel.Column.MOST_SIGNIFICANT));
                }
            };
        } else {
            mostSigFilter_ = null;
        }
    }
    
    /**
    * Filters out splice events values that don't meet cutoff requirement, 
    * Takes in a boolean that indicates enable/disable and the cutoff indicating the value
    * Filters out values when absPsi <cutoff, or absPsi>(1-cutoff)
    * @param activate true if activating filter, false if disabling 
    * @param inputAbsPsiCutoff the cutoff indicating the minimum value to allow
    * @throws TableException
    * @throws ConfigurationException 
    */
   public void enableAbsPsiFilter(boolean activate, double inputAbsPsiCutoff)
         throws TableException, ConfigurationException {
      final double absPsiCutoff = inputAbsPsiCutoff;

      if (activate) {
         absPsiFilter_ = new RowFilter<Object, Object>() {
            public boolean include(
                  Entry<? extends Object, ? extends Object> entry) {
               Double absPsi = (Double) entry.getValue(columnNos_
                     .get(Column.ABS_PSI));
               if ( (absPsi >= absPsiCutoff) && (absPsi <= (1.0 - absPsiCutoff))) {
                  return true;
               }
               return false;
            }
         };
      } else {
         absPsiFilter_ = null;
      }
   }

   /**
   * Filters out splice event values that don't meet cutoff requirement, 
   * Takes in a boolean that indicates enable/disable and the cutoff indicating the value
   * @param activate true if activating filter, false if disabling 
   * @param inputPsiDenominatorCutoff the cutoff indicating the minimum value to allow
   * @throws TableException
   * @throws ConfigurationException 
   */
  public void enablePsiDenominatorFilter(boolean activate, double inputPsiDenominatorCutoff)
        throws TableException, ConfigurationException {
     final double psiDenominatorCutoff = inputPsiDenominatorCutoff;

     if (activate) {
        psiDenominatorFilter_ = new RowFilter<Object, Object>() {
           public boolean include(
                 Entry<? extends Object, ? extends Object> entry) {
              Double psiDenominator = (Double) entry.getValue(columnNos_
                    .get(Column.PSI_DENOMINATOR));
              if (psiDenominator >= psiDenominatorCutoff) {
                 return true;
              }
              return false;
           }
        };
     } else {
        psiDenominatorFilter_ = null;
     }
  }

   /**
   * Clears the data from the table
   */
   public void clearData() {
      data_.clear();
      fireTableDataChanged();
   }

   /**
  * Filters out splice event values that don't meet cutoff requirement, 
  * Takes in a boolean that indicates enable/disable and the cutoff indicating the value
  * @param activate true if activating filter, false if disabling 
  * @param inputAbsDeltaPsiCutoff the cutoff indicating the minimum value to allow
  * @throws TableException
    * @throws ConfigurationException 
    */
   public void enableAbsDeltaPsiFilter(boolean activate, double inputAbsDeltaPsiCutoff)
         throws TableException, ConfigurationException {
      final double absDeltaPsiCutoff = inputAbsDeltaPsiCutoff;

      if (activate) {
         absDeltaPsiFilter_ = new RowFilter<Object, Object>() {
            public boolean include(
                  Entry<? extends Object, ? extends Object> entry) {
               Double absDeltaPsi = (Double) entry.getValue(columnNos_
                     .get(Column.ABS_DELTA_PSI));
               if (absDeltaPsi >= absDeltaPsiCutoff) {
                  return true;
               }
               return false;
            }
         };
      } else {
         absDeltaPsiFilter_ = null;
      }
   }

  /**
  * Filters out splice event values that don't meet cutoff requirement, 
  * Takes in a boolean that indicates enable/disable and the cutoff indicating the value
  * @param activate true if activating filter, false if disabling 
  * @param inputIncludedCountsCutoff the cutoff indicating the minimum value to allow
  * @throws TableException
    * @throws ConfigurationException 
    */
   public void enableIncludedCountsFilter(boolean activate, int inputIncludedCountsCutoff)
         throws TableException, ConfigurationException {
      final int includedCountsCutoff = inputIncludedCountsCutoff;

      if (activate) {
         includedCountsFilter_ = new RowFilter<Object, Object>() {
            public boolean include(
                  Entry<? extends Object, ? extends Object> entry) {
               Integer includedCounts = (Integer) entry.getValue(columnNos_
                     .get(Column.INCLUDED_COUNTS));
               if (includedCounts >= includedCountsCutoff) {
                  return true;
               }
               return false;
            }
         };
      } else {
         includedCountsFilter_ = null;
      }
   }
  
  /**
  * Filters out splice event values that don't meet cutoff requirement, 
  * Takes in a boolean that indicates enable/disable and the cutoff indicating the value
  * @param activate true if activating filter, false if disabling 
  * @param inputExcludedCountsCutoff the cutoff indicating the minimum value to allow
  * @throws TableException
    * @throws ConfigurationException 
    */
   public void enableExcludedCountsFilter(boolean activate, int inputExcludedCountsCutoff)
         throws TableException, ConfigurationException {
      final int excludedCountsCutoff = inputExcludedCountsCutoff;

      if (activate) {
         excludedCountsFilter_ = new RowFilter<Object, Object>() {
            public boolean include(
                  Entry<? extends Object, ? extends Object> entry) {
               Integer excludedCounts = (Integer) entry.getValue(columnNos_
                     .get(Column.EXCLUDED_COUNTS));
               if (excludedCounts >= excludedCountsCutoff) {
                  return true;
               }
               return false;
            }
         };
      } else {
         excludedCountsFilter_ = null;
      }
   }
  
  /**
  * Filters out splice event values that don't meet cutoff requirement, 
  * Takes in a boolean that indicates enable/disable and the cutoff indicating the value
  * @param activate true if activating filter, false if disabling 
  * @param inputPValueCutoff the cutoff indicating the maximum value to allow
  * @throws TableException
    * @throws ConfigurationException 
    */
   public void enablePValueFilter(boolean activate, double inputPValueCutoff)
         throws TableException, ConfigurationException {
      final double pValueCutoff = inputPValueCutoff;

      if (activate) {
         pValueFilter_ = new RowFilter<Object, Object>() {
            public boolean include(
                  Entry<? extends Object, ? extends Object> entry) {
               Double pValue = (Double) entry.getValue(columnNos_
                     .get(Column.P_VALUE));
               if (pValue <= pValueCutoff) {
                  return true;
               }
               return false;
            }
         };
      } else {
         pValueFilter_ = null;
      }
   }
  
/**
  * Filters out splice event values that don't meet cutoff requirement, 
  * Takes in a boolean that indicates enable/disable and the cutoff indicating the minimum value for GeneRpkm
  * @param activate true if activating filter, false if disabling 
  * @param inputGeneRpkmCutoff the cutoff indicating the minimum value to allow
    */
   public void enableGeneRpkmFilter(boolean activate, double inputGeneRpkmCutoff) {
      final double geneRpkmCutoff = inputGeneRpkmCutoff;

      if (activate) {
         geneRpkmFilter_ = new RowFilter<Object, Object>() {
            public boolean include(
                  Entry<? extends Object, ? extends Object> entry) {
               Double geneRpkm = (Double) entry.getValue(columnNos_
                     .get(Column.GENE_RPKM));
               if (geneRpkm >= geneRpkmCutoff) {
                  return true;
               }
               return false;
            }
         };
      } else {
         geneRpkmFilter_ = null;
      }
   }
  
  /**
   * Filters out splice event values that don't meet cutoff requirement, 
    * Takes in a boolean that indicates enable/disable and the cutoff indicating the minimum value for Avg Rpkm
    * @param activate true if activating filter, false if disabling 
    * @param inputavgRpkmCutoff the cutoff indicating the minimum value to allow
    */
    public void enableAvgRpkmFilter(boolean activate, double inputavgRpkmCutoff) {
        
        final double avgRpkmCutoff = inputavgRpkmCutoff;
        
        if(activate) {
            avgRpkmFilter_ = new RowFilter<Object,Object>(){
                public boolean include(Entry<? extends Object, ? extends Object> entry){
                    Double avgRpkm = (Double) entry.getValue(columnNos_.get(Column.AVG_RPKM));
                    if (avgRpkm >= avgRpkmCutoff)
                      return true;          
                    return false;       
                }
    
            };         
        } else {
            avgRpkmFilter_ = null;
        }
    }
    
    /**
     * Filters out entries by splice event, 
     * Takes in a boolean that indicates enable/disable and a regex of the filter.
     * @param activity true if activating filter, false if disabling 
     * @param spliceTypes List of splice types to filter on
     * @throws TableException
     * @throws ConfigurationException 
     */
    public void enableSpliceEventFilter(boolean activity, ArrayList<SpliceType> spliceTypes) throws TableException, ConfigurationException {
        if(!activity) {
            spliceEventFilter_ = null; //Remove the filter         
        } else {
            if(spliceTypes.size() == 0) {
                spliceEventFilter_ = null; //Remove the filter
            } else {
                String regEx = spliceTypes.get(0).getAbbreviation();          
                for(int spliceTypeNo = 0; spliceTypeNo<spliceTypes.size(); spliceTypeNo++) {                   
                    regEx = regEx + "|" + spliceTypes.get(spliceTypeNo).getAbbreviation();               
                }
                spliceEventFilter_ = RowFilter.regexFilter(regEx, columnNos_.get(Column.SPLICE_EVENTS));
            }
        }
    }
    
   /**
    * Filters out entries by splice type, 
    * Takes in a boolean that indicates enable/disable and a regex of the filter.
    * @param activity True if activating filter, false if disabling 
    * @param spliceTypes List of possible splice types
    * @throws TableException
    * @throws ConfigurationException 
    */
   public void enableSpliceTypeFilter(boolean activity,
         ArrayList<SpliceType> spliceTypes) throws TableException,
         ConfigurationException {
      if (!activity) {
         spliceTypeFilter_ = null; // Remove the filter
      } else {
         if (spliceTypes.size() == 0) {
            spliceTypeFilter_ = null; // Remove the filter
         } else {
            String regEx = spliceTypes.get(0).getAbbreviation();
            for (int spliceTypeNo = 0; spliceTypeNo < spliceTypes.size(); spliceTypeNo++) {
               regEx += "|"
                     + spliceTypes.get(spliceTypeNo).getAbbreviation();
            }
            spliceTypeFilter_ = RowFilter.regexFilter(regEx,
                  columnNos_.get(Column.SPLICE_TYPE));
         }
      }
   }
    
   /**
    * Filters out entries by Uniprot Event, 
    * Takes in a boolean that indicates enable/disable and a regex of the filter.
    * @param activity True if activating filter, false if disabling 
    * @param featureType Feature type to filter on
    * @throws TableException
    * @throws ConfigurationException
    */
   public void enableUniprotEventFilter(boolean activity, FeatureType featureType)
         throws TableException, ConfigurationException {
      if (!activity) {
         uniprotEventFilter_ = null; // Remove the filter
      } else {
         if (featureType == null) {
            uniprotEventFilter_ = null; // Remove the filter
         } else {
            if (featureType.equals(FeatureType.ALL)) {
               uniprotEventFilter_ = RowFilter.regexFilter("^.{1,}$",
                     columnNos_.get(Column.UNIPROT_EVENTS));
            } else {
               uniprotEventFilter_ = RowFilter.regexFilter(
                     featureType.getAbbreviation(),
                     columnNos_.get(Column.UNIPROT_EVENTS));
            }
         }
      }
   }
  
/**
    * Filters out entries by feature type, 
    * Takes in a boolean that indicates enable/disable and a regex of the filter.
    * @param activity True if activating filter, false if disabling 
    * @param featureType Feature types to filter on
    * @throws TableException
    * @throws ConfigurationException
    */
   public void enableFeatureTypeFilter(boolean activity, FeatureType featureType)
         throws TableException, ConfigurationException {
      if (!activity) {
         featureTypeFilter_ = null; // Remove the filter
      } else {
         if (featureType == null) {
            featureTypeFilter_ = null; // Remove the filter
         } else {
            if (featureType.equals(FeatureType.ALL)) {
               featureTypeFilter_ = RowFilter.regexFilter("^.{1,}$",
                     columnNos_.get(Column.FEATURE_TYPE));
            } else {
               featureTypeFilter_ = RowFilter.regexFilter(
                     "^" + featureType.getUniProtType() + "$",
                     columnNos_.get(Column.FEATURE_TYPE));
            }
         }
      }
   }
    
    /**
    * Filters out entries by presence of novel splice pattern, 
    * Takes in a boolean that indicates enable/disable.
    * @param activate True if activating filter, false if disabling 
     * @throws TableException
     * @throws ConfigurationException 
     */
    public void enableNovelSpliceFilter(boolean activate) throws TableException, ConfigurationException {
        if(activate) {
            novelSpliceFilter_ = new RowFilter() {
                public boolean include(Entry entry) {
                    Integer novelSplice = (Integer) entry.getValue(columnNos_.get(TableModel.Column.NOVEL_SPLICE));        
                    return ( novelSplice==1 );
                }                   
            };
        } else {
            novelSpliceFilter_ = null;
        }
    }

    /**
     * Apply all the filters that have been set to the given table.
     * @throws TableException
     * @throws ConfigurationException
     */
    public void applyFilters( JTable inputTable ) throws TableException, ConfigurationException {
        
       JTable table = null;
       if(inputTable == null) {
          table = TablePanel.get().getTab().getTable();
       } else {
          table = inputTable;
       }
        
        //Apply all filters on a table
        setFilters(table);
    }
    
   /**
   * Helper function to run all filters
   * Adds each defined filter to the list and combines them using a list
     * @param inputTable Table to filter
     * @throws TableException
     * @throws ConfigurationException 
    */
   @SuppressWarnings( { "unchecked", "rawtypes" })
   public void setFilters(JTable inputTable) throws TableException,
         ConfigurationException {
      JTable table = null;
      if (inputTable == null) {
         table = TablePanel.get().getTab().getTable();
      } else {
         table = inputTable;
      }

      if (!(this instanceof GraphTableModel)) { // Only compute the filters if
                                                // we are not a GraphTableModel
         TableRowSorter<CompareTableModel> sorter = (TableRowSorter)table.getRowSorter();    

         filters_.clear();
                 
         if (positiveASFilter_ != null) { filters_.add(positiveASFilter_); }
         if (spliceEventFilter_ != null) { filters_.add(spliceEventFilter_); }
         if (spliceTypeFilter_ != null) { filters_.add(spliceTypeFilter_); }
         if (uniprotEventFilter_ != null) { filters_.add(uniprotEventFilter_); }
         if (featureTypeFilter_ != null) { filters_.add(featureTypeFilter_); }
         if (novelSpliceFilter_ != null) { filters_.add(novelSpliceFilter_); }

         if (absPsiFilter_ != null) { filters_.add(absPsiFilter_); }
         if (absDeltaPsiFilter_ != null) { filters_.add(absDeltaPsiFilter_); }
         if (pValueFilter_ != null) { filters_.add(pValueFilter_); }
         if (includedCountsFilter_ != null) { filters_.add(includedCountsFilter_); }
         if (excludedCountsFilter_ != null) { filters_.add(excludedCountsFilter_); }
         if (psiDenominatorFilter_ != null) { filters_.add(psiDenominatorFilter_); }
         if (mostSigFilter_ != null) { filters_.add(mostSigFilter_); }
         if (geneRpkmFilter_ != null) { filters_.add(geneRpkmFilter_); }
         if (avgRpkmFilter_ != null) { filters_.add(avgRpkmFilter_); }
         if (minGroupPctFilter_ != null) { filters_.add(minGroupPctFilter_); }
         if (minRpkmFilter_ != null) { filters_.add(minRpkmFilter_); }
         if (magnitudeFilter_ != null) { filters_.add(magnitudeFilter_); }

         if (filters_.size() < 1) {
            sorter.setRowFilter(null);
         } else {
            sorter.setRowFilter(RowFilter.andFilter(filters_));
         }

         fireTableDataChanged();
      }
      
      makeSymbolDic();  //Create the symbol dictionary for the table data
   }
     
    protected String getEventString( String codedString )
    {
        String result = "";
        
        if ( ( codedString != null) && ( codedString.length() > 0) )
        {
            String[] events = codedString.split( "\\|" );
            
            for ( int i = 0; i < events.length; i++ )
            {
                String[] keyvalue = events[i].split( ";" );
                if ( keyvalue.length == 2 )
                {
                    try {
                        String typecode = keyvalue[0];
                        String[] exons  = keyvalue[1].split( ":" );
                        if ( result.length() > 0 )
                        {
                            result += ", ";
                        }

                        result += typecode + " (";
                        for ( int ii = 0; ii < exons.length; ii++ )
                        {
                            if ( ii > 0 )
                            {
                                result += ", ";
                            }
                            result += exons[ii];
                        }
                        result += ")";
                    } catch (Throwable t) {
                        logger_.warn("Failed to parse event string '" + codedString +"'");
                    }
                } else {
                    if ( result.length() > 0 )
                    {
                        result += ", ";
                    }
                    result += keyvalue[0]; 
                }
            }
   
        }

        return result;
    }
    
    /**
     * Creates the symbolDic_ that maps the first character to a sorted list of possible symbols
     */
    public void makeSymbolDic() {
         // Maps the first letter of genes to a list of all possible genes that follow a prefix
        symbolDic_ = new HashMap<String,ArrayList<String>>();
        String geneSymbol;
        int viewRowIndex, modelRowIndex;
        Vector<Object> row;
        String gene1stChar;
        int noViewRows = table_.getRowCount();
        
        for (viewRowIndex=0; viewRowIndex<noViewRows;viewRowIndex++) {
            modelRowIndex = table_.convertRowIndexToModel(viewRowIndex);
            row = data_.get(modelRowIndex);
            geneSymbol = (String)(row.get(columnNos_.get(Column.GENE_SYMBOL)));
            gene1stChar = geneSymbol.substring(0,1);
            if (!symbolDic_.containsKey(gene1stChar)) {
                symbolDic_.put(gene1stChar, new ArrayList<String>());
            }
            if (symbolDic_.get(gene1stChar).indexOf(geneSymbol)==-1)
                symbolDic_.get(gene1stChar).add(geneSymbol);
        }
        
        // Sort each of the gene symbol lists alphabetically
        for (String c : symbolDic_.keySet()) {
            Collections.sort(symbolDic_.get(c));
        }
    }
    
    /**
     * Gets the column number of the given column
     * @param column The given column
     * @return The column number
     */
    public int getColumnNoByColumn(Column column) {
    	return columnNos_.get(column);
    }
    
    /**
     * Method called when the table is first populated to sort the
     * first column
     */
    public abstract void initialSort();
}
