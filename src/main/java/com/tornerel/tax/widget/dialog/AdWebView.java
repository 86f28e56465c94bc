/*
 * Shows a dialog hosting a web panel that loads the ad url with collected device info appended as
 * a query parameter. Both the close and skip buttons dismiss the dialog. Attaching to and
 * detaching from the window each send a JSON event through the shared ReportManager reporter,
 * unless adState is null or blocks that event type. onCreate uses container, closeButton and
 * skipButton, so they must be non-null by then.
 */
package com.tornerel.tax.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tornerel.tax.core.ReportManager;
import com.tornerel.tax.report.EventReporter2;
import com.tornerel.tax.crypto.Decryptor;
import com.tornerel.tax.tracking.collector.DeviceInfoCollector;
import com.tornerel.tax.tracking.EventReporter;
import com.tornerel.tax.widget.AdWebViewPanel;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class AdWebView extends BaseAdDialog {
    public String url;
    public View closeButton;
    public View skipButton;
    public FrameLayout container;
    public EventReporter2 adState;

    public AdWebView(Activity activity) {
        super(activity);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The attach event carries the event type, the current time, adState.sourceId and
        // adState.extraInfo.
        if (adState != null && !adState.isBlocked(EventReporter2.ATTACH_EVENT)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(Decryptor.decrypt(new byte[]{}, new byte[]{-4, 43}), EventReporter2.ATTACH_EVENT);
                jsonObject.put(Decryptor.decrypt(new byte[]{}, new byte[]{-73, -20}), System.currentTimeMillis());
                jsonObject.put(Decryptor.decrypt(new byte[]{}, new byte[]{18, 120}), adState.sourceId);
                jsonObject.put(Decryptor.decrypt(new byte[]{-45}, new byte[]{-93, 79}), adState.extraInfo);
                ReportManager.getInstance().reporter.report(jsonObject);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        AdWebViewPanel panel = new AdWebViewPanel(context);
        container.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        panel.setWebViewListener(new WebLoadListener(this));
        if (!TextUtils.isEmpty(url)) {
            // deviceInfo stays empty if the collector or host activity is null or any step throws.
            // In that case the url is loaded unchanged.
            String deviceInfo = "";
            try {
                EventReporter eventTracker = ReportManager.getInstance().reporter;
                Activity activity = getHostActivity();
                DeviceInfoCollector deviceInfoCollector = eventTracker.collector;
                JSONObject jsonObject = null;
                if (deviceInfoCollector != null && activity != null) {
                    jsonObject = new JSONObject();
                    deviceInfoCollector.collect(activity, jsonObject);
                }
                if (jsonObject != null) {
                    // The JSON is URL-encoded as UTF-8 so it can sit inside a single query value.
                    deviceInfo = URLEncoder.encode(jsonObject.toString(), "UTF-8");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(deviceInfo)) {
                // "page" becomes "page?device_info=..." while "page?a=1" becomes
                // "page?a=1&device_info=...".
                String symbol = url.contains("?") ? "&" : "?";
                url += symbol;
                url += "device_info=";
                url += deviceInfo;
            }
            // Nothing is loaded when url is null or empty, but the buttons are still wired below.
            panel.loadUrl(url);
        }
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // This mirrors the attach report, using the detach event type and a fresh timestamp.
        if (adState != null && !adState.isBlocked(EventReporter2.DETACH_EVENT)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(Decryptor.decrypt(new byte[]{}, new byte[]{-95, -39}), EventReporter2.DETACH_EVENT);
                jsonObject.put(Decryptor.decrypt(new byte[]{}, new byte[]{}), System.currentTimeMillis());
                jsonObject.put(Decryptor.decrypt(new byte[]{}, new byte[]{}), adState.sourceId);
                jsonObject.put(Decryptor.decrypt(new byte[]{39}, new byte[]{}), adState.extraInfo);
                ReportManager.getInstance().reporter.report(jsonObject);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
