/*
 * Zips the application's files directory into a temporary archive, then moves it to the
 * exported-logs location, reporting progress and the outcome through a Handler. runZipTree drives
 * the work: the private ziptree overload walks the tree recursively, writes each file as an entry
 * and posts the running file count after each folder, and collects the count, status and archive
 * in a ZipTreeResult. A static copy buffer is shared by every recursion level, so it is allocated
 * before the walk and dropped in finally once the archive is written.
 */
package com.fenvezo.engine.lib;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.fenvezo.engine.handlers.HandlerMessageCodes;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipTree
{
	public static void runZipTree(Activity activity, Handler handler, boolean isEmail)
	{
		// The completion and failure codes are picked once here, so every later post uses the pair
		// that matches the caller.
		int msgOk, msgFail;
		
		//the message depends on who requested the zip: the main activity or the email dialog window
		if(isEmail)
		{
			msgOk = HandlerMessageCodes.MSG_ZIP_AND_EMAIL_COMPLETE;
			msgFail = HandlerMessageCodes.MSG_ZIP_AND_EMAIL_FAILED;
		}
		else
		{
			msgOk = HandlerMessageCodes.MSG_ZIP_COMPLETE;
			msgFail = HandlerMessageCodes.MSG_ZIP_FAILED;
		}
		
		// Folders whose path ends with temp_files are skipped at any depth, the root included.
		ZipTreeResult zipTreeResult = ziptree(
				new File(ApplicationPaths.getFilesPath()),
				handler,
				new String[]{"temp_files"});
		
		//zipping here was OK?
		if(zipTreeResult.getResultCode() != ZipTreeResult.ZIP_OK)
		{
			// On a zipping failure the second argument is the negative ZipTreeResult code, so the
			// receiver can tell the causes apart.
			FileUtils.postProgressMessage(
					handler,
					msgFail,
					zipTreeResult.getResultCode(),
					0);
			return;
		}
		
		File exportedLogsFile = ApplicationPaths.getExportedLogsFile(activity);
		if(exportedLogsFile == null)
		{
			FileUtils.postProgressMessage(
					handler,
					msgFail,
					ZipTreeResult.ZIP_FAILED_CREATE_ZIP_FILE,
					0);
			return;
		}
		
		//delete old exported (zipped) file
		if(exportedLogsFile.exists() && !exportedLogsFile.delete())
		{
			FileUtils.postProgressMessage(
					handler,
					msgFail,
					ZipTreeResult.ZIP_FAILED_DELETE_ZIP_FILE,
					0);
			return;
		}
		
		// The temporary archive is copied to the export location and then removed; success reports
		// the total file count as the argument.
		File srcFile = zipTreeResult.getOutput();
		FileUtils.copyFile(srcFile, exportedLogsFile, true);
		if(srcFile.exists())
			srcFile.delete(); //delete tmp ZIP file
		
		//we've done it
		FileUtils.postProgressMessage(
				handler,
				msgOk,
				zipTreeResult.totalFilesZipped().thePrimitive,
				0);
	}
	
	/**
	 * 8 * 16384 gives a 131072-byte buffer that is reused for every file read.
	 */
	private static byte[] data;
	
	private static void initData()
	{
		if(data == null)
			data = new byte[8 * 16384];
	}
	
	private static void releaseData()
	{
		data = null;
	}
	
	private static ZipTreeResult ziptree(File filesPath, Handler handler, String exceptions[])
	{
		ZipTreeResult result = new ZipTreeResult();
		
		File zipFile = TempFiles.createTempFile("besagent", ".zip_", TempFiles.TempFileType.FILE_TYPE_APKS);
		if(zipFile == null)
		{
			result.setResultCode(ZipTreeResult.ZIP_FAILED_TMP_FILE);
			return result;
		}

		ZipOutputStream zos = null;
		FileOutputStream fio = null;
		try
		{
			initData();

			fio = new FileOutputStream(zipFile);
			zos = new ZipOutputStream(fio);
			ziptree(zos, filesPath, "tem-agent-files", result, handler, exceptions);
			// Closing the zip stream finishes the archive; the output is set only after that, so
			// getOutput stays null whenever an exception is caught.
			zos.close();
			result.setOutput(zipFile);
		}
		catch(Exception e)
		{
			Log.w(
					"[TEM]",
					"[FileUtils] Got an exception while zipping files",
					e);
			result.setResultCode(ZipTreeResult.ZIP_FAILED_IO_EXCEPTION);
		}
		finally
		{
			releaseData();
			
			if(fio != null)
			{
				try
				{
					fio.close();
				}
				catch(IOException e)
				{
					Log.w(
							"[TEM]",
							"[FileUtils] Could not close stream ["+zipFile.getAbsolutePath()+"]",
							e);
				}
			}
		}
		
		return result;
	}
	
	private static void ziptree(ZipOutputStream zos,
			File folder,
			String parentPath,
			ZipTreeResult result,
			Handler handler,
			String[] exceptions) throws IOException
	{
		final String tmp = folder.getPath();
		if(exceptions != null)
		{
			for(String e : exceptions)
			{
				if(tmp.endsWith(e))
					return;
			}
		}

		File[] files = folder.listFiles();
		if((files != null) && (files.length != 0))
		{
			FileInputStream is = null;
			for(int i = 0; i < files.length; i++)
			{
				final File thisFile = files[i];
				
				if(thisFile.isFile())
				{
					is = new FileInputStream(thisFile);
					// Entry names mirror the folder tree under the root name, e.g.
					// files/logs/a.txt becomes tem-agent-files/logs/a.txt.
					ZipEntry ze = new ZipEntry(parentPath + "/" + thisFile.getName());
					zos.putNextEntry(ze);
					int read;
					while((read = is.read(data, 0, data.length)) != -1)
						zos.write(data, 0, read);

					result.totalFilesZipped().thePrimitive++;
					
					if(is != null)
						is.close();
				}
				else
					ziptree(zos, thisFile, parentPath + "/" + thisFile.getName(), result, handler, exceptions);
			}
		}

		FileUtils.postProgressMessage(
				handler,
				HandlerMessageCodes.MSG_ZIP_PROGRESS,
				result.totalFilesZipped().thePrimitive,
				0);
	}
}
