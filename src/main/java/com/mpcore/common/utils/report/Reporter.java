package com.mpcore.common.utils.report;

import com.mpcore.common.base.Constants;
import com.mpcore.common.http.TrackingRequest;

import java.net.URLEncoder;

/**
 * Sends events to the campaign server's report path.
 */
public final class Reporter {

    /** Sends the code and text (a query string of its own) in the background. */
    public static void report(int code, String text) {
        try {
            // Encoded so the text's own & and = stay inside msg; null text throws and nothing is
            // sent.
            String url = Constants.SERVER_URL + "/report?code=" + code + "&msg=" + URLEncoder.encode(text, "UTF-8");
            new TrackingRequest(url, 0, null).send(null);
        } catch (Exception e) {
            // UTF-8 is always there.
        }
    }
}
