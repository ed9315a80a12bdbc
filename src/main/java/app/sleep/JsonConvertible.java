/*
 * Lets the receiver serialise any model the same way for posting.
 */
package app.sleep;

import org.json.JSONObject;

/**
 * A model that the receiver can post as the "data" of an ApiResponse.
 */
public interface JsonConvertible {
    JSONObject toJson();
}
