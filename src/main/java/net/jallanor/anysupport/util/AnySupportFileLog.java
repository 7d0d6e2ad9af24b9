/*
 * Appends timestamped text lines to one file per calendar day in a folder under the public
 * Downloads directory. The two-argument appendLog prefixes the time and tag, then the one-argument
 * form creates the folder and file if needed, opens the file in append mode, writes the line with
 * CRLF and closes it. IOExceptions are printed and the line is dropped, so callers never see a
 * failure.
 */
package net.jallanor.anysupport.util;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AnySupportFileLog {
    public static final boolean DEBUG = true;
    /**
     * The %s receives the day stamp from getDate, so the file name changes, and a new file starts,
     * at each calendar day.
     */
    private static final String FILE_LOG_PATH = "/lmm/[%s]lmm_remote_log.txt";
    private static final String FILE_LOG_FOLDER = "/lmm";
    private static int lineCnt = 0;

    private static String getFileLogPath()
    {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + FILE_LOG_PATH;
    }

    private static String getFileLogFolder()
    {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + FILE_LOG_FOLDER;
    }
    public static void appendLog(String tag, String text)
    {
        String logText = String.format("[%s][%s] %s", getTime(), tag, text);

        appendLog(logText);
    }

    public static void appendLog(String logText)
    {
        // The path is built on every call, so a call just after midnight already writes to the
        // next day's file.
        String filePath = String.format(getFileLogPath(), getDate());
        File logFileFolder = new File(getFileLogFolder());
        if( !logFileFolder.exists() )
        {
            try {
                logFileFolder.mkdir();
            }
            catch(Exception e) {
                return;
            }
        }



        File logFile = new File(filePath);
        if( !logFile.exists() )
        {
            try{
                logFile.createNewFile();
            }
            catch(IOException e)
            {
                e.printStackTrace();
                return;
            }
        }



        try
        {
            // Opening with append set to true keeps earlier lines. A new writer is opened and
            // closed on each call, so nothing stays buffered between calls.
            BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
            buf.append(logText);
            buf.append("\r\n");
            buf.close();
        }
        catch (IOException e) {
            e.printStackTrace();
            return;
        }



    }


    private static String getTime() {
        // A new SimpleDateFormat on each call means concurrent callers never share one, because
        // that class is not thread-safe.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String strDate = dateFormat.format(new Date());
        return strDate;
    }

    private static String getDate()
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String strDate = dateFormat.format(new Date());
        return strDate;
    }
}
