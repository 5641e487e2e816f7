package com.fenvezo.engine.jni;

import com.fenvezo.engine.enrollment.EnrollmentAnswerType;
import com.fenvezo.engine.enrollment.EnrollmentJsonFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer container for the enrollment. This class contains the value and 
 * identifier for the answer.
 */
public class EnrollmentAnswer implements EnrollmentJsonFragment {

	/**
	 * All three fields are strings. type holds the enum constant's name so that valueOf can turn
	 * it back into the constant.
	 */
	private String identifier;
	
	private String value;
	
	private String type;
	
	/**
	 * Construct a new enrollment answer with no value set
	 */
	public EnrollmentAnswer() {};
	
	/**
	 * @param identifier the identifier to set
	 */
	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}
	
	/**
	 * @return the identifier
	 */
	public String getIdentifier() {
		return identifier;
	}
	
	/**
	 * @param value the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}
	
	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}
	
	/**
	 * Set the data type as an enumerated type
	 * @param type - the enumerated type
	 */
	public void setType(EnrollmentAnswerType type) {
		// Stores the constant's name, e.g. "STRING".
		this.type = type.toString();
	}
	
	/**
	 * Gets the type as a string representation
	 * @return
	 */
	public String getType() {
		return type;
	}
	
	/**
	 * Gets the type as an enumerated type
	 * @return
	 */
	public EnrollmentAnswerType getTypeEnum() {
		// valueOf accepts the name only exactly as setType wrote it.
		return this.type == null ? null : EnrollmentAnswerType.valueOf(this.type);
	}

	@Override
	public void fromJson(JSONObject answer) throws JSONException {
		if(answer.has("identifier")) {
			setIdentifier(answer.getString("identifier"));
		}
		if(answer.has("value")) {
			// A JSON null value becomes an empty string typed STRING.
			if(answer.isNull("value")) {
				setValue(""); 
				setType(EnrollmentAnswerType.STRING);
			} else {
			    Object rawValue = answer.get("value");
			    // A String is kept as is. A Boolean becomes the text "true" or "false", also typed
			    // STRING. Any other JSON type leaves value and type unchanged.
			    if (rawValue instanceof String) {
	                setValue((String) rawValue);
                    setType(EnrollmentAnswerType.STRING);
			    } else if (rawValue instanceof Boolean) {
			        setValue(String.valueOf(rawValue));
                    setType(EnrollmentAnswerType.STRING);
			    }
			}
		}
	}

	@Override
	public JSONObject toJson() throws JSONException {
		String value = getValue();
		EnrollmentAnswerType type = getTypeEnum();

		Object result = null;
		// PASSWORD is written out as text, like STRING. BOOLEAN is parsed back, so only "true" in
		// any letter case gives true.
		if (EnrollmentAnswerType.STRING.equals(type) || EnrollmentAnswerType.PASSWORD.equals(type)) {
			result = value.toString();
		} else if (EnrollmentAnswerType.BOOLEAN.equals(type)) {
			result = Boolean.parseBoolean(value);
		}
		// For any other type result stays null, and org.json's put with a null value leaves
		// "value" out of the object.
		return new JSONObject().put("identifier", getIdentifier()).put("value", result);
	}
	
	@Override
	public String toString() {
		return "[identifier=" + this.getIdentifier() + ", type=" + this.getTypeEnum() + ", value=" + this.getValue() +"]"; 
	}
}
