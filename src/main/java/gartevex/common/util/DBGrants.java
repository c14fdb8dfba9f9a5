package gartevex.common.util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Helper class to analyze DB grants
 *
 */



public class DBGrants {

	// types of grants and their syntax
	public enum GrantKeyWord
	{
	
		// grant keyword             int   text
		ALL(0, "ALL PRIVILEGES"),		
		ALTER(1, "ALTER"),
		ALTER_ROUTINE(2, "ALTER ROUTINE"),
		CREATE(3, "CREATE"),
		CREATE_ROUTINE(4, "CREATE ROUTINE"),
		CREATE_TEMPORARY_TABLES(5, "CREATE TEMPORARY TABLES"),
		CREATE_USER(6, "CREATE USER"),
		CREATE_VIEW(7, "CREATE VIEW"),
		DELETE(8, "DELETE"),
		DROP(9, "DROP"),
		EXECUTE(10, "EXECUTE"),
		FILE(11, "FILE"),
		GRANT_OPTION(12, "GRANT OPTION"),
		INDEX(13, "INDEX"),
		INSERT(14, "INSERT"),
		LOCK_TABLES(15, "LOCK TABLES"),
		PROCESS(16, "PROCESS"),
		REFERENCES(17, "REFERENCES"),
		RELOAD(18, "RELOAD"),
		REPLICATION_CLIENT(19, "REPLICATION CLIENT"),
		REPLICATION_SLAVE(20, "REPLICATION SLAVE"),
		SELECT(21, "SELECT"),
		SHOW_DATABASES(22, "SHOW DATABASES"),
		SHOW_VIEW(23, "SHOW VIEW"),
		SHUTDOWN(24, "SHUTDOWN"),
		SUPER(25, "SUPER"),
		UPDATE(26, "UPDATE"),
		USAGE(27, "USAGE");

		int value_ = 0;
		String name_ = null;
		
		private GrantKeyWord(int value, String name)
		{
			value_ = value;
			name_ = name ;
		}
		
		public static GrantKeyWord forValue(int value) {
			for (GrantKeyWord type : GrantKeyWord.values()) {
				if (type.value_ == value) { return type; }
			}
			return null;
		}		

		public static GrantKeyWord forName(String query) {
			for (GrantKeyWord type : GrantKeyWord .values()) {
				if (type.name_.equals( query )) { return type; }
			}
			return null;
		}
		
		public int getValue()
		{	
			return  value_;		
		}
		
		public String getName()
		{
			return name_;
		}

	}
	
	// grants found, keyed by table name and grant keyword
	HashMap< Pair<String, GrantKeyWord> , Boolean> dbPerm_ = new HashMap< Pair<String, GrantKeyWord>, Boolean> ();

	// name of database
	String dbname_ = "";
	
	// names of tables in database
	ArrayList<String> dbtables_;
	
	public DBGrants( String DBname, ArrayList<String> DBtables )
	{
		dbname_ = DBname;
		dbtables_ = DBtables;
	}

	
	public DBGrants( String DBname, String[] DBtables )
	{
		dbname_ = DBname;
		
		dbtables_ = new ArrayList<String>();
		for ( String table : DBtables )
		{
			dbtables_.add(table);
		}		
	}
	
	/**
	 * Find if this string is a grant string
	 * @param GrantStr
	 * @return
	 */
	static private boolean isGrantString( String GrantStr )
	{
		// grant string looks something like:
		// GRANT USAGE ON *.* TO 'sguser'@'localhost' IDENTIFIED BY PASSWORD '<password-hash>'
		// or
		// GRANT SELECT ON `LabData`.* TO 'sguser'@'localhost'
		
		if ( GrantStr.contains("GRANT") && GrantStr.contains("ON") && GrantStr.contains("TO")  )
			return true;
		
		return false;			
	}
	
	/**
	 * Find if this GRANT is for this db
	 * @param DBname
	 * @return
	 */
	private boolean refersToDB( String DBname )
	{
		String temp = DBname.trim().replace("`", "").replace("'", "").replace("\"", "" );
		
		if ( temp.contains(".") )
		{
			String dbname = temp.substring(0, temp.indexOf(".") );
			
			if ( dbname.equals("*") )
				return true;
				
			if ( dbname.toLowerCase().equals( dbname_.toLowerCase().trim() ) )
				return true;
			else
				return false;
				
		}
		else
			return false;
	}
	
	
	/**
	 * Find the portion of GRANT that follows the database in this grant statement
	 *     <databasename>.<tablename>   
	 * @return
	 */
	static private String getTablePortion( String DBname )
	{
		String temp = DBname.trim();
		
		if ( temp.contains(".") )
		{
			return temp.substring(temp.indexOf(".") + ".".length(),( temp.length() ) ) .
				trim().replace("`", "").replace("'", "").replace("\"", "" );

		}else			
			return "";
	}
	
	
	/**
	 * Load a grant string into the data structure
	 * @param GrantStr
	 */
	public void loadGrantString( String GrantStr )
	{
		if ( isGrantString( GrantStr ) ){
			String privileges = getSubStringBetween( GrantStr, "GRANT" , " ON " );
			String database = getSubStringBetween( GrantStr, " ON " , " TO " );
			String user = "";
			if ( GrantStr.contains("IDENTIFIED BY" ) ) {
				user = getSubStringBetween( GrantStr, "TO" , "IDENTIFIED BY" );
			} else if ( GrantStr.contains("WITH" ) ) {
				user = getSubStringBetween( GrantStr, "TO" , "WITH" );
			} else if ( GrantStr.contains(";" ) ) {
				user =  getSubStringBetween( GrantStr, "TO" , ";" );
			} else {
				user = GrantStr.substring(GrantStr.indexOf("TO") + "TO".length(),GrantStr.length() );
			}

			if ( refersToDB( database ) ) 
			{	
				parsePrivileges( privileges, getTablePortion(database)  );
			} else {
				// ignore grants for other databases
			}
		}
	}

	/**
	 * Get the string between two substrings (i.e. after GRANT and before ON)
	 * @param fullstring
	 * @param substr1
	 * @param substr2
	 * @return
	 */
	private static String getSubStringBetween( String fullstring, final String substr1, final String substr2 )
	{
		final int i = fullstring.indexOf( substr1 );
		final int j = fullstring.indexOf( substr2 );
		
		if ( i>=0 && j>=0 )
		{		
			return fullstring.substring(i + substr1.length(), j).trim(); 
		}
		else
			return "";
	}
	
	/**
	 * Parse the tokens out of one keyword section 
	 *      PRIVILEGES ON <databasename>.<tablename>   
	 *      
	 * @param privStr
	 * @param tablename
	 */
	private void parsePrivileges( String privStr, String tablename )
	{
		String temp = tablename.trim();
		
		if ( privStr.contains(",") )
		{
			String[] tokens =  privStr.split(",");
			
			for ( String token : tokens )
			{	
							
				parsePrivilegesToken( token, temp );
			}
		}
		else
		{
			parsePrivilegesToken( privStr, temp );
		}
		
	}
	
	/**
	 * Find the grant and add the pair to the map
	 * @param privToken
	 * @param tablename
	 */
	private void parsePrivilegesToken( String privToken, String tablename )
	{
		String temp = privToken.trim();
		GrantKeyWord kw = GrantKeyWord.forName(temp);
		
		if (  kw != null )
		{
			dbPerm_.put( new Pair <String, GrantKeyWord> (tablename, kw) , true  );			
		}

	}
		
	/**
	 * See if a particular db has a grant on the particular table 
	 * @param tablename
	 * @param grant
	 * @return
	 */
	public boolean hasGrantForTable( GrantKeyWord grant, String tablename )
	{
		Pair <String, GrantKeyWord> tablequery = new Pair <String, GrantKeyWord> (tablename, grant);
		Pair <String, GrantKeyWord> allquery = new Pair <String, GrantKeyWord> ("*", grant);
		Pair <String, GrantKeyWord> allallquery = new Pair <String, GrantKeyWord> ("*", GrantKeyWord.ALL);
		Pair <String, GrantKeyWord> tableallquery = new Pair <String, GrantKeyWord> (tablename, GrantKeyWord.ALL);
		
		// see if this user has the grant on this DB/table
		if ( tablename.equals("*") )
		{
			
			if ( dbPerm_.containsKey( allquery) )
			{
				return dbPerm_.get(allquery);
			}
			else if ( dbPerm_.containsKey( allallquery) )
			{
				return dbPerm_.get(allallquery);
			}
			else {
				return hasGrantForAllTables( grant );
			}
		}
		else 
		{			
			if ( dbPerm_.containsKey( tablequery) )
				return dbPerm_.get(tablequery);
			else if ( dbPerm_.containsKey( tableallquery) )
				return dbPerm_.get(tableallquery);
			else if ( dbPerm_.containsKey( allquery) )
				return dbPerm_.get(allquery);
			else if ( dbPerm_.containsKey( allallquery) )
				return dbPerm_.get(allallquery);
			else
				return false;
		}
	}

	/**
	 * Check this MYSQL user for this grant on ALL the tables
	 * @param grant
	 * @return
	 */
	public boolean hasGrantForAllTables( GrantKeyWord grant  )
	{
		boolean ok = true;

		for ( String table : dbtables_ )
		{
			Pair <String, GrantKeyWord> tablequery = new Pair <String, GrantKeyWord> ( table, grant );
			Pair <String, GrantKeyWord> allquery = new Pair <String, GrantKeyWord> ( table, GrantKeyWord.ALL );

			if ( dbPerm_.containsKey( tablequery ) )
			{
				if ( dbPerm_.get(tablequery) )
					continue;
				else
					return false;
			}
			else if ( dbPerm_.containsKey( allquery) )
			{
				if ( dbPerm_.get(allquery) )
					continue;
				else
					return false;
			}
			else
			{
				return false;
			}
		}

		return ok;
	}
	
	/**
	 * Method to test functionality
	 *
	 */
	public static void main( String[] args ){
		
		String[] perms = new String[]  { 	"GRANT USAGE ON *.* TO 'sguser'@'localhost' IDENTIFIED BY PASSWORD '<password-hash>'"  ,
				"GRANT SELECT ON `LabData`.* TO 'sguser'@'localhost'"  ,
				"GRANT SELECT ON `SpliceGraph`.* TO 'sguser'@'localhost'" ,
				"GRANT SELECT, INSERT ON `SpliceGraph_av`.'attrib_counts' TO 'sguser'@'localhost'" };
				

		
		String[] tables = new String[] { "anno",
				"anno_cat",
				"attrib_cmp",
				"attrib_counts",
				"attribute",
				"comparison",
				"exon",
				"exon_cmp",
				"exon_counts",
				"gene_cmp",
				"gene_counts",
				"graph",
				"graph_uniprot_map",
				"group_attrib_cmp",
				"group_attrib_counts",
				"group_comparison",
				"group_exon_cmp",
				"group_exon_counts",
				"group_gene_cmp",
				"group_gene_counts",
				"group_isoform_cmp",
				"group_isoform_counts",
				"group_memb",
				"group_splice_cmp",
				"group_splice_counts",
				"groups",
				"isoform",
				"isoform_cmp",
				"isoform_counts",
				"isoform_ex_seq",
				"isoform_feature",
				"protein_feature_ref",
				"sample",
				"sample_anno",
				"sample_study",
				"splice",
				"splice_cmp",
				"splice_counts",
				"tmp",
				"uniprot_feature_ref",
				"uniprot_prot_seq",
				"version" } ;
				
		
		DBGrants testobj = new DBGrants( "SpliceGraph", tables);
		
		for ( String grantStr : perms )
		{		
			testobj.loadGrantString(grantStr);
		}
		
		System.out.println(GrantKeyWord.DROP.getName() + " anno_cat "+ testobj.hasGrantForTable( GrantKeyWord.DROP, "anno_cat" ) );
		
		System.out.println(GrantKeyWord.ALL.getName() + " * "+ testobj.hasGrantForTable( GrantKeyWord.ALL, "*") );
		
		System.out.println(GrantKeyWord.INSERT.getName() + " anno "+ testobj.hasGrantForTable( GrantKeyWord.INSERT, "anno" ) );
		
		System.out.println(GrantKeyWord.ALTER.getName() + " attrib_counts "+ testobj.hasGrantForTable( GrantKeyWord.ALTER, "attrib_counts" ) );

		System.out.println(GrantKeyWord.INSERT.getName() + " attrib_counts "+ testobj.hasGrantForTable( GrantKeyWord.INSERT, "attrib_counts" ) );
		
		System.out.println(GrantKeyWord.SELECT.getName() + " attrib_counts "+ testobj.hasGrantForTable( GrantKeyWord.SELECT, "attrib_counts" ) );
		
		System.out.println(GrantKeyWord.CREATE.getName() + " group_gene_counts "+ testobj.hasGrantForTable( GrantKeyWord.CREATE, "group_gene_counts" ) );

		System.out.println(GrantKeyWord.INDEX.getName() + " group_isoform_cmp "+ testobj.hasGrantForTable( GrantKeyWord.INDEX, "group_isoform_cmp" ) );

		System.out.println(GrantKeyWord.USAGE.getName() + " group_isoform_counts "+ testobj.hasGrantForTable( GrantKeyWord.USAGE, "group_isoform_counts" ) );
				
		System.out.println(GrantKeyWord.SELECT.getName() + " * "+ testobj.hasGrantForTable( GrantKeyWord.SELECT, "*") );
	}
	
}
