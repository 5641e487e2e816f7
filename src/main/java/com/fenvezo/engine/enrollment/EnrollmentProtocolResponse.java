/*
 * Reads the server's protocol reply: a "response" object holding a result string and an int array
 * of contracts. It can write the same shape back. Keys that are absent leave the fields untouched,
 * so contracts stays null when the server omits the array.
 */
package com.fenvezo.engine.enrollment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnrollmentProtocolResponse implements EnrollmentJsonFragment {

	//	{
	//		"response": {
	//			"result": "string"
	//			"contracts": [<int>, ...]
	//		}
	//	}

	private String mResult;
	private int[] mContracts;
	
	public EnrollmentProtocolResponse setContracts(int[] contracts) {
		mContracts = contracts;
		return this;
	}
	
	public int[] contracts() {
		return mContracts;
	}
	
	public EnrollmentProtocolResponse setResult(String result){
		mResult = result;
		return this;
	}

	public String result() {
		return mResult;
	}

	@Override
	public void fromJson(JSONObject object) throws JSONException {
		if(object.has("response")){
			JSONObject responseElement=object.getJSONObject("response");

			if(responseElement.has("result")){
				setResult(responseElement.getString("result"));
			}

			if(responseElement.has("contracts")){
				JSONArray contractsJson = responseElement.getJSONArray("contracts");
				int[] contracts = new int[contractsJson.length()];
				for(int j=0; j<contracts.length; j++){
					// getInt also accepts numeric strings. A non-numeric element throws
					// JSONException before setContracts runs, so the field keeps its earlier
					// value.
					contracts[j] = contractsJson.getInt(j);
				}
				setContracts(contracts);
			}
		}
	}

	@Override
	public JSONObject toJson() throws JSONException {
		JSONArray jsonContracts = new JSONArray();
		// toJson requires contracts to be set first. If the array is null, contracts.length throws
		// NullPointerException.
		int[] contracts = contracts();
		for(int i=0; i<contracts.length; i++){
			jsonContracts.put(contracts[i]);
		}
		
		return new JSONObject().put("response",
				new JSONObject().
					put("result", result()).
					put("contracts", jsonContracts));
	}
}
