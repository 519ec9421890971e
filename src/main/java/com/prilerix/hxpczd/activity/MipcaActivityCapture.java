// Stand-in for the camera QR scanner: a host has no camera, so this screen lists the pictures of the gallery folder and reads the QR code of the one tapped.
package com.prilerix.hxpczd.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.base.BaseActivity;
import com.prilerix.hxpczd.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * 扫一扫：从相册文件夹(设置 hxpczd.gallery，默认系统图片目录)选一张图片识别二维码，
 * 识别结果以 "result" 交给 RoleDetailsActivity
 */
public class MipcaActivityCapture extends BaseActivity {

    /**
     * Kept in the same order as the names shown in the list, so a tapped position indexes straight
     * into it.
     */
    private final List<File> images = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        ImageView iv_title_bar_back = (ImageView) findViewById(R.id.iv_title_bar_back);
        TextView tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
        TextView tv_capture_empty = (TextView) findViewById(R.id.tv_capture_empty);
        ListView lv_capture_images = (ListView) findViewById(R.id.lv_capture_images);
        tv_title_bar_title.setText("扫一扫");
        iv_title_bar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.tv_capture_input).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {// 不扫码，输入号码
                // Switches to manual phone search; finish keeps this screen out of the back stack.
                startActivity(new Intent(MipcaActivityCapture.this, PhoneSearchActivity.class));
                finish();
            }
        });

        List<String> names = new ArrayList<>();
        for (File file : listImages()) {
            images.add(file);
            names.add(file.getName());
        }
        // The empty hint appears when the folder is missing or unreadable, or holds no matching
        // pictures.
        tv_capture_empty.setVisibility(images.isEmpty() ? View.VISIBLE : View.GONE);
        lv_capture_images.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        lv_capture_images.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Decoding happens at tap time on the main thread. A picture without a readable
                // code leaves the user on the list with a toast.
                String result = decode(images.get(position));
                if (result == null) {
                    ToastUtils.showShort(MipcaActivityCapture.this, "未识别到二维码");
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("result", result);
                // The decoded text is passed unchanged as extra "result", and this screen closes
                // so Back skips it.
                startActivity(new Intent(MipcaActivityCapture.this, RoleDetailsActivity.class).putExtras(bundle));
                finish();
            }
        });
    }

    /**
     * 相册文件夹里的 png/jpg 图片，按文件名排序
     */
    private List<File> listImages() {
        String gallery = System.getProperty("hxpczd.gallery");
        // An unset or empty property falls back to the shared Pictures directory.
        File dir = gallery != null && gallery.length() > 0 ? new File(gallery)
                : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        List<File> list = new ArrayList<>();
        // listFiles returns null when the path does not exist or is not a directory; an empty list
        // is returned then.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return list;
        }
        // Files compare by path name, so the order is lexicographic; for example img10 sorts
        // before img2.
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName().toLowerCase();
            // The extension check is case-insensitive through lowercasing, so PHOTO.JPG qualifies,
            // and subdirectories are skipped.
            if (file.isFile() && (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg"))) {
                list.add(file);
            }
        }
        return list;
    }

    /**
     * 识别图片中的二维码，识别不到返回 null
     */
    private String decode(File file) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) {
            // decodeFile yields null for files that are not decodable images.
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width == 0 || height == 0) {
            return null;
        }
        // One int per pixel: a 1000 by 800 picture needs 800,000 ints, about 3.2 MB, on top of the
        // bitmap itself.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // The pixels are already copied into the array that the luminance source reads, so the
        // bitmap's memory can be released at once.
        bitmap.recycle();
        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER spends more time searching a whole photo for a code, and CHARACTER_SET makes
        // byte content be read as UTF-8.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            return result.getText();
        } catch (ReaderException e) {
            // ReaderException covers both "no code found" and a code that fails checksum or format
            // checks; every such case returns null.
            return null;
        }
    }
}
