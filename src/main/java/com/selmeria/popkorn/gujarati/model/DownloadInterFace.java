/*
 * Contract for objects that expose a read-write downloading flag.
 */
package com.selmeria.popkorn.gujarati.model;

public interface DownloadInterFace
{
	public boolean isDownloading();

	public void setDownloading(boolean isDownloading);
}
