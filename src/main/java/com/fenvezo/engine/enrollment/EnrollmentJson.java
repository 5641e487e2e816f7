/*
 * Factory methods that build outgoing enrollment requests and parse server replies into response
 * objects. The request builders fill fixed fields, for example device type "Android" and not
 * jailbroken for the pre-enrollment request, and type "unenroll" for the bye-bye request. The
 * parsers catch JSONException, log it and return null, so callers must check the result for null
 * instead of catching an exception.
 */
package com.fenvezo.engine.enrollment;

import android.util.Log;

import com.fenvezo.engine.jni.EnrollmentAnswer;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EnrollmentJson {
	public static EnrollmentJsonFragment preEnrollmentRequest(int latestSupportedContract, String guid) {
		return new PreEnrollmentRequest().setDeviceType("Android").setIsJailbroken(false).setContract(latestSupportedContract).setGuid(guid);
	}

	public static EnrollmentJsonFragment enrollmentRequest(
			String secretToken,
			HashMap<String, String> answers,
			HashMap<String, EnrollmentAnswerType> answersType, String guid) {
		EnrollmentRequest enrollmentRequest = new EnrollmentRequest();
		enrollmentRequest.setSecretToken(secretToken);
		enrollmentRequest.setGuid(guid);

		// Builds one answer per key in answers. Its type comes from answersType under the same key
		// and is null when answersType lacks that key. Order follows HashMap iteration, not
		// insertion order.
		for(String identifier:answers.keySet()){
			EnrollmentAnswer enrollmentAnswer =new EnrollmentAnswer();
			enrollmentAnswer.setIdentifier(identifier);
			enrollmentAnswer.setValue(answers.get(identifier));
			enrollmentAnswer.setType(answersType.get(identifier));
			// Adds to the request's own answers list, which EnrollmentRequest.toJson later writes
			// out as the "answers" array.
			enrollmentRequest.answers().add(enrollmentAnswer);
		}
		return enrollmentRequest;
	}
	
	public static EnrollmentJsonFragment showAnswersRequest(String secretToken, String guid) {
		ShowAnswersRequest showAnswersRequest = new ShowAnswersRequest();
		showAnswersRequest.setSecretToken(secretToken);
		showAnswersRequest.setGuid(guid);
		return showAnswersRequest;
	}
	
	public static EnrollmentByebyeRequest byebyeRequest(final String secretToken, final String guid) {
		EnrollmentByebyeRequest byebyeRequest = new EnrollmentByebyeRequest();
		byebyeRequest.setType("unenroll");
		byebyeRequest.setSecretToken(secretToken);
		byebyeRequest.setGuid(guid);
		return byebyeRequest;
	}

	public static EnrollmentResponse enrollmentResponse(JSONObject response) {
		try {
			EnrollmentResponse result = new EnrollmentResponse();
			result.fromJson(response);
			return result;

		} catch (JSONException e) {
			// Only JSONException is turned into null here. Any other exception from fromJson
			// propagates to the caller.
			Log.w("[TEM]", "[EnrollmentJson] Got an exception creating a EnrollmentRequest. " + e.getMessage(), e);
			return null;
		}
	}
	
	public static EnrollmentProtocolResponse protocolsResponse(JSONObject response) {
		try {
			EnrollmentProtocolResponse result = new EnrollmentProtocolResponse();
			result.fromJson(response);
			return result;

		} catch (JSONException e) {
			Log.w("[TEM]", "[EnrollmentJson] Got an exception creating a EnrollmentProtocolResponse. " + e.getMessage(), e);
			return null;
		}
	}
	
	public static EnrollmentAnswers enrollmentAnswers(JSONObject response) {
		try {
			EnrollmentAnswers answers = new EnrollmentAnswers();
			answers.fromJson(response);
			return answers;

		} catch (JSONException e) {
			Log.w("[TEM]", "[EnrollmentJson] Got an exception creating an EnrollmentAnswers. " + e.getMessage(), e);
			return null;
		}
	}

}
