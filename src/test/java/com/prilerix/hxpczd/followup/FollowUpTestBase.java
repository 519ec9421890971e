package com.prilerix.hxpczd.followup;

import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMMessage;
import com.prilerix.hxpczd.AppTestBase;
import com.prilerix.hxpczd.activity.ECChatActivity;
import com.prilerix.hxpczd.bean.FriendBean;


import standin.phone.Phone;

import static org.junit.Assert.assertEquals;

/**
 * Follow-up tests: the other side is prepared through the stand-in server's own endpoints (friendship, follow-ups,
 * answers); the plan used is seed plan 1 "哮喘控制评估" (3 choices, 2 sliders, 1 optional text; scored, 25 marks).
 */
public abstract class FollowUpTestBase extends AppTestBase {

    protected static final String PLAN1_ANSWER = "从未出现$偶尔$没有影响$未使用$控制良好$";
    protected static final String PLAN1_SELECTED = "[\"E\",\"D\",\"E\",\"E\",\"D\",\"\"]";



    /** Sends plan planId from doctor to patient as the server's sendFollowUp does for the app; the new id */
    protected String sendPlan(String doctor, String patient, String planId, String advice) {
        JsonObject o = call("sendFollowUp", "dtPhone", doctor, "ptPhone", patient, "plan_id", planId,
                "advice", advice);
        assertEquals("0", o.get("result").getAsString());
        return o.get("followUp_id").getAsString();
    }

    /** The patient's answer to plan 1 (23 of 25 marks) */
    protected void answerPlan1(String followUpId) {
        assertEquals("0", call("answerQuestions", "followUp_id", followUpId, "plan_id", "1", "answer", PLAN1_ANSWER,
                "selected", PLAN1_SELECTED).get("result").getAsString());
    }

    /** The doctor's follow-ups with patient in request state "1" (unanswered) or "2" (answered), newest first */
    protected JsonArray followUps(String doctor, String patient, String state) {
        return call("followUpList", "dtPhone", doctor, "ptPhone", patient, "state", state, "time", "0")
                .getAsJsonArray("list");
    }

    /** Opens the chat with friend the way the contact pages do (PatientDataActivity "发消息") */
    protected void openChat(Phone p, String me, String friend) {
        FriendBean.MembersBean bean = null;
        for (JsonElement e : call("myDoctorsOrPatients", "phone", me).getAsJsonArray("list")) {
            if (friend.equals(e.getAsJsonObject().get("recipient").getAsString())) {
                bean = new Gson().fromJson(e, FriendBean.MembersBean.class);
            }
        }
        Intent intent = new Intent(p.current(), ECChatActivity.class);
        intent.putExtra("userId", friend);
        intent.putExtra("chatType", EMMessage.ChatType.Chat);
        intent.putExtra("bean", bean);
        p.current().startActivity(intent);
        p.settle();
        waitForActivity(p, "ECChatActivity");
    }

    /** Answers plan 1 in the questionnaire list listId as the patient would (23 of 25 marks) */
    protected void fillPlan1(Phone p, String listId) {
        p.tapIn(listId, 0, "E、从未出现");
        p.tapIn(listId, 1, "D、偶尔");
        p.tapIn(listId, 2, "E、没有影响");
        p.typeIn(listId, 3, "seekbar", "4");
        p.typeIn(listId, 4, "seekbar", "3");
        p.typeIn(listId, 5, "et_answer", "最近睡得好");
    }

    /**
     * Opens the Relation tab's 消息 list (conversation list with the follow-up header) and pulls it down: the first
     * visit's coach marks stop the main screen, which cancels the header's count requests when they are slow.
     */
    protected void openMessages(Phone p) {
        p.tap("tv_main_relation");
        closeGuides(p);
        p.tap("tv_fragment_relation_follow_up");
        closeGuides(p);
        p.pull("ease_conversation_refresh");
        p.waitSeconds(0.5);
    }

    /** Starts an activity from the current screen, like ./start NAME key=value ... does */
    protected void start(Phone p, Class<?> activity, String... extras) {
        Intent intent = new Intent(p.current(), activity);
        for (int i = 0; i + 1 < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        p.current().startActivity(intent);
        p.settle();
        waitForActivity(p, activity.getSimpleName());
    }
}
