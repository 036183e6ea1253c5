package com.adventnet.mfw;

/**
 * Writes the messages of the command-line tools to the console.
 */
public class ConsoleOut
{
    public static void println(String message)
    {
        System.out.println(message);
    }
}
