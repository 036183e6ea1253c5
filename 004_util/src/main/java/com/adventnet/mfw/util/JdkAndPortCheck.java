/*
 * Runs pre-start checks: checkVersion accepts only Java version strings starting with 1.5, 1.6 or
 * 1.7, and checkPort tries binding the port named by the port.check system property. main runs
 * only the version check, exiting with status 1 on failure.
 */
package com.adventnet.mfw.util;

import com.adventnet.mfw.ConsoleOut;

import java.net.ServerSocket;

public class JdkAndPortCheck
{
    private boolean javaVersionExit = false;
    private boolean portExit = false;
    
    public boolean checkVersion()
    {
		String javaversion = System.getProperty("java.version");
		// Prefix match, so 1.6.0_45 passes while 1.8.0 or 11 reaches the else branch.
		if(javaversion.startsWith("1.5") )
		{
		    return true;
		}
		else if(javaversion.startsWith("1.6") )
		{
		    return true;
		}
		else if(javaversion.startsWith("1.7") )
		{
		    return true;
		}
        else
        {
            ConsoleOut.println("Java Version is " + javaversion);
            ConsoleOut.println("The server can be started only with the Java Version  1.5/1.6/1.7 only");
            ConsoleOut.println("Set the PATH to supported version of java and restart the server.");
            return false;
        }
    }
	
	// Checks that the port given by the "port.check" property can be bound.
	public boolean checkPort()
	{
		try
		{
		    String portValue = System.getProperty("port.check");
		    // An absent or non-numeric property throws NumberFormatException, which the catch
		    // reports as a port failure.
		    int portNumber = Integer.parseInt(portValue);
		    ServerSocket ss = new ServerSocket(portNumber);
		    // Closed at once so the server can bind it later.
		    ss.close();
		    return true;
		}
		catch(Exception e)
		{
		    ConsoleOut.println("Port 8080 is already used. Change WebServer port in <MickeyLite>/conf/server.xml");
		    return false;
		}
	}

	public static void main(String[] args)
	{
	    JdkAndPortCheck jdk = new JdkAndPortCheck();
	    if(!jdk.checkVersion())
	    {
	        System.exit(1);
	    }
	}

}
