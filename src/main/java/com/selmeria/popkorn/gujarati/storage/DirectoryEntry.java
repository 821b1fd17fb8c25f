/*
 * Plain mutable holder pairing a file name with its MIME type.
 */
package com.selmeria.popkorn.gujarati.storage;

public class DirectoryEntry {

	public String fileName;
	public String mimeType;
}
