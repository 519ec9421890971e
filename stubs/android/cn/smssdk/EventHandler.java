// Stand-in for the Mob SMSSDK (cn.smssdk): receives the results of SMS requests.
package cn.smssdk;

public class EventHandler {

    /** Called on a background thread; result is SMSSDK.RESULT_COMPLETE or RESULT_ERROR with a Throwable as data. */
    public void afterEvent(int event, int result, Object data) {
    }
}
