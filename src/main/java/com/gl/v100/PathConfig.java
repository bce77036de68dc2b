package com.gl.v100;

import android.content.Context;

import com.zalrara.base.application.KcApplication;

import java.io.File;

/** Folder of the app's files: external app storage when asked for and present, else internal; "media" below it. */
public class PathConfig {
	public final String path;

	public PathConfig(boolean external) {
		Context ctx = KcApplication.getContext();
		File base = external ? ctx.getExternalFilesDir(null) : null;
		// getExternalFilesDir returns null when external storage is unavailable; internal storage
		// is used then.
		if (base == null) base = ctx.getFilesDir();
		// Ends with a separator, so callers append file names directly.
		path = new File(base, "media").getAbsolutePath() + File.separator;
	}
}
