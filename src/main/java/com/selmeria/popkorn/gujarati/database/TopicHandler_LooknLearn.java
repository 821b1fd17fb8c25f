/*
 * Reads topic and media-file rows from the database opened by DBLooknLearn and turns them into
 * TopicsDetails carrying their media paths and whether every file exists locally. getAllGames
 * lists .swf entries for AppConstant.SubjectStandardID; getAllTopics lists the topics of
 * AppConstant.CHAPTERID and calls getFileAdress per topic for its .mp4 paths; both set
 * availability through checkFile. checkData reports whether a BMSId has any media rows. Stored
 * paths have their backslashes turned into forward slashes before use.
 */
package com.selmeria.popkorn.gujarati.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.selmeria.popkorn.gujarati.AppConstant;
import com.selmeria.popkorn.gujarati.model.TopicsDetails;
import com.selmeria.popkorn.gujarati.util.FileUtil;

import java.util.ArrayList;

public class TopicHandler_LooknLearn extends DBLooknLearn
{

    Context context;
    SQLiteDatabase db;
    /**
     * Only onCreate and onUpgrade use this table; the queries read MediaFileMaster, TopicMaster,
     * ChapterMaster and SubjectStandardMapping.
     */
    static final String TABLE_CHAPTER = "TopicMst";

    public TopicHandler_LooknLearn(Context context)
    {
        super(context);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {

        // Creates only TopicMst; the tables the queries below read are not created here.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CHAPTER + " (CMChapterID INTEGER PRIMARY KEY, CMChapterName NVARCHAR(1000)," +
                "CMChapterNo INTEGER,CMSubjectID INTEGER, CMSemesterID INTEGER," +
                "CMAbbreveation NVARCHAR(10),CMFontFace NVARCHAR(50)," +
                "CMFontSize FLOAT(50,1), CMFontColor NVARCHAR(50), CMIsActive BOOLEAN);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Any rows in TopicMst are lost, then onCreate builds the empty table again.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHAPTER);

        onCreate(db);
    }

    /**
     * One entry per .swf media row, ordered by chapter number then topic number; each entry's path
     * list holds exactly that one file.
     */
    public ArrayList<TopicsDetails> getAllGames() {
        ArrayList<TopicsDetails> games = new ArrayList<TopicsDetails>();

        // The subject-standard id is concatenated into the SQL text, not bound.
        String selectQuery = " select MFM.[MFPath], MFM.[MFID],MFM.[MFTopicID],TM.[TopicName],TM.[TopicImg] ,CM.[ChapterID],CM.[ChapterName]  from MediaFileMaster MFM  inner join TopicMaster TM on (MFM.[MFTopicID]=TM.[TopicID])  inner join ChapterMaster CM on (TM.[ChapterID] = CM.[ChapterID])  where  MFM.[MFExtension]='.swf' and CM.[SubjectStandardID] = " + AppConstant.SubjectStandardID + " order by cm.[ChapterNumber], TM.TopicNumber ";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                TopicsDetails topic = new TopicsDetails();
                topic.setTopTransId(cursor.getInt(cursor.getColumnIndex("MFID")));
                topic.setTopicID(cursor.getInt(cursor.getColumnIndex("MFTopicID")));
                topic.setTopicName(cursor.getString(cursor.getColumnIndex("TopicName")));
                topic.setChapterName(cursor.getString(cursor.getColumnIndex("ChapterName")));

                // The regex "\\\\" matches a single backslash, so "Topic\a.png" becomes
                // "Topic/a.png".
                String path = cursor.getString(cursor.getColumnIndex("TopicImg")).replaceAll("\\\\", "/");
                topic.setTopicImagePath(path);

                ArrayList<String> fileList = new ArrayList<String>();

                // Backslashes become slashes first, then doubled slashes collapse, e.g.
                // "Games\\x.swf" becomes "Games//x.swf" and then "Games/x.swf".
                path = cursor.getString(cursor.getColumnIndex("MFPath")).replaceAll("\\\\", "/").replaceAll("////", "/").replaceAll("//", "/");
                fileList.add(path);

                topic.setGamePathList(fileList);
                // True only when every listed path exists locally.
                topic.setDataExistz(checkFile(fileList));
                games.add(topic);

            } while (cursor.moveToNext());
        }
        cursor.close();
        // Closing here means the next query reopens the database through getReadableDatabase.
        db.close();
        return games;
    }


    /**
     * Grouping by TopicID yields one entry per topic of the chapter in AppConstant.CHAPTERID,
     * ordered by TopicNumber.
     */
    public ArrayList<TopicsDetails> getAllTopics()
    {
        ArrayList<TopicsDetails> games = new ArrayList<TopicsDetails>();

        String selectQuery = " select MFM.[MFID],MFM.[MFTopicID],TM.[TopicName],CM.[SubjectStandardID]" +
                "  from MediaFileMaster MFM  inner join TopicMaster TM on (MFM.[MFTopicID]=TM.[TopicID])" +
                "  inner join ChapterMaster CM on (TM.[ChapterID]=CM.[ChapterID])" +
                " where CM.[ChapterID] = " + AppConstant.CHAPTERID + " group by TM.[TopicID] order by TopicNumber;";


        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do
            {
                // For chapter 2435 only, topics whose id text starts with "15" are skipped, e.g.
                // 1501 is dropped and 2150 kept.
                if (AppConstant.CHAPTERID == 2435) {
                    if (!cursor.getString(cursor.getColumnIndex("MFTopicID")).startsWith("15")) {
                        TopicsDetails topic = new TopicsDetails();
                        String topicId = cursor.getString(cursor.getColumnIndex("MFTopicID"));
                        // The image path is built from the id, e.g. topic 42 gives "Topic/42.png".
                        topic.setTopicImagePath("Topic/" + topicId + ".png");
                        topic.setTopicID(cursor.getInt(cursor.getColumnIndex("MFTopicID")));
                        topic.setTopicName(cursor.getString(cursor.getColumnIndex("TopicName")));
                        topic.setSubjectId(cursor.getInt(cursor.getColumnIndex("SubjectStandardID")));

                        ArrayList<String> fileList = new ArrayList<String>();
                        // Video paths come from a second query on the same helper, which leaves
                        // the database open, as the outer cursor is still read after it.
                        fileList = getFileAdress(cursor.getInt(cursor.getColumnIndex("MFTopicID")));
                        topic.setGamePathList(fileList);
                        topic.setDataExistz(checkFile(fileList));
                        games.add(topic);
                    }
                } else {
                    // Every other chapter keeps all its topics, built the same way.
                    TopicsDetails topic = new TopicsDetails();
                    String topicId = cursor.getString(cursor.getColumnIndex("MFTopicID"));
                    topic.setTopicImagePath("Topic/" + topicId + ".png");
                    topic.setTopicID(cursor.getInt(cursor.getColumnIndex("MFTopicID")));
                    topic.setTopicName(cursor.getString(cursor.getColumnIndex("TopicName")));
                    topic.setSubjectId(cursor.getInt(cursor.getColumnIndex("SubjectStandardID")));

                    ArrayList<String> fileList = new ArrayList<String>();
                    fileList = getFileAdress(cursor.getInt(cursor.getColumnIndex("MFTopicID")));
                    topic.setGamePathList(fileList);
                    topic.setDataExistz(checkFile(fileList));
                    games.add(topic);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return games;
    }


    /**
     * Only topic-level rows (MFSubTopicID 0) with the .mp4 extension, in ascending MFSequence; the
     * list is empty when none match.
     */
    public ArrayList<String> getFileAdress(int id)
    {
        ArrayList<String> file_address = new ArrayList<String>();
        String selectQuery = "select * from MediaFileMaster where MFSubTopicID = 0  and MFTopicID = " + id + " and MFExtension='.mp4' order by MFSequence ASC ;";

        Log.d("ContentValues", "selectQuery ::" + selectQuery);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst())
        {
            do
            {
                String path = cursor.getString(cursor.getColumnIndex("MFPath")).replaceAll("\\\\", "/").replaceAll("////", "/").replaceAll("//", "/");
                file_address.add(path);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return file_address;
    }

    public boolean checkFile(ArrayList<String> fileList)
    {
        // A null or empty list gives false, so a topic with no media files counts as missing.
        boolean fileExists = false;
        if (fileList != null)
        {
            for (int i = 0; i < fileList.size(); i++)
            {
                // Stops at the first missing file, e.g. for [a, b, c] with b missing, c is never
                // checked.
                fileExists = FileUtil.isDataFileExist(context, fileList.get(i));
                if (!fileExists)
                {
                    break;
                }
            }
        }
        return fileExists;
    }

    /**
     * Counts media rows reachable from the BMSId through chapter and subject-standard mapping;
     * true when the count is at least one.
     */
    public boolean checkData(int bmsID)
    {
        boolean isData = false;

        String selectQuery = " select count(MFID) as count from MediafileMaster MFM inner join TopicMaster TM on (TM.TopicID = MFM.MFTopicID)  inner join chapterMaster CM on (CM.ChapterID = TM.chapterId)  inner join SubjectStandardMapping SSM on (SSM.[SubjectStandardMapId] = CM.[SubjectStandardID])  where SSM.[BMSId] = " + bmsID + " ;";

        Log.d("ContentValues", "selectQuery ::" + selectQuery);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst())
        {
            int count = cursor.getInt(cursor.getColumnIndex("count"));
            if (count > 0)
            {
                isData = true;
            }
            else
            {
                isData = false;
            }
        }
        // The cursor is closed; the database stays open.
        cursor.close();
        return isData;
    }
}
