/*
 * Callback that receives each response string CommandSender.notifyListeners hands to registered
 * listeners.
 */
package app.receiver;

public interface ResponseListener {
    void onResponse(String data);
}
