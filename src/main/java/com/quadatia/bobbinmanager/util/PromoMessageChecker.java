/*
 * Fetches a short promo text from a remote dispatch endpoint, caches it in SharedPreferences under
 * LAST_MESSAGE, and hands it to the listener. checkPromo either replays the cached message,
 * clearing it after two days, or fetches a new one when the last fetch is two days old and the
 * last acknowledgement is seven days old. acknowledgeMessage clears the cache, stamps the handled
 * time and sends the message's code back. The three preference keys are the only state the two
 * calls share.
 */
package com.quadatia.bobbinmanager.util;

import cz.msebera.android.httpclient.Header;

import android.content.SharedPreferences;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

public class PromoMessageChecker {
    private final SharedPreferences prefs;
    MessageListener listener;

    public PromoMessageChecker(SharedPreferences prefs, MessageListener l) {
        this.prefs = prefs;
        listener = l;
    }

    public void acknowledgeMessage() {
        final long ts = System.currentTimeMillis();
        String text = prefs.getString("LAST_MESSAGE", "");
        String[] split = text.split(";");
        // String.split drops trailing empty parts, so "abc;" gives length 1 and nothing is
        // acknowledged. In that case not even the timestamp changes.
        if (split.length == 2) {
            // The code is the part before the ';', with newlines removed.
            String code = split[0].replace("\n", "").trim();
            SharedPreferences.Editor edit = prefs.edit();
            edit.putLong("MESSAGE_HANDLED_TIMESTAMP", ts);
            edit.putString("LAST_MESSAGE", "");
            edit.commit();

            // The response is ignored, and the preferences were already cleared before the request
            // was sent.
            AsyncHttpClient client = new AsyncHttpClient();
            client.get("http://www.promo-dispatch.example/promo/dispatch.cgi?code=" + code, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, String s) {

                }

                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                }
            });
        }
    }

    public void checkPromo() {
        long messageTimestamp = prefs.getLong("MESSAGE_TIMESTAMP", 0);
        long handledTimestamp = prefs.getLong("MESSAGE_HANDLED_TIMESTAMP", 0);
        long ts = System.currentTimeMillis();
        String message = prefs.getString("LAST_MESSAGE", "");
        if (!message.isEmpty()) {
            long diff = ts - messageTimestamp;
            diff = diff / 1000;
            diff = diff / 60;
            diff = diff / 60;
            // Integer division truncates the difference to whole days: 47 hours gives 1 and the
            // message is kept, while 48 hours gives 2 and it is cleared.
            diff = diff / 24;
            if (diff >= 2) {
                message = "";
                SharedPreferences.Editor edit = prefs.edit();
                edit.putString("LAST_MESSAGE", "");
                edit.commit();
            }

            // An expired message still reaches the listener, as an empty string, and no new fetch
            // happens on this call.
            listener.onMessageReceived(message);
            return;
        }
        // A timestamp of 0 means never fetched or never handled. An acknowledgement 6 days old
        // blocks the fetch even when the last fetch is older.
        if ((messageTimestamp == 0 || (ts - messageTimestamp) / 1000 / 60 / 60 / 24 >= 2) && (handledTimestamp == 0 || (ts - handledTimestamp) / 1000 / 60 / 60 / 24 >= 7)) {
            SharedPreferences.Editor edit = prefs.edit();
            // The timestamp is stamped before the request, so a failed or rejected response still
            // waits two days before the next try.
            edit.putLong("MESSAGE_TIMESTAMP", ts);
            edit.commit();

            AsyncHttpClient client = new AsyncHttpClient();
            client.get("http://www.promo-dispatch.example/promo/dispatch.cgi?code=PROVIDE", new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    String[] split = s.split(";");
                    if (split.length != 2) return;
                    // Only a two-part response is cached, with a code of at most 50 characters and
                    // text of at most 60 characters.
                    if (split[0].length() > 50 || split[1].length() > 60) return;
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putString("LAST_MESSAGE", s);
                    edit.commit();
                    // The listener is called from the async handler's callback, not from within
                    // checkPromo.
                    listener.onMessageReceived(s);

                }

                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                }
            });
        }

    }

    public interface MessageListener {
        void onMessageReceived(String text);
    }
}
