/*
 * Groups temporary files by kind, gives each kind a folder and a name filter, and deletes or
 * creates files in those folders. cleanOldFiles lists a kind's folder through its filter and
 * deletes every match. createTempFile creates a file in the kind's folder, falls back to other
 * places when that fails, and marks the file for deletion when the VM exits. Kinds with codes 3 to
 * 5 live in external storage, so that storage is checked for being mounted before use.
 */
package com.fenvezo.engine.lib;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

public class TempFiles
{
	public enum TempFileType
	{
		/**
		 * The numeric code drives path, needsExternalStorage and filter. Codes 3, 4 and 5 all map
		 * to the external storage root and differ only in their filter.
		 */
		FILE_TYPE_ACTIVITY(1),		FILE_TYPE_SERVICE(2),		FILE_TYPE_APKS(3),		FILE_TYPE_EMAILS(4),		FILE_TYPE_LOGS(5);

		int code = 0;

		private TempFileType(int code)
		{
			this.code = code;
		}

		public File path()
		{
			return this.code == 1 ? ApplicationPaths.getTempFolderForActivities() : this.code == 2 ? ApplicationPaths.getTempFolderForServices() : Environment.getExternalStorageDirectory();
		}

		public boolean needsExternalStorage()
		{
			return this.code > 2;
		}

		public FileFilter filter()
		{
			return new FileFilter()
			{
				@Override
				public boolean accept(File pathname)
				{
					String filename = pathname.getName();
					boolean valid = false;

					switch(code)
					{
						// Every entry in the activity and service folders matches. The other kinds
						// share the storage root, so only names with their prefix and suffix
						// match, e.g. TemAgent_7.apk for code 3.
						case 1:
						case 2:
							valid = true;
							break;
						case 3:
							valid = filename.startsWith("TemAgent_") && filename.endsWith(".apk");
							break;
						case 4:
							valid = filename.startsWith("TemAgent_") && filename.endsWith(".log");
							break;
						case 5:
							valid = filename.startsWith("besagent") && filename.endsWith(".zip_");
							break;
					}

					return valid;
				}
			};
		}
	}

	public static void cleanOldFiles(TempFileType type)
	{
		// Internal kinds are cleaned at once. External kinds are cleaned only when storage is
		// mounted; otherwise nothing is deleted.
		if(!type.needsExternalStorage() || Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			File[] files = type.path().listFiles(type.filter());

			// listFiles returns null when the folder is missing or cannot be read.
			if(files != null)
			{
				for(File f : files)
				{
					if(f.delete() == false)
					{
						Log.w("[TEM]", "[TempFiles] Could not delete temporary file [" + f.getAbsolutePath() + "]");
						// A file that cannot be deleted now is queued for deletion at VM exit
						// instead.
						f.deleteOnExit();
					}
				}
			}
		}
	}

	public static File createTempFile(String prefix, String suffix, TempFileType type)
	{
		File newFile = null;

		// APK and email kinds try external storage and then the system temp folder. Every other
		// kind tries its own folder, then a timestamped file under the files path.
		switch(type)
		{
			case FILE_TYPE_APKS:
			case FILE_TYPE_EMAILS:
				try
				{
					if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
					{
						newFile = File.createTempFile(prefix, suffix, type.path());
					}
					else
					{
						// Without mounted storage, the two-argument form uses the default
						// temporary directory.
						newFile = File.createTempFile(prefix, suffix);
					}

					if((newFile != null) && (newFile.exists() == true))
					{
						newFile.deleteOnExit();
						return newFile;
					}
				}
				catch(IOException e)
				{
					// skip
				}
				// A failure on this branch falls through to the final null return.
				break;
			default:

				try
				{
					newFile = File.createTempFile(prefix, suffix, type.path());

					if((newFile != null) && (newFile.exists() == true))
					{
						newFile.deleteOnExit();
						return newFile;
					}
				}
				catch(IOException e)
				{
					// skip
				}

				try
				{
					// The name is the prefix, the current time in milliseconds, a dot and the
					// suffix, e.g. prefix a_ and suffix txt at time 42 give a_42.txt.
					newFile = new File(Misc.buildPath(ApplicationPaths.getFilesPath(), prefix + System.currentTimeMillis() + "." + suffix));
					// createNewFile returns false rather than throwing when the file already
					// exists, so existence is checked next.
					newFile.createNewFile();

					if((newFile != null) && (newFile.exists() == true))
					{
						newFile.deleteOnExit();
						return newFile;
					}
				}
				catch(IOException e)
				{
					Log.wtf("[TEM]", "[TempFiles] Could not create file [" + newFile + "]", e);
				}
				break;
		}

		// Null means every attempt for the kind failed.
		return null;
	}

}
