/*
 * Keeps two text files in the app's internal files directory: a single timestamp that
 * RunningDateTimeReceiver reads and rewrites, and a log that only grows. Every method is
 * synchronized on the class, so these reads and writes never interleave with each other.
 */
package com.selmeria.popkorn.gujarati.receiver;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class Util {
  public static String FOLDER_NAME = "Ideal";
  public static final String FILE_NAME = "ideal_date_time_check_popkorn.txt";
  private static final String LOG_POP_KORN = "log_i510.txt";

  /**
   * Replaces the whole timestamp file with data, since the writer opens without append, then
   * appends the same text to the log; an IOException is printed and the log write still runs.
   */
  public synchronized static void writeDateToFile(Context context, String data) {
    FileWriter fileWriter = null;
    try {
      File check_date_time_file = new File(context.getFilesDir(), FILE_NAME);
      fileWriter = new FileWriter(check_date_time_file);
      if (check_date_time_file.exists()) {
        fileWriter.append(data);
        fileWriter.flush();
        fileWriter.close();
      } else {
        fileWriter.append(data);
        fileWriter.flush();
        fileWriter.close();
      }
    } catch (IOException e) {
      e.printStackTrace();
    }

    Util.writeLogFile(context, data);
  }

  /**
   * Returns the file's lines joined without separators, or null when the file is missing or empty;
   * a read error returns what was read before it, or null.
   */
  public synchronized static String getDateTextFromFile(Context context) {
    String date = null;

    BufferedReader br = null;
    File check_date_time_file = new File(context.getFilesDir(), FILE_NAME);
    StringBuilder text = new StringBuilder();
    if (check_date_time_file.exists()) {
      try {
        br = new BufferedReader(new FileReader(check_date_time_file));
        String line;
        while ((line = br.readLine()) != null) {
          text.append(line);
        }
        br.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
      date = text.length() > 0 ? text.toString() : null;
    }
    return date;
  }

  /**
   * Desc reading logs
   */

  public synchronized static String getLogs(Context context) {
    // Reads the log the same way, so line breaks written by writeLogFile are lost in the returned
    // string.
    String date = null;

    BufferedReader br = null;
    File check_date_time_file = new File(context.getFilesDir(), LOG_POP_KORN);
    StringBuilder text = new StringBuilder();
    if (check_date_time_file.exists()) {
      try {
        br = new BufferedReader(new FileReader(check_date_time_file));
        String line;
        while ((line = br.readLine()) != null) {
          text.append(line);
        }
        br.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
      date = text.length() > 0 ? text.toString() : null;
    }
    return date;
  }

  /**
   * Desc appending data to the log file
   */
  public synchronized static void writeLogFile(Context context, String data) {

    // Both branches end with the text appended: an existing log opens in append mode and a missing
    // one is created.
    File logFile = new File(context.getFilesDir(), LOG_POP_KORN);
    FileWriter logWriter = null;
    try {
      if (logFile.exists()) {
        logWriter = new FileWriter(logFile, true);
        logWriter.append(data);
        logWriter.flush();
        logWriter.close();
      } else {
        logWriter = new FileWriter(logFile);
        logWriter.append(data);
        logWriter.flush();
        logWriter.close();
      }
    } catch (IOException e) {
      e.printStackTrace();
    }

  }

}
