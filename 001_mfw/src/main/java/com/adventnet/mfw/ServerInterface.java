package com.adventnet.mfw;

import java.util.Properties;

/**
 *
 * An interface to starting the Server.
 */

public interface ServerInterface{

    /**
     * <P>This method starts the server using the specified properties if any.
     *
     * @param params Properties that can be passed to the server if required.
     */

    public void startServer(Properties params) throws Throwable;

    /**
     * <P> This method sends the server start-up notification.
     *
     * @param params Properties that can be passed to the server if required.
     *
     */

    public void sendStartUpNotification(Properties params) throws Exception;

    /**
     * <P>This method serves as a way to shutdown the servers.
     *
     */

    public void shutDown(boolean moveToInactiveState) throws Exception;
}
