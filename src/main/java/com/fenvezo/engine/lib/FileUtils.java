/*
 * Static file helpers: copying a file into a folder created on demand, deleting everything below a
 * directory while reporting a running count through an Android Handler, copying by channel
 * transfer, and reading or writing a whole file. The copy, read and write methods catch
 * IOException, log it through JavaLog and return false or null instead of throwing. They close
 * their streams in finally blocks.
 */
package com.fenvezo.engine.lib;

import android.os.Handler;
import android.os.Message;

import com.fenvezo.engine.log.JavaLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

public class FileUtils {
	/**
	 * Copies srcFile to where/fileName, creating the folder and the file when absent. Returns true
	 * once the copy loop reaches end of stream; any failed check or I/O error logs a warning and
	 * returns false.
	 */
	public static boolean deployFile(File srcFile, String where, String fileName) {
		// The source is checked before anything is touched, so a bad source leaves no new folder
		// or file behind.
		if(!srcFile.exists() || !srcFile.isFile() || !srcFile.canRead()) {
			JavaLog.w("[FileUtils] Could not deploy file [%s]. File exists [%b] can read [%b] is file [%b]",
					srcFile.getAbsolutePath(), srcFile.exists(), srcFile.canRead(), srcFile.isFile());
			return false;
		}

		// Where to copy
		JavaLog.i("[FileUtils] Deploying file [%s] to folder [%s]", srcFile.getAbsolutePath(), where);

		// Check destination folder
		File fdWhere = new File(where);
		if(!fdWhere.exists()) {
			JavaLog.i("[FileUtils] Destination folder [%s] does not exist", fdWhere.getAbsolutePath());
			// mkdirs also creates missing parent folders; false means the full path could not be
			// created.
			boolean ok = fdWhere.mkdirs();
			if(!ok) {
				JavaLog.w("[FileUtils] Could not create folder [%s]", fdWhere.getAbsolutePath());
				return false;
			}
			JavaLog.i("[FileUtils] Destination folder [%s] has been created", fdWhere.getAbsolutePath());
		}
		else {
			JavaLog.d("[FileUtils] Destination folder [%s] exists", fdWhere.getAbsolutePath());
		}

		// Open destination file
		File destFile = new File(Misc.buildPath(where,fileName));
		JavaLog.d("[FileUtils] Using destination file [%s]", destFile.getAbsolutePath());

		// An existing destination is reused but must be writable; its old content is dropped when
		// the output stream opens below.
		if(destFile.exists()) {
			JavaLog.i("[FileUtils] Deployment will attempt to overwrite destination file as it already exists");
			if(!destFile.canWrite()) {
				JavaLog.w("[FileUtils] Destination file [%s] cannot be written!", destFile.getAbsolutePath());
				return false;
			}
		}
		else {
			try {
				// createNewFile returns false when the file already exists, e.g. if it appeared
				// after the exists check above.
				if(!destFile.createNewFile()) {
					JavaLog.w("[FileUtils] Failed to create destination file [%s]", destFile.getAbsolutePath());
					return false;
				}
				JavaLog.i("[FileUtils] Destination file has been created");
			}
			catch(IOException e) {
				JavaLog.w("[FileUtils] Got an IOException while creating file [%s]", destFile.getAbsolutePath());
				return false;
			}
		}

		// Read source file
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			// append is false, so the destination is truncated and ends up holding only the
			// source's bytes.
			fos = new FileOutputStream(destFile,false);
			fis = new FileInputStream(srcFile);

			byte [] buffer = new byte[256];

			int total = 0;
			int read = 0;
			// Each pass writes only the count just read, so a final short read of 100 bytes writes
			// 100 bytes, not the full 256-byte buffer.
			while((read = fis.read(buffer))!=-1) {
				total += read;
				fos.write(buffer,0,read);
			}

			JavaLog.i("[FileUtils] Successfully copied [%d] bytes", total);

			return true;
		}
		catch(IOException e) {
			JavaLog.w("[FileUtils] Got an IOException while copying file [%s] to [%s]",
					srcFile.getAbsolutePath(), destFile.getAbsolutePath());
			return false;
		}
		finally {
			// These closes run after both the success and failure returns; a close error is only
			// logged and does not change the returned value.
			if(fos != null) {
				try {
					fos.close();
				}
				catch(IOException e) {
					JavaLog.w("[FileUtils] Got an IOException while closing file [%s]", destFile.getAbsolutePath());
				}
			}
			if(fis != null) {
				try {
					fis.close();
				}
				catch(IOException e) {
					JavaLog.w("[FileUtils] Got an IOException while closing file [%s]", srcFile.getAbsolutePath());
				}
			}
		}
	}

	public static int deltree(String filesPath,final int handlerMessageCode) {
		// Passes a null handler, so no progress messages are posted.
		return deltree(filesPath,null,0);
	}

	/**
	 * Deletes everything below filesPath, depth first, but keeps filesPath itself, and returns how
	 * many entries it attempted to delete. The handler gets the running count after each directory
	 * and the final total at the end.
	 */
	public static int deltree(String filesPath,Handler handler, final int handlerMessageCode) {
		// A mutable holder lets every recursive call add to one shared count.
		final JavaPrimitiveByRef<Integer> total = new JavaPrimitiveByRef<Integer>();
		total.thePrimitive = Integer.valueOf(0);
		deltree(filesPath,total,handler,handlerMessageCode);
		postProgressMessage(handler,handlerMessageCode,total.thePrimitive.intValue(),0);
		return total.thePrimitive.intValue();
	}

	private static void deltree(String filesPath,JavaPrimitiveByRef<Integer> total,Handler handler, final int handlerMessageCode) {
		File root = new File(filesPath);
		String [] children = root.list();
		// list returns null when filesPath is not a readable directory, so nothing is deleted and
		// no message is posted.
		if(children == null)
			return;
		for(String fileName:children) {
			String path = Misc.buildPath(filesPath, fileName);
			File file = new File(path);
			if(file.isDirectory()) {
				// Children are removed first because File.delete only removes a directory that is
				// empty.
				deltree(path,total,handler,handlerMessageCode);
			}
			boolean ret = file.delete();
			JavaLog.d("[FileUtils] Delete [%s] returned [%b]", file.getAbsolutePath(), ret);

			// Every entry is counted whether or not delete succeeded; e.g. a subfolder holding two
			// files adds 3: one for each file, then one for the folder.
			total.thePrimitive = Integer.valueOf(total.thePrimitive.intValue() + 1);
		}

		postProgressMessage(handler,handlerMessageCode,total.thePrimitive.intValue(),0);
	}

	/**
	 * Sends messageCode with progress as arg1 and total as arg2; a null handler makes this a
	 * no-op.
	 */
	public static void postProgressMessage(Handler handler,int messageCode,int progress,int total) {
		if(handler == null)
			return;

		Message mess = handler.obtainMessage(messageCode, progress, total);
		handler.sendMessage(mess);
	}

	public static boolean copyFile(File source, File target, boolean createTarget) {
		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			// Short-circuit evaluation means createNewFile runs only when target is missing and
			// createTarget is true; otherwise nothing is copied and false is returned.
			if(target.exists() || (createTarget && target.createNewFile())) {
				in = new FileInputStream(source);
				FileChannel inChannel = in.getChannel();
				out = new FileOutputStream(target);
				FileChannel outChannel = out.getChannel();
				// Copies up to inChannel.size() bytes into target starting at position 0; the
				// output stream opened above has already truncated target.
				outChannel.transferFrom(inChannel, 0, inChannel.size());
				return true;
			}
		}
		catch(IOException e) {
			JavaLog.w("[FileUtils] Got an IO exception while copying file [%s] to [%s]", source.getAbsolutePath(), target.getAbsolutePath());
			JavaLog.w(e);
		}
		finally {
			if(in != null) {
				try {
					in.close();
				}
				catch (IOException e) {
					JavaLog.w("[FileUtils] Could not close file [%s]", source.getAbsolutePath());
				}
			}
			if(out != null) {
				try {
					out.close();
				}
				catch (IOException e) {
					JavaLog.w("[FileUtils] Could not close file [%s]", target.getAbsolutePath());
				}
			}
		}
		return false;
	}

	/**
	 * Returns the whole file decoded with the platform default charset, or null when it cannot be
	 * read or is too large.
	 */
	public static String readFileAsString(File file) {
		final int MAX_SIZE = 20 * 1024 * 1024; // 20MB

		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(file, "r");
			// Files of 20 MB or more fall through to return null; the limit also keeps the length
			// small enough for the int cast below.
			if(raf.length() < MAX_SIZE) {
				byte [] raw = new byte[(int) raf.length()];
				raf.readFully(raw);
				return new String(raw);
			}
		}
		catch(IOException e) {
			JavaLog.w("[FileUtils] Got an IOException while processing [%s]. %s", file.getAbsolutePath(), e.getMessage());
			JavaLog.w(e);
		}
		finally {
			if(raf != null) {
				try {
					raf.close();
				}
				catch(IOException e) {
					JavaLog.w("[FileUtils] Got an IOException while closing [%s]. %s", file.getAbsolutePath(), e.getMessage());
					JavaLog.w(e);
				}
			}
		}
		return null;
	}

	/**
	 * Replaces the file's content with bytes, creating the file if needed, and returns true if the
	 * write succeeded.
	 */
	public static boolean writeToFile(File file, byte[] bytes) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			fos.write(bytes);
			return true;
		}
		catch (IOException e) {
			JavaLog.w("[FileUtils] Got an IOException while writing to file [%s]", e.getMessage());
			JavaLog.w(e);
		}
		finally {
			if (fos != null) {
				try {
					fos.close();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

}
