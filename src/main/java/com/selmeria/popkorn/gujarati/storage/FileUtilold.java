package com.selmeria.popkorn.gujarati.storage;

import android.content.Context;
import android.net.Uri;
import android.support.v4.provider.DocumentFile;
import android.util.Log;

import com.selmeria.popkorn.gujarati.util.PrefrenceHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File work on the memory card. From KitKat on, apps may not write to a removable card with plain
 * File calls; the user grants the card's folder tree once (Settings, stored by PrefrenceHelper as
 * the shared URI) and writes that plain File calls cannot do go through DocumentFile on that tree.
 */
public class FileUtilold {

	private static final String TAG = "FileUtilold";
	/**
	 * Marker written at the root of the granted tree; finding it on the card root shows that the
	 * grant really is the card and that the card is mounted.
	 */
	private static final String MARKER = "ideal.png";

	private Context context;

	public FileUtilold(Context context) {
		this.context = context;
	}

	/**
	 * True when a card is mounted and carries the marker that createFile wrote through the granted
	 * tree.
	 */
	public boolean sdCardMountedWithApp() {
		String cardPath = StorageUtil.getExternalStoragePath(context);
		return cardPath != null && new File(cardPath + MARKER).exists();
	}

	/**
	 * Writes the marker file at the root of the granted tree, unless it is there already. Where
	 * the tree is internal storage the marker lands there, which SettingsActivity checks for.
	 */
	public void createFile(Uri treeUri) {
		if (treeUri == null) {
			return;
		}
		if ("file".equals(treeUri.getScheme())) {
			try {
				new File(treeUri.getPath(), MARKER).createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return;
		}
		DocumentFile tree = DocumentFile.fromTreeUri(context, treeUri);
		if (tree != null && tree.findFile(MARKER) == null) {
			// The provider adds the ".png" extension for this MIME type.
			DocumentFile marker = tree.createFile("image/png", "ideal");
			Log.d(TAG, "marker created :: " + (marker != null));
		}
	}

	/**
	 * Deletes one file; on the card, where a plain delete is refused, through the granted tree.
	 */
	public boolean deleteFile(File file) {
		if (!file.exists()) {
			return false;
		}
		if (file.delete()) {
			return true;
		}
		DocumentFile document = getDocumentFile(file, false);
		return document != null && document.delete();
	}

	/**
	 * Moves a file, also from internal storage to the card: rename when possible, otherwise copy
	 * (to the card through the granted tree if needed) and delete the source.
	 */
	public void moveFile(File from, File to) throws IOException {
		if (to.getParentFile() != null) {
			to.getParentFile().mkdirs();
		}
		if (from.renameTo(to)) {
			return;
		}
		OutputStream out;
		try {
			out = new FileOutputStream(to);
		} catch (FileNotFoundException e) {
			DocumentFile document = getDocumentFile(to, true);
			if (document == null) {
				throw e;
			}
			out = context.getContentResolver().openOutputStream(document.getUri());
			if (out == null) {
				throw e;
			}
		}
		InputStream in = null;
		try {
			in = new FileInputStream(from);
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} finally {
			if (in != null) {
				in.close();
			}
			out.close();
		}
		deleteFile(from);
	}

	/**
	 * The DocumentFile for a path on the card, found by walking the granted tree from the card
	 * root; with create set, missing folders and the file itself are made. Null when no tree is
	 * granted or the path is not on the card.
	 */
	private DocumentFile getDocumentFile(File file, boolean create) {
		Uri treeUri = PrefrenceHelper.getSharedPrefrenceUri(context);
		String cardPath = StorageUtil.getExternalStoragePath(context);
		String path = file.getAbsolutePath();
		if (treeUri == null || cardPath == null || !path.startsWith(cardPath)) {
			return null;
		}
		DocumentFile document = DocumentFile.fromTreeUri(context, treeUri);
		String[] parts = path.substring(cardPath.length()).split(File.separator);
		for (int i = 0; document != null && i < parts.length; i++) {
			if (parts[i].length() == 0) {
				continue;
			}
			DocumentFile next = document.findFile(parts[i]);
			if (next == null && create) {
				next = i < parts.length - 1 ? document.createDirectory(parts[i])
						: document.createFile("application/octet-stream", parts[i]);
			}
			document = next;
		}
		return document;
	}
}
