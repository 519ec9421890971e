/*
 * Read-only record of one questionnaire item: its question and explanation text, a type string,
 * the answer options packed into one string, and a mandatory flag.
 */
package com.prilerix.hxpczd.bean;

/**
 * 问卷题目（questionList 列表项）。options 以 ";" 分隔，mandatory 为 1 表示必答
 */
public class QuestionnaireBean {

    private String qid;
    private String content;
    private String the_explain;
    private String type;
    /**
     * All options arrive as one string, so callers must split it on ';' themselves before showing
     * choices.
     */
    private String options;
    private int mandatory;

    public String getQid() {
        return qid;
    }

    public String getContent() {
        return content;
    }

    public String getThe_explain() {
        return the_explain;
    }

    public String getType() {
        return type;
    }

    public String getOptions() {
        return options;
    }

    public int getMandatory() {
        return mandatory;
    }
}
