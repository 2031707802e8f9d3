/*
 * Counts the ACTION_DOWN touches that reach this layout on each calendar day. Once a day's count
 * passes a threshold, the layout intercepts every touch, so its children (the ad banner) get none.
 * The count, the day and the threshold are static, so all instances share them. MainActivity
 * restores the day and count on create and saves them on pause.
 */
package jp.gr.java_conf.siranet.photoviewer;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import java.util.Date;

public class CustomRelativeLayout extends RelativeLayout {
    /**
     * Interception starts once touchNum is above this value: with 6, the seventh ACTION_DOWN of a
     * day and every event after it are intercepted.
     */
    static int threshold = 6;
    static int touchNum;
    static String lastDate;
    protected Context context;

    public CustomRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    private void initView(Context context, AttributeSet attrs, int defStyle) {
        this.context = context;
    }

    public String getLastDate() {
        return lastDate;
    }

    public int getThreshold() {
        return threshold;
    }

    public int getTouchNum() {
        return touchNum;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        //広告バナーへの不意のタッチを検知したら広告部分のレイアウトをインターセプトして、バナーへのイベントを無効にする
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            String today = (String) DateFormat.format("yyyyMMdd", new Date());
            // The yyyyMMdd strings are compared, so the first touch on a new day resets the count
            // before it is incremented. equals against a null lastDate is false, so an unset date
            // also resets it.
            if (!today.equals(lastDate)) {
                touchNum = 0;
                lastDate = today;
            }
            touchNum++;
        }
        // This is checked for every event, not only for ACTION_DOWN, so once the count is past the
        // threshold, all of that day's later gestures are kept from the children.
        return touchNum > threshold;
    }

    //広告部分のタッチした最終日、タッチ回数を設定する。アクティビティの一時停止時にSharedPreferencesに保存される。
    public void setAdTouchLastDate(String date) {
        lastDate = date;
    }

    public void setThreshold(int threshold) {
        CustomRelativeLayout.threshold = threshold;
    }

    public void setTouchNum(int touchNum) {
        CustomRelativeLayout.touchNum = touchNum;
    }
}
