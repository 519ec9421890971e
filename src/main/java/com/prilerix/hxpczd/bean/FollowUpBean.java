/*
 * Serializable, read-only record of one follow-up, tying it to a plan and carrying its title,
 * state, times, answer, advice, both parties' phones, repeat settings and scores. The int repeat
 * fields stay 0 when nothing fills them, while the String fields stay null.
 */
package com.prilerix.hxpczd.bean;

import java.io.Serializable;

/**
 * 随访（followUpList / followUpDetails 的项）。createTime 与 answerTime 以字符串保存（秒）。
 */
public class FollowUpBean implements Serializable {

    private String followUp_id;
    private String plan_id;
    private String title;
    private String state;
    /**
     * Held as text, so it must be parsed to a number before it can become a date, as the
     * formatSeconds helpers do with their seconds text.
     */
    private String createTime;
    private String answerTime;
    private String answer;
    private String advice;
    private String dtPhone;
    private String ptPhone;
    private int repeatTime;
    private int repeatNum;
    private String timeUnit;
    private String fullMarks;
    private String totalScore;

    public String getFollowUp_id() {
        return followUp_id;
    }

    public String getPlan_id() {
        return plan_id;
    }

    public String getTitle() {
        return title;
    }

    public String getState() {
        return state;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getAnswerTime() {
        return answerTime;
    }

    public String getAnswer() {
        return answer;
    }

    public String getAdvice() {
        return advice;
    }

    public String getDtPhone() {
        return dtPhone;
    }

    public String getPtPhone() {
        return ptPhone;
    }

    public int getRepeatTime() {
        return repeatTime;
    }

    public int getRepeatNum() {
        return repeatNum;
    }

    public String getTimeUnit() {
        return timeUnit;
    }

    public String getFullMarks() {
        return fullMarks;
    }

    public String getTotalScore() {
        return totalScore;
    }
}
