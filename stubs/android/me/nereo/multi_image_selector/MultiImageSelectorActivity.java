// Stand-in for the multi-image-selector library (me.nereo.multi_image_selector): lists the images of a folder to pick from.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The folder is the system property hxpczd.gallery (default: the public Pictures folder); its
 * .jpg/.jpeg/.png files are listed by name. Rows of the list (android.R.id.list) toggle a file, the
 * button android.R.id.button1 returns the chosen absolute paths. No camera tile in this stand-in.
 */
public class MultiImageSelectorActivity extends Activity {

    public static final String EXTRA_RESULT = "select_result";
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";

    private final List<File> images = new ArrayList<File>();
    private ListView list;
    private Button ok;
    private int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        count = Math.max(1, getIntent().getIntExtra(EXTRA_SELECT_COUNT, 9));
        loadImages();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("选择图片");
        title.setTextSize(18);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        title.setPadding(pad, pad, pad, pad);
        root.addView(title);

        list = new ListView(this);
        list.setId(android.R.id.list);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        List<String> names = new ArrayList<String>();
        for (File f : images) {
            names.add(f.getName());
        }
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        TextView empty = new TextView(this);
        empty.setText("没有图片");
        empty.setPadding(pad, pad, pad, pad);
        empty.setVisibility(View.GONE);
        root.addView(empty);
        list.setEmptyView(empty);

        ok = new Button(this);
        ok.setId(android.R.id.button1);
        root.addView(ok);
        setContentView(root);

        ArrayList<String> origin = getIntent().getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST);
        if (origin != null) {
            for (int i = 0; i < images.size(); i++) {
                if (origin.contains(images.get(i).getAbsolutePath()) && checkedCount() < count) {
                    list.setItemChecked(i, true);
                }
            }
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With a count of one, this stub swaps the choice and waits for the button. The
                // library refuses picks past its limit in multi mode and returns at once in single
                // mode.
                if (list.isItemChecked(position) && checkedCount() > count) {
                    if (count == 1) {
                        // Single choice: the new file replaces the old one.
                        list.clearChoices();
                        list.setItemChecked(position, true);
                    } else {
                        list.setItemChecked(position, false);
                        Toast.makeText(MultiImageSelectorActivity.this, "最多选择" + count + "张图片", Toast.LENGTH_SHORT).show();
                    }
                }
                updateButton();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> result = new ArrayList<String>();
                SparseBooleanArray checked = list.getCheckedItemPositions();
                for (int i = 0; i < images.size(); i++) {
                    if (checked.get(i)) {
                        result.add(images.get(i).getAbsolutePath());
                    }
                }
                // The button stays enabled here, and an empty pick gets a toast; the library's
                // picker disables its done button until an image is chosen.
                if (result.isEmpty()) {
                    Toast.makeText(MultiImageSelectorActivity.this, "请选择图片", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent data = new Intent();
                data.putStringArrayListExtra(EXTRA_RESULT, result);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        updateButton();
    }

    /**
     * The library reads images from the MediaStore, newest first, while this stub lists one folder
     * sorted by path.
     */
    private void loadImages() {
        String folder = System.getProperty("hxpczd.gallery");
        File dir = folder != null ? new File(folder)
                : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File f : files) {
            String name = f.getName().toLowerCase();
            if (f.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))) {
                images.add(f);
            }
        }
    }

    private int checkedCount() {
        int n = 0;
        SparseBooleanArray checked = list.getCheckedItemPositions();
        for (int i = 0; i < images.size(); i++) {
            if (checked.get(i)) {
                n++;
            }
        }
        return n;
    }

    private void updateButton() {
        ok.setText("完成(" + checkedCount() + "/" + count + ")");
    }
}
