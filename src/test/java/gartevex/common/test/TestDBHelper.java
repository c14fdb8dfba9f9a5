/*
 * Runs SQL against a MySQL database for tests, sharing one connection held in the conn field and
 * opened on first use. Both runSelect and runSQL obtain it through getConnection, which builds the
 * connect string from the constructor's values. releaseConnection closes it and clears the field.
 * On failure, both methods close the shared connection; runSelect then throws, while runSQL
 * returns false.
 */
package gartevex.common.test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class TestDBHelper {

	String dbname = null;
	String url = null;
	String user = null;
	String password = null;

	Connection conn;

	public TestDBHelper( String dbname, String url, String user, String password )
	{
		this.dbname = dbname;
		this.user = user;
		this.password = password;
		this.url = url;



	}

	public ResultSet runSelect( String sql ) {
		ResultSet rs = null;
		Connection conn = null;
		Statement stmt = null;

		try {
			conn = getConnection();

			stmt = conn.createStatement();
			// The statement is left open because closing it would also close the returned
			// ResultSet.
			rs = stmt.executeQuery(sql);

		}catch( Exception e ) { System.out.println( "  Could not run query: " + sql + " " + e.getMessage());
		try{
			releaseConnection();
		} catch (Exception e1) { }
		throw new RuntimeException( "Could not run query: " + sql, e );
		}

		return rs;
	}	

	public boolean runSQL( String sql ){

		Connection conn = null;
		Statement stmt = null;
		boolean worked = false;

		try{

			conn = getConnection();
			stmt = conn.createStatement();
			stmt.execute(sql);
			worked=true;

		} catch (Exception e){
			System.out.println( "  Could not run SQL: " + sql + " " + e.getMessage());
			try{
				releaseConnection();
			} catch (Exception e1) { }
		} finally {			
			try{
				// If getConnection failed, stmt is still null, and the empty catch swallows the
				// resulting exception.
				stmt.close();
			} catch (Exception e){ }
		}


		return worked;

	}

	/**
	 * Opens the DB connection if none is open yet
	 * @return the open connection
	 * @throws Exception
	 */
	private Connection getConnection() throws Exception{

		if ( conn == null )
		{
			//	adjust the url
			if ( url.charAt( url.length()-1 ) == '/' )
				url = url.substring(0, url.length() - 1 );


			String dbconnectstring = url + "/" +
			dbname + "?user=" + user +
			"&password=" + password;

			Class.forName ("com.mysql.jdbc.Driver").newInstance ();
			conn = DriverManager.getConnection ( dbconnectstring );
		}

		return conn;
	}

	public void releaseConnection() throws SQLException
	{
		conn.close();
		// Clearing the field makes the next getConnection open a fresh connection.
		conn = null;

	}



}
