package com.prilerix.hxpczd.contacts;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;


import standin.phone.Phone;
import standin.server.Images;
import standin.server.Store;

import static org.junit.Assert.assertEquals;

/** Adding by scanning a QR code (the scanner reads a picture of the gallery folder) */
public class QrCodeTest extends ContactsTestBase {

    private File gallery;

    @Before
    public void gallery() throws Exception {
        gallery = Files.createTempDirectory("gallery").toFile();
        System.setProperty("hxpczd.gallery", gallery.getPath());
    }

    @After
    public void noGallery() {
        System.clearProperty("hxpczd.gallery");
        for (File f : gallery.listFiles()) {
            f.delete();
        }
        gallery.delete();
    }

    /** The picture the server made for phone's QR code, as the app loads it */
    private byte[] qrPicture(String phone) {
        Store.Req req = new Store.Req();
        req.ep = "loadImg";
        req.query.put("path", call("qrcode", "phone", phone).get("path").getAsString());
        return server.store().handle(req).body;
    }

    /** A doctor scans a patient's code, sees the patient and asks; the request reaches the patient */
    @Test
    public void doctorScansPatientCode() throws Exception {
        Files.write(new File(gallery, "patient.png").toPath(), qrPicture(PATIENT));
        Phone p = relation(DOCTOR);
        p.tap("tv_scanner");
        waitForActivity(p, "MipcaActivityCapture");
        p.list("lv_capture_images", 0);
        waitForActivity(p, "RoleDetailsActivity");
        waitForText(p, "A20150101");
        p.tap("btn_add");
        waitForActivity(p, "VerificationInformationActivity");
        p.type("et_information", "我是张医生");
        p.tap("tv_send");
        waitForText(p, "好友请求发送成功");
        assertEquals(DOCTOR, call("newMyDoctorsOrPatients", "phone", PATIENT).getAsJsonArray("list").get(0)
                .getAsJsonObject().get("originator").getAsString());
    }

    /** The patient's side: a doctor's code leads to 添加医生; typing the phone instead leads there too */
    @Test
    public void patientScansDoctorCodeOrTypesThePhone() throws Exception {
        Files.write(new File(gallery, "doctor.png").toPath(), qrPicture(DOCTOR));
        Phone p = relation(PATIENT);
        p.tap("iv_scanner");
        p.tap("tv_pop_add_friend");
        p.tap("iv_scanner");
        waitForActivity(p, "MipcaActivityCapture");
        p.list("lv_capture_images", 0);
        waitForActivity(p, "AddDoctorActivity");
        waitForText(p, "儿童哮喘、慢性咳嗽的诊断与长期管理");
        p.back();

        p.tap("iv_scanner");
        waitForActivity(p, "MipcaActivityCapture");
        p.tap("tv_capture_input");
        waitForActivity(p, "PhoneSearchActivity");
        p.type("et_search_phone", DOCTOR);
        p.enter("et_search_phone");
        waitForActivity(p, "AddDoctorActivity");
        waitForText(p, "张明");
        p.tap("btn_add_doctor");
        waitForActivity(p, "VerificationInformationActivity");
        p.type("et_information", "王小乐的家长");
        p.tap("tv_send");
        waitForText(p, "好友请求发送成功");
        assertEquals(PATIENT, call("newMyDoctorsOrPatients", "phone", DOCTOR).getAsJsonArray("list").get(0)
                .getAsJsonObject().get("originator").getAsString());
    }

    /** A friend's code opens the friend's page (the scanner's screens hand a ContactsBean to it) on both sides */
    @Test
    public void friendsCodeOpensTheirPage() throws Exception {
        befriend(PATIENT, DOCTOR);
        Files.write(new File(gallery, "doctor.png").toPath(), qrPicture(DOCTOR));
        Files.write(new File(gallery, "patient.png").toPath(), qrPicture(PATIENT));
        Phone p = relation(DOCTOR);
        p.tap("tv_scanner");
        waitForActivity(p, "MipcaActivityCapture");
        p.list("lv_capture_images", rowOf(p, "lv_capture_images", "patient.png"));
        waitForActivity(p, "PatientDataActivity");
        waitForText(p, "tv_patient_name TextView \"王小乐\"");

        switchTo(p, PATIENT);
        p.tap("tv_scanner");
        waitForActivity(p, "MipcaActivityCapture");
        p.list("lv_capture_images", rowOf(p, "lv_capture_images", "doctor.png"));
        waitForActivity(p, "DoctorInformationActivity");
        waitForText(p, "市儿童医院");
    }

    /** A picture without a code, and a code that isn't the app's */
    @Test
    public void foreignPicturesAreRefused() throws Exception {
        Files.write(new File(gallery, "a-photo.png").toPath(), Images.solid("#3366cc", 120, 120));
        Files.write(new File(gallery, "b-other.png").toPath(), Images.qr("https://example.org/", 300));
        Phone p = relation(DOCTOR);
        p.tap("tv_scanner");
        waitForActivity(p, "MipcaActivityCapture");
        p.list("lv_capture_images", 0);
        waitForText(p, "未识别到二维码");
        p.list("lv_capture_images", 1);
        waitForText(p, "不是系统二维码");
        waitForActivity(p, "MainActivity");
    }
}
