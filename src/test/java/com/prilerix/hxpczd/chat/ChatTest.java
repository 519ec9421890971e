/*
 * Exercises one-to-one chat between the seeded doctor and patient: text both ways, a message
 * arriving while the chat is open, a picture and a voice clip, and the ECMainActivity entry screen
 * with and without a login. Each case checks the screen and, through texts, the order of messages
 * the server stored.
 */
package com.prilerix.hxpczd.chat;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import standin.phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** 1:1 chat between a doctor and a patient (+ ECMainActivity) */
public class ChatTest extends ChatTestBase {

    @Test
    public void textTravelsFromDoctorToPatientAndBack() {
        befriend(DOCTOR, PATIENT);
        Phone doctor = chatWithFriend(DOCTOR);
        doctor.tap("ease_more");
        // The doctor's extend menu offers follow-up plans and quick replies; the patient's menu,
        // checked below, does not.
        waitForText(doctor, "随访方案");
        assertTrue(doctor.screen().contains("快捷回复"));
        send(doctor, "今天咳嗽好些了吗？");
        waitForServer(doctor, DOCTOR, PATIENT, 1);
        assertTrue(doctor.screen().contains("今天咳嗽好些了吗？"));

        Phone patient = conversations(PATIENT);
        waitForText(patient, "今天咳嗽好些了吗？");
        patient.list("ease_conversation_list", 1);
        waitForActivity(patient, "ECChatActivity");
        assertEquals(DOCTOR, patient.text("ease_title"));
        assertTrue(patient.screen().contains("今天咳嗽好些了吗？"));
        patient.tap("ease_more");
        patient.waitSeconds(0.5);
        assertFalse(patient.screen().contains("随访方案"));
        send(patient, "好多了，谢谢医生");
        waitForServer(patient, DOCTOR, PATIENT, 2);
        // The server holds both messages in the order they were sent.
        assertEquals(Arrays.asList("今天咳嗽好些了吗？", "好多了，谢谢医生"), texts(DOCTOR, PATIENT));

        Phone again = conversations(DOCTOR);
        waitForText(again, "好多了，谢谢医生");
    }

    @Test
    public void messageArrivesInTheOpenChat() {
        befriend(DOCTOR, PATIENT);
        Phone doctor = chatWithFriend(DOCTOR);
        imSend(PATIENT, DOCTOR, "孩子晚上又喘了", System.currentTimeMillis());
        waitForText(doctor, "孩子晚上又喘了");
        // The incoming message joins the open list once, not twice.
        assertEquals(1, rows(messages(doctor)));
    }

    @Test
    public void pictureAndVoiceAreSentAndReceived() throws Exception {
        befriend(DOCTOR, PATIENT);
        File gallery = Files.createTempDirectory("gallery").toFile();
        // A 40 × 30 PNG in a fresh temp folder, which hxpczd.gallery points the picker at.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File(gallery, "a.png"));
        System.setProperty("hxpczd.gallery", gallery.getAbsolutePath());
        Phone patient = chatWithFriend(PATIENT);
        patient.tap("ease_more");
        try {
            patient.tap("ease_extend_item_2");
        } finally {
            System.clearProperty("hxpczd.gallery");
        }
        patient.tap("ease_voice");
        waitForServer(patient, PATIENT, DOCTOR, 2);
        assertEquals(Arrays.asList("[img]", "[voice]"), texts(PATIENT, DOCTOR));

        Phone doctor = conversations(DOCTOR);
        waitForText(doctor, "[语音]");
        doctor.list("ease_conversation_list", 1);
        waitForActivity(doctor, "ECChatActivity");
        // The voice bubble shows a one-second duration.
        assertTrue(doctor.screen().contains("语音 1″"));
        doctor.tapIn("ease_message_list", 1, "ease_bubble");
        doctor.waitSeconds(1.5);
        // Playback counts as working when no failure toast appears.
        assertNotEquals("无法播放语音", doctor.toast());
        ImageView image = (ImageView) inRow(doctor, 0, "ease_image");
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
        // The received image is decoded at the sent width of 40 px.
        assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void demoScreenOpensTheChatWhenLoggedIn() {
        login(PATIENT, PASSWORD);
        Phone p = Phone.launch(com.prilerix.hxpczd.activity.ECMainActivity.class);
        p.tap("btn_chat");
        waitForActivity(p, "ECChatActivity");
        // With a login, the entry screen opens a chat titled test_user.
        assertEquals("test_user", p.text("ease_title"));
    }

    @Test
    public void demoScreenClosesWithoutALogin() {
        Phone p = Phone.launch(com.prilerix.hxpczd.activity.ECMainActivity.class);
        p.tap("btn_chat");
        // Without a login, the entry screen closes itself and leaves no activity.
        assertEquals(null, p.current());
    }
}
