package com.fenvezo.engine.lib;

import java.io.File;

/**
 * Holds the outcome of one zip run. The code starts at ZIP_OK and is overwritten on the first
 * failure; output stays null unless the archive was written.
 */
public class ZipTreeResult
{
	//ZIP finished ok
	public static final int ZIP_OK = 0;
	
	//error codes
	public static final int ZIP_FAILED_TMP_FILE = -1;
	public static final int ZIP_FAILED_DELETE_ZIP_FILE = -2;
	public static final int ZIP_FAILED_CREATE_ZIP_FILE = -3;
	public static final int ZIP_FAILED_IO_EXCEPTION = -4;
	
	private int resultCode;
	
	//the ZIP file we created with the contents
	private File output;
	
	/**
	 * Shared by reference so that each level of the recursive walk adds to the same count.
	 */
	private JavaPrimitiveByRef<Integer> totalFilesZipped;
	
	//create a struct to hold results and statistics from ZIP operation (and see also ZIP_* error codes)
	public ZipTreeResult()
	{
		super();
		resultCode = ZIP_OK;
		totalFilesZipped = new JavaPrimitiveByRef<Integer>();
		totalFilesZipped.thePrimitive = 0;
	}
	
	//errors, OK, etc. see ZIP result codes
	public void setResultCode(int _resultCode)
	{
		resultCode = _resultCode;
	}
	
	public int getResultCode()
	{
		return resultCode;
	}
	
	public JavaPrimitiveByRef<Integer> totalFilesZipped()
	{
		return totalFilesZipped;
	}
	
	public void setOutput(File _output)
	{
		output = _output;
	}
	
	public File getOutput()
	{
		return output;
	}
}
