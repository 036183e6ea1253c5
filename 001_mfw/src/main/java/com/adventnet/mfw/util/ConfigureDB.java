/*
 * A command-line tool that creates a new database on a MySQL, PostgreSQL or SQL Server instance
 * and then points the server's configuration files at it, reporting the outcome as a process exit
 * code. main calls initialize, which fills the shared static fields from the arguments and the
 * optional configureDB.conf. It then connects through an existing maintenance database, checks the
 * server version, runs the CREATE statement and any extra numbered queries, and rewrites
 * database_params.conf and persistence-configurations.xml. createURL is called twice: first for
 * the maintenance database, then again for the new database just before the parameters file is
 * written.
 */
package com.adventnet.mfw.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.regex.Matcher;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ConfigureDB {
        
	private static String dbName = null;
	private static String url = null;
	private static String driver = null;
	private static String usrName = null;
	private static String pswd = null;
	private static String host = null;	
	private static String newDB = null;	
	private static int port;
	/**
	 * Suffix appended to every JDBC URL, read from the "<dbName>.addurl" key of configureDB.conf;
	 * the empty default leaves URLs unchanged.
	 */
	private static String addURL = "";
	/**
	 * Becomes true only when configureDB.conf loads without an exception, which is what enables
	 * executeQuery().
	 */
	private static boolean executeQuery	= false;	
	private static String createDBQuery = null;
	private static String charSet = "utf8";
	
	private static final int SUCCESS = 1;
	private static final int FAILED = 2;
	private static final int DB_ALREADY_EXISTS = 3;
	private static final int UNKNOWN_HOST = 4;
	private static final int UNKNOWN_PORT = 5;
	private static final int WRONG_USERNAME = 6;
	private static final int CON_ERROR = 7;
	private static final int CREATEDB_FAILURE = 8;
	private static final int IO_ERROR = 9;
	
	private static Connection connection = null;
	private static ResultSet rs = null;
	private static Statement stmt = null;
	/**
	 * Holds the configureDB.conf entries read later by executeQuery(); writeDatabaseParams uses
	 * its own local Properties instead.
	 */
	private static Properties props = new Properties();

	/**
	 * ExitStatus:
	 *           1. Successful
	 *           2. Incompatible database version
	 *           3. Database already exists
	 *           4. Unknown host
	 *           5. Unknown port 
	 *           6. Wrong username or password 
	 *           7. Other connection error
	 *           8. create database error
	 *           9. Error writing the configuration files
	 */
	 	  
    public static void main(String[] args) { 

    	try
    	{
    		initialize(args);
    		// For a dbName other than the three supported ones, driver stays null and
    		// Class.forName throws, which lands in the generic catch below.
    		Class.forName(driver);	  
    		connection = DriverManager.getConnection(url, usrName, pswd);
    		stmt = connection.createStatement();
    		// The version is checked before anything is created, so an unsupported server exits
    		// with FAILED and leaves no new database behind.
    		if(!validate(connection))
    		{
    			System.exit(FAILED);
    		}
    		createDB();
    		if(executeQuery)
    		{
    			executeQuery();
    		}
    		// Failures while writing the configuration files are caught here so they exit with
    		// IO_ERROR instead of reaching the SQLException mapping.
    		try
    		{
    			writeDatabaseParams();
    			writePersistenceConfiguration();
    		}
    		catch(Exception e)
    		{
    			e.printStackTrace();
    			System.exit(IO_ERROR);
    		}
    		System.exit(SUCCESS);
    	}
    	catch(SQLException e)
    	{
			e.printStackTrace();
			// The error is classified in order: UnknownHostException text gives exit 4,
			// ConnectException text gives 5, vendor codes 1045 or 18456 give 6, PostgreSQL login
			// messages give 6, and anything else gives 7; e.g. a cause of
			// "java.net.ConnectException: Connection refused" exits 5.
			String err = e.getMessage();
			String errCause = null;
			if(e.getCause() != null)
			{
				errCause = e.getCause().toString();
			}
			int errCode = e.getErrorCode();
			String chkErrorMsg = "java.net.UnknownHostException:";
			// && binds tighter than ||, so each side null-checks its own string before searching
			// it.
			if(err != null && err.indexOf(chkErrorMsg) >= 0 || errCause != null && errCause.indexOf(chkErrorMsg) >= 0)
			{
				System.exit(UNKNOWN_HOST);
			}
			chkErrorMsg = "java.net.ConnectException:";
			if(err != null && err.indexOf(chkErrorMsg) >= 0 || errCause != null && errCause.indexOf(chkErrorMsg) >= 0)
			{
				System.exit(UNKNOWN_PORT);
			}
			if(errCode == 1045 || errCode == 18456)
			{
				System.exit(WRONG_USERNAME);
			}
			if(dbName.equalsIgnoreCase("postgres"))
			{
				// PostgreSQL login errors are matched on message text that includes the quoted
				// user name, e.g. for user admin: password authentication failed for user "admin".
				chkErrorMsg = "user \"" +usrName+ "\" does not exist";
				if(err != null && err.indexOf(chkErrorMsg) >= 0)
				{
					System.exit(WRONG_USERNAME);
				}
				chkErrorMsg = "password authentication failed for user \"" +usrName+ "\"";
				if(err != null &&  err.indexOf(chkErrorMsg) >= 0)
				{
					System.exit(WRONG_USERNAME);
				}
			}
			System.exit(CON_ERROR);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if(rs!=null) {
					rs.close();
				}
				if(stmt!=null) {
					stmt.close();
				}
				if(connection!=null) {
					connection.close();
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
    
    /**
     * Expects at least six arguments in the order dbName, host, user, password, port, new database
     * name; fewer arguments or a non-numeric port throws, and main's generic catch handles it.
     */
    private static void initialize(String[] args)
    {
		dbName = args[0];
		host = args[1];
		usrName = args[2];
    	pswd = args[3];
    	port = Integer.parseInt(args[4]);
    	newDB = args[5];
    	// The literal text "null" passed as the password is turned into an empty password.
    	if(pswd.equals("null"))
    	{
    		pswd = "";
    	}
    	// configureDB.conf is optional; when present it supplies addurl and charset and enables
    	// the extra queries.
    	if(System.getProperty("server.home") != null)
    	{
    		String fileURL = System.getProperty("server.home")+"/conf/configureDB.conf";
    		File file = new File(fileURL);
    		if(file.exists())
    		{
				FileInputStream fis = null;
				try
				{
					fis = new FileInputStream(file);
					props.load(fis);
					addURL = props.getProperty(dbName+".addurl","");
					charSet = props.getProperty("charset","utf8");
        			executeQuery = true;
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					if(fis != null)
					{
						try
						{
							fis.close();
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
				}
    		}
    	}
    	// The first connection has to open a database that already exists, because the new one
    	// does not exist yet: mysql, template1 or msdb.
    	String db = null;
    	if(dbName.equalsIgnoreCase("mysql"))
		{
    		driver = "org.gjt.mm.mysql.Driver";
    		db = "mysql";
    		// E.g. newDB "appdb" with the default charset gives CREATE DATABASE appdb CHARACTER
    		// SET utf8.
    		createDBQuery = "CREATE DATABASE "+newDB+" CHARACTER SET "+charSet;
		}
    	else if(dbName.equalsIgnoreCase("postgres"))
		{
    		driver = "org.postgresql.Driver";
    		db = "template1";
    		// The name is double-quoted and the encoding single-quoted: create database "appdb"
    		// with encoding 'utf8'.
    		createDBQuery = "create database \""+newDB+"\" with encoding '"+charSet+"'";
		}
    	else if(dbName.equalsIgnoreCase("mssql"))
    	{
    		driver = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
    		db = "msdb";
    		createDBQuery = "create database "+newDB;
    	}
		else
		{
			System.out.println("Unsupported DB:: "+dbName);	
		}
        createURL(db);
    }

    /**
     * Any dbName other than mysql or postgres is checked with the SQL Server rules.
     */
    private static boolean validate(Connection con) 
    {
    	if(dbName.equalsIgnoreCase("mysql"))
    	{
    		return validateMysql(con);
    	}
    	else if(dbName.equalsIgnoreCase("postgres"))
    	{
    		return validatePgsql(con);
    	}
    	else
    	{
    		return validateMssql(con);
    	}
    }

    /**
     * Accepts only major version 4 with a minor version above 1, or 4.1.x with x of at least 11:
     * "4.1.11" passes, while "4.1.10", "4.0.20" and "5.0.1" fail; an SQLException while reading
     * metadata also returns false.
     */
    private static boolean validateMysql(Connection con)
    {
    	boolean versionChk = false;
    	try 
    	{
    		DatabaseMetaData dbm  = con.getMetaData();
    		if(dbm.getDatabaseMajorVersion()  == 4)
    		{
    			StringTokenizer versionTok = new StringTokenizer(dbm.getDatabaseProductVersion(),".");
    			versionTok.nextToken();
    			String secondTok = versionTok.nextToken();
    			if(Integer.parseInt(secondTok) > 1)
    			{
    				versionChk = true;
    			}
    			else if(Integer.parseInt(secondTok) == 1)
    			{
    				String thirdTok = versionTok.nextToken();
    				// Only the leading digits are kept, so a suffix is dropped: "4.1.22-log"
    				// yields 22 and "4.1.7" yields 7.
    				thirdTok = thirdTok.replaceAll("\\D.*", "");
    				if(Integer.parseInt(thirdTok) >= 11)
    				{
    					versionChk = true;
    				}
    			}
    		}
    		if (!versionChk) 
    		{
    			System.out.println("Trying to connect to a incompatible MYSQL " + dbm.getDatabaseProductVersion() + ". Only MYSQL with major version 4 and from 4.1.11  are supported");
    		}
    	}
    	catch(SQLException sqex) 
    	{
    		sqex.printStackTrace();
    	}
    	return versionChk;
    }
    
    /**
     * Accepts majors above 8, 8.x with x above 0, and 8.0.x with x of at least 3: "8.0.3" and
     * "8.1" pass, "8.0.2" fails.
     */
    private static boolean validatePgsql(Connection con)
    {
    	boolean versionChk = false; 
    	try
    	{
    		DatabaseMetaData dbm  = con.getMetaData();
    		if(dbm.getDatabaseMajorVersion()  >  8)
    		{
    			versionChk = true;
    		}
    		else if(dbm.getDatabaseMajorVersion() == 8)
    		{
    			StringTokenizer versionTok = new StringTokenizer(dbm.getDatabaseProductVersion(),".");
    			versionTok.nextToken();
    			String secondTok = versionTok.nextToken();
    			if(Integer.parseInt(secondTok) > 0)
    			{
    				versionChk = true;
    			}
    			else
    			{
    				String thirdTok = versionTok.nextToken();
    				if(Integer.parseInt(thirdTok) >= 3)
    				{
    					versionChk = true;
    				}
    			}
    		}
    		if (!versionChk) 
    		{
    			System.out.println("Trying to connect to a incompatible PostgreSQL " + dbm.getDatabaseProductVersion() + ". Only PostgreSQL version 8.0.3 and above are supported");
    		}
    	}
    	catch(SQLException sqex) 
    	{
    		sqex.printStackTrace();
    	}
    	return versionChk;
    }
    
    /**
     * Only major versions 8 and 9 are accepted.
     */
    private static boolean validateMssql(Connection con)
    {
    	boolean versionChk = false; 
    	try
    	{
    		DatabaseMetaData dbm  = con.getMetaData();
    		if(dbm.getDatabaseMajorVersion()  ==  8 || dbm.getDatabaseMajorVersion()  ==  9) 
    		{
    			versionChk = true;
    		}
    		else
    		{
    			System.out.println("Trying to connect to a incompatible Mssql " + dbm.getDatabaseProductVersion() + ". Only Mssql-2000 and Mssql-2005 are supported");
    		}
    	}
    	catch(SQLException sqex) 
    	{
    		sqex.printStackTrace();
    	}
    	return versionChk;
    }

	/**
	 * Exits the process on any failure, so main continues only after a successful create; codes
	 * 1801 or 1007, or PostgreSQL's "already exists" message, give DB_ALREADY_EXISTS, and
	 * everything else gives CREATEDB_FAILURE.
	 */
	private static void createDB()
	{
		try
		{
			stmt.execute(createDBQuery);
		}
		catch(SQLException e)
		{
			e.printStackTrace();
			if(e.getErrorCode() == 1801 || e.getErrorCode() == 1007)
			{
				System.out.println("Database Already Exists");
				System.exit(DB_ALREADY_EXISTS);
			}
			if(dbName.equalsIgnoreCase("postgres"))
			{
				String err = e.getMessage(); 
				String chkErrorMsg = "database \""+newDB+"\" already exists";
				if(err != null && err.indexOf(chkErrorMsg) >= 0)
				{
					System.out.println("Database Already Exists");
					System.exit(DB_ALREADY_EXISTS);
				}
			}
			System.exit(CREATEDB_FAILURE);
		}
	}
	
	/**
	 * Reads minsize, maxsize and transaction_isolation from the existing file, then overwrites the
	 * whole file with the new driver, credentials and URL; a key missing from the old file is
	 * written out as the text "null".
	 */
	private static void writeDatabaseParams() throws Exception
	{
		if(System.getProperty("server.home") == null)
    	{
    		 throw(new Exception("System Property \"server.home\" not configured"));
    	}
		String fileURL = System.getProperty("server.home")+"/conf/database_params.conf";
		File file = new File(fileURL);
		StringBuffer buffer = new StringBuffer();
		BufferedWriter bw = null;
		try
		{
			if(!file.exists())
			{
				throw(new FileNotFoundException("File: "+fileURL+"doesnt exists"));
			}
			Properties props = getProperties(fileURL);
			// Repoints the shared url from the maintenance database to the new database before it
			// is written out.
			createURL(newDB);
			buffer.append("#database_params.conf\n");
			buffer.append("# driver name\n");
			buffer.append("drivername="+driver+"\n\n");
			buffer.append("# login username for database if any\n");
			buffer.append("username="+usrName+"\n\n");
			buffer.append("# password for the db can be specified here\n");
			buffer.append("password="+pswd+"\n\n");
			buffer.append("# url is of the form jdbc:subprotocol:DataSourceName for eg.jdbc:odbc:WebNmsDB\n");
			buffer.append("url="+url+"\n\n");
			buffer.append("# Minumum Connection pool size\n");
			buffer.append("minsize="+props.getProperty("minsize")+"\n\n");
			buffer.append("# Maximum Connection pool size\n");
			buffer.append("maxsize="+props.getProperty("maxsize")+"\n\n");
			buffer.append("# transaction Isolation level\n");
			buffer.append("#values are Constanst defined in java.sql.connection type supported TRANSACTION_NONE    0"+"#values are Constanst defined in java.sql.connection type supported TRANSACTION_NONE    0\n");
			buffer.append("#Allowed values are TRANSACTION_READ_COMMITTED , TRANSACTION_READ_UNCOMMITTED ,TRANSACTION_REPEATABLE_READ , TRANSACTION_SERIALIZABLE\n");
			buffer.append("transaction_isolation="+props.getProperty("transaction_isolation"));
			// FileWriter truncates the file, so it is opened only after every old value has been
			// read.
			bw = new BufferedWriter(new FileWriter(file));
			bw.write(buffer.toString());	
		}
		finally
		{
			if(bw != null)
			{
				try
				{
					bw.close();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Every <configuration> element named DBName or DSAdapter gets dbName as its value,
	 * StartDBServer gets "false", and all other elements are left unchanged.
	 */
	private static void writePersistenceConfiguration() throws Exception
	{
		String fileURL = System.getProperty("server.home")+"/conf/Persistence/persistence-configurations.xml";
		File file = new File(fileURL);
		if(!file.exists())
		{
			throw(new FileNotFoundException("File: "+fileURL+"doesnt exists"));
		}
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		// external entities are not resolved
		docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
		// The whole document is parsed into memory before writeToXML overwrites the same file.
		Document doc = docBuilder.parse(file);
		Element root = doc.getDocumentElement();
		NodeList configList = root.getElementsByTagName("configuration");
		int length = configList.getLength();
		for(int i=0;i<length;i++)
		{
			Element configEl = (Element) configList.item(i);
			String name = configEl.getAttribute("name");
			if(name != null && name.equals("DBName"))
			{
				configEl.setAttribute("value", dbName);
			}
			if(name != null && name.equals("StartDBServer"))
			{
				configEl.setAttribute("value", "false");
			}
			if(name != null && name.equals("DSAdapter"))
			{
				configEl.setAttribute("value", dbName);
			}
		}
		writeToXML(file,root);
	}
	
	private static Properties getProperties(String path) 
	throws Exception
	{
		FileInputStream fis = null;
		Properties props = new Properties();
		try
		{
			fis = new FileInputStream(path);
			props.load(fis);
		}
		finally
		{
			if(fis != null)
			{
				try
				{
					fis.close();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		return props;
	}
	
	/**
	 * The writer's charset and the declared output encoding are both ISO-8859-1, so the bytes
	 * match the XML declaration; output is indented.
	 */
	private static void writeToXML(File file,Element root)
	throws Exception
	{
		BufferedWriter writer = new BufferedWriter(new FileWriter(file, StandardCharsets.ISO_8859_1));
		try
		{
			String encoding = "ISO-8859-1";
	    	Transformer transformer  = TransformerFactory.newInstance().newTransformer();
	    	DOMSource source = new DOMSource(root);
	    	StreamResult result = new StreamResult(writer);
	    	Properties prop = new Properties();
	    	prop.put(OutputKeys.INDENT, "yes");
	    	prop.put(OutputKeys.ENCODING, encoding);
	    	prop.put(OutputKeys.METHOD, "xml");
	    	transformer.setOutputProperties(prop);
	    	transformer.transform(source,result);
		}
		finally
		{
			writer.close();
		}
	}
	
	/**
	 * Looks up keys dbName+1 through dbName+N, where N is the total number of entries in the file,
	 * and skips gaps: with charset, mysql.addurl, mysql1 and mysql3, N is 4, and mysql1 then
	 * mysql3 are run. The first failing query exits with CREATEDB_FAILURE.
	 */
	private static void executeQuery()
	{
		for(int i=1;i<=props.size();i++)
		{
			if(props.getProperty(dbName+i) != null)
			{	
				String query = getQuery(props.getProperty(dbName+i));
				try
				{
					stmt.execute(query);
				}
				catch(SQLException e)
				{
					e.printStackTrace();
					System.exit(CREATEDB_FAILURE);	
				}
			}
		}
	}
	
	private static void createURL(String name)
    {
    	if(dbName.equalsIgnoreCase("mysql"))
		{
    		url = "jdbc:mysql://"+host+":"+port+"/"+name+addURL;
		}
    	else if(dbName.equalsIgnoreCase("postgres"))
		{
    		url = "jdbc:postgresql://"+host+":"+port+"/"+name+addURL;
		}
    	else if(dbName.equalsIgnoreCase("mssql"))
    	{
    		url = "jdbc:sqlserver://"+host+":"+port+";databaseName="+name+addURL;
    	}
    } 
	
	/**
	 * E.g. "GRANT ALL ON ${db.name}.* TO u" with newDB appdb becomes "GRANT ALL ON appdb.* TO u";
	 * this lets queries run on the maintenance connection still target the new database.
	 */
	private static String getQuery(String query)
	{
		if(query.indexOf("${db.name}")>=0)
		{
			// newDB is quoted, so a '$' or '\' in it is inserted as written.
			return query.replaceAll("\\$\\{db.name\\}", Matcher.quoteReplacement(newDB));
		}
		return query;		
	}	
}
