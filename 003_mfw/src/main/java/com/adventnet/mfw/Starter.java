package com.adventnet.mfw;

import java.net.ServerSocket;

/**
 * Start-up checks of the server.
 */
public class Starter
{
    /**
     * Returns true when the shutdown listener port (the "shutdown.port" property, 8005 by default)
     * can be bound, so no server is running, and false when it is taken.
     */
    public static boolean checkShutdownListenerPort()
    {
        try
        {
            ServerSocket socket = new ServerSocket(Integer.getInteger("shutdown.port", 8005).intValue());
            socket.close();
            return true;
        }
        catch(Exception e)
        {
            return false;
        }
    }
}
