/*
 * Runs read-only SQL queries against tables of studies, samples, sample annotations, comparisons,
 * groups and splice graphs, and turns the rows into the tool's data objects. Every method stores a
 * connection from getConnection(getSGName()) in the shared static conn field, runs its query, and
 * walks the ResultSet. It closes its statement in finally, ignoring any close error. Failures are
 * logged with the SQL text and rethrown, in most methods wrapped in a new Exception.
 * getSampleAnnotationsForGroup first gets its columns from getAllAnnotationsForGroup, which calls
 * getCategories for each categorical annotation, and only then fills in values.
 */
package gartevex.common.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;
import gartevex.common.file.arff.Attribute;
import gartevex.common.file.arff.AttributeRelation;
import gartevex.common.file.arff.CategoricalAttribute;
import gartevex.common.file.arff.NumericalAttribute;
import gartevex.common.file.arff.StringAttribute;
import gartevex.common.sciobject.GraphSummary;
import gartevex.common.sciobject.SpliceGraph;
import gartevex.common.sciobject.querydata.CompareData;
import gartevex.common.sciobject.querydata.SampleData;
import gartevex.common.sciobject.querydata.SampleStudyData;

public class DB
{

	/**
	 * The root logger, shared by all methods; error messages include the SQL text so the failing
	 * query can be seen.
	 */
	static Logger logger = Logger.getRootLogger();

	/**
	 * Shared by every method and reassigned at the start of each call, including nested calls.
	 * getSampleAnnotationsForGroup therefore takes its own connection only after
	 * getAllAnnotationsForGroup and getCategories have returned.
	 */
	static Connection conn = null;

	
	/**
	 * This gives the value for each of the annotation attributes of the study
	 * that was used to store information for this sample, for each of the samples in
	 * the selected sample group (all samples of the study if group_id is -1)
	 * @param study_id
	 * @param group_id
	 */
	public static AttributeRelation getSampleAnnotationsForGroup(int study_id, int group_id) throws Exception
	{
		// The relation is built as a table: one row per sample and one column per annotation, with
		// the sample name in column 0.
		AttributeRelation result = new AttributeRelation("from database");
		/*
		 * note annotation is already sorted according to sample as query
		 * returns ordered by sample
		 */
		Statement stmt = null;
		String sql = null;
		try
		{
			// The sample-name column must be added before the annotation columns so that it sits
			// at index 0, which samplecol_ records.
			StringAttribute att = new StringAttribute("sample");
			result.addAttribute(att);
			result.samplecol_ = 0;
			// The annotations come back in anno_id order, which is the same order the value query
			// below sorts each sample's rows by.
			ArrayList<Attribute> attributelist = getAllAnnotationsForGroup(study_id);
			
			// Every value set later names one of these columns, so they must all exist before the
			// result rows are read.
			for (Attribute thisattrib : attributelist)
			{
				result.addAttribute(thisattrib);
			}

			/*
			 * retrieve values for each sample for each attribute
			 */
			conn = getConnection(getSGName());
			stmt = conn.createStatement();
			// samplerow is the output row index and currentsample is the name on that row. Rows
			// arrive grouped by sample, so a change of name moves to the next row. For example,
			// rows named A, A, B fill row 0 with A and row 1 with B.
			int samplerow = 0;
			String currentsample = "";

			// join samples with their annotations and annotation categories
			sql = "select t.name, anno_name, anno_type, cat_name, t.str_val, t.num_val " +
					"from ((";

			// A group_id of -1 takes every sample in the study; any other value keeps only the
			// samples listed in group_memb for that group. The right join keeps samples that have
			// no annotations, and gives them null annotation columns.
			if (group_id != -1)
				sql += "select group_memb.group_id, sample.sample_id, sample.name, sample_anno.anno_id, " +
						"sample_anno.cat_id, sample_anno.str_val, sample_anno.num_val " +
						"from sample_anno right join " +
						"sample on sample.sample_id = sample_anno.sample_id, " +
						"group_memb " +
						"where study_id = " + study_id +" and " +
						"group_memb.sample_id = sample.sample_id and " +
						"group_memb.group_id = " + group_id;
			else
				sql += "select sample.sample_id, sample.name, sample_anno.anno_id, " +
						"sample_anno.cat_id, sample_anno.str_val, sample_anno.num_val from sample_anno " +
						"right join sample on " +
						"sample.sample_id = sample_anno.sample_id " +
						"where study_id = " + study_id;

			// The left joins add the annotation name and type from anno and the category name from
			// anno_cat. Sorting by sample_id keeps each sample's rows together, which the row
			// counting below depends on.
			sql += ") as t left join anno on t.anno_id = anno.anno_id) left join anno_cat on " +
					"t.anno_id = anno_cat.anno_id and t.cat_id = anno_cat.cat_id order by sample_id, t.anno_id;";

			ResultSet results = stmt.executeQuery(sql);
			while (results.next())
			{

				// The first row of the result fills row 0.
				if (currentsample == "")
				{
					currentsample = results.getString(1);
					result.setValue(samplerow, "sample", results.getString(1));
				}
				else if (!(currentsample.equals(results.getString(1))))
				{
					samplerow++;
					currentsample = results.getString(1);
					result.setValue(samplerow, "sample", results.getString(1));
				}

				// anno_type is null for a sample that has no annotations. In that case only the
				// sample name is recorded and its annotation columns stay unset.
				String catstring = results.getString(3);
				if (!results.wasNull()) // if null then don't want to add this to
				// result
				{
					// The value column depends on the annotation type: "string" reads str_val
					// (column 5), "numeric" reads num_val (column 6), and any other type reads the
					// category name (column 4). The column is chosen by annotation name (column
					// 2).
					if (catstring.equals("string"))
						result.setValue(samplerow, results.getString(2),
								results.getString(5));
					else
						if (catstring.equals("numeric"))
							result.setValue(samplerow, results.getString(2), results
									.getDouble(6));
						else
							// assume it is a CategoricalAttribute
							result.setValue(samplerow, results.getString(2), results
									.getString(4));
				}

			}

		} catch (Exception e)
		{
			// If the failure happens in getAllAnnotationsForGroup, before sql is assigned, the
			// message ends in "null".
			String msg = "Error retrieving list of properties from property table: " + sql;
			logger.error(msg);
			throw new Exception(msg, e);
		} finally
		{
			// Closing the Statement also closes its ResultSet under JDBC. Close errors are ignored
			// so that they cannot replace the result or the original exception.
			try
			{
				if (stmt != null)
				{
					stmt.close();
				}
			} catch (Throwable e)
			{
			}
		}
		return result;
	}

	/**
	 * This will return attribute objects for each annotation attribute in
	 * a particular group
	 * @param study_id
	 */
	public static ArrayList<Attribute> getAllAnnotationsForGroup(int study_id) throws Exception
	{
		// Only study_id is used, so this returns every annotation of the study, whatever the
		// group.
		ArrayList<Attribute> result = new ArrayList<Attribute>();
		Statement stmt = null;
		String sql = null;
		try
		{
			conn = getConnection(getSGName());
			stmt = conn.createStatement();
			// Sorted by anno_id to match the column order expected by
			// getSampleAnnotationsForGroup.
			sql = "SELECT anno_id, anno_type, anno_name FROM anno WHERE study_id = " + study_id
					+ " ORDER BY anno_id";
			ResultSet results = stmt.executeQuery(sql);
			while (results.next())
			{
				Attribute thisAttribute;
				// The type is read as "string" → StringAttribute, "numeric" → NumericalAttribute,
				// and any other value → CategoricalAttribute. A null anno_type would throw here,
				// and the catch would wrap that error.
				if (results.getString(2).equals("string"))
					thisAttribute = new StringAttribute(results.getString(3));
				else
				{
					if (results.getString(2).equals("numeric"))
						thisAttribute = new NumericalAttribute(results.getString(3));
					else
					{
						thisAttribute = new CategoricalAttribute(results.getString(3));
						// Runs one extra query for each categorical annotation, finding its
						// categories by name within the same study.
						ArrayList<String> cats = getCategories(thisAttribute.name_, study_id);
						for (String cat : cats)
							((CategoricalAttribute) thisAttribute).addCategory(cat);
					}
				}

				result.add(thisAttribute);
			}
		} catch (Exception e)
		{
			String msg = "Error retrieving list of properties from property table: " + sql;
			logger.error(msg);
			throw new Exception(msg, e);
		} finally
		{
			try
			{
				if (stmt != null)
				{
					stmt.close();
				}
			} catch (Throwable e)
			{
			}
		}
		return result;
	}
	
	/**
	 * Returns the category names, in cat_id order, for the annotation with this name in this
	 * study. The list is empty if there is no match. The name is bound as a parameter; study_id is
	 * concatenated into the SQL.
	 */
	public static ArrayList<String> getCategories(String cat_attrib_name, int study_id)
			throws Exception
	{
		ArrayList<String> result = new ArrayList<String>();
		PreparedStatement stmt = null;
		String sql = null;
		try
		{
			conn = getConnection(getSGName());
			// Get all the possible categories for that attribute
			sql = "SELECT cat_name FROM anno, anno_cat"
					+ " WHERE anno_cat.anno_id = anno.anno_id"
					+ " AND anno_name = ?"
					+ " AND study_id = " + study_id
					+ " ORDER BY cat_id";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, cat_attrib_name);
			ResultSet results = stmt.executeQuery();
			while (results.next())
			{
				result.add(results.getString(1));
			}
		} catch (Exception e)
		{
			String msg = "Error retrieving list of properties from property table: " + sql;
			logger.error(msg);
			throw new Exception(msg, e);
		} finally
		{
			try
			{
				if (stmt != null)
				{
					stmt.close();
				}
			} catch (Throwable e)
			{
			}
		}
		return result;
	}
	
	/**
	 * This will return a complete list of all the sample groups in the database
	 */
	public static ArrayList<SampleStudyData> getSampleGroups() throws Exception
	{
		// One SampleStudyData object per sample_study row, with no filtering and no ORDER BY.
		ArrayList<SampleStudyData> result = new ArrayList<SampleStudyData>();
		Statement stmt = null;
		String sql = null;
		try
		{
			conn = getConnection(getSGName());
			stmt = conn.createStatement();
			sql = "SELECT study_id, study_name, parent_id FROM sample_study";
			ResultSet results = stmt.executeQuery(sql);
			while (results.next())
			{
				SampleStudyData data = new SampleStudyData();
				data.id_ = results.getInt(1);
				data.name_ = results.getString(2);
				// Under JDBC getInt returns 0 for a SQL NULL, so a study with no parent_id gets
				// parent_ 0.
				data.parent_ = results.getInt(3);
				result.add(data);
			}
	
		} catch (Exception e)
		{
			String msg = "Error retrieving study data from sample_study table: " + sql;
			logger.error(msg);
			throw new Exception(msg, e);
		} finally
		{
			try
			{
				if (stmt != null)
				{
					stmt.close();
				}
			} catch (Throwable e)
			{
			}
		}
		return result;
	}
	
	/**
	 * This will return a single sample, null if none exists
	 * @param sampleid
	 */
	public static SampleData getSample(int sampleid) throws Exception
	{
		SampleData result = null;
		Statement stmt = null;
		String sql = null;
		try
		{
			conn = getConnection(getSGName());
			stmt = conn.createStatement();
			sql = "SELECT sample_id, species, name, description, readLen, alignedReads, study_id FROM sample"
					+ " where sample_id = " + sampleid;
			ResultSet results = stmt.executeQuery(sql);
			// Only the first matching row is used; if there is none, the method returns null.
			if (results.next())
			{
				SampleData data = new SampleData();
				data.id_ = results.getInt(1);
				data.species_ = results.getString(2);
				data.name_ = results.getString(3);
				data.description_ = results.getString(4);
				data.readLength_ = results.getInt(5);
				data.alignedReads_ = results.getInt(6);
				// parent_ holds the sample's study_id, so samples can be placed under their study.
				data.parent_ = results.getInt(7); // study_id
				result = data;
			}
	
		} catch (Exception e)
		{
			String msg = "Error retrieving list of sample ID's from sample table: " + sql;
			logger.error(msg);
			throw new Exception(msg, e);
		} finally
		{
			try
			{
				if (stmt != null)
				{
					stmt.close();
				}
			} catch (Throwable e)
			{
			}
		}
		return result;
	}

	/**
	 * This will return a complete list of all the samples in the local db
	 */
	public static ArrayList<SampleData> getSamples() throws Exception
	{
		// Same column mapping as getSample, applied to every row of the sample table.
		ArrayList<SampleData> result = new ArrayList<SampleData>();
		Statement stmt = null;
		String sql = null;
		try
		{
			conn = getConnection(getSGName());
			stmt = conn.createStatement();
			sql = "SELECT sample_id, species, name, description, readLen, alignedReads, study_id FROM sample";
			ResultSet results = stmt.executeQuery(sql);
			while (results.next())
			{
				SampleData data = new SampleData();
				data.id_ = results.getInt(1);
				data.species_ = results.getString(2);
				data.name_ = results.getString(3);
				data.description_ = results.getString(4);
				data.readLength_ = results.getInt(5);
				data.alignedReads_ = results.getInt(6);
				data.parent_ = results.getInt(7); // study_id
				result.add(data);
			}
	
		} catch (Exception e)
		{
			String msg = "Error retrieving list of sample ID's from sample table: " + sql;
			logger.error(msg);
			throw new Exception(msg, e);
		} finally
		{
			try
			{
				if (stmt != null)
				{
					stmt.close();
				}
			} catch (Throwable e)
			{
			}
		}
		return result;
	}

	/**
	 * This will return a compare for the given compid, null if none exists
	 * @param compid
	 */
	public static CompareData getCompare(int compid) throws Exception
	{
		// Stays null unless a comparison row matches compid.
		CompareData result = null;
		Statement stmt = null;
		String sql = null;
		try
		{
			conn = getConnection(getSGName());
			stmt = conn.createStatement();
			sql = "SELECT comp_id, sample1_id, sample2_id, species, description, study_id FROM comparison"
					+ " WHERE comp_id =" + compid;
			ResultSet results = stmt.executeQuery(sql);
			if (results.next())
			{
				CompareData data = new CompareData();
				data.compId_ = results.getInt(1);
				data.sample1Id_ = results.getInt(2);
				data.sample2Id_ = results.getInt(3);
				data.species_ = results.getString(4);
				data.description_ = results.getString(5);
				// Both studyId_ and parent_ come from study_id (column 6), so a comparison is
				// placed under its study in the same way a sample is.
				data.studyId_ = results.getInt(6);
				data.parent_ = results.getInt(6); // studyid
				result = data;
			}
	
		} catch (Exception e)
		{
			String msg = "Error retrieving list of compare ID's from sample table: " + sql;
			logger.error(msg);
			throw new Exception(msg, e);
		} finally
		{
			try
			{
				if (stmt != null)
				{
					stmt.close();
				}
			} catch (Throwable e)
			{
			}
		}
		return result;
	}

    /**
     * This will return a complete list of all the compares in the local db
     */
    public static ArrayList<CompareData> getCompares() throws Exception {
            // Same mapping as getCompare, applied to every comparison row.
            ArrayList<CompareData> result = new ArrayList<CompareData>();
            Statement stmt = null;
            String sql = null;
            try
            {
                    conn = getConnection(getSGName());
                    stmt = conn.createStatement();
                    sql = "SELECT comp_id, sample1_id, sample2_id, species, description, study_id FROM comparison";
                    ResultSet results = stmt.executeQuery(sql);
                    while (results.next())
                    {
                            CompareData data = new CompareData();
                            data.compId_ = results.getInt(1);
                            data.sample1Id_ = results.getInt(2);
                            data.sample2Id_ = results.getInt(3);
                            data.species_ = results.getString(4);
                            data.description_ = results.getString(5);
                            data.studyId_ = results.getInt(6);
                            data.parent_ = results.getInt(6); // studyid
                            result.add(data);
                    }

            } catch (Exception e)
            {
                    String msg = "Error retrieving list of compare ID's from sample table: " + sql;
                    logger.error(msg);
                    throw new Exception(msg, e);
            } finally
            {
                    try
                    {
                            if (stmt != null)
                            {
                                    stmt.close();
                            }
                    } catch (Throwable e)
                    {
                    }
            }
            return result;
    }
    
	/**
	 * Returns the names of the two compared samples, sample1 first and then sample2.
	 */
	public static ArrayList<String> getCompareSamples(int compID) throws Exception
	{

		ArrayList<String> names = new ArrayList<String>();
		Statement stmt = null;
		String sql = null;

		try
		{

			conn = getConnection(getSGName());
			stmt = conn.createStatement();
			// The sample table is joined twice, once per side of the comparison. Because the joins
			// are inner, the list is empty if compID does not exist or if either sample id has no
			// sample row.
			sql = "SELECT s1.name, s2.name from comparison c, sample s1, sample s2 WHERE c.comp_id = "
					+ compID + " and c.sample1_id = s1.sample_id " + "and c.sample2_id = s2.sample_id";
			ResultSet results = stmt.executeQuery(sql);
			if (results.next())
			{

				names.add(results.getString(1));
				names.add(results.getString(2));

			}
		} catch (Exception e)
		{
			String msg = "Error retrieving sample names: " + sql;
			logger.error(msg);
			throw new Exception(msg, e);
		} finally
		{
			try
			{
				if (stmt != null)
				{
					stmt.close();
				}
			} catch (Throwable e)
			{
			}
		}
		return names;
	}


	/**
	 * This will return the names of the two groups of the given group comparison,
	 * an empty list if none exists
	 * @param gpcompID
	 */
	public static ArrayList<String> getGroupCompareSamples(int gpcompID) throws Exception
	{

		ArrayList<String> names = new ArrayList<String>();
		Statement stmt = null;
		String sql = null;

		try
		{

			conn = getConnection(getSGName());
			stmt = conn.createStatement();
			// Same two-way self join as getCompareSamples, but using group_comparison and groups.
			// The result is [group1 name, group2 name], or an empty list.
			sql = "SELECT s1.group_name, s2.group_name from group_comparison c, groups s1, groups s2 WHERE c.gpcomp_id = "
					+ gpcompID + " and c.group1_id = s1.group_id " + "and c.group2_id = s2.group_id";
			ResultSet results = stmt.executeQuery(sql);
			if (results.next())
			{
				names.add(results.getString(1));
				names.add(results.getString(2));
			}

		} catch (Exception e)
		{
			String msg = "Error retrieving group names: " + sql;
			logger.error(msg);
			throw new Exception(msg, e);
		} finally
		{
			try
			{
				if (stmt != null)
				{
					stmt.close();
				}
			} catch (Throwable e)
			{
			}
		}
		return names;
	}
	
	public static ArrayList<String> getSpecies() throws Exception
	{
		ArrayList<String> result = new ArrayList<String>();
		Statement stmt = null;
		String sql = null;
		try
		{
			conn = getConnection(getSGName());
			stmt = conn.createStatement();
			// Each species that has at least one graph appears once; without an ORDER BY the order
			// is up to the database.
			sql = "SELECT DISTINCT(species) FROM graph";
			ResultSet results = stmt.executeQuery(sql);
			while (results.next())
				result.add(results.getString(1));
		} catch (Exception e)
		{
			String msg = "Error retrieving list of unique species names from graph table: " + sql;
			logger.error(msg);
			throw new Exception(msg, e);
		} finally
		{
			try
			{
				if (stmt != null)
				{
					stmt.close();
				}
			} catch (Throwable e)
			{
			}
		}
		return result;
	}

	/**
	 * Returns one page of graph summaries for a species, rangeStart rows in and at most chunkSize
	 * long.
	 */
	public static ArrayList<GraphSummary> getSpliceGraphBases(String species, int rangeStart, int chunkSize)
			throws Exception
	{
		ArrayList<GraphSummary> result = new ArrayList<GraphSummary>();
		PreparedStatement stmt = null;
		String sql = null;
		try
		{
			conn = getConnection(getSGName());
			// The limit uses the offset,count form. For example, rangeStart 200 and chunkSize 100
			// return the 201st to 300th grouped rows. Exons are counted per graph_id, and the
			// inner join with exon leaves out graphs that have no exons. With no ORDER BY, what
			// each page holds depends on the order the database returns.
			sql = "SELECT g.graph_id, symbol, chr, strand, start, stop, species, count(exon_id) from graph g, exon e"
					+ " where species = ? and g.graph_id = e.graph_id group by g.graph_id limit "+rangeStart+","+chunkSize;
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, species);
			ResultSet results = stmt.executeQuery();
			while (results.next())
			{
				GraphSummary base = new GraphSummary();
				base.id = results.getInt(1);
				base.geneSymbol = results.getString(2);
				base.chr = results.getString(3);
				// Only the first character of strand is kept. A null or empty strand throws here,
				// and the catch wraps that error.
				base.strand = results.getString(4).charAt(0);
				base.geneStartPos = results.getInt(5);
				base.geneStopPos = results.getInt(6);
				base.species = results.getString(7);
				base.numExons = results.getInt(8);
				result.add(base);
			}
		} catch (Exception e)
		{
			String msg = "Error selecting splice graph information by species: " + sql;
			logger.error(msg);
			throw new Exception(msg, e);
		} finally
		{
			try
			{
				if (stmt != null)
				{
					stmt.close();
				}
			} catch (Throwable e)
			{
			}
		}
		return result;
	}

	public static ArrayList<Integer> getSpliceGraphID(String species)
			throws Exception
	{
		ArrayList<Integer> result = new ArrayList<Integer>();
		PreparedStatement stmt = null;
		String sql = null;
		try
		{
			conn = getConnection(getSGName());
			// Returns every graph id for the species, with no paging or ordering.
			sql = "SELECT graph_id from graph where species = ?";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, species);
			ResultSet results = stmt.executeQuery();
			while (results.next())
				result.add(results.getInt(1));
		} catch (Exception e)
		{
			String msg = "Error selecting splice graph id by species: " + sql;
			logger.error(msg);
			throw new Exception(msg, e);
		} finally
		{
			try
			{
				if (stmt != null)
				{
					stmt.close();
				}
			} catch (Throwable e)
			{
			}
		}
		return result;
	}
	
	/**
	 * Returns the graph id for the given gene symbol and species, -1 if none exists
	 */
	public static int getSpliceGraphIDFromSymbol(String species, String symbol)
			throws Exception
	{
		// Stays -1 when no graph matches the symbol and species; if several match, the first row
		// returned wins.
		int id = -1;
		PreparedStatement stmt = null;
		String sql = null;
		try
		{
			conn = getConnection(getSGName());
			sql = "SELECT graph_id from graph where symbol = ?" + " and species = ?";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, symbol);
			stmt.setString(2, species);
			ResultSet results = stmt.executeQuery();
			if (results.next())
				id = results.getInt(1);
		} catch (Exception e)
		{
			// Unlike the methods above, this rethrows the original exception without wrapping it.
			logger.error("Error getting graph ID: " + sql, e);
			throw e;
		} finally
		{
			try
			{
				// There is no null check here. If prepareStatement failed, the resulting
				// NullPointerException is absorbed by the catch below.
				stmt.close();
			} catch (Throwable e)
			{
			}
		}
		return id;
	}

	/**
	 * Finds the graph id for the symbol and species, then loads the full graph through
	 * getSpliceGraph. Returns null if no graph matches.
	 */
	public static SpliceGraph getSpliceGraphByGeneSymbol(String species, String symbol) throws Exception
	{
		SpliceGraph graph = null;
		PreparedStatement stmt = null;
		String sql = null;

		try
		{
			conn = getConnection(getSGName());
			int id = -1;
			sql = "SELECT graph_id FROM graph WHERE symbol = ?"
					+ " AND species = ?";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, symbol);
			stmt.setString(2, species);
			ResultSet results = stmt.executeQuery();
			if (results.next())
			{
				id = results.getInt(1);
				// getSpliceGraph runs while this method's statement is still open, and the shared
				// conn may be reassigned during that call.
				graph = getSpliceGraph(id);
			}
		} catch (Exception e)
		{
			logger.error("Error saving splice graph: " + sql, e);
			throw e;
		} finally
		{
			try
			{
				stmt.close();
			} catch (Throwable e)
			{
			}
		}
		return graph;
	}
	
	/**
	 * Hash map from graph_id to gene symbol for a particular species.
	 * @param species
	 */
	public static HashMap<Integer, String> getSgGraphIdSymbolList(String species)
			throws Exception
	{
		// Each graph_id of the species maps to its gene symbol.
		HashMap<Integer, String> graphIdSymbols = new HashMap<Integer, String>();

		PreparedStatement stmt = null;
		String sql = null;
		try
		{
			conn = getConnection(getSGName());

			sql = "select graph_id, symbol from graph where species=?";
			logger.debug("  Selecting graph ids and gene symbols: " + sql);

			stmt = conn.prepareStatement(sql);
			stmt.setString(1, species);
			ResultSet results = stmt.executeQuery();
			while (results.next())
			{
				// graph_id is read as a string and parsed, so a non-numeric value throws
				// NumberFormatException, which is logged and rethrown.
				int graphId = Integer.parseInt(results.getString("graph_id"));
				String symbol = results.getString("symbol");
				graphIdSymbols.put(graphId, symbol);
			}

		} catch (Exception e)
		{
			logger.error("Error selecting gene symbols: " + sql, e);
			throw e;
		} finally
		{
			try
			{
				stmt.close();
				// Only the two symbol-map methods call releaseConnection. It shares a try block
				// with stmt.close, so a failed close skips it.
				releaseConnection();
			} catch (Throwable e)
			{
			}
		}

		return graphIdSymbols;

	}
	
	/**
	 * Hash map from gene symbol to graph_id for a particular species.
	 * @param species
	 */
	public static HashMap<String, Integer> getSgSymbolGraphIdList(String species)
			throws Exception
	{
		// Each symbol maps to one graph_id for the species.
		HashMap<String, Integer> symbolGraphIds = new HashMap<String, Integer>();

		PreparedStatement stmt = null;
		String sql = null;
		try
		{
			conn = getConnection(getSGName());

			sql = "select graph_id, symbol from graph where species=?";
			logger.debug("  Selecting graph ids and gene symbols: " + sql);

			stmt = conn.prepareStatement(sql);
			stmt.setString(1, species);
			ResultSet results = stmt.executeQuery();
			while (results.next())
			{
				int graphId = Integer.parseInt(results.getString("graph_id"));
				String symbol = results.getString("symbol");
				// If two graphs of the species share a symbol, the later row overwrites the
				// earlier one, so which id is kept depends on the order of the rows.
				symbolGraphIds.put(symbol, graphId);
			}

		} catch (Exception e)
		{
			logger.error("Error selecting gene symbols: " + sql, e);
			throw e;
		} finally
		{
			try
			{
				stmt.close();
				// As in getSgGraphIdSymbolList, releaseConnection runs only if stmt.close
				// succeeds.
				releaseConnection();
			} catch (Throwable e)
			{
			}
		}

		return symbolGraphIds;

	}

}
