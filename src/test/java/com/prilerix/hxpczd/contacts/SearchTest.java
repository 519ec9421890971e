package com.prilerix.hxpczd.contacts;

import org.junit.Test;

import standin.phone.Phone;

import static org.junit.Assert.assertEquals;

/** Searching my contacts */
public class SearchTest extends ContactsTestBase {

    /** A doctor finds a patient by remark and opens the patient's record; nothing found says so */
    @Test
    public void searchByRemarkThenNothingFound() {
        befriend(PATIENT, DOCTOR);
        assertEquals("0", call("modifyRemark", "originator", DOCTOR, "recipient", PATIENT, "note", "小乐")
                .get("result").getAsString());
        Phone p = relation(DOCTOR);
        p.tap("iv_fragment_relation_add");
        waitForActivity(p, "SearchActivity");
        p.enter("et_search_phone");
        waitForText(p, "请先输入要搜索的内容");

        p.type("et_search_phone", "小乐");
        p.enter("et_search_phone");
        waitForText(p, "王小乐 | 小乐");
        p.list("lv_list", 0);
        waitForActivity(p, "PatientDataActivity");
        waitForText(p, "王小乐");
        p.back();

        p.type("et_search_phone", "李四");
        p.enter("et_search_phone");
        waitForText(p, "未找到对应的好友");
    }

    /** The patient's side: the header's 搜索 finds a doctor by phone and opens the doctor's profile */
    @Test
    public void patientFindsDoctorByPhone() {
        befriend(PATIENT, DOCTOR);
        Phone p = relation(PATIENT);
        p.tap("tv_search");
        waitForActivity(p, "SearchActivity");
        p.type("et_search_phone", "0001");
        p.enter("et_search_phone");
        waitForText(p, "张明");
        p.list("lv_list", 0);
        waitForActivity(p, "DoctorInformationActivity");
        waitForText(p, "儿童呼吸科");
    }
}
