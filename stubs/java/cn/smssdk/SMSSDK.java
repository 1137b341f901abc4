// Stand-in for the SMSSDK verification service (not served): sends no SMS. getVerificationCode issues a random
// 4-digit code per phone number, kept in memory (tests read it with lastCodeFor), and submitVerificationCode
// checks against it. Registered handlers are called on the calling thread.
package cn.smssdk;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SMSSDK {

    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;

    /** "status" values carried in the error Throwable's JSON message. */
    public static final int STATUS_BAD_PHONE = 1;
    public static final int STATUS_NO_CODE_ISSUED = 2;
    public static final int STATUS_WRONG_CODE = 3;

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final List<EventHandler> handlers = new ArrayList<>();
    private static final Map<String, String> codes = new HashMap<>();

    private static Context appContext;
    private static String appKey;

    public static synchronized void initSDK(Context context, String key, String secret) {
        appContext = context == null ? null : context.getApplicationContext();
        appKey = key;
    }

    public static synchronized void registerEventHandler(EventHandler handler) {
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public static synchronized void unregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }

    public static synchronized void unregisterAllEventHandler() {
        handlers.clear();
    }

    /** Issues a new random 4-digit code for the phone (replacing an earlier one); no SMS is sent. */
    public static void getVerificationCode(String country, String phone) {
        if (TextUtils.isEmpty(phone)) {
            dispatch(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, error(STATUS_BAD_PHONE, "phone number is empty"));
            return;
        }
        synchronized (SMSSDK.class) {
            codes.put(phone, String.format("%04d", RANDOM.nextInt(10000)));
        }
        dispatch(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, null);
    }

    /** Checks the code against the one issued for the phone; the code stays valid until replaced. */
    public static void submitVerificationCode(String country, String phone, String code) {
        String issued = lastCodeFor(phone);
        if (issued == null) {
            dispatch(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR,
                    error(STATUS_NO_CODE_ISSUED, "no verification code was issued for this phone number"));
        } else if (!issued.equals(code == null ? null : code.trim())) {
            dispatch(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR,
                    error(STATUS_WRONG_CODE, "verification code is wrong"));
        } else {
            HashMap<String, Object> data = new HashMap<>();
            data.put("country", country);
            data.put("phone", phone);
            dispatch(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
        }
    }

    /** Test hook: the code last issued for the phone, or null. */
    public static synchronized String lastCodeFor(String phone) {
        return codes.get(phone);
    }

    /**
     * Handlers are called one after another on the caller's thread. The real SMSSDK calls
     * afterEvent from its own background thread, so UI work there needs a Handler.
     */
    private static void dispatch(int event, int result, Object data) {
        List<EventHandler> targets;
        synchronized (SMSSDK.class) {
            targets = new ArrayList<>(handlers);
        }
        for (EventHandler handler : targets) {
            handler.afterEvent(event, result, data);
        }
    }

    private static Throwable error(int status, String detail) {
        JSONObject message = new JSONObject();
        try {
            message.put("status", status);
            message.put("detail", detail);
        } catch (JSONException e) {
            // cannot happen for constant keys
        }
        return new Throwable(message.toString());
    }
}
