/*
 * Wraps a success flag, an integer code and a generic payload, and turns them into a JSONObject
 * for JsonConvertible callers. toJson writes the fields under the keys "response", "type" and
 * "data", not under their field names.
 */
package app.sleep;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponse<T> implements JsonConvertible {
    public boolean success;
    public int code;
    public T data;

    public ApiResponse() {
    }

    public ApiResponse(boolean success, int code, T data) {
        this.success = success;
        this.code = code;
        this.data = data;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("response", success);
            json.put("type", code);
            // The payload goes in as it is. A null data removes the key, so the output then has
            // only two entries.
            json.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public T getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    public boolean isSuccess() {
        return success;
    }
}
