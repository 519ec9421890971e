/*
 * Opens the QR code screen from Mine for the doctor and then the patient, and decodes the image
 * the server made for each. qrText asks the qrcode endpoint for the image path, loads the file
 * through loadImg, and reads it with ZXing.
 */
package com.prilerix.hxpczd.mine;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import standin.phone.Phone;
import standin.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** From the Mine row: my QR code, for both roles (scanning is tested with the contacts) */
public class MyQRCodeTest extends MineTestBase {

    /** The text of the QR code image the server made for phone */
    private String qrText(String phone) throws Exception {
        Store.Req get = new Store.Req();
        get.ep = "loadImg";
        get.query.put("path", value(call("qrcode", "phone", phone), "path"));
        // ImageIO decodes the bytes, and getRGB fills one packed int per pixel, row by row, which
        // is the layout RGBLuminanceSource takes.
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(server.store().handle(get).body));
        int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        RGBLuminanceSource source = new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels);
        // HybridBinarizer turns luminance into black and white before QRCodeReader locates the
        // code; decode throws if no code is found.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test
    public void doctorAndPatientSeeTheirQrCode() throws Exception {
        Phone p = mine(DOCTOR);
        p.tap("ll_mine_er_code");
        waitForActivity(p, "MyQRCodeActivity");
        waitForText(p, "tv_my_qr_code", "张明的二维码");
        assertTrue(loaded(p, "iv_qr_code"));
        // The decoded text is a role prefix, dt or pt, followed by the shared address and the
        // phone.
        assertEquals("dthttp://api.example:8099/pczd/appuser/" + DOCTOR, qrText(DOCTOR));

        switchTo(p, PATIENT);
        p.tap("ll_mine_er_code");
        waitForActivity(p, "MyQRCodeActivity");
        waitForText(p, "tv_my_qr_code", "王小乐的二维码");
        assertTrue(loaded(p, "iv_qr_code"));
        assertEquals("pthttp://api.example:8099/pczd/appuser/" + PATIENT, qrText(PATIENT));
    }
}
