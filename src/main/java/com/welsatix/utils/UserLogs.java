/*
 * Records user actions as rows appended to a local CSV file and sends that file to the server.
 * init must run first, since every other method uses the file name it sets. Each writeToCsv call
 * opens the file in append mode, writes one row of user id, time stamp, version name and action
 * ordinal, and closes it. upLoadUserLogs remembers the file length at send time and, on a 200
 * answer, removes only that many leading bytes, so rows appended during the upload wait for the
 * next one.
 */
package com.welsatix.utils;

import com.csvreader.CsvReader;
import com.csvreader.CsvWriter;
import com.welsatix.ofhttp.HttpCallback;
import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.ofhttp.internal.request.OrderedArgList;
import com.welsatix.yxdr.Log;
import com.welsatix.yxdr.YXDRApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Appends one CSV row per user action to a local file, uploads that file and deletes the uploaded
 * rows once the server answers 200.
 */
public class UserLogs
{
    
    /**
     * Path of the CSV file, set by init and reopened by every read, write and upload.
     */
    private static String logFileName;
    private static String versionName;
    
    /**
     * Only each constant's ordinal is written, so inserting or reordering constants changes what
     * stored codes mean; for example 浏览搜索页 is written as 3.
     */
    public enum Act
    {
        浏览游戏热门推荐页,
        浏览独家发行页,
        浏览游戏专题列表页,
        浏览搜索页,
        浏览游戏详细页,
        浏览原创游戏页,
        浏览广场全部新鲜事,
        浏览新鲜事详细页,
        浏览play页,
        浏览朋友首页,
        浏览摇一摇,
        浏览搜MM,
        浏览搜GG,
        浏览我的空间,
        浏览他人的空间,
        浏览我的好友,
        浏览我的信箱,
        浏览相册,
        签到游戏,
        发布新鲜事,
        添加好友,
        私信,
        动作,
        启动游戏,
        下载游戏,
        浏览游乐场页,
        浏览达人秀页,
        浏览每日任务页
    }
    
    private static SimpleDateFormat DATEFORMAT = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    
    public static void init(String logFileName, String versionName)
    {
        UserLogs.logFileName = logFileName;
        UserLogs.versionName = versionName;
    }
    
    public static void writeToCsv(Act act)
    {
        Log.d("zqt", "writeToCsv");
        CsvWriter writer = null;
        try
        {
            // Passing true to FileWriter appends, so earlier rows stay until an upload removes
            // them.
            writer = new CsvWriter(new FileWriter(logFileName, true), ',');
            String[] contens = { YXDRApplication.getInstance().getCurrentUserId(), DATEFORMAT.format(new Date()),
                    versionName, act.ordinal() + "" };
            writer.writeRecord(contens);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            Log.d("zqt", "writeToCsv " + e.getMessage());
        }
        finally
        {
            if (writer != null)
            {
                writer.close();
            }
        }
    }
    
    public static void writeToCsv(Act act, String gameId)
    {
        Log.d("zqt", "writeToCsv");
        CsvWriter writer = null;
        try
        {
            // Same row as the one-argument overload plus gameId as a fifth column, so rows in the
            // file have four or five fields.
            writer = new CsvWriter(new FileWriter(logFileName, true), ',');
            String[] contens = { YXDRApplication.getInstance().getCurrentUserId(), DATEFORMAT.format(new Date()),
                    versionName, act.ordinal() + "", gameId };
            writer.writeRecord(contens);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            Log.d("zqt", "writeToCsv " + e.getMessage());
        }
        finally
        {
            if (writer != null)
            {
                writer.close();
            }
        }
    }
    
    public static void readFromCsv()
    {
        Log.d("zqt", "readFromCsv");
        CsvReader reader = null;
        try
        {
            reader = new CsvReader(logFileName);
            do
            {
                // Only logs each raw record and leaves the file unchanged; a missing file ends up
                // in the catch below.
                Log.d("zqt", reader.getRawRecord());
            } while (reader.readRecord());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.d("zqt", "readFromCsv " + e.getMessage());
        }
        finally
        {
            if (reader != null)
            {
                reader.close();
            }
        }
    }
    
    public static void upLoadUserLogs()
    {
        File f = new File(logFileName);
        if (f.exists())
        {
            // Length captured before sending marks how many bytes the server gets; rows appended
            // afterwards lie beyond it.
            final long sentLength = f.length();
            readFromCsv();
            String url = "/c9/event_logs/upload_logs";
            OrderedArgList argList = new OrderedArgList();
            OFHttpProxy.getInstance().uploadProfile(url, argList, logFileName, "log_file", "application/octet-stream",
                    new HttpCallback()
                    {
                        @Override
                        public void onResponse(int responseCode, byte[] responseBody)
                        {
                            Log.d("zqt", "upLoadUserLogs responseCode: " + responseCode);
                            // Any other response code leaves the file untouched, so the same rows
                            // are sent again on the next call.
                            if (responseCode == 200)
                            {
                                File file = new File(logFileName);
                                // If nothing was appended since sending, the whole file was
                                // accepted and is deleted; otherwise only the sent prefix is
                                // dropped.
                                if (file.length() <= sentLength)
                                {
                                    file.delete();
                                }
                                else
                                {
                                    dropSentRows(file, sentLength);
                                }
                            }
                        }
                    });
        }
    }
    
    /**
     * Moves the bytes after sentLength to the start and truncates; with 120 bytes sent and a
     * 180-byte file, the last 60 bytes become the whole file.
     */
    private static void dropSentRows(File file, long sentLength)
    {
        RandomAccessFile raf = null;
        try
        {
            raf = new RandomAccessFile(file, "rw");
            // The unsent tail is read fully before writing at offset 0, because that write can
            // overwrite part of the tail.
            byte[] rest = new byte[(int) (raf.length() - sentLength)];
            raf.seek(sentLength);
            raf.readFully(rest);
            raf.seek(0);
            raf.write(rest);
            // Without this the old bytes after the copied tail would stay at the end.
            raf.setLength(rest.length);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            Log.d("zqt", "dropSentRows " + e.getMessage());
        }
        finally
        {
            if (raf != null)
            {
                try
                {
                    raf.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
}
