package standin.phone;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AbsSpinner;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone of the start: runs the app's activities under Robolectric (paused looper) and operates them the way a
 * finger would. Activities started by the app are built and set up from their Intent and kept on a stack; finished
 * ones are popped and their result goes to the one below. Used by PhoneMain (terminal) and by the tests.
 */
public class Phone {

    public static final String APP = "com.prilerix.hxpczd";
    private static final long STEP_MS = 50;
    private static final int MAX_ROWS = 100;
    private static final int DRAG_STEPS = 10;
    private static final float PULL_DP = 150;

    /** One started activity */
    private static class Entry {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;
        boolean stopped;
        /** Finished activities (started for result by this one) whose result waits until this one comes back */
        final List<Entry> results = new ArrayList<Entry>();

        Entry(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }

        Activity activity() {
            return controller.get();
        }
    }

    private final List<Entry> stack = new ArrayList<Entry>();
    private final List<String> notes = new ArrayList<String>();
    private final Browser browser = new Browser();
    private Intent outside;
    private boolean denyPermissions;
    private int toastCount;
    private String toastText;
    private long toastUntil;
    private boolean toastPrinted = true;

    /**
     * The phone's speaker for Robolectric's MediaPlayer: it plays a WAV clip file for as long as its data lasts;
     * a source it cannot read fails as on a phone
     */
    private static final ShadowMediaPlayer.MediaInfoProvider CLIPS = new ShadowMediaPlayer.MediaInfoProvider() {
        @Override
        public ShadowMediaPlayer.MediaInfo get(DataSource source) {
            byte[] head = new byte[44];
            try {
                java.lang.reflect.Field path = DataSource.class.getDeclaredField("dataSource");
                path.setAccessible(true);
                File file = new File(String.valueOf(path.get(source)));
                DataInputStream in = new DataInputStream(new FileInputStream(file));
                try {
                    in.readFully(head);
                } finally {
                    in.close();
                }
                ByteBuffer b = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
                String riff = new String(head, 0, 4, StandardCharsets.US_ASCII);
                String wave = new String(head, 8, 4, StandardCharsets.US_ASCII);
                // Only a RIFF/WAVE file gets a length here, so MP3 or any other format fails to
                // play, while a phone's MediaPlayer plays such formats too.
                if (!"RIFF".equals(riff) || !"WAVE".equals(wave) || b.getInt(28) <= 0) {
                    return null;
                }
                long data = "data".equals(new String(head, 36, 4, StandardCharsets.US_ASCII))
                        ? b.getInt(40) & 0xffffffffL : file.length() - head.length;
                return new ShadowMediaPlayer.MediaInfo((int) (data * 1000 / b.getInt(28)), 0);
            } catch (Exception unreadable) {
                return null;
            }
        }
    };

    // ---------------------------------------------------------------- start

    public static Phone launch(Class<? extends Activity> activityClass) {
        return launch(new Intent(RuntimeEnvironment.getApplication(), activityClass));
    }

    public static Phone launch(Intent intent) {
        ShadowMediaPlayer.setMediaInfoProvider(CLIPS);
        Phone phone = new Phone();
        phone.toastCount = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size();
        phone.start(intent, -1);
        phone.settle();
        return phone;
    }

    /**
     * The user opens the app again from the launcher after it has closed: what it stored (preferences, databases,
     * files) stays, its launcher activity starts
     */
    public void reopen() {
        if (!stack.isEmpty()) {
            throw new IllegalStateException("the app is open (back closes it)");
        }
        start(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(APP), -1);
        settle();
    }

    /** The top started activity (null when the app has closed) */
    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity();
    }

    /** The activities from bottom to top, e.g. "MainActivity > SearchActivity" */
    public String stack() {
        StringBuilder sb = new StringBuilder();
        for (Entry e : stack) {
            sb.append(sb.length() == 0 ? "" : " > ").append(e.activity().getClass().getSimpleName());
        }
        return sb.toString();
    }

    /** The last Intent the app sent outside itself (phone call, browser, ...), or null */
    public Intent outside() {
        return outside;
    }

    /** How the user answers the system's permission requests from now on: allow (default) or deny */
    public void denyPermissions(boolean deny) {
        denyPermissions = deny;
    }

    // ---------------------------------------------------------------- touch

    /** Clicks the visible view with that id (a dialog or popup first, then the activity) */
    public void tap(String idName) {
        click(view(idName), idName, false);
        settle();
    }

    public void longTap(String idName) {
        click(view(idName), idName, true);
        settle();
    }

    /** Puts the text into the field with that id */
    public void type(String idName, String text) {
        View v = view(idName);
        if (!(v instanceof TextView)) {
            throw new IllegalArgumentException("not a text field: " + idName);
        }
        v.requestFocus();
        ((TextView) v).setText(text);
        if (v instanceof EditText) {
            ((EditText) v).setSelection(((EditText) v).getText().length());
        }
        settle();
    }

    /** The keyboard's action key (search, done, ...) in the field with that id: its imeOptions action, else Enter */
    public void enter(String idName) {
        View v = view(idName);
        if (!(v instanceof TextView)) {
            throw new IllegalArgumentException("not a text field: " + idName);
        }
        int action = ((TextView) v).getImeOptions() & EditorInfo.IME_MASK_ACTION;
        if (action != EditorInfo.IME_ACTION_UNSPECIFIED && action != EditorInfo.IME_ACTION_NONE) {
            ((TextView) v).onEditorAction(action);
        } else {
            v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        }
        settle();
    }

    /**
     * A finger drawn from the middle of the view with that id by dx, dy (dp) through the window's touch dispatch:
     * e.g. -200 0 turns a pager to its next page, 0 -150 pushes a list up (load more at its end)
     */
    public void drag(String idName, float dxDp, float dyDp) {
        drag(view(idName), dxDp, dyDp);
    }

    /** The same across row n of the list with that id (e.g. -150 0 opens the row's swipe menu) */
    public void dragRow(String listId, int n, float dxDp, float dyDp) {
        View v = listIn(view(listId));
        if (v == null || n < 0 || n >= rowCount(v)) {
            throw new IllegalArgumentException("no row " + n + " in " + listId);
        }
        if (v instanceof RecyclerView && ((RecyclerView) v).findViewHolderForAdapterPosition(n) == null) {
            ((RecyclerView) v).scrollToPosition(n);
            layoutNow((RecyclerView) v);
        }
        drag(rowView(v, n), dxDp, dyDp);
    }

    private void drag(View v, float dxDp, float dyDp) {
        float density = v.getResources().getDisplayMetrics().density;
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        View root = v.getRootView();
        long down = SystemClock.uptimeMillis();
        touch(root, down, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= DRAG_STEPS; i++) {
            frames(16);
            touch(root, down, MotionEvent.ACTION_MOVE, x + dxDp * density * i / DRAG_STEPS,
                    y + dyDp * density * i / DRAG_STEPS);
        }
        touch(root, down, MotionEvent.ACTION_UP, x + dxDp * density, y + dyDp * density);
        frames(1500);
        settle();
    }

    /**
     * Lets ms of looper time pass a millisecond at a time, running what falls due: a scroll animation that posts
     * itself again at once (e.g. a pull-to-refresh header going back) sees its clock move and ends
     */
    private static void frames(long ms) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long t = 0; t < ms; t++) {
            ShadowSystemClock.advanceBy(1, TimeUnit.MILLISECONDS);
            for (int k = 0; k < 100 && !looper.isIdle(); k++) {
                looper.runOneTask();
            }
        }
    }

    private static void touch(View root, long downTime, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        root.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Pulls down the SwipeRefreshLayout with that id, around it or inside it (refresh gesture); other views: a drag down */
    public void pull(String idName) {
        View v = view(idName);
        View t = v;
        while (t != null && !(t instanceof SwipeRefreshLayout)) {
            t = t.getParent() instanceof View ? (View) t.getParent() : null;
        }
        if (t == null && v instanceof ViewGroup) {
            for (int i = 0; t == null && i < ((ViewGroup) v).getChildCount(); i++) {
                View c = ((ViewGroup) v).getChildAt(i);
                t = c instanceof SwipeRefreshLayout ? c : null;
            }
        }
        if (t == null) {
            drag(v, 0, PULL_DP);
            return;
        }
        // No finger movement happens here, so there is no header animation and no distance
        // threshold. The listener is read from the layout's private field and called by hand,
        // because setRefreshing(true) on its own does not call it.
        try {
            java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            SwipeRefreshLayout.OnRefreshListener listener = (SwipeRefreshLayout.OnRefreshListener) f.get(t);
            ((SwipeRefreshLayout) t).setRefreshing(true);
            if (listener != null) {
                listener.onRefresh();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        settle();
    }

    /** The back key, to the top window (dialog, popup or activity) */
    public void back() {
        List<View> windows = windows();
        if (windows.isEmpty()) {
            throw new IllegalStateException("the app has closed");
        }
        View top = windows.get(windows.size() - 1);
        Activity a = current();
        if (top == a.getWindow().peekDecorView()) {
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else {
            Dialog dialog = dialogOf(top);
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            if (dialog != null) {
                dialog.onBackPressed();
            } else if (popup != null && popup.isShowing() && popup.getContentView() != null
                    && popup.getContentView().getRootView() == top) {
                // The popup is dismissed whether or not it is focusable, while on a phone a popup
                // that is not focusable does not get the back key and the activity receives it
                // instead.
                popup.dismiss();
            } else {
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
        }
        settle();
    }

    /** Taps row n of the list with that id (or of the first list inside that view) */
    public void list(String idName, int n) {
        row(idName, n, false);
    }

    public void longList(String idName, int n) {
        row(idName, n, true);
    }

    /** Taps the view with id viewId (or that text, e.g. a choice "A、有") inside row n of the list listId */
    public void tapIn(String listId, int n, String viewId) {
        click(inRow(listId, n, viewId), viewId, false);
        settle();
    }

    /** Types into the field with id viewId inside row n of the list listId; on a slider, drags it to position text */
    public void typeIn(String listId, int n, String viewId, String text) {
        View inner = inRow(listId, n, viewId);
        if (inner instanceof SeekBar) {
            ((SeekBar) inner).setProgress(Integer.parseInt(text.trim()));
        } else if (inner instanceof EditText) {
            inner.requestFocus();
            ((EditText) inner).setText(text);
            ((EditText) inner).setSelection(text.length());
        } else {
            throw new IllegalArgumentException("not a text field or slider: " + viewId);
        }
        settle();
    }

    private View inRow(String listId, int n, String viewId) {
        View v = listIn(view(listId));
        if (v == null) {
            throw new IllegalArgumentException("not a list: " + listId);
        }
        int count = rowCount(v);
        if (n < 0 || n >= count) {
            throw new IllegalArgumentException("no row " + n + " in " + listId + " (" + count + " rows)");
        }
        View row = rowView(v, n);
        View inner = null;
        for (Integer id : ids(viewId)) {
            inner = inner != null ? inner : findVisible(row, id);
        }
        if (inner == null) {
            ArrayList<View> found = new ArrayList<View>();
            row.findViewsWithText(found, viewId, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            for (View f : found) {
                boolean same = f instanceof TextView && viewId.contentEquals(((TextView) f).getText());
                inner = inner == null && f.isEnabled() && (same || viewId.contentEquals(f.getContentDescription())) ? f : inner;
            }
        }
        if (inner == null) {
            throw new IllegalArgumentException("no such id or text in row " + n + ": " + viewId);
        }
        return inner;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private void row(String idName, int n, boolean longPress) {
        View v = listIn(view(idName));
        if (v == null) {
            throw new IllegalArgumentException("not a list: " + idName);
        }
        int count = rowCount(v);
        if (n < 0 || n >= count) {
            throw new IllegalArgumentException("no row " + n + " in " + idName + " (" + count + " rows)");
        }
        if (v instanceof AbsSpinner) {
            ((AbsSpinner) v).setSelection(n);
        } else if (v instanceof AdapterView) {
            AdapterView av = (AdapterView) v;
            View row = rowView(v, n);
            long id = av.getAdapter().getItemId(n);
            if (!longPress) {
                // a row that listens itself takes the touch; one the list does not handle passes it to its first
                // listening view (e.g. the main part of an expandable list's child row)
                View inner = row.hasOnClickListeners() ? row : null;
                if (inner == null && !av.performItemClick(row, n, id)) {
                    inner = listening(row, false);
                }
                if (inner != null) {
                    click(inner, idName + " row " + n, false);
                }
            } else if (av.getOnItemLongClickListener() != null) {
                av.getOnItemLongClickListener().onItemLongClick(av, row, n, id);
            } else {
                // a row without a long-click of its own: the press lands on the part in it that has one
                View inner = row.isLongClickable() ? row : listening(row, true);
                click(inner != null ? inner : row, idName + " row " + n, true);
            }
        } else {
            RecyclerView rv = (RecyclerView) v;
            RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(n);
            if (holder == null) {
                rv.scrollToPosition(n);
                layoutNow(rv);
                holder = rv.findViewHolderForAdapterPosition(n);
            }
            View item = holder != null ? holder.itemView : rowView(v, n);
            if (longPress ? !item.isLongClickable() : !item.hasOnClickListeners()) {
                View inner = listening(item, longPress);
                item = inner != null ? inner : item;
            }
            click(item, idName + " row " + n, longPress);
        }
        settle();
    }

    // ---------------------------------------------------------------- time

    /** Lets time pass: real time for the network, the looper clock for timers */
    public void waitSeconds(double seconds) {
        long total = Math.round(seconds * 1000);
        for (long done = 0; done < total; done += STEP_MS) {
            long step = Math.min(STEP_MS, total - done);
            try {
                Thread.sleep(step);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(step, TimeUnit.MILLISECONDS);
            sync();
        }
    }

    /** Waits until the screen (or a showing toast) contains the text; false after maxSeconds */
    public boolean waitFor(String text, double maxSeconds) {
        double waited = 0;
        while (true) {
            settle();
            if (render(false).contains(text)) {
                return true;
            }
            if (waited >= maxSeconds) {
                return false;
            }
            waitSeconds(0.05);
            waited += 0.05;
        }
    }

    /** Runs what is due on the main looper now and follows started / finished activities */
    public void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        sync();
    }

    // ---------------------------------------------------------------- reading

    /** The text of the latest toast shown since the app started (of its views for a custom one), or null */
    public String toast() {
        String text = ShadowToast.getTextOfLatestToast();
        return text != null ? text : toastText;
    }

    /**
     * The visible view with that id name (else with that content description, e.g. ease_input);
     * IllegalArgumentException "no such id: X" if none
     */
    public View view(String idName) {
        List<Integer> ids = ids(idName);
        List<View> windows = windows();
        for (int w = windows.size() - 1; w >= 0; w--) {
            for (Integer id : ids) {
                View v = findVisible(windows.get(w), id);
                if (v != null) {
                    return v;
                }
            }
        }
        for (int w = windows.size() - 1; w >= 0 && ids.isEmpty(); w--) {
            ArrayList<View> named = new ArrayList<View>();
            windows.get(w).findViewsWithText(named, idName, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            for (View v : named) {
                if (idName.contentEquals(v.getContentDescription()) && v.isShown()) {
                    return v;
                }
            }
        }
        throw new IllegalArgumentException("no such id: " + idName + (ids.isEmpty() ? "" : " (not on screen)"));
    }

    /** The text of the visible TextView with that id */
    public String text(String idName) {
        View v = view(idName);
        return v instanceof TextView ? ((TextView) v).getText().toString() : null;
    }

    /** Every visible view of the top activity and of its dialogs / popups, one a line */
    public String screen() {
        return render(true);
    }

    private String render(boolean print) {
        StringBuilder sb = new StringBuilder();
        Activity a = current();
        if (a == null) {
            sb.append("(the app has closed)\n");
        } else {
            View decor = a.getWindow().peekDecorView();
            for (View root : windows()) {
                Dialog dialog = root == decor ? null : dialogOf(root);
                sb.append("== ").append(root == decor ? a.getClass().getSimpleName()
                        : dialog != null ? "dialog " + shortName(dialog.getClass()) : "popup").append(" ==\n");
                dump(root, 0, sb);
            }
        }
        boolean showing = toastText != null && SystemClock.uptimeMillis() < toastUntil;
        if (toastText != null && (showing || (print && !toastPrinted))) {
            sb.append("toast: ").append(toastText).append('\n');
        }
        if (print) {
            toastPrinted = true;
            for (String note : notes) {
                sb.append("note: ").append(note).append('\n');
            }
            notes.clear();
        }
        return sb.toString();
    }

    private void dump(View v, int depth, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        boolean list = v instanceof AdapterView || v instanceof RecyclerView;
        String line = describe(v, list);
        int inner = depth;
        if (line != null) {
            indent(sb, depth).append(line).append('\n');
            inner = depth + 1;
        }
        if (list) {
            int count = rowCount(v);
            for (int i = 0; i < count && i < MAX_ROWS; i++) {
                String texts;
                try {
                    texts = texts(rowView(v, i));
                } catch (RuntimeException e) {
                    texts = "(error: " + e + ")";
                }
                indent(sb, inner).append('[').append(i).append("] ").append(texts).append('\n');
            }
            if (count > MAX_ROWS) {
                indent(sb, inner).append("...\n");
            }
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (!offPage(g, g.getChildAt(i))) {
                    dump(g.getChildAt(i), inner, sb);
                }
            }
        }
    }

    /** "id Class "text" [checked] [disabled]", or null for a plain container without id */
    private String describe(View v, boolean list) {
        String id = idName(v);
        CharSequence described = v.getContentDescription();
        if (id == null && described != null && described.toString().startsWith("ease_")) {
            id = described.toString();
        }
        boolean appId = id != null && APP.equals(packageOf(v));
        CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
        boolean hasText = text != null && text.length() > 0;
        if (!appId && !hasText && !list && !(v instanceof CompoundButton) && !(v instanceof EditText)
                && !(v instanceof WebView) && !(id != null && (v.isClickable() || v.hasOnClickListeners()))) {
            return null;
        }
        StringBuilder s = new StringBuilder();
        if (id != null) {
            s.append(id).append(' ');
        }
        s.append(shortName(v.getClass()));
        if (hasText) {
            s.append(" \"").append(oneLine(text)).append('"');
        } else if (v instanceof EditText && ((EditText) v).getHint() != null) {
            s.append(" hint \"").append(oneLine(((EditText) v).getHint())).append('"');
        }
        if (v instanceof CompoundButton && ((CompoundButton) v).isChecked()) {
            s.append(" [checked]");
        }
        if (!v.isEnabled()) {
            s.append(" [disabled]");
        }
        if (v instanceof WebView) {
            s.append(browser.describe((WebView) v));
        }
        if (v instanceof SeekBar) {
            s.append(" [").append(((SeekBar) v).getProgress()).append('/').append(((SeekBar) v).getMax()).append(']');
        }
        if (list) {
            s.append(" (").append(rowCount(v)).append(" rows)");
        }
        return s.toString();
    }

    /** The texts of the visible TextViews in a row, joined by " | " */
    private String texts(View row) {
        List<String> out = new ArrayList<String>();
        collectTexts(row, out);
        StringBuilder sb = new StringBuilder();
        for (String t : out) {
            sb.append(sb.length() == 0 ? "" : " | ").append(t);
        }
        return sb.toString();
    }

    private void collectTexts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            String t = oneLine(((TextView) v).getText());
            out.add(v instanceof CompoundButton && ((CompoundButton) v).isChecked() ? t + " [checked]" : t);
        } else if (v instanceof CompoundButton && ((CompoundButton) v).isChecked()) {
            out.add("[checked]");
        } else if (v instanceof SeekBar) {
            out.add("[" + ((SeekBar) v).getProgress() + "/" + ((SeekBar) v).getMax() + "]");
        }
        if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collectTexts(g.getChildAt(i), out);
            }
        }
    }

    // ---------------------------------------------------------------- activities

    /** Starts the activity of the intent on top of the stack (requestCode -1: no result wanted) */
    private void start(Intent intent, int requestCode) {
        Class<? extends Activity> cls = activityClass(intent);
        if (cls == null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            answerPermissions(intent);
            return;
        }
        // Nothing opens for an intent that leaves the app: it is only recorded and noted, where a
        // phone would start the other app's activity.
        if (cls == null) {
            outside = intent;
            notes.add("started outside the app: " + intent.getAction() + " " + intent.getDataString());
            return;
        }
        // Only the intent's flags decide how the stack changes here; a launchMode declared for the
        // activity in the manifest, such as singleTask or singleTop, is not applied as Android
        // would apply it.
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
            while (!stack.isEmpty()) {
                remove(stack.size() - 1, false);
            }
        } else if ((flags & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)) != 0) {
            int i = stack.size() - 1;
            if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                while (i >= 0 && stack.get(i).activity().getClass() != cls) {
                    i--;
                }
            }
            if (i >= 0 && stack.get(i).activity().getClass() == cls) {
                while (stack.size() > i + 1) {
                    remove(stack.size() - 1, false);
                }
                Entry found = stack.get(i);
                if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                    if (found.stopped) {
                        found.controller.restart().newIntent(intent).resume();
                    } else {
                        found.controller.pause().newIntent(intent).resume();
                    }
                    found.stopped = false;
                    return;
                }
                remove(i, false);
            }
        }
        Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        boolean pause = below != null && !below.stopped;
        if (pause) {
            below.controller.pause();
        }
        ActivityController<? extends Activity> controller;
        try {
            controller = Robolectric.buildActivity(cls, intent);
            shadowOf(controller.get()).setIsTaskRoot(false);
            controller.setup();
        } catch (RuntimeException e) {
            if (pause) {
                below.controller.resume();
            }
            throw e;
        }
        stack.add(new Entry(controller, intent, requestCode));
        if (below != null && !below.stopped) {
            below.controller.stop();
            below.stopped = true;
        }
    }

    /** The system's permission dialog: the user allows (or denies) every permission asked, the app gets the result */
    private void answerPermissions(Intent request) {
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        names = names == null ? new String[0] : names;
        int[] results = new int[names.length];
        // Every permission in the request gets the same answer, chosen by denyPermissions, while
        // the system dialog on a phone lets the user allow some permissions and deny others.
        for (int i = 0; i < names.length; i++) {
            results[i] = denyPermissions ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
        }
        if (!denyPermissions) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        }
        notes.add("permissions " + (denyPermissions ? "denied: " : "allowed: ") + Arrays.toString(names));
        Intent answer = new Intent();
        answer.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names);
        answer.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(current()).receiveResult(request, Activity.RESULT_OK, answer);
    }

    /**
     * Takes an activity off the stack. When it was the top one and wake is true, the one below comes back and gets
     * its result (when it asked for one).
     */
    private void remove(int index, boolean wake) {
        Entry e = stack.remove(index);
        if (!e.stopped) {
            e.controller.pause();
        }
        if (index == stack.size() && wake && !stack.isEmpty()) {
            Entry below = stack.get(stack.size() - 1);
            if (below.stopped) {
                below.controller.restart();
            }
            for (Entry waiting : below.results) {
                deliver(waiting, below);
            }
            below.results.clear();
            if (e.requestCode >= 0) {
                deliver(e, below);
            }
            below.controller.resume();
            below.stopped = false;
        } else if (index > 0 && index < stack.size() && e.requestCode >= 0) {
            // finished under another screen: its caller gets the result when it comes back
            stack.get(index - 1).results.add(e);
        }
        if (!e.stopped) {
            e.controller.stop();
        }
        e.controller.destroy();
    }

    private static void deliver(Entry finished, Entry to) {
        ShadowActivity f = shadowOf(finished.activity());
        try {
            shadowOf(to.activity()).receiveResult(finished.intent, f.getResultCode(), f.getResultIntent());
        } catch (RuntimeException unknownIntent) {
            shadowOf(to.activity()).callOnActivityResult(finished.requestCode, f.getResultCode(), f.getResultIntent());
        }
    }

    /** Follows what the app did: toasts, started activities, finished activities */
    private void sync() {
        Application app = RuntimeEnvironment.getApplication();
        List<Toast> toasts = shadowOf(app).getShownToasts();
        if (toasts.size() > toastCount) {
            toastCount = toasts.size();
            toastText = ShadowToast.getTextOfLatestToast();
            View custom = toasts.get(toasts.size() - 1).getView();
            if (toastText == null && custom != null) {
                toastText = texts(custom);
            }
            toastUntil = SystemClock.uptimeMillis()
                    + (toasts.get(toasts.size() - 1).getDuration() == Toast.LENGTH_LONG ? 3500 : 2000);
            toastPrinted = false;
        }
        for (int round = 0; round < 50 && !stack.isEmpty(); round++) {
            boolean changed = false;
            ShadowActivity top = shadowOf(current());
            List<ShadowActivity.IntentForResult> started = new ArrayList<ShadowActivity.IntentForResult>();
            ShadowActivity.IntentForResult next;
            while ((next = top.getNextStartedActivityForResult()) != null) {
                shadowOf(app).getNextStartedActivity();
                started.add(0, next);
            }
            for (ShadowActivity.IntentForResult s : started) {
                start(s.intent, s.requestCode);
                changed = true;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).activity().isFinishing()) {
                    remove(i, true);
                    changed = true;
                    break;
                }
            }
            if (!changed) {
                break;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        browser.look(windows());
    }

    private Class<? extends Activity> activityClass(Intent intent) {
        ComponentName c = intent.getComponent();
        if (c == null) {
            ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            if (ri != null && ri.activityInfo != null && APP.equals(ri.activityInfo.packageName)) {
                c = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
            }
        }
        if (c == null || !APP.equals(c.getPackageName())) {
            return null;
        }
        try {
            return Class.forName(c.getClassName(), false, Phone.class.getClassLoader()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no activity class " + c.getClassName());
        }
    }

    // ---------------------------------------------------------------- windows and views

    /** Root views of the current activity and of its showing dialogs / popups, bottom to top */
    private List<View> windows() {
        List<View> out = new ArrayList<View>();
        Activity a = current();
        if (a == null) {
            return out;
        }
        View decor = a.getWindow().peekDecorView();
        Set<View> others = new HashSet<View>();
        for (Entry e : stack) {
            others.add(e.activity().getWindow().peekDecorView());
        }
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) {
            View root = wm.getRootView(name);
            if (root == null || root.getVisibility() != View.VISIBLE || out.contains(root)) {
                continue;
            }
            if (root != decor && !others.contains(root) && owner(root.getContext()) == a) {
                out.add(root);
            }
        }
        if (decor != null) {
            out.add(0, decor);
        }
        return out;
    }

    private static Activity owner(Context c) {
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    private static Dialog dialogOf(View root) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow() != null && d.getWindow().peekDecorView() == root) {
                return d;
            }
        }
        return null;
    }

    private List<Integer> ids(String idName) {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        List<Integer> ids = new ArrayList<Integer>();
        for (String pkg : new String[]{APP, "android"}) {
            int id = res.getIdentifier(idName, "id", pkg);
            if (id != 0) {
                ids.add(id);
            }
        }
        return ids;
    }

    private static View findVisible(View v, int id) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v.getId() == id) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (!offPage(g, g.getChildAt(i))) {
                    View found = findVisible(g.getChildAt(i), id);
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        return null;
    }

    /** A ViewPager page that is not the one shown */
    private static boolean offPage(ViewGroup g, View child) {
        if (!(g instanceof ViewPager) || g.getWidth() == 0) {
            return false;
        }
        int x = child.getLeft() - g.getScrollX();
        return x >= g.getWidth() || x + child.getWidth() <= 0;
    }

    /** Clicks like a finger: the view if it listens, else its first clickable parent (a list row: item click) */
    @SuppressWarnings("rawtypes")
    private static void click(View v, String name, boolean longPress) {
        View t = v;
        while (t != null) {
            if (longPress ? t.isLongClickable() : (t.isClickable() || t.hasOnClickListeners())) {
                break;
            }
            if (t.getParent() instanceof AdapterView) {
                AdapterView av = (AdapterView) t.getParent();
                int pos = av.getPositionForView(t);
                if (longPress) {
                    if (av.getOnItemLongClickListener() != null) {
                        av.getOnItemLongClickListener().onItemLongClick(av, t, pos, av.getItemIdAtPosition(pos));
                    }
                } else {
                    av.performItemClick(t, pos, av.getItemIdAtPosition(pos));
                }
                return;
            }
            t = t.getParent() instanceof View ? (View) t.getParent() : null;
        }
        if (t == null) {
            return;   // nothing there takes a tap (e.g. a choice the app made not clickable)
        }
        // A tap on a disabled view throws here, where on a phone it simply does nothing.
        if (!t.isEnabled()) {
            throw new IllegalStateException("disabled: " + name);
        }
        if (longPress) {
            t.performLongClick();
        } else {
            t.performClick();
        }
    }

    /**
     * The first descendant that listens to a click (long-click) and shows text (a message, not its avatar), else the
     * first that listens
     */
    private View listening(View v, boolean longPress) {
        List<View> found = new ArrayList<View>();
        collectListening(v, longPress, found);
        for (View f : found) {
            if (f instanceof TextView ? ((TextView) f).length() > 0 : !texts(f).isEmpty()) {
                return f;
            }
        }
        return found.isEmpty() ? null : found.get(0);
    }

    private static void collectListening(View v, boolean longPress, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (longPress ? v.isLongClickable() : v.hasOnClickListeners()) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collectListening(g.getChildAt(i), longPress, out);
            }
        }
    }

    /** The view itself if it is a list, else the first visible list inside it */
    private static View listIn(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof AdapterView || v instanceof RecyclerView) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = offPage(g, g.getChildAt(i)) ? null : listIn(g.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("rawtypes")
    private static int rowCount(View list) {
        if (list instanceof AdapterView) {
            Adapter a = ((AdapterView) list).getAdapter();
            return a == null ? 0 : a.getCount();
        }
        RecyclerView.Adapter a = ((RecyclerView) list).getAdapter();
        return a == null ? 0 : a.getItemCount();
    }

    /** Row n as shown, or made by the adapter when it is not laid out */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static View rowView(View list, int n) {
        if (list instanceof AdapterView) {
            AdapterView av = (AdapterView) list;
            int first = av.getFirstVisiblePosition();
            if (!(av instanceof AbsSpinner) && n >= first && n - first < av.getChildCount()) {
                return av.getChildAt(n - first);
            }
            return av.getAdapter().getView(n, null, av);
        }
        RecyclerView rv = (RecyclerView) list;
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(n);
        if (holder != null) {
            return holder.itemView;
        }
        RecyclerView.Adapter a = rv.getAdapter();
        holder = a.createViewHolder(rv, a.getItemViewType(n));
        a.bindViewHolder(holder, n);
        return holder.itemView;
    }

    private static void layoutNow(View v) {
        int w = v.getWidth() > 0 ? v.getWidth() : v.getResources().getDisplayMetrics().widthPixels;
        int h = v.getHeight() > 0 ? v.getHeight() : v.getResources().getDisplayMetrics().heightPixels;
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(v.getLeft(), v.getTop(), v.getLeft() + w, v.getTop() + h);
    }

    private static String idName(View v) {
        if (v.getId() == View.NO_ID) {
            return null;
        }
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    private static String packageOf(View v) {
        try {
            return v.getResources().getResourcePackageName(v.getId());
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    private static String shortName(Class<?> c) {
        while (c.getSimpleName().isEmpty()) {
            c = c.getSuperclass();
        }
        String name = c.getSimpleName();
        return name.startsWith("AppCompat") && name.length() > 9 ? name.substring(9) : name;
    }

    private static String oneLine(CharSequence s) {
        return s.toString().replace("\n", "\\n");
    }

    private static StringBuilder indent(StringBuilder sb, int depth) {
        for (int i = 0; i < depth; i++) {
            sb.append("  ");
        }
        return sb;
    }
}
