/*
 * Startup checks: one requires the running JVM's version string to begin with "1.5", and the other
 * tries to bind the port given in the port.check system property. main runs only the version check
 * and exits with status 1 when it fails.
 */
package com.adventnet.mfw.util;

import java.net.ServerSocket;

public class JdkAndPortCheck {

    private boolean javaVersionExit=false;
    private boolean portExit=false;        
    
    public JdkAndPortCheck() {
    }

    /**
     * E.g. "1.5.0_22" passes and "1.6.0" fails.
     */
    public boolean checkVersion() {
        String javaversion=System.getProperty("java.version");

	//Checking for the only official supported java version : 1.5	 
        if (!javaversion.startsWith("1.5")) {
	    System.out.println("Java Version is "+javaversion);
	    System.out.println("The server can be started only with the Java Version  1.5 only");
            System.out.println("Set the PATH to 1.5 version of java and restart the server.");
            return false;
        }
        return true;
    }

    /**
     * Binds and closes a socket at once; any exception, including a missing or non-numeric
     * port.check, returns false.
     */
    public boolean checkPort() {
        try {
            int port= Integer.parseInt(System.getProperty("port.check"));
            ServerSocket socket=new ServerSocket(port);
            socket.close();
            return true;
        } catch(Exception e) {
            System.out.println("Port 8080 is already used. Change WebServer port in <MickeyLite>/conf/server.xml");
            return false;
        }
    }

    /**
     * When the check passes, main returns normally and the process ends with status 0.
     */
    public static void main(String[] args) {
        JdkAndPortCheck jdk=new JdkAndPortCheck();
        if(!jdk.checkVersion())
         System.exit(1);
    }
}
