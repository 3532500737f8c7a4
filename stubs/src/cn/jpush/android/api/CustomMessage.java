// Stand-in for the JPush SDK's CustomMessage: a pushed custom (in-app) message.
package cn.jpush.android.api;

public class CustomMessage {
    public String message;
    public String title;
    public String extra;

    @Override
    public String toString() {
        return "CustomMessage{title='" + title + "', message='" + message + "', extra='" + extra + "'}";
    }
}
