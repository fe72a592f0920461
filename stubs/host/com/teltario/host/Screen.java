/*
 * The host's part, not the app's: what the start (AppStart) shows and touches. It lists the windows
 * of the activity on top (its own, its dialogs and popups) with their views' ids, texts and states,
 * finds a view as a person names it, taps it with a touch, types into a field, and saves a
 * screenshot: drawn by Robolectric's native graphics where they run, else a sketch of the views
 * (their frames, colours and texts) drawn here.
 */
package com.teltario.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.shape.MaterialShapeDrawable;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowToast;

final class Screen {
    private final Application app;
    private int toastsShown;
    private final java.util.Set<android.app.Notification> notificationsShown = new java.util.HashSet<>();

    Screen(Application app) {
        this.app = app;
    }

    // ---- what is on the screen ----

    /** The windows of the activity on top, bottom first: its own, then its dialogs and popups. */
    List<View> windows(Activity top) {
        List<View> windows = new ArrayList<>();
        if (top == null) return windows;
        View decor = top.getWindow().getDecorView();
        windows.add(decor);
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root != decor && root.getVisibility() == View.VISIBLE && owner(root) == top) windows.add(root);
        }
        return windows;
    }

    View topWindow(Activity top) {
        List<View> windows = windows(top);
        return windows.isEmpty() ? null : windows.get(windows.size() - 1);
    }

    private static Activity owner(View root) {
        Context c = root.getContext();
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) return (Activity) c;
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    void print(Activity top) {
        StringBuilder out = new StringBuilder();
        if (top == null) {
            System.out.println("(no activity)");
            return;
        }
        out.append("==== ").append(top.getClass().getSimpleName());
        if (top instanceof FragmentActivity) {
            List<String> names = new ArrayList<>();
            fragments(((FragmentActivity) top).getSupportFragmentManager().getFragments(), names);
            if (!names.isEmpty()) out.append("  fragments: ").append(String.join(", ", names));
        }
        out.append('\n');
        View decor = top.getWindow().getDecorView();
        for (View root : windows(top)) {
            out.append("-- ").append(root == decor ? "window" : kind(root)).append('\n');
            dump(root, 1, out);
        }
        List<android.widget.Toast> toasts = shadowOf(app).getShownToasts();
        if (toasts.size() > toastsShown) {
            toastsShown = toasts.size();
            out.append("-- toast: \"").append(ShadowToast.getTextOfLatestToast()).append("\"\n");
        }
        for (android.app.Notification n : notifications()) {
            if (notificationsShown.add(n)) out.append("-- notification: \"").append(n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE))
                    .append("\" \"").append(n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)).append("\"\n");
        }
        System.out.print(out);
        System.out.flush();
    }

    private List<android.app.Notification> notifications() {
        return shadowOf(app.getSystemService(android.app.NotificationManager.class)).getAllNotifications();
    }

    /** A tap on a notification in the shade (one whose title or text holds TEXT): it sends its intent. */
    void tapNotification(String text) throws android.app.PendingIntent.CanceledException {
        for (android.app.Notification n : notifications()) {
            String shown = n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE) + " " + n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT);
            if (shown.toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT)) && n.contentIntent != null) {
                n.contentIntent.send();
                return;
            }
        }
        throw new IllegalArgumentException("no notification " + text);
    }

    private static void fragments(List<Fragment> fragments, List<String> names) {
        for (Fragment f : fragments) {
            if (!f.isAdded() || f.isHidden()) continue;
            names.add(f.getClass().getSimpleName());
            fragments(f.getChildFragmentManager().getFragments(), names);
        }
    }

    private static String kind(View root) {
        ViewGroup.LayoutParams lp = root.getLayoutParams();
        if (lp instanceof WindowManager.LayoutParams) {
            int type = ((WindowManager.LayoutParams) lp).type;
            if (type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW && type <= WindowManager.LayoutParams.LAST_SUB_WINDOW) return "popup";
        }
        return "dialog";
    }

    private void dump(View v, int depth, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        String line = describe(v);
        if (line != null) {
            for (int i = 0; i < depth; i++) out.append("  ");
            out.append(line).append('\n');
            depth++;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth, out);
        }
    }

    private String describe(View v) {
        String id = idName(v.getContext(), v.getId());
        CharSequence text = v instanceof TextView ? shown((TextView) v) : null;
        CharSequence hint = v instanceof TextView ? ((TextView) v).getHint() : null;
        CharSequence desc = v.getContentDescription();
        boolean list = v instanceof RecyclerView || v instanceof AdapterView;
        if (id == null && empty(text) && empty(hint) && empty(desc) && !v.isClickable() && !list
                && !(v instanceof EditText) && !(v instanceof CompoundButton)) {
            return null;
        }
        StringBuilder s = new StringBuilder(v.getClass().getSimpleName().isEmpty() ? v.getClass().getName() : v.getClass().getSimpleName());
        if (id != null) s.append(" #").append(id);
        if (!empty(text)) s.append(" \"").append(oneLine(text)).append('"');
        if (!empty(hint) && empty(text)) s.append(" hint=\"").append(oneLine(hint)).append('"');
        if (!empty(desc)) s.append(" desc=\"").append(oneLine(desc)).append('"');
        if (v instanceof CompoundButton) s.append(((CompoundButton) v).isChecked() ? " [on]" : " [off]");
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null) s.append(" (").append(((RecyclerView) v).getAdapter().getItemCount()).append(" items)");
        if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) s.append(" (").append(((AdapterView<?>) v).getCount()).append(" items)");
        if (v instanceof ProgressBar) s.append(" [busy]");
        if (!v.isEnabled()) s.append(" [disabled]");
        else if (v.isClickable()) s.append(" [tap]");
        if (v.isFocused() && v instanceof EditText) s.append(" [focus]");
        return s.toString();
    }

    private static CharSequence shown(TextView t) {
        CharSequence text = t.getText();
        if (t.getTransformationMethod() instanceof PasswordTransformationMethod && text.length() > 0) {
            return "•".repeat(text.length());
        }
        return text;
    }

    private static String oneLine(CharSequence text) {
        String s = text.toString().replace('\n', ' ').trim();
        return s.length() > 100 ? s.substring(0, 100) + "…" : s;
    }

    private static boolean empty(CharSequence s) {
        return s == null || s.toString().trim().isEmpty();
    }

    /** An id's resource name (android:name for the framework's); null for ids made at run time. */
    static String idName(Context context, int id) {
        if (id == View.NO_ID || (id >>> 24) == 0) return null;
        try {
            Resources res = context.getResources();
            String name = res.getResourceEntryName(id);
            return "android".equals(res.getResourcePackageName(id)) ? "android:" + name : name;
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    static boolean idMatches(Context context, int id, String target) {
        String name = idName(context, id);
        String t = target.replaceFirst("^(#|@\\+?id/|R\\.id\\.)", "");
        return name != null && name.equals(t);
    }

    boolean shows(Activity top, String text) {
        for (View root : windows(top)) {
            for (View v : views(root)) {
                if (matches(v, text, false) || idMatches(v.getContext(), v.getId(), text)) return true;
            }
        }
        return false;
    }

    private static List<View> views(View root) {
        List<View> all = new ArrayList<>();
        collect(root, all);
        return all;
    }

    private static void collect(View v, List<View> all) {
        if (v.getVisibility() != View.VISIBLE) return;
        all.add(v);
        if (v instanceof ViewGroup) {
            for (View c : drawn((ViewGroup) v)) collect(c, all);
        }
    }

    /** A group's children in the order they are drawn: by their Z (elevation), then as added. */
    private static List<View> drawn(ViewGroup g) {
        List<View> children = new ArrayList<>();
        for (int i = 0; i < g.getChildCount(); i++) children.add(g.getChildAt(i));
        children.sort(Comparator.comparingDouble(View::getZ));
        return children;
    }

    /** Whether a view drawn over it (a later sibling of it or of a parent) covers its middle. */
    private static boolean covered(View v) {
        Rect r = new Rect();
        if (!v.getGlobalVisibleRect(r)) return false;
        View child = v;
        while (child.getParent() instanceof ViewGroup) {
            List<View> order = drawn((ViewGroup) child.getParent());
            for (View over : order.subList(order.indexOf(child) + 1, order.size())) {
                if (paints(over, r.centerX(), r.centerY())) return true;
            }
            child = (View) child.getParent();
        }
        return false;
    }

    /** A fragment's view: a page, drawn over the window's background like the pages under it. */
    private static boolean page(View v) {
        Object f = v.getTag(androidx.fragment.R.id.fragment_container_view_tag);
        return f instanceof Fragment && ((Fragment) f).getView() == v;
    }

    /** Whether a view draws something at a point of the window (an empty layer draws nothing). */
    private static boolean paints(View v, int x, int y) {
        Rect r = new Rect();
        if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(r) || !r.contains(x, y)) return false;
        if (!(v instanceof ViewGroup) || v.isClickable() || page(v)) return true;
        Integer fill = fill(v.getBackground());
        if (v.getBackground() != null && (fill == null || (fill >>> 24) != 0)) return true;
        ViewGroup g = (ViewGroup) v;
        for (int i = 0; i < g.getChildCount(); i++) if (paints(g.getChildAt(i), x, y)) return true;
        return false;
    }

    private static boolean matches(View v, String target, boolean whole) {
        List<CharSequence> texts = new ArrayList<>();
        if (v instanceof TextView) {
            texts.add(((TextView) v).getText());
            if (((TextView) v).getText().length() == 0) texts.add(((TextView) v).getHint());
        }
        texts.add(v.getContentDescription());
        String t = target.toLowerCase(Locale.ROOT);
        for (CharSequence s : texts) {
            if (s == null) continue;
            String text = s.toString().trim().toLowerCase(Locale.ROOT);
            if (whole ? text.equals(t) : text.contains(t)) return true;
        }
        return false;
    }

    /**
     * A view a person can touch: on the topmost window, by id, then whole text, then part of a text;
     * one that no page drawn over it covers first.
     */
    private View find(Activity top, String target) {
        View root = topWindow(top);
        if (root == null) return null;
        View found = find(root, target);
        // "TARGET in ROW": TARGET inside the row (the nearest group around the text ROW) that holds it
        for (int at = target.indexOf(" in "); found == null && at > 0; at = target.indexOf(" in ", at + 1)) {
            View row = find(root, target.substring(at + 4).trim());
            for (View group = row; found == null && group != null; group = group.getParent() instanceof View ? (View) group.getParent() : null) {
                found = find(group, target.substring(0, at).trim());
            }
        }
        return found;
    }

    private static View find(View root, String target) {
        List<View> all = views(root);
        View hidden = null;
        for (int pass = 0; pass < 3; pass++) {
            for (View v : all) {
                boolean match = pass == 0 ? idMatches(v.getContext(), v.getId(), target) : matches(v, target, pass == 1);
                if (!match) continue;
                if (!covered(v)) return v;
                if (hidden == null) hidden = v;
            }
        }
        return hidden;
    }

    // ---- touching it ----

    /** Scrolls a list or scroll view (by id or a text in it) on by two thirds of its height. */
    void scroll(Activity top, String target) {
        View v = find(top, target);
        if (v == null) throw new IllegalArgumentException("nothing to scroll on the topmost window: " + target);
        while (!v.canScrollVertically(1) && v.getParent() instanceof View) v = (View) v.getParent();
        v.scrollBy(0, v.getHeight() * 2 / 3);
        shadowOf(Looper.getMainLooper()).idle();
    }

    void tap(Activity top, String target) {
        View v = find(top, target);
        if (v == null) throw new IllegalArgumentException("nothing to tap on the topmost window: " + target);
        if (v instanceof TextView && tapLink((TextView) v, target)) return;
        Rect frame = new Rect(0, 0, v.getWidth(), v.getHeight());
        v.requestRectangleOnScreen(frame, true);
        shadowOf(Looper.getMainLooper()).idle();
        View root = v.getRootView();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        if (v.getWidth() > 0 && v.getHeight() > 0 && x >= 0 && y >= 0 && x < root.getWidth() && y < root.getHeight()) {
            long now = SystemClock.uptimeMillis();
            MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
            MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
            root.dispatchTouchEvent(down);
            root.dispatchTouchEvent(up);
            down.recycle();
            up.recycle();
        } else {
            View clickable = v;
            while (!clickable.isClickable() && clickable.getParent() instanceof View) clickable = (View) clickable.getParent();
            if (clickable.isEnabled()) clickable.performClick();
        }
        if (!v.isEnabled()) System.out.println("(" + target + " is disabled)");
        // A tap takes a moment: lists and buttons act once their pressed state has shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** A finger's drag across a view, from its left end to its right end (a slide-to-confirm slider). */
    void slide(Activity top, String target) {
        View v = find(top, target);
        if (v == null) throw new IllegalArgumentException("nothing to slide on the topmost window: " + target);
        View root = v.getRootView();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float y = at[1] + v.getHeight() / 2f;
        float from = at[0] + Math.min(v.getWidth(), v.getHeight()) / 2f;
        float to = at[0] + v.getWidth() - 1;
        long now = SystemClock.uptimeMillis();
        for (int step = 0; step <= 11; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float x = step == 0 ? from : step >= 10 ? to : from + (to - from) * step / 10;
            MotionEvent e = MotionEvent.obtain(now, now + 30L * step, action, x, y, 0);
            root.dispatchTouchEvent(e);
            e.recycle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** A link in a text (a clickable span) whose words are the target. */
    private static boolean tapLink(TextView v, String target) {
        if (!(v.getText() instanceof Spanned)) return false;
        Spanned text = (Spanned) v.getText();
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            String words = text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
            if (words.trim().equalsIgnoreCase(target) || (!text.toString().trim().equalsIgnoreCase(target)
                    && words.toLowerCase(Locale.ROOT).contains(target.toLowerCase(Locale.ROOT)))) {
                span.onClick(v);
                return true;
            }
        }
        return false;
    }

    void type(Activity top, String target, String text) {
        View v = target.isEmpty() ? topWindow(top).findFocus() : find(top, target);
        EditText field = v == null ? null : v instanceof EditText ? (EditText) v : firstEdit(v);
        if (field == null) throw new IllegalArgumentException("no field to type into: " + target);
        field.requestFocus();
        field.setText(text);
        field.setSelection(field.getText().length());
    }

    private static EditText firstEdit(View v) {
        for (View d : views(v)) if (d instanceof EditText) return (EditText) d;
        return null;
    }

    /** The keyboard's action key on the focused field (done, next, go…). */
    void enter(Activity top) {
        View focus = topWindow(top).findFocus();
        if (!(focus instanceof TextView)) throw new IllegalStateException("no field has the focus");
        int action = ((TextView) focus).getImeOptions() & EditorInfo.IME_MASK_ACTION;
        ((TextView) focus).onEditorAction(action == EditorInfo.IME_ACTION_UNSPECIFIED || action == EditorInfo.IME_ACTION_NONE
                ? EditorInfo.IME_ACTION_DONE : action);
    }

    // ---- screenshots ----

    void screenshot(Activity top, String file) throws Exception {
        File f = new File(file).getAbsoluteFile();
        f.getParentFile().mkdirs();
        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        boolean real = ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE;
        if (real) {
            Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(0xFFFFFFFF);
            for (View root : windows(top)) {
                int[] at = place(root, dm);
                if (dims(root) > 0) canvas.drawColor(((int) (dims(root) * 255)) << 24);
                canvas.save();
                canvas.translate(at[0], at[1]);
                root.draw(canvas);
                canvas.restore();
            }
            try (OutputStream out = new FileOutputStream(f)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } else {
            BufferedImage image = new BufferedImage(dm.widthPixels, dm.heightPixels, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, dm.widthPixels, dm.heightPixels);
            for (View root : windows(top)) {
                int[] at = place(root, dm);
                if (dims(root) > 0) {
                    g.setColor(new Color(0, 0, 0, (int) (dims(root) * 255)));
                    g.fillRect(0, 0, dm.widthPixels, dm.heightPixels);
                }
                sketch(g, root, at[0], at[1], dm.density);
            }
            g.dispose();
            ImageIO.write(image, "png", f);
        }
        System.out.println("(screenshot " + f + ", " + dm.widthPixels + "x" + dm.heightPixels + (real ? "" : ", sketched") + ")");
    }

    private static float dims(View root) {
        ViewGroup.LayoutParams lp = root.getLayoutParams();
        if (!(lp instanceof WindowManager.LayoutParams)) return 0;
        WindowManager.LayoutParams w = (WindowManager.LayoutParams) lp;
        return (w.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0 ? w.dimAmount : 0;
    }

    /** Where a window stands on the display: by its gravity and offsets when it is smaller than it. */
    private static int[] place(View root, DisplayMetrics dm) {
        int[] at = new int[2];
        ViewGroup.LayoutParams lp = root.getLayoutParams();
        if (!(lp instanceof WindowManager.LayoutParams)) return at;
        WindowManager.LayoutParams w = (WindowManager.LayoutParams) lp;
        Rect out = new Rect();
        Gravity.apply(w.gravity == 0 ? Gravity.TOP | Gravity.START : w.gravity, root.getWidth(), root.getHeight(),
                new Rect(0, 0, dm.widthPixels, dm.heightPixels), w.x, w.y, out);
        at[0] = out.left;
        at[1] = out.top;
        return at;
    }

    /** The views drawn plainly: their backgrounds' colours, frames, texts and checks. */
    private void sketch(Graphics2D g, View v, int x, int y, float density) {
        if (v.getVisibility() != View.VISIBLE || v.getWidth() <= 0 || v.getHeight() <= 0) return;
        int w = v.getWidth();
        int h = v.getHeight();
        Drawable bg = v.getBackground();
        Integer fill = fill(bg);
        if (page(v) && (fill == null || (fill >>> 24) != 0xFF)) {
            g.setColor(Color.WHITE);
            g.fillRect(x, y, w, h);
        }
        if (fill != null && (fill >>> 24) != 0) {
            g.setColor(new Color(fill, true));
            g.fillRect(x, y, w, h);
        }
        g.setStroke(new BasicStroke(Math.max(1, density / 2)));
        if (v.isClickable() || v instanceof EditText || (bg != null && fill == null)) {
            g.setColor(new Color(0x80, 0x80, 0x80, v.isEnabled() ? 0xC0 : 0x60));
            g.drawRoundRect(x, y, w - 1, h - 1, (int) (8 * density), (int) (8 * density));
        }
        if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
            g.setColor(new Color(0xB0, 0xB0, 0xB0));
            g.drawRect(x, y, w - 1, h - 1);
            g.drawLine(x, y, x + w - 1, y + h - 1);
            g.drawLine(x, y + h - 1, x + w - 1, y);
        }
        if (v instanceof CompoundButton) {
            int box = (int) Math.min(h, 18 * density);
            g.setColor(new Color(0x30, 0x60, 0xC0));
            g.drawRect(x + 2, y + (h - box) / 2, box - 4, box - 4);
            if (((CompoundButton) v).isChecked()) g.fillRect(x + 5, y + (h - box) / 2 + 3, box - 10, box - 10);
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence text = shown(t);
            int color = t.getCurrentTextColor();
            if (text.length() == 0 && t.getHint() != null) {
                text = t.getHint();
                color = t.getCurrentHintTextColor();
            }
            g.setColor(new Color(color, true));
            Font font = new Font(Font.SANS_SERIF, t.getTypeface() != null && t.getTypeface().isBold() ? Font.BOLD : Font.PLAIN,
                    Math.max(1, Math.round(t.getTextSize())));
            g.setFont(font);
            int left = x + t.getTotalPaddingLeft() + (v instanceof CompoundButton ? (int) (20 * density) : 0);
            int right = x + w - t.getTotalPaddingRight();
            lines(g, text.toString(), left, y + t.getTotalPaddingTop(), right, y + h,
                    (t.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL);
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            java.awt.Shape clip = g.getClip();
            g.clipRect(x, y, w, h);
            for (View c : drawn(group)) {
                sketch(g, c, x + c.getLeft() - v.getScrollX() + (int) c.getTranslationX(),
                        y + c.getTop() - v.getScrollY() + (int) c.getTranslationY(), density);
            }
            g.setClip(clip);
        }
    }

    /** The colour a background fills with, where it is one colour (inset, layered or shaped). */
    private static Integer fill(Drawable d) {
        if (d instanceof DrawableWrapper) return fill(((DrawableWrapper) d).getDrawable());
        if (d instanceof LayerDrawable) return ((LayerDrawable) d).getNumberOfLayers() == 0 ? null : fill(((LayerDrawable) d).getDrawable(0));
        if (d instanceof ColorDrawable) return ((ColorDrawable) d).getColor();
        if (d instanceof GradientDrawable && ((GradientDrawable) d).getColor() != null) return ((GradientDrawable) d).getColor().getDefaultColor();
        if (d instanceof MaterialShapeDrawable && ((MaterialShapeDrawable) d).getFillColor() != null) {
            return ((MaterialShapeDrawable) d).getFillColor().getDefaultColor();
        }
        return null;
    }

    private static void lines(Graphics2D g, String text, int left, int top, int right, int bottom, boolean center) {
        FontMetrics m = g.getFontMetrics();
        int y = top + m.getAscent();
        for (String paragraph : text.split("\n")) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                if (line.length() > 0 && m.stringWidth(line + " " + word) > right - left) {
                    draw(g, line.toString(), left, right, y, center);
                    y += m.getHeight();
                    line.setLength(0);
                }
                if (line.length() > 0) line.append(' ');
                line.append(word);
            }
            draw(g, line.toString(), left, right, y, center);
            y += m.getHeight();
            if (y - m.getAscent() > bottom) return;
        }
    }

    private static void draw(Graphics2D g, String line, int left, int right, int y, boolean center) {
        int width = g.getFontMetrics().stringWidth(line);
        g.drawString(line, center ? left + Math.max(0, (right - left - width) / 2) : left, y);
    }
}
