/*
 * Performs HTTP GET and POST through native ServiceThread calls that exchange data through
 * temporary files in the app's temp_files folder. The request body is written to one file, the
 * native call writes the response to another, and the response is read back into memory before the
 * files are deleted. The status code of the latest request is kept per instance.
 */
package com.fenvezo.engine.lib;

import com.fenvezo.engine.service.ServiceThread;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class GetPostHttpWithFIPS {
	private int httpStatusCode = -1;

    private static void writeFile(String filename, final byte[] data)
    throws IOException {
    	FileOutputStream out = new FileOutputStream(filename);
    	out.write(data);
    	out.close();
    }

    private static byte[] readFile(String filename)
    throws IOException {
    	File f = new File(filename);
    	byte[] data = new byte[(int)f.length()];
    	FileInputStream in = new FileInputStream(filename);
    	in.read(data);
    	in.close();
    	return data;
    }

    public int GetHttpStatusCode() {
    	// Reports 500 until a request has stored a non-negative status, and also when the native
    	// call returned a negative one.
    	return (httpStatusCode < 0) ? 500 : httpStatusCode;
    }

    public byte [] Get(String uri, int timeoutSeconds) throws IOException {
        byte[] result = null;

        File tempDir = new File(Misc.buildPath(ApplicationPaths.getFilesPath(),"temp_files"));
        // createTempFile does not create temp_files; an IOException from it, or from reading the
        // response, propagates to the caller.
        File getResponseFile = File.createTempFile("httpGetResponse", "dat", tempDir);

		if(getResponseFile != null) {
			httpStatusCode=ServiceThread.nativeHttpGet(uri, getResponseFile.getAbsolutePath(), timeoutSeconds);
			result = readFile(getResponseFile.getAbsolutePath());
			getResponseFile.delete();
		}
        return result;
    }

    public byte [] Post(String uri, byte[] data, int timeoutSeconds) throws IOException {
        byte[] result = null;

        File tempDir = new File(Misc.buildPath(ApplicationPaths.getFilesPath(),"temp_files"));
        File postDataFile = File.createTempFile("httpPostData", "dat", tempDir);
        File postResponseFile = File.createTempFile("httpPostResponse", "dat", tempDir);

        if( postResponseFile != null && postDataFile != null ){
        	writeFile(postDataFile.getAbsolutePath(), data);

        	httpStatusCode=ServiceThread.nativeHttpPost(uri, postResponseFile.getAbsolutePath(), postDataFile.getAbsolutePath(), timeoutSeconds);

			// The response is read only after the native call returns, since that call is what
			// fills the file.
			result = readFile(postResponseFile.getAbsolutePath());
			postResponseFile.delete();
			postDataFile.delete();
        }
        return result;
    }
}
