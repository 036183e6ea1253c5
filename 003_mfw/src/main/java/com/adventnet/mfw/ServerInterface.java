package com.adventnet.mfw;

import java.util.Properties;

/**
 * Contract for a server's lifecycle (start, start-up notification, shutdown, reinitialize) and its
 * database tasks (start, stop, backup, restore, file copy). The int results of reinitialize,
 * restoreDB, fileBackup and backupDB are status codes whose values this interface does not define,
 * so callers must match whatever the implementation returns. startServer declares Throwable, so a
 * caller must catch Throwable, which includes Errors, and not just Exception.
 */
public interface ServerInterface
{

    /**
     * Starts this Server.
     * 
     * @param properties
     *            Required Properties
     * @throws Throwable
     *             if the start-up fails
     */
    void startServer(Properties properties) throws Throwable;

    /**
     * Sends StartUp Notification
     * 
     * @param properties
     *            Required Properties
     * @throws Exception
     *             if sending the notification fails
     */
    void sendStartUpNotification(Properties properties) throws Exception;

    /**
     * Function to shutdown this Server in the machine it is running
     * 
     * @param force
     *            whether the shutdown is forced
     * @throws Exception
     *             if the shutdown fails
     */
    void shutDown(boolean force) throws Exception;

    /**
     * Reinitializes this Server.
     * 
     * @param force
     *            whether the reinitialization is forced
     * @return status of the reinitialization
     */
    public int reinitialize(boolean force);

    /**
     * Function to trigger the restore of the database
     * 
     * @param restoreJobName
     *            The Name of the Restore Job to be restored
     * @return Status of the restore
     */
    public int restoreDB(String restoreJobName) throws Exception;

    /**
     * Function to copy files in Local FileSystem from One Location to Other.
     * 
     * @param src
     *            The Source path to the file
     * @param dest
     *            The Destination path where the File will be copied
     * @return Status of the copy
     */
    public int fileBackup(String src, String dest) throws Exception;

    /**
     * Function to Start the Database Server
     */
    public void startDB() throws Exception;

    /**
     * Function to Stop the Database Server
     */
    public void stopDB() throws Exception;

    /**
     * Function to backup the Database for the respective job name.
     * 
     * @param fileName
     *            The Name of the File to be backed up
     * @param backupJobName
     *            The Name of the Backup Job to be backed up
     * @param deleteLogFile
     *            To ensure if the log files need to be deleted after the backup
     * @return Status of the backup
     */
    public int backupDB(final String fileName, final String backupJobName, final int deleteLogFile) throws Exception;

    /**
     * Function called to runStandAlone Server
     */
    public void runStandAlone() throws Exception;

    /**
     * Method to get the ServerID for the Server in the machine.
     * 
     * @return unique ID for the Server
     */
    public long getServerID();

}
