/*
 * Draws a mesh-network map of a main router, its mesh nodes and the Internet on a 720 by 720
 * design grid that is scaled into the view, and turns taps on that map into callbacks. The
 * constructor takes theme bitmaps from the engine's shared cache. onDraw reloads them from
 * resources when the theme differs and writes them back. It then reads the main router's node list
 * and layout code and picks a path array that gives each router a slot in nodePositions. The same
 * pass rebuilds hitRegions and draws the links, the Internet node, each router node and the bottom
 * menu. onTouchEvent only consults hitRegions, so taps match the layout of the most recent draw,
 * and results go out through the ClickCallback set by setOnClickCallback, with selectedName shared
 * between drawing and touch handling.
 */
package com.teltario.aihome;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.teltario.engine.ASLog;
import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.ASDevice;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the layout, bitmaps and touch state for one mesh map. All drawing and hit-region building
 * happen in the View's drawing pass. Public fields such as selectedName and the path arrays are
 * read on each draw, so changes to them show on the next redraw.
 */
public class HomeMeshView extends View {
    /**
     * Link style codes accepted by drawLink and drawLinkIcon. onDraw picks one per link from the
     * WAN state or the child's connection details. Any code not listed here falls through to the
     * same gray drawing as LINK_GRAY.
     */
    public static int LINK_BLUE = 0x01;
    public static int LINK_GREEN = 0x0B;
    public static int LINK_ORANGE = 0x0C;
    public static int LINK_GREEN_DASHED = 0x15;
    public static int LINK_ORANGE_DASHED = 0x16;
    public static int LINK_GRAY = 0;

    /**
     * Shared engine singleton that supplies the bitmap cache, the current UI theme, the
     * alternate-layout flag and the main router whose nodes are drawn.
     */
    private AiHomeEngine engine = null;
    /**
     * Holds the theme the current bitmaps were loaded for, and onDraw reloads them when it differs
     * from engine.uiTheme. Values 2 and 3 select their own colours, and every other value uses the
     * defaults.
     */
    private Integer theme = 0;  // the current theme of UI

    /**
     * Slot centres in the 720-unit design space, filled in the constructor. Path arrays and the
     * menu index 0x0F refer to entries by index, and every drawing and hit-test step maps them to
     * screen pixels as pos * scale + offset.
     */
    public ArrayList<Point> nodePositions = new ArrayList<Point>();

    // Define paths for default(0), 2, 3, 4, 5, 6 nodes
    public int[] defaultPath = new int[]{0x00, 0x05};
    /**
     * Each array lists nodePositions indices. Entry 0 is the Internet slot and entry i+1 is the
     * slot of the i-th router in the node list, so an array of length n places n-1 routers. For
     * example, path21 puts the Internet at slot 0 (360,60), the first router at slot 5 (360,244)
     * and the second router at slot 10 (360,471).
     */
    public int[] path21 = new int[]{0x00, 0x05, 0x0A};
    public int[] path31 = new int[]{0x00, 0x05, 0x09, 0x0B};
    public int[] path32 = new int[]{0x00, 0x05, 0x0A, 0x0B};
    public int[] path41 = new int[]{0x00, 0x05, 0x0B, 0x09, 0x0C};
    public int[] path42 = new int[]{0x00, 0x05, 0x0A, 0x09, 0x0B};
    public int[] path43 = new int[]{0x00, 0x05, 0x0A, 0x0B, 0x0C};
    public int[] path44 = new int[]{0x00, 0x05, 0x09, 0x0A, 0x0B};
    public int[] path51 = new int[]{0x00, 0x05, 0x0B, 0x09, 0x0A, 0x0C};
    public int[] path52 = new int[]{0x00, 0x05, 0x06, 0x0A, 0x0B, 0x0C};
    public int[] path53 = new int[]{0x00, 0x05, 0x0A, 0x09, 0x0B, 0x0C};
    public int[] path54 = new int[]{0x00, 0x05, 0x09, 0x0B, 0x08, 0x0C};
    public int[] path55 = new int[]{0x00, 0x05, 0x0B, 0x0A, 0x06, 0x0C};
    public int[] path56 = new int[]{0x00, 0x05, 0x0A, 0x0B, 0x09, 0x0C};
    public int[] path57 = new int[]{0x00, 0x05, 0x0A, 0x0B, 0x06, 0x0C};
    public int[] path58 = new int[]{0x00, 0x05, 0x0A, 0x0B, 0x0C, 0x06};
    public int[] path59 = new int[]{0x00, 0x05, 0x04, 0x09, 0x0B, 0x06};
    public int[] path601 = new int[]{0x00, 0x05, 0x04, 0x09, 0x0A, 0x0B, 0x06};
    public int[] path602 = new int[]{0x00, 0x05, 0x04, 0x0A, 0x0B, 0x06, 0x09};
    public int[] path603 = new int[]{0x00, 0x05, 0x0A, 0x04, 0x06, 0x09, 0x0B};
    public int[] path604 = new int[]{0x00, 0x05, 0x04, 0x06, 0x0A, 0x09, 0x0B};
    public int[] path605 = new int[]{0x00, 0x05, 0x04, 0x0B, 0x06, 0x09, 0x0A};
    public int[] path606 = new int[]{0x00, 0x05, 0x09, 0x06, 0x04, 0x0A, 0x08};
    public int[] path607 = new int[]{0x00, 0x05, 0x09, 0x06, 0x04, 0x0A, 0x0B};
    public int[] path608 = new int[]{0x00, 0x05, 0x09, 0x06, 0x0A, 0x04, 0x0B};
    public int[] path609 = new int[]{0x00, 0x05, 0x04, 0x06, 0x09, 0x0B, 0x0A};
    public int[] path610 = new int[]{0x00, 0x05, 0x04, 0x06, 0x09, 0x0A, 0x08};
    public int[] path611 = new int[]{0x00, 0x05, 0x04, 0x06, 0x09, 0x0A, 0x0B};
    public int[] path612 = new int[]{0x00, 0x04, 0x05, 0x09, 0x0A, 0x0B, 0x06};
    public int[] path613 = new int[]{0x00, 0x04, 0x05, 0x0A, 0x0B, 0x06, 0x09};
    public int[] path614 = new int[]{0x00, 0x04, 0x05, 0x0A, 0x06, 0x09, 0x0B};
    public int[] path615 = new int[]{0x00, 0x04, 0x05, 0x0A, 0x06, 0x09, 0x0B};
    public int[] path616 = new int[]{0x00, 0x04, 0x05, 0x06, 0x09, 0x0B, 0x0A};
    public int[] path617 = new int[]{0x00, 0x04, 0x09, 0x05, 0x0A, 0x0B, 0x06};
    public int[] path618 = new int[]{0x00, 0x04, 0x09, 0x05, 0x0A, 0x06, 0x0B};
    public int[] path619 = new int[]{0x00, 0x04, 0x09, 0x0A, 0x0B, 0x06, 0x05};
    public int[] path620 = new int[]{0x00, 0x04, 0x09, 0x0A, 0x0B, 0x06, 0x05};

    /**
     * Layout code copied from the main router's meshLayout on each draw. onDraw maps it to one of
     * the path arrays.
     */
    public int linkMode = 0;

    /**
     * Rebuilt on every draw from the main router's node list, or holds only the main router when
     * that list is empty. Order matters, because a router's index selects its slot from the path.
     */
    public ArrayList<ASDevice> routers = new ArrayList<ASDevice>();  // router devices
    // mapping region of hit area
    private LinkedHashMap<String, Rect> hitRegions = new LinkedHashMap<String, Rect>();
    /**
     * Largest per-axis finger travel, in pixels, between down and up for a touch to count as a
     * tap. The 16 here is replaced in the constructor by the platform's scaled touch slop.
     */
    private float touchSlop = 16;
    /**
     * Position of the last ACTION_DOWN, compared with the ACTION_UP position in isWithinTouchSlop.
     */
    private float downX;
    private float downY;

    /**
     * Hit-region key of the selected item, either "Internet" or a node id. An empty value means
     * nothing has been tapped yet, and in that case onDraw draws the first router as selected.
     */
    public String selectedName = "";

    /**
     * Receiver for tap results. It is null until setOnClickCallback is called, and every dispatch
     * in onTouchEvent checks it first.
     */
    private ClickCallback callback = null;

    // bitmaps
    public Bitmap crystal = null;
    /**
     * Theme-dependent bitmaps. They are first read from the engine cache in the constructor and
     * are decoded from resources in onDraw whenever crystal is null or the theme changed.
     * nodeCountSelectBackground and iconInternetBg are only assigned under theme 3 and only read
     * when theme is 3.
     */
    public Bitmap nodeEnable = null;
    public Bitmap nodeEnableSelect = null;
    public Bitmap nodeEnableFocus = null;
    public Bitmap nodeDisable = null;
    public Bitmap nodeDisableFocus = null;
    public Bitmap iconInternet = null;
    public Bitmap iconInternetBg = null;
    public Bitmap iconCustomLocation = null;
    public Bitmap nodeTextBackground = null;
    public Bitmap nodeCountBackground = null;
    public Bitmap nodeCountSelectBackground = null;
    public Bitmap menuBackground = null;
    public Bitmap menuDivide = null;
    public Bitmap menuAddNode = null;
    public Bitmap menuSeeMore = null;
    public Bitmap menuOptimization = null;
    public Bitmap powerGoodIcon = null;
    public Bitmap powerNormalIcon = null;

    // scale
    public float viewWidth = this.getWidth();
    /**
     * Layout transform for the 720-unit design space, recomputed at the start of each onDraw. The
     * 0.123 starting values are replaced before any drawing uses them. scale is the smaller of
     * width/720 and height/720, and offsetX and offsetY centre the square design area along the
     * longer side.
     */
    public float viewHeight = this.getHeight();
    public float scaleX = 0.123f;
    public float scaleY = 0.123f;
    public float scale = 0.123f;
    public float offsetX = 0.0f;
    public float offsetY = 0.0f;
    /**
     * bitmapScale fits the crystal background to 620 design units. iconScale multiplies that by
     * scale and is used only to draw the crystal.
     */
    public float bitmapScale = 1.0f;
    public float iconScale = 1.0f;

    /**
     * All constructors delegate to the three-argument one, so the cache lookups, slot table and
     * touch slop are set up however the view is created.
     */
    public HomeMeshView(Context context) {
        this(context, null, 0);
    }

    public HomeMeshView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeMeshView(Context context, AttributeSet attrs, int defStyle) {
        // After the super call, the view is switched to a software layer. The BlurMaskFilter glow
        // in drawLink needs this, because blur mask filters are not supported on
        // hardware-accelerated canvases.
        super(context, attrs, defStyle);
        // disable the hadware Acceleration for the mesh view
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // read bitmaps from engine cache
        engine = AiHomeEngine.getInstance();

        // Reuses the theme and bitmaps that an earlier view stored under these keys, so a new view
        // does not have to decode them again. The first onDraw still reloads everything if crystal
        // is null or the cached theme differs from engine.uiTheme.
        theme = (Integer) engine.cache.get("HomeMeshView.currentTheme");
        this.crystal = (Bitmap) engine.cache.get("HomeMeshView.crystal");
        this.nodeEnable = (Bitmap) engine.cache.get("HomeMeshView.nodeE");
        this.nodeEnableSelect = (Bitmap) engine.cache.get("HomeMeshView.nodeES");
        this.nodeEnableFocus = (Bitmap) engine.cache.get("HomeMeshView.nodeEF");
        this.nodeDisable = (Bitmap) engine.cache.get("HomeMeshView.nodeD");
        this.nodeDisableFocus = (Bitmap) engine.cache.get("HomeMeshView.nodeDF");
        this.iconInternet = (Bitmap) engine.cache.get("HomeMeshView.iconInternet");
        this.iconInternetBg = (Bitmap) engine.cache.get("HomeMeshView.iconInternetBg");
        this.iconCustomLocation = (Bitmap) engine.cache.get("HomeMeshView.iconCustomLocation");
        this.nodeTextBackground = (Bitmap) engine.cache.get("HomeMeshView.nodeTextBackground");
        this.nodeCountBackground = (Bitmap) engine.cache.get("HomeMeshView.nodeCountBackground");
        this.nodeCountSelectBackground = (Bitmap) engine.cache.get("HomeMeshView.nodeCountSelectBackground");
        this.menuBackground = (Bitmap) engine.cache.get("HomeMeshView.menuBackground");
        this.menuDivide = (Bitmap) engine.cache.get("HomeMeshView.menuDivide");
        this.menuAddNode = (Bitmap) engine.cache.get("HomeMeshView.menuAddNode");
        this.menuSeeMore = (Bitmap) engine.cache.get("HomeMeshView.menuSeeMore");
        this.menuOptimization = (Bitmap) engine.cache.get("HomeMeshView.menuOptimization");
        this.powerGoodIcon = (Bitmap) engine.cache.get("HomeMeshView.powerLineGoodIcon");
        this.powerNormalIcon = (Bitmap) engine.cache.get("HomeMeshView.powerLineNormalIcon");

        // init default locations for nodes
        nodePositions.add(new Point(360, 60));
        // Nineteen slots in design units, indices 0 to 18. Index 5 (360,244) is the first router's
        // default slot, and index 15 (360,610) is where the bottom menu is drawn.
        nodePositions.add(new Point(174, 127));
        nodePositions.add(new Point(544, 127));
        nodePositions.add(new Point(59, 247));
        nodePositions.add(new Point(177, 226));
        nodePositions.add(new Point(360, 244));
        nodePositions.add(new Point(539, 226));
        nodePositions.add(new Point(658, 247));
        nodePositions.add(new Point(101, 349));
        nodePositions.add(new Point(199, 430));
        nodePositions.add(new Point(360, 471));
        nodePositions.add(new Point(522, 430));
        nodePositions.add(new Point(617, 349));
        nodePositions.add(new Point(59, 450));
        nodePositions.add(new Point(182, 556));
        nodePositions.add(new Point(360, 610));
        nodePositions.add(new Point(534, 556));
        nodePositions.add(new Point(658, 450));
        nodePositions.add(new Point(177, 59));  // index=18

        // load the alternate path layouts if the engine asks for them
        if(engine.altPathLayout) {
            // When the engine sets altPathLayout, these arrays replace the four- and five-node
            // arrays before any draw. Layout codes 0x29 to 0x2C and 0x33 to 0x3A then resolve to
            // different slots, while path59 and every other array are unchanged.
            this.path41 = new int[]{0x00, 0x05, 0x04, 0x06, 0x09};
            this.path42 = new int[]{0x00, 0x05, 0x0A, 0x09, 0x0B};
            this.path43 = new int[]{0x00, 0x05, 0x04, 0x09, 0x0A};
            this.path44 = new int[]{0x00, 0x05, 0x04, 0x0A, 0x06};

            this.path51 = new int[]{0x00, 0x05, 0x04, 0x0A, 0x06, 0x09};
            this.path52 = new int[]{0x00, 0x05, 0x0A, 0x06, 0x09, 0x0B};
            this.path53 = new int[]{0x00, 0x05, 0x04, 0x06, 0x09, 0x0A};
            this.path54 = new int[]{0x00, 0x05, 0x09, 0x0B, 0x04, 0x06};
            this.path55 = new int[]{0x00, 0x04, 0x05, 0x09, 0x0A, 0x0B};
            this.path56 = new int[]{0x00, 0x04, 0x05, 0x0A, 0x0B, 0x09};
            this.path57 = new int[]{0x00, 0x04, 0x05, 0x0A, 0x09, 0x0B};
            this.path58 = new int[]{0x00, 0x04, 0x09, 0x0A, 0x0B, 0x06};
        }

        // Replaces the default slop with the device's scaled value, so the tap test in
        // onTouchEvent tolerates the same finger movement as other views.
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
    }

    /**
     * draw node
     * @param canvas canvas
     * @param index node index
     * @param enable enable/disalbe
     * @param select selected/normal
     */
    private boolean drawNode(Canvas canvas, int index, boolean enable, boolean select, String text, String icon, String count) {
        // Returns false without drawing for an index outside nodePositions, and onDraw ignores the
        // result. Otherwise it draws, in this order, the focus ring (selected only), the base
        // circle, the tinted icon, the name box and the count badge. Each bitmap is centred by
        // subtracting half its size from the scaled slot centre.
        if (index < 0 || index >= nodePositions.size())  return false;

        Point pos = nodePositions.get(index);
        Matrix m = new Matrix();
        Paint p = new Paint();
        p.setAlpha(255);
        p.setAntiAlias(true);

        // Maps the design-unit slot to screen pixels. For example, a 1080 by 1440 view gives scale
        // 1.5, offsetX 0 and offsetY 180, so slot 5 at (360,244) lands at (540,546). Bitmap and
        // text sizes are not multiplied by scale; only positions are.
        float x = pos.x * scale + offsetX;
        float y = pos.y * scale + offsetY;

        // The focus bitmap is drawn before the circle so the circle sits on top of it. The focus
        // variant follows the enabled state.
        if (select) {
            // draw focus circle
            if (enable) {
                m.reset();
                m.postTranslate(x - nodeEnableFocus.getWidth() / 2, y - nodeEnableFocus.getHeight() / 2);
                canvas.drawBitmap(nodeEnableFocus, m, p);
            } else {
                m.reset();
                m.postTranslate(x - nodeDisableFocus.getWidth() / 2, y - nodeDisableFocus.getHeight() / 2);
                canvas.drawBitmap(nodeDisableFocus, m, p);
            }
        }

        if (enable) {
            if (select) {
                // draw selected circle
                m.reset();
                m.postTranslate(x - nodeEnableSelect.getWidth() / 2, y - nodeEnableSelect.getHeight() / 2);
                canvas.drawBitmap(nodeEnableSelect, m, p);
            } else {
                // draw enable circle
                m.reset();
                m.postTranslate(x - nodeEnable.getWidth() / 2, y - nodeEnable.getHeight() / 2);
                canvas.drawBitmap(nodeEnable, m, p);
            }
        } else {
            // draw disable circle
            m.reset();
            m.postTranslate(x - nodeDisable.getWidth() / 2, y - nodeDisable.getHeight() / 2);
            canvas.drawBitmap(nodeDisable, m, p);
        }

        // draw node icon
        Paint icPaint = new Paint();
        // Three tint colours for the icon: one for enabled, one for disabled and one for selected.
        // Themes 2 and 3 swap in their own sets, and every other theme value keeps these defaults.
        int iconColorE = Color.parseColor("#b9cfde");
        int iconColorD = Color.parseColor("#8796a1");
        int iconColorS = Color.parseColor("#ffffff");

        if (theme == 2) {
            // ROG theme
            iconColorE = Color.parseColor("#B7937B");
            iconColorD = Color.parseColor("#646363");
            iconColorS = Color.parseColor("#FFD9B9");
        } else if (theme == 3) {
            // white theme
            iconColorE = Color.parseColor("#008EFA");
            iconColorD = Color.parseColor("#8796a1");
            iconColorS = Color.parseColor("#ffffff");
        }

        // Selection takes priority over the enabled flag when choosing the tint. SRC_ATOP paints
        // the colour only over the icon's existing pixels, so the icon's shape and transparency
        // stay and only its colour changes.
        if (select) {
            icPaint.setColorFilter(new PorterDuffColorFilter(iconColorS, PorterDuff.Mode.SRC_ATOP));
        } else {
            if (enable) {
                icPaint.setColorFilter(new PorterDuffColorFilter(iconColorE, PorterDuff.Mode.SRC_ATOP));
            } else {
                icPaint.setColorFilter(new PorterDuffColorFilter(iconColorD, PorterDuff.Mode.SRC_ATOP));
            }
        }

        if(icon != null && icon.length() > 0) {
            // The Internet entry uses its own bitmap and skips the location lookup. Under theme 3,
            // an unselected Internet node also gets a background disc under its icon.
            if (icon.equals("Internet")) {
                if (theme == 3 && !select) { // draw background circle
                    if (this.iconInternetBg != null) {
                        m.reset();
                        m.postTranslate(x - this.iconInternetBg.getWidth() / 2, y - this.iconInternetBg.getHeight() / 2);
                        canvas.drawBitmap(this.iconInternetBg, m, p);
                    }
                }

                // draw internet icon
                m.reset();
                // Scaling by 0.66 and then subtracting a third of the unscaled size keeps the icon
                // centred, since 0.66 * w / 2 is about w / 3. For a 90-pixel icon, the scaled size
                // is 59.4 and the shift is 30.
                m.postScale(0.66f, 0.66f);
                m.postTranslate(x - this.iconInternet.getWidth() / 3, y - this.iconInternet.getHeight() / 3);
                canvas.drawBitmap(this.iconInternet, m, icPaint);

                // draw disconnect icon
                if (enable == false) {
                    // A disconnected Internet node gets a badge at 40% size. The badge is anchored
                    // a third of the node width to the right of the centre and a quarter of its
                    // height below it, the same anchor the client-count badge uses. The badge
                    // bitmap is decoded from resources on each such draw.
                    Bitmap disconnectIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.home_mesh_disconnect);
                    m.reset();
                    m.postScale(0.4f, 0.4f);
                    m.postTranslate(x - disconnectIcon.getWidth() * 0.4f / 2 + nodeEnable.getWidth() / 3, y - disconnectIcon.getHeight() * 0.4f / 2 + nodeEnable.getHeight() / 4);
                    canvas.drawBitmap(disconnectIcon, m, p);
                }
            } else {
                // Location icons are cached in the engine under "HomeMeshView.icon" plus the
                // location key, so each one is decoded once and shared with later draws and other
                // views. An unknown location (icon resource 0) falls back to iconCustomLocation,
                // and that fallback is cached under the same key.
                String iconName = "HomeMeshView" + ".icon" + icon;
                Bitmap locationIcon = (Bitmap) engine.cache.get(iconName);
                if (locationIcon == null) {
                    int []locationInfo = HomeMeshView.getLocationInfo(icon);
                    if (locationInfo[1] != 0)
                        locationIcon = BitmapFactory.decodeResource(getContext().getResources(), locationInfo[1]);
                    else
                        locationIcon = this.iconCustomLocation;
                    engine.cache.put(iconName, locationIcon);
                }
                m.reset();
                m.postTranslate(x - locationIcon.getWidth() / 2, y - locationIcon.getHeight() / 2);
                canvas.drawBitmap(locationIcon, m, icPaint);
            }
        } else {
            // A null or empty icon argument draws the custom-location icon. onDraw itself passes
            // either "Internet" or a location that has already been replaced by "Home" when empty.
            m.reset();
            m.postTranslate(x - this.iconCustomLocation.getWidth() / 2, y - this.iconCustomLocation.getHeight() / 2);
            canvas.drawBitmap(this.iconCustomLocation, m, icPaint);
        }

        // draw text (round rect background + text)
        if(text != null && text.length() > 0) {
            // Text size 30 and the padding are fixed pixels. The box is as wide as the text plus
            // 20 on each side and starts just below the selected-circle bitmap, whatever the
            // node's state. For example, a 100-pixel-high select bitmap and 22-pixel-high text
            // give a box top of y+51, a baseline of y+80 and a box bottom of y+87.
            Paint textPaint = new Paint();
            textPaint.setAntiAlias(true);
            if (theme == 3)
                textPaint.setColor(Color.parseColor("#005FED"));
            else
                textPaint.setColor(Color.parseColor("#cccccc"));
            textPaint.setTextSize(30.0f);
            textPaint.setTextAlign(Paint.Align.LEFT);
            Rect textBounds = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), textBounds);

            // draw round rect background for text so that the text is always clearly displayed.
            Paint boxPaint = new Paint();
            // The filled box keeps the name readable over links and the crystal. Theme 2, theme 3
            // and all other themes each use their own fill colour.
            boxPaint.setAntiAlias(true);
            if (theme == 2)
                boxPaint.setColor(Color.parseColor("#1A1A1A"));
            else if (theme == 3)  // white theme
                boxPaint.setColor(Color.parseColor("#E8E8E8"));
            else
                boxPaint.setColor(Color.parseColor("#182537"));
            // draw round rect
            RectF rectF = new RectF();
            // The box and the text are centred on the node by subtracting half the measured text
            // width, because the paint is left-aligned.
            rectF.left = x - textBounds.width() / 2 - 20;
            rectF.top = y + nodeEnableSelect.getHeight() / 2 - 7 + 8;
            rectF.right = x + textBounds.width() / 2 + 20;
            rectF.bottom = y + nodeEnableSelect.getHeight() / 2 + textBounds.height() + 7 + 8;
            canvas.drawRoundRect(rectF,50,50, boxPaint);

            //draw text
            canvas.drawText(text, x - textBounds.width() / 2, y + nodeEnableSelect.getHeight() / 2 + textBounds.height() + 8, textPaint);
        }

        // draw the client counts in the gray round-rect background
        if(count != null && count.length() > 0) {
            // draw the count background
            m.reset();
            // The count badge is drawn at half size. postScale(0.5) is applied first, then the
            // half-scaled half width (w/2/2) is subtracted so the badge centres on the anchor a
            // third of the node width to the right and a quarter of its height down. Under theme
            // 3, a selected node uses the selected badge background.
            m.postScale(0.5f, 0.5f);
            m.postTranslate(x - this.nodeCountBackground.getWidth() / 2 / 2 + nodeEnable.getWidth() / 3, y - this.nodeCountBackground.getHeight() / 2 / 2 + nodeEnable.getHeight() / 4);
            if (select == true && theme == 3 && select == true)
                canvas.drawBitmap(this.nodeCountSelectBackground, m, p);
            else
                canvas.drawBitmap(this.nodeCountBackground, m, p);

            // draw the counts
            Paint cntPaint = new Paint();
            // Count text uses size 26 and is centred on the same anchor. Half its measured width
            // is subtracted from x, and half its height is added to the baseline. For example, a
            // count measuring 14 by 20 pixels starts 7 pixels left of the anchor, with its
            // baseline 10 pixels below it.
            cntPaint.setAntiAlias(true);
            if (theme == 3) {
                if (select)
                    cntPaint.setColor(Color.parseColor("#005FED"));
                else
                    cntPaint.setColor(Color.parseColor("#ffffff"));
            } else {
                cntPaint.setColor(Color.parseColor("#cccccc"));
            }

            cntPaint.setTextSize(26.0f);
            cntPaint.setTextAlign(Paint.Align.LEFT);
            Rect textBounds = new Rect();
            cntPaint.getTextBounds(count, 0, count.length(), textBounds);
            canvas.drawText(count, x + nodeEnable.getWidth() / 3 - (textBounds.right - textBounds.left) / 2, y + nodeEnable.getHeight() / 4 + (textBounds.bottom - textBounds.top) / 2, cntPaint);
        }

        return true;
    }

    /**
     * Get location array from [Home/Bedroom...] to [(RString) , (Resoure) , (CustomFlag)]
     * @param loc the location type defined by [Home/Bedroom...]
     */
    public static int[] getLocationInfo(String loc) {
        // The result holds [string resource, drawable resource, custom flag]. Matching is exact
        // and case-sensitive, and loc must be non-null. "Custom" fills all three entries, and any
        // other unlisted value returns {0, 0, 1}, so callers test entry 1 for 0 to detect a
        // missing icon, as drawNode does. For example, "Kitchen" returns its string and drawable
        // ids with the custom flag 0.
        final int locname = 0, icon = 1, custom = 2;
        int[] locinfo = new int[]{0, 0, 0};
        if (loc.equals("Home")) {
            locinfo[locname] = R.string.home;
            locinfo[icon] = R.drawable.ic_locate_home_default;
        } else if (loc.equals("Living Room")) {
            locinfo[locname] = R.string.living_room;
            locinfo[icon] = R.drawable.ic_locate_livingroom;
        } else if (loc.equals("Dining Room")) {
            locinfo[locname] = R.string.dining_room;
            locinfo[icon] = R.drawable.ic_locate_dingroom;
        } else if (loc.equals("Kitchen")) {
            locinfo[locname] = R.string.kitchen;
            locinfo[icon] = R.drawable.ic_locate_kitchen;
        } else if (loc.equals("Bedroom")) {
            locinfo[locname] = R.string.bedroom;
            locinfo[icon] = R.drawable.ic_locate_bedroom;
        } else if (loc.equals("Master Bedroom")) {
            locinfo[locname] = R.string.master_bedroom;
            locinfo[icon] = R.drawable.ic_locate_master_bedroom;
        } else if (loc.equals("Guest Room")) {
            locinfo[locname] = R.string.guest_room;
            locinfo[icon] = R.drawable.ic_locate_guestroom;
        } else if (loc.equals("Kids Room")) {
            locinfo[locname] = R.string.kid_room;
            locinfo[icon] = R.drawable.ic_locate_kidroom;
        } else if (loc.equals("Study Room")) {
            locinfo[locname] = R.string.study_room;
            locinfo[icon] = R.drawable.ic_locate_studyroom;
        } else if (loc.equals("Walk-in Closet")) {
            locinfo[locname] = R.string.walk_in_closet;
            locinfo[icon] = R.drawable.ic_locate_walk_in_closet;
        } else if (loc.equals("Hallway")) {
            locinfo[locname] = R.string.hallway;
            locinfo[icon] = R.drawable.ic_locate_aisle;
        } else if (loc.equals("Hall")) {
            locinfo[locname] = R.string.hall;
            locinfo[icon] = R.drawable.ic_locate_hall;
        } else if (loc.equals("Stairwell")) {
            locinfo[locname] = R.string.stairwell;
            locinfo[icon] = R.drawable.ic_locate_stairwell;
        } else if (loc.equals("Bathroom")) {
            locinfo[locname] = R.string.bathroom;
            locinfo[icon] = R.drawable.ic_locate_bathroom;
        } else if (loc.equals("Second Floor")) {
            locinfo[locname] = R.string.second_floor;
            locinfo[icon] = R.drawable.ic_locate_second_floor;
        } else if (loc.equals("Third Floor")) {
            locinfo[locname] = R.string.third_floor;
            locinfo[icon] = R.drawable.ic_locate_third_floor;
        } else if (loc.equals("Attic")) {
            locinfo[locname] = R.string.attic;
            locinfo[icon] = R.drawable.ic_locate_attic;
        } else if (loc.equals("Basement")) {
            locinfo[locname] = R.string.basement;
            locinfo[icon] = R.drawable.ic_locate_basement;
        } else if (loc.equals("Storage")) {
            locinfo[locname] = R.string.storage;
            locinfo[icon] = R.drawable.ic_locate_storage;
        } else if (loc.equals("Balcony")) {
            locinfo[locname] = R.string.balcony;
            locinfo[icon] = R.drawable.ic_locate_balcony;
        } else if (loc.equals("Yard")) {
            locinfo[locname] = R.string.yard;
            locinfo[icon] = R.drawable.ic_locate_yard;
        } else if (loc.equals("Garage")) {
            locinfo[locname] = R.string.garage;
            locinfo[icon] = R.drawable.ic_locate_garage;
        } else if (loc.equals("Office")) {
            locinfo[locname] = R.string.office;
            locinfo[icon] = R.drawable.ic_locate_office;
        } else if (loc.equals("Meeting Room")) {
            locinfo[locname] = R.string.meeting_room;
            locinfo[icon] = R.drawable.ic_locate_meeting_room;
        } else if (loc.equals("Custom")) {
            locinfo[locname] = R.string.custom_location;
            locinfo[icon] = R.drawable.ic_locate_custom;
            locinfo[custom] = 1;
        } else {
            locinfo[custom] = 1;
        }

        return locinfo;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // reload the bitmaps when the theme changes
        if (crystal == null || theme != engine.uiTheme) {
            // This runs on the first draw, while crystal is null, and whenever engine.uiTheme
            // differs from the theme last drawn. Each branch decodes a full set of bitmaps for its
            // theme. The two power-line icons are shared by all themes and are decoded after the
            // branch.
            theme = engine.uiTheme;
            if (theme == 2) {            // ROG theme
                crystal = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.home_mesh_crystal_rog);
                this.nodeEnable = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.home_mesh_node_enable_rog);
                this.nodeEnableSelect = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.home_mesh_node_enable_select_rog);
                this.nodeEnableFocus = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.home_mesh_node_enable_focus_rog);
                this.nodeDisable = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.home_mesh_node_disable_rog);
                this.nodeDisableFocus = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.home_mesh_node_disable_focus_rog);
                this.iconInternet = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.home_mesh_node_internet);
                this.iconCustomLocation = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.ic_locate_custom);
                this.nodeTextBackground = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.home_mesh_node_text_background_rog);
                this.nodeCountBackground = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.home_mesh_node_count_background);
                this.menuBackground = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.home_mesh_menu_background_rog);
                this.menuDivide = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.home_mesh_menu_divide_rog);
                this.menuAddNode = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.home_mesh_menu_add_node_rog);
                this.menuSeeMore = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.home_mesh_menu_see_more_rog);
                this.menuOptimization = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.home_mesh_menu_optimization_rog);
            } else if (theme == 3) {       // white theme
                crystal = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.home_mesh_crystal);
                this.nodeEnable = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.home_mesh_node_enable_white);
                this.nodeEnableSelect = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.home_mesh_node_enable_select_white);
                this.nodeEnableFocus = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.home_mesh_node_enable_select_white);
                this.nodeDisable = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.home_mesh_node_offline_wt);
                this.nodeDisableFocus = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.home_mesh_node_offline_focus_wt);
                this.iconInternet = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.home_ringmenu_internet_focus_white);
                this.iconCustomLocation = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.ic_locate_custom);
                this.nodeTextBackground = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.home_mesh_node_text_background);
                this.nodeCountBackground = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.home_mesh_node_count_background_white);
                this.nodeCountSelectBackground = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.home_mesh_node_count_background_select_white);
                this.menuBackground = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.home_mesh_menu_background_white);
                this.menuDivide = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.home_mesh_menu_divide_white);
                this.menuAddNode = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.home_mesh_menu_add_node);
                this.menuSeeMore = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.home_mesh_menu_see_more);
                this.menuOptimization = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.home_mesh_menu_optimization);
                this.iconInternetBg = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.home_mesh_node_internet_bg);
            } else {                     // Default theme
                crystal = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.home_mesh_crystal);
                this.nodeEnable = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.home_mesh_node_enable);
                this.nodeEnableSelect = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.home_mesh_node_enable_select);
                this.nodeEnableFocus = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.home_mesh_node_enable_focus);
                this.nodeDisable = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.home_mesh_node_disable);
                this.nodeDisableFocus = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.home_mesh_node_disable_focus);
                this.iconInternet = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.home_mesh_node_internet);
                this.iconCustomLocation = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.ic_locate_custom);
                this.nodeTextBackground = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.home_mesh_node_text_background);
                this.nodeCountBackground = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.home_mesh_node_count_background);
                this.menuBackground = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.home_mesh_menu_background);
                this.menuDivide = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.home_mesh_menu_divide);
                this.menuAddNode = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.home_mesh_menu_add_node);
                this.menuSeeMore = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.home_mesh_menu_see_more);
                this.menuOptimization = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.home_mesh_menu_optimization);
            }

            this.powerGoodIcon = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.power_good);
            this.powerNormalIcon = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.power_normal);

            // Put all bitmap objects to engine bitmap cache
            engine.cache.put("HomeMeshView.currentTheme", theme);
            // Writing the theme and every bitmap back to the engine cache lets views created later
            // start with this set. The constructor reads the theme key into theme.
            engine.cache.put("HomeMeshView.crystal", crystal);
            engine.cache.put("HomeMeshView.nodeE", nodeEnable);
            engine.cache.put("HomeMeshView.nodeES", nodeEnableSelect);
            engine.cache.put("HomeMeshView.nodeEF", nodeEnableFocus);
            engine.cache.put("HomeMeshView.nodeD", nodeDisable);
            engine.cache.put("HomeMeshView.nodeDF", nodeDisableFocus);
            engine.cache.put("HomeMeshView.iconInternet", iconInternet);
            engine.cache.put("HomeMeshView.iconInternetBg", iconInternetBg);
            engine.cache.put("HomeMeshView.iconCustomLocation", iconCustomLocation);
            engine.cache.put("HomeMeshView.nodeTextBackground", nodeTextBackground);
            engine.cache.put("HomeMeshView.nodeCountBackground", nodeCountBackground);
            engine.cache.put("HomeMeshView.nodeCountSelectBackground", nodeCountSelectBackground);
            engine.cache.put("HomeMeshView.menuBackground", menuBackground);
            engine.cache.put("HomeMeshView.menuDivide", menuDivide);
            engine.cache.put("HomeMeshView.menuAddNode", menuAddNode);
            engine.cache.put("HomeMeshView.menuSeeMore", menuSeeMore);
            engine.cache.put("HomeMeshView.menuOptimization", menuOptimization);
            engine.cache.put("HomeMeshView.powerLineGoodIcon", powerGoodIcon);
            engine.cache.put("HomeMeshView.powerLineNormalIcon", powerNormalIcon);
        }

        // calculate scaleX, scaleY, offsetX and offsetY
        viewWidth = this.getWidth();
        viewHeight = this.getHeight();
        // Fits the 720-unit square into the view using the smaller axis ratio, then centres it
        // along the longer axis. For example, a 1440 by 1080 view gives scaleX 2.0, scaleY 1.5,
        // scale 1.5, offsetX 180 and offsetY 0.
        scaleX = (float) this.getWidth() / (float) 720;
        scaleY = (float) this.getHeight() / (float) 720;
        if (scaleX < scaleY) {
            scale = scaleX;
        } else {
            scale = scaleY;
        }
        if (viewWidth > viewHeight) {
            offsetX = (viewWidth - viewHeight) / 2;
        } else {
            offsetX = 0;
        }
        if (viewHeight > viewWidth) {
            offsetY = (viewHeight - viewWidth) / 2;
        } else {
            offsetY = 0;
        }

        // Sizes the crystal to 620 design units and draws it from (50,50), which leaves a 50-unit
        // margin on each side of the 720 area. For example, a 1240-pixel crystal gives bitmapScale
        // 0.5. With scale 1.5, iconScale is 0.75 and the crystal starts 75 pixels in from the
        // offsets.
        bitmapScale = (float) 620 / (float) crystal.getWidth();
        iconScale = bitmapScale * scale;

        Matrix m = new Matrix();
        float offX = 50 * scale;
        float offY = 50 * scale;

        // Theme 3 draws no crystal background.
        if (theme != 3) {
            // draw background circle
            m.reset();
            m.postScale(iconScale, iconScale);
            m.postTranslate(offX + offsetX, offY + offsetY);
            Paint p = new Paint();
            p.setAlpha(255);
            canvas.drawBitmap(crystal, m, p);
        }

        // copy all routers to local variable
        this.routers.clear();
        // The node list is copied into routers, so the loops below all work on the same list for
        // this draw.
        this.routers.addAll(engine.mainRouter.nodeList);
        this.linkMode = engine.mainRouter.meshLayout;

        // default routers
        if (this.routers.size() == 0) {
            // With no mesh nodes, the main router is shown alone. Its clientCount is set to its
            // total client count, and layout 0x0B selects defaultPath, which puts it in slot 5.
            this.routers.add(engine.mainRouter);
            engine.mainRouter.clientCount = engine.mainRouter.totalClientCount;
            this.linkMode = 0x0B;
        }

        // cp ends up as entry 0 of the chosen path, the Internet slot. In every array above that
        // entry is 0x00, slot (360,60).
        int cp = 0x00;
        for (int i = 0; i < this.routers.size(); i++) {
            ASDevice dev = this.routers.get(i);
            int[] path = this.defaultPath;
            int linkMode = this.linkMode;
            // Layout codes 0x15 to 0x3B are the hex forms of the decimal numbers in the array
            // names; for example, 0x29 is 41 for path41. The six-node layouts use decimal 601 to
            // 620 directly. Any other code keeps defaultPath.
            if (linkMode == 0x0B) {
                path = this.defaultPath;
            } else if (linkMode == 0x15) {
                path = this.path21;
            } else if (linkMode == 0x1F) {
                path = this.path31;
            } else if (linkMode == 0x20) {
                path = this.path32;
            } else if (linkMode == 0x29) {
                path = this.path41;
            } else if (linkMode == 0x2A) {
                path = this.path42;
            } else if (linkMode == 0x2B) {
                path = this.path43;
            } else if (linkMode == 0x2C) {
                path = this.path44;
            } else if (linkMode == 0x33) {
                path = this.path51;
            } else if (linkMode == 0x34) {
                path = this.path52;
            } else if (linkMode == 0x35) {
                path = this.path53;
            } else if (linkMode == 0x36) {
                path = this.path54;
            } else if (linkMode == 0x37) {
                path = this.path55;
            } else if (linkMode == 0x38) {
                path = this.path56;
            } else if (linkMode == 0x39) {
                path = this.path57;
            } else if (linkMode == 0x3A) {
                path = this.path58;
            } else if (linkMode == 0x3B) {
                path = this.path59;
            } else if (linkMode == 601) {
                path = this.path601;
            } else if (linkMode == 602) {
                path = this.path602;
            } else if (linkMode == 603) {
                path = this.path603;
            } else if (linkMode == 604) {
                path = this.path604;
            } else if (linkMode == 605) {
                path = this.path605;
            } else if (linkMode == 606) {
                path = this.path606;
            } else if (linkMode == 607) {
                path = this.path607;
            } else if (linkMode == 608) {
                path = this.path608;
            } else if (linkMode == 609) {
                path = this.path609;
            } else if (linkMode == 610) {
                path = this.path610;
            } else if (linkMode == 611) {
                path = this.path611;
            } else if (linkMode == 612) {
                path = this.path612;
            } else if (linkMode == 613) {
                path = this.path613;
            } else if (linkMode == 614) {
                path = this.path614;
            } else if (linkMode == 615) {
                path = this.path615;
            } else if (linkMode == 616) {
                path = this.path616;
            } else if (linkMode == 617) {
                path = this.path617;
            } else if (linkMode == 618) {
                path = this.path618;
            } else if (linkMode == 619) {
                path = this.path619;
            } else if (linkMode == 620) {
                path = this.path620;
            }

            // Router i takes slot path[i+1]. Routers beyond the end of the array get -1 and are
            // skipped for hit regions, links and nodes. For example, the default path41
            // {0,5,11,9,12} places four routers in slots 5, 11, 9 and 12, and a fifth router gets
            // -1.
            if ((i + 1) < path.length)
                dev.position = path[i + 1];
            else
                dev.position = -1;

            // the first entry of a path is the internet position
            cp = path[0];
        }

        // Update the hit regions
        hitRegions.clear();

        // Internet
        if (engine.mainRouter != null) {
            // Each hit region is the 160-unit square around a slot centre, mapped to pixels. For
            // example, slot 5 (360,244) with scale 1.5 and offsetY 180 gives the rectangle from
            // (420,426) to (660,666).
            Point inetPointer = nodePositions.get(cp);
            Rect hitRect = new Rect((int) ((inetPointer.x - 80) * scale + offsetX), (int) ((inetPointer.y - 80) * scale + offsetY),
                    (int) ((inetPointer.x + 80) * scale + offsetX), (int) ((inetPointer.y + 80) * scale + offsetY));
            hitRegions.put("Internet", hitRect);
        }

        for (int i = 0; i < routers.size(); i++) {
            ASDevice dev = routers.get(i);
            // Node ids are the keys. If two routers share an id, one entry remains: the later
            // rectangle replaces the earlier one but keeps the earlier position in iteration
            // order.
            if (dev.position == -1) continue;
            Point p = nodePositions.get(dev.position);
            Rect rect = new Rect((int) ((p.x - 80) * scale + offsetX), (int) ((p.y - 80) * scale + offsetY), (int) ((p.x + 80) * scale + offsetX), (int) ((p.y + 80) * scale + offsetY));
            hitRegions.put(dev.nodeId, rect);
        }

        // bottom menu items
        String[] menu = new String[]{"Add Node", ""};  // {LeftMenu, RightMenu}
        // The left item defaults to Add Node and the right item is empty. Optimization goes on the
        // right when a mesh version of 21 or higher reports the router as optimizable. With six or
        // more routers, See More is added: it replaces Add Node on the left when Optimization is
        // shown, and otherwise takes the right. The four outcomes are therefore {Add Node, empty},
        // {Add Node, Optimization}, {Add Node, See More} and {See More, Optimization}.
        boolean needShowOptimization = false;
        if (engine.mainRouter.meshSupported && engine.mainRouter.meshVersion >= 21) {
            if (engine.mainRouter.meshOptimizable)
                needShowOptimization = true;
        }
        if (needShowOptimization)
            menu[1] = "Optimization";

        boolean needShowMoreBtn = this.routers.size() >= 6;  // see more button (shown if there are 6 or more nodes)
        if (needShowMoreBtn) {
            if (needShowOptimization) {
                menu[0] = "See More";
            } else {
                menu[1] = "See More";
            }
        }

        // menu hit regions
        if (engine.mainRouter != null) {
            // left add node and see more button
            Point p = nodePositions.get(0x0F);
            // Menu hit regions sit on slot 15 (360,610). With one item, the left rectangle spans
            // 240 units on each side of the centre. With two items, the left one ends at the
            // centre and the right one covers the next 240 units. Keys are the English action
            // names that onTouchEvent matches.
            Rect r1 = new Rect((int) ((p.x - 240) * scale + offsetX), (int) ((p.y - 80) * scale + offsetY), (int) ((p.x + (menu[1].isEmpty() ? 240 : 0)) * scale + offsetX), (int) ((p.y + 80) * scale + offsetY));
            hitRegions.put(menu[0], r1);
            // right menu button
            if (!menu[1].isEmpty()) {
                Rect r2 = new Rect((int) ((p.x - 0) * scale + offsetX), (int) ((p.y - 80) * scale + offsetY), (int) ((p.x + 240) * scale + offsetX), (int) ((p.y + 80) * scale + offsetY));
                hitRegions.put(menu[1], r2);
            }
        }

        if (routers.size() == 0) return;

        // draw link
        if (engine.mainRouter != null) {
            // The first router is linked from the Internet slot. The link is gray when wanState is
            // "1" and blue otherwise, the same "1" test that draws the Internet node disabled
            // further down.
            ASDevice ac = routers.get(0);
            if (ac.position != -1) {
                int linkMode = engine.mainRouter.wanState.equals("1") ? HomeMeshView.LINK_GRAY : HomeMeshView.LINK_BLUE;
                this.drawLink(canvas, cp, ac.position, linkMode);
            }
        }

        // Links are drawn before any node, so node bitmaps cover the line ends. Each later router
        // is linked to its parent's slot. A router with no parent is skipped, and so is any link
        // whose parent or child has no slot.
        for (int i = 1; i < this.routers.size(); i++) {
            ASDevice dev = this.routers.get(i);
            ASDevice parent = dev.parent;
            if (parent != null) {
                if (parent.position == -1 || dev.position == -1) continue;

                // The style starts gray, which stays for offline routers. For online routers: type
                // 0 power-line links in MIMO or SISO mode are orange below a rate of 100 and green
                // otherwise, and an unparsable rate counts as 0. Other type 0 power-line modes
                // stay gray. Type 0 wired links are orange dashed for unit "M" and green
                // otherwise. Type 1 is orange dashed. Types 2 and 3 read the band 2 or band 3
                // signal value, and any other type is orange.
                int linkMode = HomeMeshView.LINK_GRAY;
                if (dev.online) {
                    if(dev.connectionType == 0){
                        if(dev.powerline){
                            // powerline
                            if (dev.plcMode.length() != 0 && (dev.plcMode.equals("MIMO") || dev.plcMode.equals("SISO"))) {
                                int speed = 0;
                                try {
                                    speed =Integer.parseInt(dev.plcRate);
                                } catch (Exception e) {

                                }
                                linkMode = (speed < 100)?HomeMeshView.LINK_ORANGE:HomeMeshView.LINK_GREEN;
                            }
                        }
                        else {
                            linkMode = (dev.linkSpeedUnit.equals("M"))?HomeMeshView.LINK_ORANGE_DASHED:(dev.linkSpeedUnit.equals("G"))?HomeMeshView.LINK_GREEN:HomeMeshView.LINK_GREEN;
                        }

                    }
                    else if (dev.connectionType == 1) {
                        linkMode = HomeMeshView.LINK_ORANGE_DASHED;
                    }
                    else if(dev.connectionType == 2 || dev.connectionType == 3){
                        // Signal values of -80 or above give green dashed, and lower values give
                        // orange dashed. For example, -75 gives green dashed and -85 gives orange
                        // dashed. An unparsable value stays 0 and gives green dashed.
                        int rssi = 0;
                        try{
                            rssi = (dev.connectionType == 2)?Integer.parseInt(dev.rssiBand2):Integer.parseInt(dev.rssiBand3);
                        }catch(Exception e){

                        }
                        linkMode = (rssi > -70)?HomeMeshView.LINK_GREEN_DASHED:(rssi >= -80)?HomeMeshView.LINK_GREEN_DASHED:HomeMeshView.LINK_ORANGE_DASHED;

                    }
                    else {
                        linkMode = HomeMeshView.LINK_ORANGE;
                    }

                }

                // draw line
                this.drawLink(canvas, parent.position, dev.position, linkMode);

                // Only online power-line children get the link icon. It is drawn right after their
                // link, so it sits on top of the line.
                if (dev.online) {
                    if (dev.powerline) {
                        // draw link icon
                        this.drawLinkIcon(canvas, parent.position, dev.position, linkMode, this.selectedName.equals(dev.nodeId));
                    }
                }
            }
        }

        // internet node
        if (engine.mainRouter != null) {
            // The Internet node is disabled when wanState equals "1" and selected when
            // selectedName is "Internet". It gets a localized label and an empty count, so no
            // badge is drawn.
            String dmount = "1";
            boolean disable = engine.mainRouter.wanState.equals(dmount);
            boolean select = this.selectedName.equals("Internet");

            if (cp != -1)
                this.drawNode(canvas, cp, !disable, select, this.getContext().getString(R.string.internet), "Internet", "");
        }

        // When nothing is selected, the first router is drawn as selected, but selectedName stays
        // empty until a tap sets it.
        for (int i = 0; i < this.routers.size(); i++) {
            ASDevice dev = this.routers.get(i);
            if (dev.position == -1) continue;

            // selected router icon
            boolean disable = !dev.online;
            boolean select = this.selectedName.equals(dev.nodeId);
            // select first router if no select anyone
            if (this.selectedName.equals("") && i == 0)
                select = true;

            // The label comes from the product database display name. The icon key is the router's
            // location; an empty location, or one equal to the node id ignoring case, is shown as
            // "Home". The count badge always appears, because String.valueOf of an int is never
            // empty.
            String name = ASProductDatabase.getDisplayName(dev.name, "");
            String icon = dev.location;
            if (icon.length() == 0)
                icon = "Home";

            if(icon.equalsIgnoreCase(dev.nodeId))
                icon = "Home";

            int childCount = dev.clientCount;
            String mountText = String.valueOf(childCount);

            this.drawNode(canvas, dev.position, !disable, select, name, icon, mountText);
        }

        // The menu is drawn last, over everything else, at slot 15 with the labels chosen above.
        // It is split only when there is a right item.
        drawNodeMenu(canvas, 0x0F, menu[0], menu[1], !menu[1].isEmpty());
    }

    /**
     * handle touch event
     * @param event the touch event
     * @return the touch result
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only DOWN and UP matter: DOWN records the start point, and UP tests for a tap. Returning
        // true for every event, DOWN included, keeps the rest of the gesture coming to this view.
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                break;

            case MotionEvent.ACTION_MOVE:
                break;

            case MotionEvent.ACTION_UP:
                // Taps are matched against the hitRegions from the last draw, in insertion order,
                // and only the first match is handled. For example, in design units slot 10's
                // square reaches down to y 551 and the menu's square starts at y 530. A tap in
                // that band therefore selects the node, because routers come before menu items.
                boolean isClick = isWithinTouchSlop(downX, downY, x, y);
                if (isClick) {
                    ASLog.debug("HomeMeshView", "onTouchEvent ACTION_UP isClick " + x + ", " + y);
                    // find the regoin
                    for (Map.Entry<String, Rect> entry : hitRegions.entrySet()) {
                        if (entry.getValue().contains(Math.round(x), Math.round(y))) {
                            ASLog.debug("HomeMeshView", "onTouchEvent ACTION_UP isClick " + entry.getKey() + " " + entry.getValue().toString());
                            // Keys are compared ignoring case. The Internet branch updates
                            // selectedName and requests a redraw before reporting. Menu keys
                            // change no state and just report their English action name.
                            if (entry.getKey().equalsIgnoreCase("Internet")) {
                                // Process internet
                                selectedName = "Internet";
                                this.invalidate();

                                if (this.callback != null)
                                    this.callback.onInternetClick();
                            } else if (entry.getKey().equalsIgnoreCase("Add Node")) {
                                if (this.callback != null)
                                    this.callback.onMenuClick("Add Node");
                            } else if (entry.getKey().equalsIgnoreCase("See More")) {
                                if (this.callback != null)
                                    this.callback.onMenuClick("See More");
                            } else if (entry.getKey().equalsIgnoreCase("Optimization")) {
                                if (this.callback != null)
                                    this.callback.onMenuClick("Optimization");
                            } else {
                                // router devices
                                String routerName = entry.getKey();
                                // Any other key is a node id: it becomes the selection and is
                                // passed to onNodeClick. The new selection shows in drawing on the
                                // next onDraw.
                                if (routerName != null) {
                                    // Process select
                                    this.selectedName = routerName;

                                    if (this.callback != null)
                                        this.callback.onNodeClick(routerName);
                                }
                            }

                            // Returning after the first match means one tap produces at most one
                            // callback.
                            return true;
                        }
                    }
                    // No rectangle contained the tap; the event is still consumed by the final
                    // return.
                    ASLog.debug("HomeMeshView", "onTouchEvent ACTION_UP no object " + x + ", " + y);
                } else {
                    ASLog.debug("HomeMeshView", "onTouchEvent ACTION_UP isClick false " + x + ", " + y);
                }
                break;
        }
        return true;
    }

    /**
     * Set the click callback for click events
     * @param callback the callback
     */
    public void setOnClickCallback(ClickCallback callback) {
        // Replaces any earlier callback. Passing null stops dispatch, since every branch in
        // onTouchEvent checks for null.
        this.callback = callback;
    }

    /**
     * draw link
     * @param from node index
     * @param to node index
     * @param style LINK_GRAY/LINK_BLUE
     */
    private boolean drawLink(Canvas canvas, int from, int to, int style) {
        // Returns false for a slot index outside nodePositions, and onDraw ignores the result.
        // Theme 3 draws one 12-pixel stroke per style. The other themes stack a 12-pixel outer
        // stroke, a 5-pixel inner stroke and, for the two dashed styles, a blurred glow.
        if (from < 0 || from >= nodePositions.size() || to < 0 || to >= nodePositions.size()) return false;

        Point p1 = nodePositions.get(from);
        Point p2 = nodePositions.get(to);

        // outer link
        Paint pnt = new Paint();
        pnt.setStrokeWidth(12);
        pnt.setStyle(Paint.Style.STROKE);
        pnt.setAntiAlias(true);

        float f = scale;
        float ox1 = p1.x * f + offsetX;
        float oy1 = p1.y * f + offsetY;
        float ox2 = p2.x * f + offsetX;
        float oy2 = p2.y * f + offsetY;

        if(theme == 3) {
            // draw link for the white theme
            // outer link
            pnt.setStrokeWidth(12);
            // In theme 3, LINK_GREEN_DASHED is stroked with a dash pattern of 30 pixels drawn and
            // 15 skipped. Unknown styles draw like LINK_GRAY.
            if (style == HomeMeshView.LINK_BLUE) {
                pnt.setColor(Color.parseColor("#516DEF"));
                canvas.drawLine(ox1, oy1, ox2, oy2, pnt);
            } else if (style == HomeMeshView.LINK_GREEN) {
                pnt.setColor(Color.parseColor("#61E48C"));
                canvas.drawLine(ox1, oy1, ox2, oy2, pnt);
            } else if (style == HomeMeshView.LINK_ORANGE) {
                pnt.setColor(Color.parseColor("#FFC476"));
                canvas.drawLine(ox1, oy1, ox2, oy2, pnt);
            } else if (style == HomeMeshView.LINK_GREEN_DASHED) {
                pnt.setColor(Color.parseColor("#61E48C"));
                pnt.setPathEffect(new DashPathEffect(new float[]{30, 15}, 0));
                canvas.drawLine(ox1, oy1, ox2, oy2, pnt);
            } else if (style == HomeMeshView.LINK_ORANGE_DASHED) {
                pnt.setColor(Color.parseColor("#FFC476"));
                canvas.drawLine(ox1, oy1, ox2, oy2, pnt);
            } else if(style == HomeMeshView.LINK_GRAY) {
                pnt.setColor(Color.parseColor("#A6A6A6"));
                canvas.drawLine(ox1, oy1, ox2, oy2, pnt);
            } else{
                pnt.setColor(Color.parseColor("#A6A6A6"));
                canvas.drawLine(ox1, oy1, ox2, oy2, pnt);
            }
        } else {
            // draw link for the other themes
            // outer link
            pnt.setStrokeWidth(12);
            // The two dashed styles skip the outer stroke. Their look comes from the inner stroke
            // and the blurred glow drawn after it.
            if (style == HomeMeshView.LINK_BLUE) {
                pnt.setColor(Color.parseColor("#3CB9FF"));
                canvas.drawLine(ox1, oy1, ox2, oy2, pnt);
            } else if (style == HomeMeshView.LINK_GREEN) {
                pnt.setColor(Color.parseColor("#00FF6B"));
                canvas.drawLine(ox1, oy1, ox2, oy2, pnt);
            } else if (style == HomeMeshView.LINK_ORANGE) {
                pnt.setColor(Color.parseColor("#FFC035"));
                canvas.drawLine(ox1, oy1, ox2, oy2, pnt);
            } else if(style == HomeMeshView.LINK_GREEN_DASHED || style == HomeMeshView.LINK_ORANGE_DASHED) {
            } else if(style == HomeMeshView.LINK_GRAY){
                pnt.setColor(Color.parseColor("#A6A6A6"));
                canvas.drawLine(ox1, oy1, ox2, oy2, pnt);
            } else {
                pnt.setColor(Color.parseColor("#A6A6A6"));
                canvas.drawLine(ox1, oy1, ox2, oy2, pnt);
            }

            // inner link
            pnt.setStrokeWidth(5);
            // The 5-pixel inner line is drawn for every style, on top of any outer stroke.
            if (style == HomeMeshView.LINK_BLUE) {
                pnt.setColor(Color.parseColor("#0070AF"));
            } else if (style == HomeMeshView.LINK_GREEN) {
                pnt.setColor(Color.parseColor("#009A41"));
            } else if (style == HomeMeshView.LINK_ORANGE) {
                pnt.setColor(Color.parseColor("#FF8D00"));
            } else if(style == HomeMeshView.LINK_GREEN_DASHED) {
                pnt.setColor(Color.parseColor("#F2FFED"));
                pnt.setMaskFilter(null);
            } else if(style == HomeMeshView.LINK_ORANGE_DASHED) {
                pnt.setColor(Color.parseColor("#FFF8EB"));
                pnt.setMaskFilter(null);
            } else if(style == HomeMeshView.LINK_GRAY){
                pnt.setColor(Color.parseColor("#737373"));
            } else{
                pnt.setColor(Color.parseColor("#737373"));
            }
            canvas.drawLine(ox1, oy1, ox2, oy2, pnt);

            // glow link
            pnt.setStrokeWidth(12);
            // Solid styles get no glow. Dashed styles get a 16-pixel line with a normal blur of
            // radius 12, drawn last, which relies on the software layer set in the constructor.
            if (style == HomeMeshView.LINK_BLUE || style == HomeMeshView.LINK_GREEN || style == HomeMeshView.LINK_ORANGE) {

            } else if (style == HomeMeshView.LINK_GREEN_DASHED) {
                pnt.setColor(Color.parseColor("#00FF6B"));
                pnt.setStrokeWidth(16);
                pnt.setMaskFilter(new BlurMaskFilter(12, BlurMaskFilter.Blur.NORMAL));
                canvas.drawLine(ox1, oy1, ox2, oy2, pnt);
            } else if (style == HomeMeshView.LINK_ORANGE_DASHED) {
                pnt.setColor(Color.parseColor("#FFA500"));
                pnt.setStrokeWidth(16);
                pnt.setMaskFilter(new BlurMaskFilter(12, BlurMaskFilter.Blur.NORMAL));
                canvas.drawLine(ox1, oy1, ox2, oy2, pnt);
            }
        }

        return true;
    }

    /**
     * draw link icon
     * @param canvas the canvas to be painted
     * @param from the from index
     * @param to the target index
     * @param linkMode link mode
     * @param selected whether the target node is selected
     */
    private void drawLinkIcon(Canvas canvas, int from, int to, int linkMode, boolean selected) {
        // Returns without drawing for an index outside nodePositions. The icon is the good one for
        // LINK_GREEN and the normal one for any other style.
        if (from < 0 || from >= nodePositions.size() || to < 0 || to >= nodePositions.size()) return;
        Point p1 = nodePositions.get(from);
        Point p2 = nodePositions.get(to);

        Paint pnt = new Paint();
        pnt.setStrokeWidth(12);
        pnt.setStyle(Paint.Style.STROKE);
        pnt.setAntiAlias(true);

        float f = scale;
        float ox1 = p1.x * f + offsetX;
        float oy1 = p1.y * f + offsetY;
        float ox2 = p2.x * f + offsetX;
        float oy2 = p2.y * f + offsetY;

        Bitmap bmp = this.powerNormalIcon;
        if(linkMode == HomeMeshView.LINK_GREEN) {
            bmp = this.powerGoodIcon;
        } else {
            bmp = this.powerNormalIcon;
        }

        // Places the icon's top-left corner five ninths of the way from the parent to the child,
        // shifted back by half the icon width. For example, ox1 100 and ox2 190 give (400 + 950) /
        // 9 = 150, so a 40-pixel icon starts at x 130.
        float dx = (ox1 * 4 + ox2 * 5)/9 - bmp.getWidth() / 2;
        float dy = (oy1 * 4 + oy2 * 5)/9 - bmp.getWidth() / 2;

        Matrix m = new Matrix();
        m.reset();
        m.postTranslate(dx, dy);
        canvas.drawBitmap(bmp, m, pnt);
    }

    /**
     * get menu bitmap icon for action
     * @param action the menu action
     * @return bitmap
     */
    private Bitmap menuIconFor(String action) {
        // Unknown actions fall back to the See More icon. action must be non-null; drawNodeMenu
        // only calls this for a side whose label is non-empty.
        if (action.equals("Add Node")) {
            return menuAddNode;
        } else if (action.equals("See More")) {
            return menuSeeMore;
        } else if (action.equals("Optimization")) {
            return menuOptimization;
        } else {
            return menuSeeMore;
        }
    }

    /**
     * convert action to locale text
     * @param text the menu action
     * @return the localized label, or an empty string for an unknown action
     */
    private String localizeLabel(String text) {
        // An empty or unknown action gives an empty string, which drawNodeMenu uses to skip that
        // side.
        if (text.equals("Add Node")) {
            return this.getResources().getString(R.string.add_node);
        } else if (text.equals("See More")) {
            return this.getResources().getString(R.string.see_more);
        } else if (text.equals("Optimization")) {
            return this.getResources().getString(R.string.mesh_optimization);
        }
        return "";
    }

    /**
     * Draw node menu at index
     * @param canvas the canvas to be painted
     * @param index the position index
     * @param leftAction the menu left name
     * @param rightAction the menu right name
     * @param needSplit split the menu or not
     */
    private boolean drawNodeMenu(Canvas canvas, int index, String leftAction, String rightAction, boolean needSplit) {
        // Returns false for an index outside nodePositions. When split, the width is the wider
        // label plus the Add Node icon width plus 100 pixels of padding; when not split, it is the
        // left label plus the same amounts. None of these sizes follow scale. The split background
        // spans width + 20 on each side of the centre, and the single background spans width in
        // total.
        if (index < 0 || index >= nodePositions.size()) return false;

        int menuItemColor = Color.parseColor("#cccccc");
        if (theme == 3) {
            // white theme
            menuItemColor = Color.parseColor("#006fdc");
        }

        String menuLeft = localizeLabel(leftAction);
        String menuRight = localizeLabel(rightAction);

        Point pos = nodePositions.get(index);
        Matrix m = new Matrix();
        Paint p = new Paint();
        p.setAlpha(255);
        p.setAntiAlias(true);

        float x = pos.x * scale + offsetX;
        float y = pos.y * scale + offsetY;

        // Get two text bounds
        final Paint textPaint = new Paint();
        textPaint.setTextSize(30.0f);

        final Rect textBounds1 = new Rect();
        textPaint.getTextBounds(menuLeft, 0, menuLeft.length(), textBounds1);

        final Rect textBounds2 = new Rect();
        textPaint.getTextBounds(menuRight, 0, menuRight.length(), textBounds2);

        int width = 0;
        int padding = 100;
        // Split example: labels 120 and 150 pixels wide with a 40-pixel icon give a width of 150 +
        // 40 + 100 = 290, so the background runs from x - 310 to x + 310. Unsplit example with a
        // 120-pixel label: the width is 260 and the background runs from x - 130 to x + 130.
        if (needSplit) {
            width = textBounds1.width() > textBounds2.width() ? textBounds1.width() : textBounds2.width();
            width += (menuAddNode.getWidth() + padding);
        } else {
            width = textBounds1.width();
            width += (menuAddNode.getWidth() + padding);
        }

        // draw menu background (round rect with line split)
        RectF rectF = new RectF();
        if (needSplit) {
            rectF.left = x - width - 20;
            rectF.top = y - this.menuBackground.getHeight() / 2;
            rectF.right = x + width + 20;
            rectF.bottom = y + this.menuBackground.getHeight() / 2;
        }
        else {
            rectF.left = x - width / 2;
            rectF.top = y - this.menuBackground.getHeight() / 2;
            rectF.right = x + width / 2;
            rectF.bottom = y + this.menuBackground.getHeight() / 2;
        }

        // The background is drawn as a nine-patch using the bitmap's own chunk, so it stretches
        // horizontally to the computed rectangle while keeping the bitmap's height.
        new NinePatch(
                this.menuBackground,
                this.menuBackground.getNinePatchChunk(),
                null).draw(canvas, new Rect((int)rectF.left, (int)rectF.top, (int)rectF.right, (int)rectF.top + this.menuBackground.getHeight()));

        // set bitmap color
        Paint menuPaint = new Paint();
        // Applies the label colour to the icons with SRC_ATOP, which recolours only their opaque
        // pixels.
        menuPaint.setColorFilter(new PorterDuffColorFilter(menuItemColor, PorterDuff.Mode.SRC_ATOP));

        // draw divide
        if (needSplit) {
            m.reset();
            m.postScale(0.5f, 0.5f);
            // The divider is drawn at half size and centred on the menu centre by subtracting a
            // quarter of its unscaled size.
            m.postTranslate(x - this.menuDivide.getWidth() / 4, y - this.menuDivide.getHeight() / 4);
            canvas.drawBitmap(this.menuDivide, m, p);
        }
        if (menuLeft.isEmpty() == false) {
            // draw left: Text + Icon
            Paint textPaint1 = new Paint();
            textPaint1.setAntiAlias(true);
            textPaint1.setColor(menuItemColor);
            textPaint1.setTextSize(30.0f);
            textPaint1.setTextAlign(Paint.Align.LEFT);

            Bitmap iconBmp = menuIconFor(leftAction);
            Rect textBounds = new Rect();
            textPaint1.getTextBounds(menuLeft, 0, menuLeft.length(), textBounds);

            // When split, the left text ends padding2 pixels left of the centre, with the icon
            // just before it. With width 290, text 120 and icon 40, padding2 is 65, the text
            // starts at x - 185 and the icon at x - 225. When unsplit, the text starts 50 pixels
            // plus one icon width inside the left edge, with the icon right before it; for width
            // 260, the text starts at x - 40 and the icon at x - 80.
            int padding2 = (width - textBounds1.width() - iconBmp.getWidth()) / 2;
            float px = 0;

            if (needSplit) {
                px = x - padding2 - textBounds1.width();
            } else {
                px = x-width/2+50+iconBmp.getWidth();
            }

            canvas.drawText(menuLeft, px, y + textBounds1.height() / 2, textPaint1);

            // draw menu icon
            m.reset();
            if (needSplit) {
                m.postTranslate(px - iconBmp.getWidth(), y - iconBmp.getHeight() / 2);
            } else {
                m.postTranslate(px - iconBmp.getWidth(), y - iconBmp.getHeight() / 2);
            }
            canvas.drawBitmap(iconBmp, m, menuPaint);
        }
        if (menuRight.isEmpty() == false) {
            // draw right: Icon + Text
            Bitmap iconBmp = menuIconFor(rightAction);
            // The right side mirrors the left: the icon starts padding2 pixels right of the centre
            // and the text follows it. With width 290, text 150 and icon 40, padding2 is 50, the
            // icon is at x + 50 and the text at x + 90.
            int padding2 = (width - textBounds2.width() - iconBmp.getWidth()) / 2;
            m.reset();
            m.postTranslate(x + padding2, y - iconBmp.getHeight() / 2);
            canvas.drawBitmap(iconBmp, m, menuPaint);

            // draw menu text
            Paint textPaint2 = new Paint();
            textPaint2.setAntiAlias(true);
            textPaint2.setColor(menuItemColor);
            textPaint2.setTextSize(30.0f);
            textPaint2.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(menuRight, x + padding2 + iconBmp.getWidth(), y + (textBounds2.bottom - textBounds2.top) / 2, textPaint2);
        }
        return true;
    }

    /**
     * Receives tap results from onTouchEvent. onNodeClick gets the tapped router's node id.
     * onMenuClick gets the English action name ("Add Node", "See More" or "Optimization"), not the
     * localized label.
     */
    public interface ClickCallback {
        void onInternetClick();
        void onNodeClick(String name);
        void onMenuClick(String menu);
    }

    /**
     * Tests each axis separately against touchSlop, so a movement exactly equal to the slop still
     * counts as a tap. For example, with slop 16, down (100,100) and up (110,120) differ by 10 and
     * 20; 20 exceeds 16, so it is not a tap.
     */
    private boolean isWithinTouchSlop(float downX, float downY, float upX, float upY) {
        float xDiff = Math.abs(downX - upX);
        float yDiff = Math.abs(downY - upY);
        return !(xDiff > touchSlop || yDiff > touchSlop);
    }

    /**
     * Requests a redraw. The next onDraw re-reads the engine's router list, layout and theme and
     * rebuilds the hit regions.
     */
    public void refresh() {
        this.invalidate();
    }

    void setRingAlpha(float f){}
}
