/*
 * Sends enrollment JSON over HTTP through GetPostHttpWithFIPS and turns each failure into an
 * EnrollmentException that carries a string resource id and the helper's HTTP status code. fetch
 * does a GET and parses the body. pingPong POSTs a fragment's toJson as UTF-8 and parses the
 * reply. pingNoPong POSTs and only checks that some body came back. Each call creates its own HTTP
 * helper, so calls share no state.
 */
package com.fenvezo.engine.enrollment;

import com.fenvezo.engine.R;
import com.fenvezo.engine.lib.GetPostHttpWithFIPS;

import java.io.IOException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class EnrollmentComms {
	public static final boolean HEX_DUMP=false;
	public static final String USER_AGENT="TEM Agent";
	/**
	 * Passed as the timeout argument to every Get and Post call in this class.
	 */
	private static final int SO_TIMEOUT_SECONDS = 10;

	public JSONObject fetch(URL url, String guid)
			throws EnrollmentException {
		
		GetPostHttpWithFIPS gphf = new GetPostHttpWithFIPS();

		try {
			String response = null;
			byte [] rawData = gphf.Get(url.toString(), SO_TIMEOUT_SECONDS);
			// A null body counts as failure and is reported as an I/O error, together with
			// whatever status code the helper recorded.
			if( rawData!=null )
			{
			 	response =  new String(rawData,"UTF8");
			}
			else
			{
				// treat the return code like an exception
				throw new EnrollmentException(R.string.EnrollmentIoException, gphf.GetHttpStatusCode());
			}

			// An empty or non-object body makes the JSONObject constructor throw, and the
			// JSONException catch below reports that as EnrollmentJsonException.
			JSONObject json = new JSONObject(response);
			return json;
			
		} catch (JSONException e) {
			throw new EnrollmentException(R.string.EnrollmentJsonException, gphf.GetHttpStatusCode());
		} catch (IOException e) {
			throw new EnrollmentException(R.string.EnrollmentIoException, gphf.GetHttpStatusCode());
		} 
	}
	
	public JSONObject pingPong(URL url, EnrollmentJsonFragment request, String guid) throws EnrollmentException {
		
		GetPostHttpWithFIPS gphf = new GetPostHttpWithFIPS();
		
		try {
			JSONObject requestJson = request.toJson();
			byte [] inData = requestJson.toString().getBytes("UTF-8");
			String response = null;
			byte [] rawData = gphf.Post(url.toString(), inData, SO_TIMEOUT_SECONDS);
			if( rawData!=null )
			{
			 	response =  new String(rawData,"UTF8");
			}
			else
			{
				// treat the return code like an exception
				throw new EnrollmentException(R.string.EnrollmentIoException, gphf.GetHttpStatusCode());
			}

			JSONObject json = new JSONObject(response);
			return json;
		} catch (JSONException e) {
			throw new EnrollmentException(R.string.EnrollmentJsonException, gphf.GetHttpStatusCode());
		} catch (Exception  e) {
			// This broad catch also catches the EnrollmentException thrown above for a null body.
			// It is rebuilt with the same resource id and status code, so the caller sees the same
			// values.
			throw new EnrollmentException(R.string.EnrollmentIoException, gphf.GetHttpStatusCode());
		} 
	}

	public void pingNoPong(URL url, EnrollmentJsonFragment request, String guid)
			throws EnrollmentException {
		GetPostHttpWithFIPS gphf = new GetPostHttpWithFIPS();
		
		try {
			JSONObject requestJson = request.toJson();
			byte [] inData = requestJson.toString().getBytes("UTF-8");
			byte [] rawData = gphf.Post(url.toString(), inData, SO_TIMEOUT_SECONDS);
			// The reply is not parsed. Any non-null body, even an empty one, counts as success.
			if( rawData==null )
			{
				// treat the return code like an exception
				throw new EnrollmentException(R.string.EnrollmentIoException, gphf.GetHttpStatusCode());
			}

		} catch (JSONException e) {
			throw new EnrollmentException(R.string.EnrollmentJsonException, gphf.GetHttpStatusCode());
		} catch (IOException e) {
			throw new EnrollmentException(R.string.EnrollmentIoException, gphf.GetHttpStatusCode());
		} 

	}
	
}
