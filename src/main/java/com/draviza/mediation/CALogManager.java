package com.draviza.mediation;

import android.util.Log;

import java.io.UnsupportedEncodingException;

/**
 * Writes the library's log lines through android.util.Log, with the class name as tag.
 */
public class CALogManager
{
    public enum LogType
    {
        INFO
    }

    // One log entry holds a little over 4000 bytes; longer values are written in pieces.
    private static final int MAX_ENTRY_BYTES = 4000;

    private static CALogManager instance;

    public static synchronized CALogManager Instance()
    {
        if (instance == null)
        {
            instance = new CALogManager();
        }
        return instance;
    }

    public void Log(LogType logType, String className, String methodName, String message, String value)
    {
        // Message and value are joined with no separator, so a caller ends the message with a
        // space where one is needed.
        Log.i(className, methodName + ": " + message + value);
    }

    /**
     * For values that may be long or hold any text, such as request bodies: writes the value in
     * pieces of at most MAX_ENTRY_BYTES UTF-8 bytes, never splitting a character.
     */
    public void SafeLog(LogType logType, String className, String methodName, String message, String value) throws UnsupportedEncodingException
    {
        int start = 0;
        int bytes = 0;
        // Steps by code point, so a surrogate pair is measured and cut as one character. A null
        // value throws here.
        for (int i = 0; i < value.length(); i += Character.charCount(value.codePointAt(i)))
        {
            int size = new String(Character.toChars(value.codePointAt(i))).getBytes("UTF-8").length;
            // Cuts before the character that would pass the limit. For 1334 three-byte characters
            // (4002 bytes) the pieces are 1333 characters and 1.
            if (bytes + size > MAX_ENTRY_BYTES)
            {
                Log(logType, className, methodName, message, value.substring(start, i));
                start = i;
                bytes = 0;
            }
            bytes += size;
        }
        // The last piece is always written, so an empty value still gives one line.
        Log(logType, className, methodName, message, value.substring(start));
    }
}
