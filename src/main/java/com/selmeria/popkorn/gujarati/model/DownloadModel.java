/*
 * Serializable holder for a download's URL, name, and temporary and local paths.
 */
package com.selmeria.popkorn.gujarati.model;

import java.io.Serializable;

public class DownloadModel implements Serializable
{
	public String url;
	public String tempPath,localPath;
	public String name;
}
