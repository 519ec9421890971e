/*
 * Checks where avatar taps in ECChatActivity lead for each role. Each case first befriends the two
 * seeded accounts and exchanges one message each way.
 */
package com.prilerix.hxpczd.chat;

import org.junit.Test;

import standin.phone.Phone;

import static org.junit.Assert.assertEquals;

/** A tap on an avatar in the chat opens that user's profile */
public class AvatarTest extends ChatTestBase {

    @Test
    public void doctorOpensThePatientsDataAndHisOwnProfile() {
        befriend(DOCTOR, PATIENT);
        // Dated a second earlier, so the received message is row 0 and the sent one is row 1.
        imSend(PATIENT, DOCTOR, "医生您好", System.currentTimeMillis() - 1000);
        Phone p = chatWithFriend(DOCTOR);
        send(p, "您好");
        waitForServer(p, DOCTOR, PATIENT, 2);
        tapAvatar(p, 0);
        waitForActivity(p, "PatientDataActivity");
        // The patient data page opens on top of the chat rather than going back to the one below
        // it.
        assertEquals("MainActivity > PatientDataActivity > ECChatActivity > PatientDataActivity", p.stack());
        p.back();
        waitForActivity(p, "ECChatActivity");
        tapAvatar(p, 1);
        waitForActivity(p, "DoctorInfoActivity");
    }

    @Test
    public void patientOpensTheDoctorsProfileButNotHisOwn() {
        befriend(DOCTOR, PATIENT);
        imSend(DOCTOR, PATIENT, "记得复诊", System.currentTimeMillis() - 1000);
        Phone p = chatWithFriend(PATIENT);
        send(p, "好的");
        waitForServer(p, DOCTOR, PATIENT, 2);
        tapAvatar(p, 1);
        // A patient's own avatar opens nothing, so the chat stays in front.
        p.waitSeconds(0.5);
        assertEquals("ECChatActivity", p.current().getClass().getSimpleName());
        tapAvatar(p, 0);
        waitForActivity(p, "DoctorInformationActivity");
    }
}
