/*
 * Holds a video file's original and decrypted paths, its encryption and download flags, a stored
 * path entry and a topic id, and passes them between Android components as a Parcelable. The
 * Parcel constructor reads the seven values in the order writeToParcel writes them, so the two
 * must change together.
 */
package com.selmeria.popkorn.gujarati.model;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoModel implements Parcelable
{
	private String originalFilePath,decryptedPath;
	private boolean IsEncryptedInProgress,IsEncrypted;
	private boolean isDownloaded;
	private String dbPathEntry;
    private int topicId;

	public VideoModel(){}

	protected VideoModel(Parcel in)
	{
		originalFilePath = in.readString();
		decryptedPath = in.readString();
		// The three booleans travel as single bytes, and any nonzero byte is read back as true.
		IsEncryptedInProgress = in.readByte() != 0;
		IsEncrypted = in.readByte() != 0;
		isDownloaded = in.readByte() != 0;
		dbPathEntry = in.readString();
        topicId = in.readInt();
	}

	public int getTopicId()
	{
		return topicId;
	}

	public void setTopicId(int topicId)
	{
		this.topicId = topicId;
	}

	public String getDbPathEntry(){
		return dbPathEntry;
	}
	public void setDbPathEntry(String path){
		dbPathEntry=path;
	}

	public boolean isDownloaded(){
		return isDownloaded;
	}
	public void setDownloaded(boolean isdown){
		isDownloaded=isdown;
	}
	public boolean isEncrypted(){
		return IsEncrypted;
	}
	public void setEncrypted(boolean encrypted){
		IsEncrypted=encrypted;
	}
	public String getOriginalFilePath()
	{
		return originalFilePath;
	}

	public void setOriginalFilePath(String originalFilePath)
	{
		this.originalFilePath = originalFilePath;
	}

	public String getDecryptedPath()
	{
		return decryptedPath;
	}

	public void setDecryptedPath(String decryptedPath)
	{
		this.decryptedPath = decryptedPath;
	}

	public boolean isEncryptedInProgress()
	{
		return IsEncryptedInProgress;
	}

	public void setEncryptedInProgress(boolean encryptedInProgress)
	{
		IsEncryptedInProgress = encryptedInProgress;
	}

	/**
	 * Returns only the original file path, so anything that prints or lists this object shows that
	 * path.
	 */
	@Override
	public String toString()
	{
		return originalFilePath;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The order here is originalFilePath, decryptedPath, the three flags, dbPathEntry, then
		// topicId, matching the Parcel constructor.
		dest.writeString(originalFilePath);
		dest.writeString(decryptedPath);
		dest.writeByte((byte) (IsEncryptedInProgress ? 1 : 0));
		dest.writeByte((byte) (IsEncrypted ? 1 : 0));
		dest.writeByte((byte) (isDownloaded ? 1 : 0));
		dest.writeString(dbPathEntry);
        dest.writeInt(topicId);
	}

	/**
	 * Required by Parcelable so Android can rebuild a VideoModel from a Parcel and allocate arrays
	 * of them.
	 */
	public static final Creator<VideoModel> CREATOR = new Creator<VideoModel>()
	{
		@Override
		public VideoModel createFromParcel(Parcel in)
		{
			return new VideoModel(in);
		}

		@Override
		public VideoModel[] newArray(int size)
		{
			return new VideoModel[size];
		}
	};


}
