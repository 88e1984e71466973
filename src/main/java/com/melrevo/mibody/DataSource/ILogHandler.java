/*
 * Callback for log messages carrying a Level and caller class, plus a clear with separate memory
 * and store flags.
 */
package com.melrevo.mibody.DataSource;

/**
 * Interface for handling log messages
 */
public interface ILogHandler
{
    public enum Level
    {
        Info,
        Debug,
        Warning,
        Error;
    }

    public void onLog(Level level, Class caller, String message);
    public void clear(boolean clearMemory, boolean clearStore);
}
