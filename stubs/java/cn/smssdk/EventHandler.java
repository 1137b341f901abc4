// Stand-in for the SMSSDK EventHandler (not served): receives SMSSDK events (see the SMSSDK constants).
package cn.smssdk;

public abstract class EventHandler {

    /**
     * Called on the thread that called SMSSDK. On RESULT_COMPLETE of a submitted code, data is a
     * HashMap with "country" and "phone"; on RESULT_ERROR it is a Throwable whose message is a
     * JSON object with "status" and "detail".
     */
    public abstract void afterEvent(int event, int result, Object data);
}
