/*
 * Builds one flat JSON record per analytics event and hands it to the shared reporter held by
 * ReportManager. Each instance carries a random session id, a source id and an extra-info string,
 * and most report methods copy all three into the record next to the event name and the current
 * time in milliseconds. Before building a record, every report method asks isBlocked whether an
 * event name is on the list from ConfigManager, and returns without reporting if it is. JSON key
 * names and the event-name constants all come from Decryptor.decrypt; the constants are computed
 * once, when the class is loaded.
 */
package com.tornerel.tax.report;

import android.text.TextUtils;
import android.util.Log;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.tornerel.tax.core.ReportManager;
import com.tornerel.tax.cache.save.ConfigManager;
import com.tornerel.tax.core.model.AdConfig;
import com.tornerel.tax.crypto.Decryptor;

public class EventReporter2 {
	/**
	 * None of these constants has an initializer, so the static block at the end of the class
	 * assigns each one before any constructor or static method of this class can run.
	 */
	public static final String TAG;
	public static final String INIT_EVENT;
	public static final String EVENT_ACTION;
	public static final String EVENT_CODE;
	public static final String EVENT_POINT;
	public static final String EVENT_ELAPSED;
	public static final String EVENT_SIMPLE;
	public static final String EVENT_DETAILED;
	public static final String ATTACH_EVENT;
	public static final String DETACH_EVENT;
	public static final String EVENT_DEFAULT;
	public static final String EVENT_FLAG;
	public static final String EVENT_REQUEST;

	/**
	 * A new random UUID is made per instance, so every record from one reporter shares a session
	 * id, while two reporters never share one.
	 */
	public String sessionId = UUID.randomUUID().toString();
	public String sourceId = "";
	public String extraInfo = "";
	
	/**
	 * Leaves sourceId and extraInfo as empty strings, which are what the records then carry.
	 */
	public EventReporter2() {}
	
	public EventReporter2(String sourceId, String extra) {
		// A null argument keeps the empty-string default, so the records never carry a null source
		// id or extra info from here.
		if (sourceId != null) this.sourceId = sourceId;
		if (extra != null) this.extraInfo = extra; 
	}

	/**
	 * A null config yields a reporter with empty ids and a fresh session rather than a failure.
	 */
	public static EventReporter2 create(AdConfig config) {
		if (config != null) {
			return new EventReporter2(config.sourceId, config.extraInfo);
		}
		return new EventReporter2();
	}

	/**
	 * Checks the caller's own event name against the block list, not a fixed constant, then sends
	 * name, time, source, session and extra info.
	 */
	public void reportMessage(String eventName) {
		// eventName must be non-null whenever the block list has entries, since isBlocked calls
		// equalsIgnoreCase on it.
		if (isBlocked(eventName)) return;
		
		JSONObject object = new JSONObject();
		try {
			object.put(Decryptor.decrypt(new byte[] {},
					new byte[] {}), eventName);
			object.put(Decryptor.decrypt(new byte[] {},
					new byte[] {}),
					System.currentTimeMillis());
			object.put(Decryptor.decrypt(new byte[] {},
					new byte[] {}), sourceId);
			object.put(Decryptor.decrypt(new byte[] {},
					new byte[] {}), sessionId);
			object.put(Decryptor.decrypt(new byte[] {-69}, new byte[] {}),
					extraInfo);
			// Building the record has no side effects on this object; the only effect is passing
			// it to the reporter held by ReportManager.
			ReportManager.getInstance().reporter.report(object);
		} catch (JSONException e) {
			// JSONException is checked, so it is rethrown unchecked and the caller receives a
			// RuntimeException instead of a silently dropped event.
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Same record layout as reportMessage, but always under the EVENT_DEFAULT name.
	 */
	public void reportDefault() {
		if (isBlocked(EVENT_DEFAULT)) return;
		
		JSONObject object = new JSONObject();
		try {
			object.put(Decryptor.decrypt(new byte[] {},
					new byte[] {}), EVENT_DEFAULT);
			object.put(Decryptor.decrypt(new byte[] {},
					new byte[] {}),
					System.currentTimeMillis());
			object.put(Decryptor.decrypt(new byte[] {},
					new byte[] {-12, 18}), sourceId);
			object.put(Decryptor.decrypt(new byte[] {},
					new byte[] {-120, -4}), sessionId);
			object.put(Decryptor.decrypt(new byte[] {56}, new byte[] {}),
					extraInfo);
			ReportManager.getInstance().reporter.report(object);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	// True when the event name is on the configured block list.
	public final boolean isBlocked(String eventName) {
		boolean isBlocked = false;
		// The list is requested again on every call rather than held here; an empty list means
		// nothing is blocked.
		JSONArray array = ConfigManager.getExcludedPackages();
		for (int i = 0; i < array.length(); i++) {
			try {
				// Matching ignores case, so a list entry "Load" blocks an event named "load".
				isBlocked = eventName.equalsIgnoreCase(array.getString(i));
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
			// Stops at the first match, so duplicate entries in the list cost nothing extra.
			if (isBlocked) {
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * Gated by the caller's name rather than a constant, and adds a group, a numeric code and the
	 * time elapsed since startTime.
	 */
	public void reportDuration(String name, int code, String group, long startTime) {

		if (isBlocked(name)) return;
		
		JSONObject object = new JSONObject();
		try {
			object.put(Decryptor.decrypt(new byte[] {},
					new byte[] {}), name);
			object.put(Decryptor.decrypt(new byte[] {},
					new byte[] {-70, 75}),
					System.currentTimeMillis());
			object.put(Decryptor.decrypt(new byte[] {},
					new byte[] {-71, -29}), sourceId);
			object.put(Decryptor.decrypt(new byte[] {},
					new byte[] {-99, 115}), sessionId);
			object.put(Decryptor.decrypt(new byte[] {},
					new byte[] {89, 100}), group);
			object.put(Decryptor.decrypt(new byte[] {},
					new byte[] {}), code);
			// Elapsed time is the clock minus startTime in milliseconds; a startTime of 4000 read
			// at 6500 gives 2500, and a startTime later than the clock gives a negative value.
			object.put(Decryptor.decrypt(new byte[] {},
					new byte[] {}),
					System.currentTimeMillis() - startTime);
			object.put(Decryptor.decrypt(new byte[] { -61 }, new byte[] {
					-77, -65 }), extraInfo);
			ReportManager.getInstance().reporter.report(object);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Carries no arguments; the record holds only the action name, the time and the three instance
	 * fields.
	 */
	public void reportAction() {
		if (isBlocked(EVENT_ACTION)) return;
		
		JSONObject object = new JSONObject();
		try {
			object.put(Decryptor.decrypt(new byte[] {},
					new byte[] {-62, -32}), EVENT_ACTION);
			object.put(Decryptor.decrypt(new byte[] {},
					new byte[] {}),
					System.currentTimeMillis());
			object.put(Decryptor.decrypt(new byte[] {},
					new byte[] {}),
					sourceId);
			object.put(Decryptor.decrypt(new byte[] {},
					new byte[] {}), sessionId);
			object.put(Decryptor.decrypt(new byte[] { -79 }, new byte[] {
					-63, -17 }), extraInfo);
			ReportManager.getInstance().reporter.report(object);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * The int code is stored as a JSON number beside the usual time, source, session and extra
	 * fields.
	 */
	public void reportCode(int code) {
		if (isBlocked(EVENT_CODE)) return;
		
		JSONObject object = new JSONObject();
		try {
			object.put(Decryptor.decrypt(new byte[] {},
					new byte[] {}), EVENT_CODE);
			object.put(Decryptor.decrypt(new byte[] {},
					new byte[] {}),
					System.currentTimeMillis());
			object.put(Decryptor.decrypt(new byte[] {},
					new byte[] {}), sourceId);
			object.put(Decryptor.decrypt(new byte[] {},
					new byte[] {-116, 3}), sessionId);
			object.put(Decryptor.decrypt(new byte[] {},
					new byte[] {-30, 42}), code);
			object.put(Decryptor.decrypt(new byte[] { -111 }, new byte[] {
					-31, 101 }), extraInfo);

			ReportManager.getInstance().reporter.report(object);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
	


	/**
	 * The floats are widened to double by JSONObject.put, which rejects NaN and infinite values
	 * with JSONException, so such a point ends in a RuntimeException.
	 */
	public void reportPoint(float x, float y) {
		if (isBlocked(EVENT_POINT)) return;
		
		JSONObject object = new JSONObject();
		try {
			object.put(Decryptor.decrypt(new byte[] {},
					new byte[] {}), EVENT_POINT);
			object.put(Decryptor.decrypt(new byte[] {},
					new byte[] {}),
					System.currentTimeMillis());
			object.put(Decryptor.decrypt(new byte[] {},
					new byte[] {}), sourceId);
			object.put(Decryptor.decrypt(new byte[] {},
					new byte[] {-50, -10}), sessionId);
			object.put(Decryptor.decrypt(new byte[] { -124 }, new byte[] {}), x);
			object.put(Decryptor.decrypt(new byte[] { 50 }, new byte[] {}), y);
			object.put(Decryptor.decrypt(new byte[] { -51 }, new byte[] {
					-67, 83 }), extraInfo);
			ReportManager.getInstance().reporter.report(object);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Same shape as reportAction, keyed to EVENT_SIMPLE.
	 */
	public void reportSimple() {
		if (isBlocked(EVENT_SIMPLE)) return;
		
		JSONObject object = new JSONObject();
		try {
			object.put(Decryptor.decrypt(new byte[] {},
					new byte[] {70, 77}), EVENT_SIMPLE);
			object.put(Decryptor.decrypt(new byte[] {},
					new byte[] {-29, 105}),
					System.currentTimeMillis());
			object.put(Decryptor.decrypt(new byte[] {},
					new byte[] {}), sourceId);
			object.put(Decryptor.decrypt(new byte[] {},
					new byte[] {100, 122}), sessionId);
			object.put(Decryptor.decrypt(new byte[] { 124 }, new byte[] {}),
					extraInfo);
			ReportManager.getInstance().reporter.report(object);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Unlike the other report methods, this record omits sourceId, sessionId and extraInfo, and
	 * endTime is stored as given rather than turned into a duration.
	 */
	public void reportDetailed(String url, int code, String message, String body, long endTime, String creativeId) {
		if (isBlocked(EVENT_DETAILED)) return;
		
		JSONObject object = new JSONObject();
		try {
			object.put(Decryptor.decrypt(new byte[] {},
					new byte[] {104, 107}), EVENT_DETAILED);
			object.put(Decryptor.decrypt(new byte[] {},
					new byte[] {}),
					System.currentTimeMillis());
			// A null String passed to JSONObject.put removes the key instead of storing null, so
			// null url, message, body or creativeId leave that field out.
			object.put(Decryptor.decrypt(new byte[] {},
					new byte[] {}), url);
			object.put(Decryptor.decrypt(new byte[] {},
					new byte[] {-114, -90}), code);
			object.put(Decryptor.decrypt(new byte[] {},
					new byte[] {-102, 114}), message);
			object.put(Decryptor.decrypt(new byte[] {},
					new byte[] {-21, 31}), body);
			object.put(Decryptor.decrypt(new byte[] {},
					new byte[] {99, 104}), endTime);
			object.put(Decryptor.decrypt(new byte[] {},
					new byte[] {}), creativeId);
			ReportManager.getInstance().reporter.report(object);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * The elapsed value and the timestamp read the clock separately, so the two can differ by the
	 * few milliseconds between the reads.
	 */
	public void reportElapsed(long startTime) {
		if (isBlocked(EVENT_ELAPSED)) return;
		
		JSONObject object = new JSONObject();
		try {
			object.put(Decryptor.decrypt(new byte[] {},
					new byte[] {-43, 88}), EVENT_ELAPSED);
			object.put(Decryptor.decrypt(new byte[] {},
					new byte[] {-114, 23}),
					System.currentTimeMillis() - startTime);
			object.put(Decryptor.decrypt(new byte[] {},
					new byte[] {}),
					System.currentTimeMillis());
			object.put(Decryptor.decrypt(new byte[] {},
					new byte[] {34, 70}), sourceId);
			object.put(Decryptor.decrypt(new byte[] {},
					new byte[] {-27, 75}), sessionId);
			object.put(Decryptor.decrypt(new byte[] { 126 }, new byte[] {}),
					extraInfo);
			ReportManager.getInstance().reporter.report(object);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * A null or empty flag name is dropped before the block list is read, and blocking depends on
	 * EVENT_FLAG, not on the flag name.
	 */
	public void reportFlag(String name, boolean value) {
		if (TextUtils.isEmpty(name) || isBlocked(EVENT_FLAG)) return;
		
		JSONObject object = new JSONObject();
		try {
			object.put(Decryptor.decrypt(new byte[] {},
					new byte[] {-6, 38}), EVENT_FLAG);
			object.put(Decryptor.decrypt(new byte[] {},
					new byte[] {-82, 14}),
					System.currentTimeMillis());
			object.put(Decryptor.decrypt(new byte[] {},
					new byte[] {}), sourceId);
			object.put(Decryptor.decrypt(new byte[] {}, new byte[] {}),
					sessionId);
			object.put(Decryptor.decrypt(new byte[] {},
					new byte[] {-88, 98}), name);
			// The boolean is stored as a JSON true or false, not as text.
			object.put(Decryptor.decrypt(new byte[] {},
					new byte[] {39, 56}), value);
			object.put(Decryptor.decrypt(new byte[] { -108 }, new byte[] {
					-28, 38 }), extraInfo);
			ReportManager.getInstance().reporter.report(object);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Either argument being null skips the report; the record combines fields from the load result
	 * and the ad data.
	 */
	public void reportRequest(AdData adData, AdLoadResult result) {
		if (adData == null || result == null || isBlocked(EVENT_REQUEST)) return;
		
		// Unlike the other report methods, failures inside this try are printed and swallowed, so
		// a bad field does not reach the caller; the block-list check above still runs outside it.
		try {
			JSONObject object = new JSONObject();
			object.put(Decryptor.decrypt(new byte[] {},
					new byte[] {6, 55}), EVENT_REQUEST);
			object.put(Decryptor.decrypt(new byte[] {},
					new byte[] {-99, 101}),
					System.currentTimeMillis());
			object.put(Decryptor.decrypt(new byte[] {},
					new byte[] {}), sourceId);
			object.put(Decryptor.decrypt(new byte[] {},
					new byte[] {54, 96}), sessionId);
			object.put(Decryptor.decrypt(new byte[] {},
					new byte[] {}), result.networkName);
			object.put(Decryptor.decrypt(new byte[] {},
					new byte[] {}), result.placementId);
			object.put(Decryptor.decrypt(new byte[] {},
					new byte[] {}), result.sdkName);
			object.put(Decryptor.decrypt(new byte[] {},
					new byte[] {}), result.status);
			object.put(Decryptor.decrypt(new byte[] {},
					new byte[] {}), result.appPackage);
			object.put(Decryptor.decrypt(new byte[] {},
					new byte[] {-56, 69}), result.adUnitId);
			object.put(Decryptor.decrypt(new byte[] {}, new byte[] {}),
					adData.adId);
			object.put(Decryptor.decrypt(new byte[] {},
					new byte[] {}), adData.adSource);
			object.put(Decryptor.decrypt(new byte[] {},
					new byte[] {-47, 117}), adData.adType);
			object.put(Decryptor.decrypt(new byte[] {}, new byte[] {}),
					adData.adFormat);
			object.put(Decryptor.decrypt(new byte[] { 26 }, new byte[] {
					106, 124 }), extraInfo);
			// Writes the result's string form to the debug log under TAG just before sending.
			Log.d(TAG, Decryptor.decrypt(new byte[] {},
					new byte[] {}) + result);
			ReportManager.getInstance().reporter.report(object);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static {
		// Runs once at class load, and every final constant above takes its value here before any
		// report method can read it.
		TAG = Decryptor.decrypt(new byte[] {}, new byte[] { -34, 106 });
		INIT_EVENT = Decryptor.decrypt(new byte[] {}, new byte[] { -81, -43 });
		Decryptor.decrypt(new byte[] {}, new byte[] { 23, 48 });
		Decryptor.decrypt(new byte[] {}, new byte[] {});
		Decryptor.decrypt(new byte[] {}, new byte[] { 108, 108 });
		EVENT_ACTION = Decryptor.decrypt(new byte[] {}, new byte[] {});
		EVENT_CODE = Decryptor.decrypt(new byte[] {}, new byte[] {});
		EVENT_POINT = Decryptor.decrypt(new byte[] {}, new byte[] { -109, 50 });
		EVENT_ELAPSED = Decryptor.decrypt(new byte[] {}, new byte[] {});
		Decryptor.decrypt(new byte[] {}, new byte[] {});
		EVENT_SIMPLE = Decryptor.decrypt(new byte[] {}, new byte[] { -56, 0 });
		EVENT_DETAILED = Decryptor.decrypt(new byte[] {}, new byte[] { 42, 101 });
		ATTACH_EVENT = Decryptor.decrypt(new byte[] {}, new byte[] { 42, 115 });
		DETACH_EVENT = Decryptor.decrypt(new byte[] {}, new byte[] {});
		EVENT_DEFAULT = Decryptor.decrypt(new byte[] {}, new byte[] {});
		EVENT_FLAG = Decryptor.decrypt(new byte[] {}, new byte[] {});
		EVENT_REQUEST = Decryptor.decrypt(new byte[] {}, new byte[] { -65, -23 });
	}
}
