package com.quadetec.android.quadetec.ui.setting;

import java.io.File;

/** Folders for the backup files on external storage. */
public class FileHelper {
	/** Creates the folder and its parents when missing; true when it exists afterwards. */
	public static boolean ensureDirectory(String path) {
		File dir = new File(path);
		return dir.isDirectory() || dir.mkdirs();
	}
}
