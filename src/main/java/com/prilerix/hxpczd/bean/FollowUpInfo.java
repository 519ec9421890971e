/*
 * Holds one follow-up record as a serializable set of plain fields, each read and written only
 * through its getter and setter, with no checks, defaults or derived values. Values named like
 * scores are kept as Strings while counts and times are ints, so any arithmetic on score,
 * totalScore or fullMarks needs the caller to parse them first. Nested SectionShowsBean entries
 * hang off the sectionShows list, and toString flattens the whole record, nested list included,
 * into one line of text.
 */
package com.prilerix.hxpczd.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Implementing Serializable with no explicit serialVersionUID lets the JVM compute one from the
 * class shape, so adding, removing or retyping a field changes it and earlier serialized copies
 * then fail to read back.
 */
public class FollowUpInfo implements Serializable {

    /**
     * Each String field stays null until its setter runs, and toString then prints the word null
     * for it.
     */
    private String note;
    private String instructions;
    /**
     * The int fields default to 0 on a fresh object, so an unset answerTime, type, repeatTime,
     * createTime or repeatNum reads the same as an explicit 0.
     */
    private int answerTime;
    private String advice;
    private String dtPhone;
    private String piecewise;
    private int type;
    private String title;
    private String totalScore;
    private String ptPhone;
    private String score;
    private String answer;
    private String followUp_id;
    private int repeatTime;
    private int createTime;
    private String html;
    private int repeatNum;
    private String state;
    private String plan_id;
    private String timeUnit;
    /**
     * For serialization to succeed, the List implementation stored here must itself be
     * serializable; its SectionShowsBean elements already are.
     */
    private List<SectionShowsBean> sectionShows;
    private String fullMarks;

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getInstructions() {
        return instructions;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public int getAnswerTime() {
        return answerTime;
    }

    public void setAnswerTime(int answerTime) {
        this.answerTime = answerTime;
    }

    public String getAdvice() {
        return advice;
    }

    public void setAdvice(String advice) {
        this.advice = advice;
    }

    public String getDtPhone() {
        return dtPhone;
    }

    public void setDtPhone(String dtPhone) {
        this.dtPhone = dtPhone;
    }

    public String getPiecewise() {
        return piecewise;
    }

    public void setPiecewise(String piecewise) {
        this.piecewise = piecewise;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(String totalScore) {
        this.totalScore = totalScore;
    }

    public String getPtPhone() {
        return ptPhone;
    }

    public void setPtPhone(String ptPhone) {
        this.ptPhone = ptPhone;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getFollowUp_id() {
        return followUp_id;
    }

    public void setFollowUp_id(String followUp_id) {
        this.followUp_id = followUp_id;
    }

    public int getRepeatTime() {
        return repeatTime;
    }

    public void setRepeatTime(int repeatTime) {
        this.repeatTime = repeatTime;
    }

    public int getCreateTime() {
        return createTime;
    }

    public void setCreateTime(int createTime) {
        this.createTime = createTime;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public int getRepeatNum() {
        return repeatNum;
    }

    public void setRepeatNum(int repeatNum) {
        this.repeatNum = repeatNum;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPlan_id() {
        return plan_id;
    }

    public void setPlan_id(String plan_id) {
        this.plan_id = plan_id;
    }

    public String getTimeUnit() {
        return timeUnit;
    }

    public void setTimeUnit(String timeUnit) {
        this.timeUnit = timeUnit;
    }

    /**
     * Returns the stored list itself, not a copy, so changes the caller makes to it alter this
     * record.
     */
    public List<SectionShowsBean> getSectionShows() {
        return sectionShows;
    }

    /**
     * Keeps the caller's list reference as given; null is accepted and makes getSectionShows
     * return null.
     */
    public void setSectionShows(List<SectionShowsBean> sectionShows) {
        this.sectionShows = sectionShows;
    }

    public String getFullMarks() {
        return fullMarks;
    }

    public void setFullMarks(String fullMarks) {
        this.fullMarks = fullMarks;
    }

    @Override
    public String toString() {
        // Builds the text with +, so null Strings show as null and ints show as numbers.
        // sectionShows is rendered by the list's own toString, which prints each SectionShowsBean
        // in Object's default class-and-hash form because that class does not override toString.
        return "FollowUpInfo{" +
                "note='" + note + '\'' +
                ", instructions='" + instructions + '\'' +
                ", answerTime=" + answerTime +
                ", advice='" + advice + '\'' +
                ", dtPhone='" + dtPhone + '\'' +
                ", piecewise='" + piecewise + '\'' +
                ", type=" + type +
                ", title='" + title + '\'' +
                ", totalScore='" + totalScore + '\'' +
                ", ptPhone='" + ptPhone + '\'' +
                ", score='" + score + '\'' +
                ", answer='" + answer + '\'' +
                ", followUp_id='" + followUp_id + '\'' +
                ", repeatTime=" + repeatTime +
                ", createTime=" + createTime +
                ", html='" + html + '\'' +
                ", repeatNum=" + repeatNum +
                ", state='" + state + '\'' +
                ", plan_id='" + plan_id + '\'' +
                ", timeUnit='" + timeUnit + '\'' +
                ", sectionShows=" + sectionShows +
                ", fullMarks='" + fullMarks + '\'' +
                '}';
    }

    /**
     * Being static, this nested type needs no enclosing FollowUpInfo instance and holds no
     * reference to one. It repeats the outer class's instructions and piecewise names, so a record
     * carries those values both at top level and for each entry.
     */
    public static class SectionShowsBean implements Serializable{

        private String instructions;
        private String piecewise;

        public String getInstructions() {
            return instructions;
        }

        public void setInstructions(String instructions) {
            this.instructions = instructions;
        }

        public String getPiecewise() {
            return piecewise;
        }

        public void setPiecewise(String piecewise) {
            this.piecewise = piecewise;
        }
    }
}
