/*
 * Checks the current-symptom screen: yes/no answers, the diagnosis choice, and three picture rows
 * that upload on submit. Pictures are added through the gallery selector from the last cell of a
 * row and removed with a cell's delete icon. submit confirms the dialog and waits for the success
 * toast. After each save, picture1, picture2 and picture3 hold the stored paths joined by ';', and
 * status asks the server whether a path loads. The last test makes the upload endpoint fail and
 * checks that nothing is saved.
 */
package com.prilerix.hxpczd.mine;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.prilerix.hxpczd.R;

import org.junit.Test;

import java.util.List;

import standin.phone.Phone;
import standin.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Current symptoms, diagnosis and photos; the photos full screen */
public class NowSymptomTest extends MineTestBase {

    /** The add cell of a picture row → the gallery → those rows → 完成 */
    private void addPictures(Phone p, String list, int... rows) {
        // The add cell is the adapter's last item, so its index is the count minus 1. With two
        // pictures the count is 3 and the add cell is index 2.
        p.list(list, ((AdapterView<?>) p.view(list)).getAdapter().getCount() - 1);
        waitForActivity(p, "MultiImageSelectorActivity");
        for (int row : rows) {
            // Each row index picks one gallery file: 0 to 2 give a.jpg to c.jpg, in the order they
            // were written.
            p.list("list", row);
        }
        // button1 finishes the selection and hands the files back to the symptom screen.
        p.tap("button1");
        waitForActivity(p, "NowSymptomActivity");
    }

    private View cell(Phone p, String list, int n, int id) {
        AdapterView<?> v = (AdapterView<?>) p.view(list);
        // Builds a fresh cell for position n from the adapter, without a reused view, and returns
        // its child with the given id. This lets the delete icon of position n be clicked without
        // finding it on screen.
        return v.getAdapter().getView(n, null, v).findViewById(id);
    }

    private void submit(Phone p) {
        p.tap("tv_submit_info");
        waitForText(p, "确认已核对信息，现在提交吗？");
        p.tap("button1");
        waitForActivity(p, "MainActivity");
        waitForText(p, "提交成功");
    }

    /**
     * Sends a loadImg request straight to the store and returns its status; 200 means the stored
     * path is served.
     */
    private int status(String path) {
        Store.Req get = new Store.Req();
        get.ep = "loadImg";
        get.query.put("path", path);
        return server.store().handle(get).status;
    }

    @Test
    public void patientAddsThenChangesSymptomsAndPhotosAndDoctorSeesThem() {
        befriend(PATIENT, DOCTOR);
        Phone p = mine(PATIENT);
        p.tap("ll_mine_now_symptom");
        waitForActivity(p, "NowSymptomActivity");
        p.tap("ll_cough");
        // Twelve answers with only the first one yes, after which the diagnosis question appears.
        answer(p, true, false, false, false, false, false, false, false, false, false, false, false);
        assertEquals("孩子目前诊断是", p.text("tv_title"));
        p.tap("ll_sex_female1");
        assertEquals("慢性咳嗽", p.text("tv_disease"));

        addPictures(p, "hlv_medical_record", 0, 1);
        // Each picture row shows its count against a limit of 9.
        assertEquals("本次就诊病历(2/9)", p.text("tv_medical_record"));
        addPictures(p, "hlv_pharmacy", 2);
        assertEquals("本次用药情况(1/9)", p.text("tv_pharmacy"));
        p.list("hlv_medical_record", 1);
        waitForActivity(p, "ShowImageActivity");
        // Opening the second picture shows 2/2 in the full-screen viewer.
        assertEquals("2/2", p.text("tv_count"));
        p.back();
        submit(p);

        JsonObject r = record(PATIENT);
        assertEquals("慢性咳嗽", value(r, "diagnosisType"));
        assertEquals("1", value(r, "cough"));
        assertEquals("0", value(r, "eczema"));
        // Current symptoms use the plain keys. The suffix-2 keys and picture2 stay null because
        // the past symptoms and the inspection row were never filled.
        assertNull(value(r, "cough2"));
        assertNull(value(r, "picture2"));
        String[] records = value(r, "picture1").split(";");
        assertEquals(2, records.length);
        assertEquals(200, status(records[0]));
        assertEquals(1, value(r, "picture3").split(";").length);
        String id = value(r, "existingSymptoms_id");

        p.waitSeconds(0.5);
        p.tap("ll_mine_now_symptom");
        waitForActivity(p, "NowSymptomActivity");
        assertEquals("慢性咳嗽", p.text("tv_disease"));
        assertEquals("本次就诊病历(2/9)", p.text("tv_medical_record"));
        // Polls up to 40 times at 0.1 s until the two saved pictures plus the add cell are loaded.
        for (int i = 0; i < 40 && ((AdapterView<?>) p.view("hlv_medical_record")).getAdapter().getCount() < 3; i++) {
            p.waitSeconds(0.1);
        }
        ImageView shown = (ImageView) cell(p, "hlv_medical_record", 1, R.id.im_gv_aandq);
        assertNotNull(((BitmapDrawable) shown.getDrawable()).getBitmap());
        // Deleting the first saved picture leaves one, shown as 1/9.
        cell(p, "hlv_medical_record", 0, R.id.im_gv_aandq_delate).performClick();
        p.settle();
        assertEquals("本次就诊病历(1/9)", p.text("tv_medical_record"));
        addPictures(p, "hlv_medical_record", 2);
        p.tap("ll_eczema");
        answer(p, true);
        p.tap("ll_sex_male");
        submit(p);

        r = record(PATIENT);
        assertEquals(id, value(r, "existingSymptoms_id"));
        assertEquals("支气管哮喘", value(r, "diagnosisType"));
        assertEquals("1", value(r, "eczema"));
        String[] now = value(r, "picture1").split(";");
        assertEquals(2, now.length);
        // The kept picture moves to the front with its old path. The new picture gets a fresh path
        // instead of the deleted one's.
        assertEquals(records[1], now[0]);
        assertNotEquals(records[0], now[1]);
        // The pharmacy row was not touched, so picture3 keeps its single entry.
        assertEquals(1, value(r, "picture3").split(";").length);

        switchTo(p, DOCTOR);
        openPatientData(p);
        waitForText(p, "tv_now_illness", "支气管哮喘");
        assertEquals("有", p.text("tv_patient_cough"));
        assertEquals("有", p.text("tv_patient_eczema"));
        p.list("hlv_record", 1);
        waitForActivity(p, "ShowImageActivity");
        assertEquals("2/2", p.text("tv_count"));
        List<String> images = p.current().getIntent().getStringArrayListExtra("images");
        // The doctor's viewer loads each picture from the server by its stored path, so the URL
        // ends with loadImg and that path.
        assertTrue(images.get(1).endsWith("loadImg?path=" + now[1]));
    }

    @Test
    public void deletingAPictureRemovesThatPicture() {
        Phone p = mine(PATIENT);
        p.tap("ll_mine_now_symptom");
        waitForActivity(p, "NowSymptomActivity");
        addPictures(p, "hlv_inspection_result", 0);
        // The two pictures are added in two rounds, a.jpg and then b.jpg.
        addPictures(p, "hlv_inspection_result", 1);
        assertEquals("检查结果单(2/9)", p.text("tv_result"));
        cell(p, "hlv_inspection_result", 0, R.id.im_gv_aandq_delate).performClick();
        p.settle();
        p.list("hlv_inspection_result", 0);
        waitForActivity(p, "ShowImageActivity");
        // Before submit the viewer shows local files, so the remaining picture is b.jpg once a.jpg
        // is deleted.
        assertTrue(p.current().getIntent().getStringArrayListExtra("images").get(0).endsWith("b.jpg"));
        p.back();
        submit(p);
        assertEquals(1, value(record(PATIENT), "picture2").split(";").length);

        // the last one deleted on a saved record: the record keeps none
        p.waitSeconds(0.5);
        p.tap("ll_mine_now_symptom");
        waitForActivity(p, "NowSymptomActivity");
        // Waits for the one saved picture plus the add cell.
        for (int i = 0; i < 40 && ((AdapterView<?>) p.view("hlv_inspection_result")).getAdapter().getCount() < 2; i++) {
            p.waitSeconds(0.1);
        }
        cell(p, "hlv_inspection_result", 0, R.id.im_gv_aandq_delate).performClick();
        p.settle();
        assertEquals("检查结果单(0/9)", p.text("tv_result"));
        submit(p);
        // Deleting the last picture saves an empty string, not the old path.
        assertEquals("", value(record(PATIENT), "picture2"));
    }

    /** An upload that fails stops the submit and says so; the pictures are not dropped behind a success */
    @Test
    public void failedUploadIsNotShownAsSaved() {
        Phone p = mine(PATIENT);
        p.tap("ll_mine_now_symptom");
        waitForActivity(p, "NowSymptomActivity");
        addPictures(p, "hlv_medical_record", 0);
        // From here the uploadImg endpoint is made to fail.
        network("uploadImg", 0, true);
        p.tap("tv_submit_info");
        waitForText(p, "确认已核对信息，现在提交吗？");
        p.tap("button1");
        waitForText(p, "提交失败，请稍后再试。");
        assertEquals("NowSymptomActivity", p.current().getClass().getSimpleName());
        // The screen stayed open after the failure toast, and picture1 is still absent from the
        // server record.
        assertNull(value(record(PATIENT), "picture1"));
    }
}
