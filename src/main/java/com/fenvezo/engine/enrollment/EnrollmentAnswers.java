/*
 * Holds a list of EnrollmentAnswer objects and converts it to and from a JSON object whose
 * "answers" key is an array. Each element's conversion is delegated to the answer's own fromJson
 * and toJson. Because the class is a Vector, callers also add to it and iterate it as a plain
 * list. getValue scans the list for an identifier.
 */
package com.fenvezo.engine.enrollment;

import com.fenvezo.engine.jni.EnrollmentAnswer;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnrollmentAnswers extends Vector<EnrollmentAnswer> implements EnrollmentJsonFragment {
	
	private static final long serialVersionUID = 7738397348795571341L;
	
	public EnrollmentAnswers(){}
	
	public EnrollmentAnswers(List<EnrollmentAnswer> enrollmentAnswers){
		this.addAll(enrollmentAnswers);
	}
	
	@Override
	public void fromJson(JSONObject response) throws JSONException {
		// Clearing first means that parsing again replaces the list instead of appending to it. A
		// missing "answers" key leaves the list empty.
		clear();
		if (response.has("answers")) {
			JSONArray answersArray=response.getJSONArray("answers");
			for(int i=0; i<answersArray.length();i++){
				JSONObject answerElement=answersArray.getJSONObject(i);
				EnrollmentAnswer answer=new EnrollmentAnswer();
				answer.fromJson(answerElement);
				this.add(answer);
			}
		}
	}

	public JSONObject toJson() throws JSONException {
		JSONArray answersArray=new JSONArray();
		for(EnrollmentAnswer answer:this){
			answersArray.put(answer.toJson());
		}
		return new JSONObject().put("answers", answersArray);
	}
	
	/**
	 * Scans every element without stopping early, so when identifiers repeat, the last match wins.
	 * Returns null when nothing matches. id must not be null, because id.equals is called on it.
	 */
	synchronized public String getValue(String id) {
		String ret = null;
		EnrollmentAnswer answer;
		Iterator<EnrollmentAnswer> iter = this.iterator();
		while(iter.hasNext())
		{
			answer = iter.next();
			if(id.equals(answer.getIdentifier()))
			{
				ret = answer.getValue();
			}
		}
		return ret;
	}

}
