/*
 * Holds one topic's ids, names, image path, game paths, bitmap and flags, and can be passed
 * between Android components as a Parcelable. It also implements DownloadInterFace through the
 * isDownloading flag. writeToParcel and the Parcel constructor must write and read the same ten
 * values in the same order, because a Parcel carries no field names.
 */
package com.selmeria.popkorn.gujarati.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class TopicsDetails implements DownloadInterFace,Parcelable

{
	private int TopTransId;
	private ArrayList<String> GamePathList;
	private String ChapterName;
	/**
	 * Defaults to false for a new instance; the parcel round trip carries it as the tenth and last
	 * value.
	 */
	boolean IsDataExistz = false;
	private int TopicID;
	private String TopicName;
	public int subjectId;
	private String TopicImagePath;
	public Bitmap bitmap;
	protected boolean isDownloading;

	/**
	 * Reads the values in exactly the order writeToParcel writes them; a shifted order would
	 * assign data to the wrong fields. Booleans come back from a single byte, with nonzero meaning
	 * true.
	 */
	protected TopicsDetails(Parcel in)
	{
		TopTransId = in.readInt();
		// A list written as null comes back as null rather than as an empty list.
		GamePathList = in.createStringArrayList();
		TopicID = in.readInt();
		TopicName = in.readString();
		bitmap = in.readParcelable(Bitmap.class.getClassLoader());
		subjectId = in.readInt();
		TopicImagePath = in.readString();
		isDownloading = in.readByte() != 0;
		ChapterName = in.readString();
		IsDataExistz = in.readByte() != 0;
	}
	public TopicsDetails(){}

	/**
	 * Android uses CREATOR to rebuild instances from a Parcel and to allocate arrays of them.
	 */
	public static final Creator<TopicsDetails> CREATOR = new Creator<TopicsDetails>()
	{
		@Override
		public TopicsDetails createFromParcel(Parcel in)
		{
			return new TopicsDetails(in);
		}

		@Override
		public TopicsDetails[] newArray(int size)
		{
			return new TopicsDetails[size];
		}
	};

	public String getChapterName(){
		return ChapterName;
	}

	public void setChapterName(String chapterName){
		ChapterName=chapterName;
	}

	public boolean isDataExistz(){
		return IsDataExistz;
	}

	public void setDataExistz(boolean dataExistz){
		IsDataExistz=dataExistz;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{

		// Any new field must be added here and in the Parcel constructor at the same position.
		dest.writeInt(TopTransId);
		dest.writeStringList(GamePathList);
		dest.writeInt(TopicID);
		dest.writeString(TopicName);
		dest.writeParcelable(bitmap, flags);
		dest.writeInt(subjectId);
		dest.writeString(TopicImagePath);
		dest.writeByte((byte) (isDownloading ? 1 : 0));
		dest.writeString(ChapterName);
		dest.writeByte((byte) (IsDataExistz ? 1 : 0));
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public ArrayList<String> getGamePathList()
	{
		return GamePathList;
	}

	public void setGamePathList(ArrayList<String> gamePathList)
	{
		GamePathList = gamePathList;
	}

	public int getSubjectId()
	{
		return subjectId;
	}

	public void setSubjectId(int subjectId)
	{
		this.subjectId = subjectId;
	}

	@Override
	public boolean isDownloading()
	{
		return isDownloading;
	}

	@Override
	public void setDownloading(boolean isDownloading)
	{
		this.isDownloading = isDownloading;
	}

	public int getTopTransId()
	{
		return TopTransId;
	}

	public void setTopTransId(int topTransId)
	{
		TopTransId = topTransId;
	}

	public int getTopicID()
	{
		return TopicID;
	}

	public void setTopicID(int topicID)
	{
		TopicID = topicID;
	}

	public String getTopicName()
	{
		return TopicName;
	}

	public void setTopicName(String topicName)
	{
		TopicName = topicName;
	}

	public String getTopicImagePath()
	{
		return TopicImagePath;
	}

	public void setTopicImagePath(String topicImagePath)
	{
		TopicImagePath = topicImagePath;
	}

	public Bitmap getBitmap()
	{
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap)
	{
		this.bitmap = bitmap;
	}
}
