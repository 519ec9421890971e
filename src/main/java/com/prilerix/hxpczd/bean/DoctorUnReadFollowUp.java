package com.prilerix.hxpczd.bean;

/**
 * DoctorQuestionNaireAdapter 的列表项：一个随访方案（同 PlanBean）
 */
public class DoctorUnReadFollowUp extends PlanBean {
}
