/*
 * Parses a server response string in two passes. org.json first checks that the top-level keys
 * exist, then Gson maps the same text onto typed objects. The status comes from the top level into
 * a ResultStatus. With the two-argument constructor, the responseData value also becomes T using
 * the caller's Type. A JSONException is caught and logged and leaves resultStatus, and with it
 * data, null, so isSuccess returns false and getMessage returns null. Both public constructors
 * store the raw text before parsing.
 */
package me.myfont.show.model;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.Serializable;
import java.lang.reflect.Type;

import me.myfont.show.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * T is filled only by the two-argument constructor or by setData; the one-argument constructor
 * leaves data null.
 */
public class ResultInfo<T> implements Serializable {

    private static final long serialVersionUID = -5961119063063639624L;

    private String result;
    private ResultStatus resultStatus;
    private T data;


    /**
     * Private, so outside callers must build an instance from a response string.
     */
    private ResultInfo() {
    }

    public ResultInfo(String result) {
        this.result = result;
        Gson gson = new Gson();
        try {
            JSONObject jsonObject = new JSONObject(result);
            // JSONObject.get throws JSONException when the key is absent, so a response without
            // code goes straight to the catch and resultStatus stays null.
            Object code = jsonObject.get("code");
            // A JSON null comes back as JSONObject.NULL, which is not Java null and prints as
            // "null", so it passes this check.
            if (code != null && !TextUtils.isEmpty(code.toString())) {
                // Maps the whole response text, not just the code value, so ResultStatus reads its
                // fields from the top level. Gson's JsonSyntaxException is unchecked and this try
                // does not catch it.
                ResultStatus temp = gson.fromJson(result, ResultStatus.class);
                this.resultStatus = temp;
            }
        } catch (JSONException e) {
            // Only the message is logged; the instance is still returned, with resultStatus null.
            Logger.error(ResultInfo.class.getSimpleName(), "ResultInfo JSONException :" + e.getMessage());
        }
    }

    public ResultInfo(String result, Type type) {
        this.result = result;
        Gson gson = new Gson();
        try {

            JSONObject jsonObject = new JSONObject(result);
            // A missing code key throws here, before responseData is read, so data also stays null
            // even when responseData is present.
            Object code = jsonObject.get("code");
            if (code != null && !TextUtils.isEmpty(code.toString())) {
                ResultStatus temp = gson.fromJson(result, ResultStatus.class);
                this.resultStatus = temp;
            }

            // A missing responseData key throws at this point, which leaves data null while
            // keeping the resultStatus set just above.
            Object data2 = jsonObject.get("responseData");

            if (data2 != null && !TextUtils.isEmpty(data2.toString())) {
                // Parses the value's text with the caller's Type. For example, a TypeToken for
                // List<Wallpaper> reads a JSON array of wallpapers. A JSON null value prints as
                // "null" and yields a null T.
                T temp3 = gson.fromJson(data2.toString(), type);
                this.data = temp3;
            }
        } catch (JSONException e) {
            Logger.error(ResultInfo.class.getSimpleName(), "ResultInfo JSONException :" + e.getMessage());
        }
    }

    /**
     * Success only when code equals the string "0"; if parsing failed, resultStatus is null and
     * this returns false.
     */
    public boolean isSuccess() {
        return resultStatus != null && "0".equals(resultStatus.getCode());
    }

    /**
     * Returns null when parsing failed and resultStatus is null.
     */
    public String getMessage() {
        return resultStatus == null ? null : resultStatus.getMsg();
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public ResultStatus getResultStatus() {
        return resultStatus;
    }

    public void setResultStatus(ResultStatus resultStatus) {
        this.resultStatus = resultStatus;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "ResultInfo{" +
                "result='" + result + '\'' +
                ", resultStatus=" + resultStatus +
                ", data=" + data +
                '}';
    }
}
