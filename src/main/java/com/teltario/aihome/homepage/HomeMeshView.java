/*
 * Draws a home mesh network as a diagram on a fixed grid: an Internet node, one node per mesh
 * device placed on numbered slots of a 720 by 720 design grid, lines from each device to its
 * parent coloured by link quality, and a menu pill with one or two items under the diagram. onDraw
 * drives everything. It reloads themed bitmaps when the engine's theme value changes and shares
 * them through the engine's commitsById map, scales the grid to the view, and gives each device a
 * slot from the route layout named by the topology code. It then rebuilds the hitRects and
 * accessibilityItems tables and paints links, nodes and menu in that order. onTouchEvent and the
 * nested MeshA11yHelper both read those two tables, so taps and accessibility focus match only
 * what the last onDraw laid out. Selections from either source go through onItemSelected, which
 * updates selectedId and passes the id to an optional OnClickCallback.
 */
package com.teltario.aihome.homepage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityEvent;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.customview.widget.ExploreByTouchHelper;

import com.teltario.aihome.util.LocationUtils;
import com.teltario.aihome.util.NetworkHelper;
import com.teltario.aihome.util.RSSIUtils;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.AiHomeEngine;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HomeMeshView extends View {
    /**
     * Link quality codes returned by getDeviceType and read by drawConnection and
     * drawConnectionIcon. TYPE_UNKNOWN takes the int default of 0. These are plain static ints
     * compared with ==, and any value drawConnection does not match is drawn in the grey used for
     * offline links.
     */
    public static int TYPE_UNKNOWN;
    public static int TYPE_OFFLINE = 1;
    public static int TYPE_PRIMARY = 2;
    public static int TYPE_GOOD = 3;
    public static int TYPE_WARNING = 4;
    public static int TYPE_EXCELLENT = 5;
    public static int TYPE_POOR = 6;

    /**
     * Pointer position saved on ACTION_DOWN. The matching ACTION_UP compares against it to decide
     * whether the gesture was a tap.
     */
    private float touchDownX;
    private float touchDownY;
    /**
     * Maps an item id (a device id, "Internet", "TOPOLOGY_LIST" or a menu item name) to its touch
     * rectangle in view pixels. onDraw clears and refills it every frame. Because it keeps
     * insertion order, onTouchEvent checks Internet first, then devices, then menu items, and the
     * first match wins where rectangles overlap.
     */
    private LinkedHashMap hitRects = new LinkedHashMap();
    /**
     * Rebuilt on each draw in painting order. An item's index in this list is its virtual view id
     * in MeshA11yHelper, so ids change whenever the list is rebuilt with different contents.
     */
    private final ArrayList accessibilityItems = new ArrayList();
    /**
     * The describeItems text from the previous draw. The accessibility tree is invalidated only
     * when the new text differs from this one.
     */
    private String lastDescription = "";
    private MeshA11yHelper accessibilityHelper = null;
    /**
     * Replaced in the constructor by the system touch slop scaled for screen density. The 16 here
     * is used only if construction stops before that point.
     */
    private float touchSlop = 16.0f;
    /**
     * An empty string means nothing was chosen explicitly; onDraw then treats the first device as
     * selected. "Internet" or a device id marks that node as highlighted.
     */
    public String selectedId = "";
    private OnClickCallback clickCallback = null;
    /**
     * Themed bitmaps shared with other instances through engine.commitsById. The constructor reads
     * them from that map, and onDraw decodes and republishes them when the theme changes. They are
     * null until the first reload.
     */
    public Bitmap backgroundCrystal = null;

    public Bitmap nodeEnabled = null;
    public Bitmap nodeEnabledFocus = null;
    public Bitmap nodeEnabledFail = null;
    public Bitmap nodeDisabled = null;
    public Bitmap nodeDisabledFocus = null;

    /**
     * Internet node artwork. iconInternetBg is drawn behind the globe only for themes 3 and 4, and
     * only those themes assign it during a reload.
     */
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

    /**
     * Backhaul markers drawn on a link by drawConnectionIcon. onDraw loads the same five resources
     * whatever the theme.
     */
    public Bitmap powerLineGoodIcon = null;
    public Bitmap powerLineNormalIcon = null;
    private Bitmap mocaIcon = null;
    private Bitmap mloGoodIcon = null;
    private Bitmap mloWeakIcon = null;
    private float offsetX = 0.0f;
    private float scale = 1.0f;
    private float ringAlpha = 0.0f;
    /**
     * getWidth() and getHeight() are still 0 while the view is being constructed, so these hold 0
     * until onDraw stores the real size.
     */
    public float viewWidth = (float) getWidth();
    public float viewHeight = (float) getHeight();
    /**
     * Pixels per design unit along each axis, recomputed in onDraw as the view size divided by
     * 720.
     */
    public float scaleX = 0.123f;
    public float scaleY = 0.123f;
    /**
     * The smaller of scaleX and scaleY, so the square 720-unit grid fits inside the view without
     * stretching. Every design coordinate is multiplied by it.
     */
    public float uniformScale = 0.123f;

    /**
     * Margins that centre the square grid along the longer side of the view. Each design
     * coordinate is multiplied by uniformScale and then has these added.
     */
    public float offsetX2 = 0.0f;
    public float offsetY = 0.0f;
    /**
     * imageScale fits the crystal bitmap to 620 design units. iconScale turns that into pixels by
     * also applying uniformScale.
     */
    public float imageScale = 1.0f;
    public float iconScale = 1.0f;
    private AiHomeEngine engine = null;
    /**
     * Theme code last used to load bitmaps. onDraw compares it with engine.pendingCount to detect
     * a theme switch, and the drawing helpers branch on it for colours.
     */
    private Integer theme = 0;
    /**
     * While spinning is on, each drawNodeLabel call adds 1 to rotationStep and turns the second
     * menu icon by rotationStep times 5 degrees.
     */
    private boolean spinning = false;
    private int rotationStep = 1;
    /**
     * The 19 grid slots in design units, indexed 0 to 18 in the order the constructor adds them.
     */
    public ArrayList nodePositions = new ArrayList();
    /**
     * A route layout lists slot indexes. Element 0 is the Internet node's slot and the rest go to
     * the devices in list order. Layout 11 puts the Internet at slot 0 (360,60) and the only
     * device at slot 5 (360,244). Every layout here starts with slot 0.
     */
    public int[] routeLayout11 = new int[]{0, 5};
    public int[] routeLayout21 = new int[]{0, 5, 10};

    public int[] routeLayout31 = new int[]{0, 5, 9, 11};
    public int[] routeLayout32 = new int[]{0, 5, 10, 11};

    public int[] routeLayout41 = new int[]{0, 5, 11, 9, 12};
    public int[] routeLayout42 = new int[]{0, 5, 10, 9, 11};
    public int[] routeLayout43 = new int[]{0, 5, 10, 11, 12};
    public int[] routeLayout44 = new int[]{0, 5, 9, 10, 11};

    public int[] routeLayout51 = new int[]{0, 5, 11, 9, 10, 12};
    public int[] routeLayout52 = new int[]{0, 5, 6, 10, 11, 12};
    public int[] routeLayout53 = new int[]{0, 5, 10, 9, 11, 12};
    public int[] routeLayout54 = new int[]{0, 5, 9, 11, 8, 12};
    public int[] routeLayout55 = new int[]{0, 5, 11, 10, 6, 12};
    public int[] routeLayout56 = new int[]{0, 5, 10, 11, 9, 12};
    public int[] routeLayout57 = new int[]{0, 5, 10, 11, 6, 12};
    public int[] routeLayout58 = new int[]{0, 5, 10, 11, 12, 6};

    public int[] routeLayout59 = new int[]{0, 5, 4, 9, 11, 6};
    public int[] routeLayout601 = new int[]{0, 5, 4, 9, 10, 11, 6};
    public int[] routeLayout602 = new int[]{0, 5, 4, 10, 11, 6, 9};
    public int[] routeLayout603 = new int[]{0, 5, 10, 4, 6, 9, 11};
    public int[] routeLayout604 = new int[]{0, 5, 4, 6, 10, 9, 11};
    public int[] routeLayout605 = new int[]{0, 5, 4, 11, 6, 9, 10};
    public int[] routeLayout606 = new int[]{0, 5, 9, 6, 4, 10, 8};
    public int[] routeLayout607 = new int[]{0, 5, 9, 6, 4, 10, 11};
    public int[] routeLayout608 = new int[]{0, 5, 9, 6, 10, 4, 11};
    public int[] routeLayout609 = new int[]{0, 5, 4, 6, 9, 11, 10};
    public int[] routeLayout610 = new int[]{0, 5, 4, 6, 9, 10, 8};
    public int[] routeLayout611 = new int[]{0, 5, 4, 6, 9, 10, 11};
    public int[] routeLayout612 = new int[]{0, 4, 5, 9, 10, 11, 6};
    public int[] routeLayout613 = new int[]{0, 4, 5, 10, 11, 6, 9};
    public int[] routeLayout614 = new int[]{0, 4, 5, 10, 6, 9, 11};
    public int[] routeLayout615 = new int[]{0, 4, 5, 10, 6, 9, 11};
    public int[] routeLayout616 = new int[]{0, 4, 5, 6, 9, 11, 10};
    public int[] routeLayout617 = new int[]{0, 4, 9, 5, 10, 11, 6};
    public int[] routeLayout618 = new int[]{0, 4, 9, 5, 10, 6, 11};
    public int[] routeLayout619 = new int[]{0, 4, 9, 10, 11, 6, 5};
    public int[] routeLayout620 = new int[]{0, 4, 9, 10, 11, 6, 5};

    /**
     * Used when the topology code is 70. Device 0 takes slot 5 and device 1 takes slot 10, where
     * it is drawn as a summary badge instead of a device node. A third device gets no slot.
     */
    public int[] routeLayout70 = new int[]{0, 5, 10};
    /**
     * Topology code copied from the engine's current device, or forced to 11 when there are no
     * mesh devices. onDraw maps it to one of the routeLayout arrays.
     */
    public int layoutMode = 0;
    /**
     * Snapshot of the engine's mesh devices, refilled on each draw. Index 0 is linked to the
     * Internet node, and later entries are linked to their parentDevice.
     */
    public ArrayList devices = new ArrayList();

    /**
     * Inflation constructor. It delegates with a default style attribute of 0.
     */
    public HomeMeshView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * Takes every themed bitmap and the last theme code from the engine's shared commitsById map.
     * A view created after another instance has drawn can then paint without decoding resources.
     * When the map is still empty these fields stay null, and the null backgroundCrystal makes the
     * first onDraw load them.
     */
    public HomeMeshView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        AiHomeEngine commits = AiHomeEngine.getInstance();
        this.engine = commits;
        this.theme = (Integer) commits.commitsById.get("HomeMeshView.currentTheme");
        this.backgroundCrystal = (Bitmap) this.engine.commitsById.get("HomeMeshView.crystal");
        this.nodeEnabled = (Bitmap) this.engine.commitsById.get("HomeMeshView.nodeE");
        this.nodeEnabledFocus = (Bitmap) this.engine.commitsById.get("HomeMeshView.nodeES");
        this.nodeEnabledFail = (Bitmap) this.engine.commitsById.get("HomeMeshView.nodeEF");
        this.nodeDisabled = (Bitmap) this.engine.commitsById.get("HomeMeshView.nodeD");
        this.nodeDisabledFocus = (Bitmap) this.engine.commitsById.get("HomeMeshView.nodeDF");
        this.iconInternet = (Bitmap) this.engine.commitsById.get("HomeMeshView.iconInternet");
        this.iconInternetBg = (Bitmap) this.engine.commitsById.get("HomeMeshView.iconInternetBg");
        this.iconCustomLocation = (Bitmap) this.engine.commitsById.get("HomeMeshView.iconCustomLocation");
        this.nodeTextBackground = (Bitmap) this.engine.commitsById.get("HomeMeshView.nodeTextBackground");
        this.nodeCountBackground = (Bitmap) this.engine.commitsById.get("HomeMeshView.nodeCountBackground");
        this.nodeCountSelectBackground = (Bitmap) this.engine.commitsById.get("HomeMeshView.nodeCountSelectBackground");
        this.menuBackground = (Bitmap) this.engine.commitsById.get("HomeMeshView.menuBackground");
        this.menuDivide = (Bitmap) this.engine.commitsById.get("HomeMeshView.menuDivide");
        this.menuAddNode = (Bitmap) this.engine.commitsById.get("HomeMeshView.menuAddNode");
        this.menuSeeMore = (Bitmap) this.engine.commitsById.get("HomeMeshView.menuSeeMore");
        this.menuOptimization = (Bitmap) this.engine.commitsById.get("HomeMeshView.menuOptimization");
        this.powerLineGoodIcon = (Bitmap) this.engine.commitsById.get("HomeMeshView.powerLineGoodIcon");
        this.powerLineNormalIcon = (Bitmap) this.engine.commitsById.get("HomeMeshView.powerLineNormalIcon");
        this.mocaIcon = (Bitmap) this.engine.commitsById.get("HomeMeshView.mocaIcon");
        this.mloGoodIcon = (Bitmap) this.engine.commitsById.get("HomeMeshView.mloGoodIcon");
        this.mloWeakIcon = (Bitmap) this.engine.commitsById.get("HomeMeshView.mloWeakIcon");
        //position
        this.nodePositions.add(new Point(360, 60));
        // Layouts and the menu refer to these points by index (the menu always uses slot 15), so
        // inserting or reordering points moves every layout that uses them.
        this.nodePositions.add(new Point(174, 127));
        this.nodePositions.add(new Point(544, 127));
        this.nodePositions.add(new Point(59, 247));
        this.nodePositions.add(new Point(177, 226));
        this.nodePositions.add(new Point(360, 244));
        this.nodePositions.add(new Point(539, 226));
        this.nodePositions.add(new Point(658, 247));
        this.nodePositions.add(new Point(101, 349));
        this.nodePositions.add(new Point(199, 430));
        this.nodePositions.add(new Point(360, 471));
        this.nodePositions.add(new Point(522, 430));
        this.nodePositions.add(new Point(617, 349));
        this.nodePositions.add(new Point(59, 450));
        this.nodePositions.add(new Point(182, 556));
        this.nodePositions.add(new Point(360, 610));
        this.nodePositions.add(new Point(534, 556));
        this.nodePositions.add(new Point(658, 450));
        this.nodePositions.add(new Point(177, 59));
        //route
        if (this.engine.accountReady) {
            this.routeLayout41 = new int[]{0, 5, 4, 6, 9};
            this.routeLayout42 = new int[]{0, 5, 10, 9, 11};
            this.routeLayout43 = new int[]{0, 5, 4, 9, 10};
            this.routeLayout44 = new int[]{0, 5, 4, 10, 6};
            this.routeLayout51 = new int[]{0, 5, 4, 10, 6, 9};
            this.routeLayout52 = new int[]{0, 5, 10, 6, 9, 11};
            this.routeLayout53 = new int[]{0, 5, 4, 6, 9, 10};
            this.routeLayout54 = new int[]{0, 5, 9, 11, 4, 6};
            this.routeLayout55 = new int[]{0, 4, 5, 9, 10, 11};
            this.routeLayout56 = new int[]{0, 4, 5, 10, 11, 9};
            this.routeLayout57 = new int[]{0, 4, 5, 10, 9, 11};
            this.routeLayout58 = new int[]{0, 4, 9, 10, 11, 6};
        }

        // Taps are recognised against this density-scaled distance, so a tap tolerates the same
        // finger drift as standard widgets.
        ViewConfiguration configuration = ViewConfiguration.get(context);
        this.touchSlop = (float) configuration.getScaledTouchSlop();
        // Registers the helper as the accessibility delegate. dispatchHoverEvent then routes touch
        // exploration to it so each drawn node can be focused separately.
        MeshA11yHelper meshA11yHelper = new MeshA11yHelper(this);
        this.accessibilityHelper = meshA11yHelper;
        ViewCompat.setAccessibilityDelegate(this, meshA11yHelper);
    }

    /**
     * Static accessors that MeshA11yHelper uses to reach the private item list, hit table and
     * selection handler of the enclosing view.
     */
    static ArrayList getAccessibilityItems(HomeMeshView view) {
        return view.accessibilityItems;
    }

    static LinkedHashMap getHitRects(HomeMeshView view) {
        return view.hitRects;
    }

    /**
     * Accessibility clicks go through this so they take the same path as a finger tap.
     */
    static void selectFromAccessibility(HomeMeshView view, String id) {
        view.onItemSelected(id);
    }

    /**
     * Builds one string of id=text| pairs for every current accessibility item, for example
     * "Internet=Internet Online|abc=Living Room RT Online|". Only ids and texts take part, so a
     * change of selection alone gives the same string.
     */
    private String describeItems() {
        StringBuilder sb = new StringBuilder();
        for (Object item : this.accessibilityItems) {
            A11yItem a11yItem = (A11yItem) item;
            sb.append(a11yItem.id);
            sb.append('=');
            sb.append(a11yItem.text);
            sb.append('|');
        }
        return sb.toString();
    }

    /**
     * Routes a chosen id. The reserved words "Internet", "Add Node", "See More", "Optimization"
     * and "TOPOLOGY_LIST" are matched ignoring case before the id is treated as a device id. A
     * null id does nothing. Only the Internet and device branches change selectedId, and only the
     * Internet branch calls invalidate itself. Every callback is skipped when no OnClickCallback
     * is set.
     */
    private void onItemSelected(String id) {
        if (id != null) {
            // A device whose id matched one of these reserved words ignoring case would take the
            // Internet or menu branch instead of onDeviceClick.
            if (id.equalsIgnoreCase("Internet")) {
                this.selectedId = "Internet";
                invalidate();
                OnClickCallback callback = this.clickCallback;
                if (callback != null) {
                    callback.onInternetClick();
                }
            } else if (id.equalsIgnoreCase("Add Node")) {
                OnClickCallback callback = this.clickCallback;
                if (callback != null) {
                    callback.onMenuAction("Add Node");
                }
            } else if (id.equalsIgnoreCase("See More")) {
                OnClickCallback callback = this.clickCallback;
                if (callback != null) {
                    callback.onMenuAction("See More");
                }
            } else if (id.equalsIgnoreCase("Optimization")) {
                OnClickCallback callback = this.clickCallback;
                if (callback != null) {
                    callback.onMenuAction("Optimization");
                }
            } else if (id.equalsIgnoreCase("TOPOLOGY_LIST")) {
                OnClickCallback callback = this.clickCallback;
                if (callback != null) {
                    callback.onTopologyListClick();
                }
            } else {
                this.selectedId = id;
                OnClickCallback callback = this.clickCallback;
                if (callback != null) {
                    callback.onDeviceClick(id);
                }
            }
        }
    }

    /**
     * Paints one link between two grid slots and returns false, drawing nothing, when either index
     * lies outside nodePositions. Theme 3 uses a single flat colour per quality type. The other
     * themes stack a wide outer stroke, a 5-pixel inner stroke and, for excellent and poor links,
     * a blurred glow. A new Paint is built on every call, so no style carries over between links.
     */
    private boolean drawConnection(Canvas canvas, int fromIndex, int toIndex, int type) {
        // 檢查輸入是否有錯誤
        if (fromIndex < 0 || fromIndex >= this.nodePositions.size() || toIndex < 0 || toIndex >= this.nodePositions.size()) {
            return false;
        }

        // 獲取操作的節點
        Point point = (Point) this.nodePositions.get(fromIndex);
        Point point2 = (Point) this.nodePositions.get(toIndex);

        // 設置 Paint 屬性
        Paint paint = new Paint();
        paint.setStrokeWidth(12.0f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);

        // 變換座標
        float startX = (((float) point.x) * this.uniformScale) + this.offsetX2;
        float startY = (((float) point.y) * this.uniformScale) + this.offsetY;
        float endX = (((float) point2.x) * this.uniformScale) + this.offsetX2;
        float endY = (((float) point2.y) * this.uniformScale) + this.offsetY;

        // Excellent and poor links in theme 3 get a 9-pixel blurred stroke with a sharper 5-pixel
        // line over it. The other types are one 12-pixel line.
        if (theme.intValue() == 3) {
            paint.setStrokeWidth(12.0f);
            if (type == TYPE_PRIMARY) {
                paint.setColor(Color.parseColor("#516DEF"));
                canvas.drawLine(startX, startY, endX, endY, paint);
            } else if (type == TYPE_GOOD) {
                paint.setColor(Color.parseColor("#72FFAD"));
                canvas.drawLine(startX, startY, endX, endY, paint);
            } else if (type == TYPE_WARNING) {
                paint.setColor(Color.parseColor("#FFC252"));
                canvas.drawLine(startX, startY, endX, endY, paint);
            } else if (type == TYPE_EXCELLENT) {
                paint.setColor(Color.parseColor("#00FF6B"));
                paint.setStrokeWidth(9.0f);
                paint.setMaskFilter(new BlurMaskFilter(10.0f, BlurMaskFilter.Blur.NORMAL));
                canvas.drawLine(startX, startY, endX, endY, paint);
                paint.setStrokeWidth(5.0f);
                paint.setColor(Color.parseColor("#E6CCFFEA"));
                paint.setMaskFilter(null);
                canvas.drawLine(startX, startY, endX, endY, paint);
            } else if (type == TYPE_POOR) {
                paint.setColor(Color.parseColor("#FFBD44"));
                paint.setStrokeWidth(9.0f);
                paint.setMaskFilter(new BlurMaskFilter(10.0f, BlurMaskFilter.Blur.NORMAL));
                canvas.drawLine(startX, startY, endX, endY, paint);
                paint.setStrokeWidth(5.0f);
                paint.setColor(Color.parseColor("#66FFFFFF"));
                paint.setMaskFilter(null);
                canvas.drawLine(startX, startY, endX, endY, paint);
            } else if (type == TYPE_OFFLINE) {
                paint.setColor(Color.parseColor("#BEBEBE"));
                canvas.drawLine(startX, startY, endX, endY, paint);
            } else {
                paint.setColor(Color.parseColor("#BEBEBE"));
                canvas.drawLine(startX, startY, endX, endY, paint);
            }
        } else {
            // 對於主題不是 3 的情況
            paint.setStrokeWidth(12.0f);
            // The outer 12-pixel stroke is drawn only for primary, good, warning, offline and
            // unknown types. Excellent and poor skip it and get the blurred glow instead.
            if (type == TYPE_PRIMARY) {
                paint.setColor(Color.parseColor("#3CB9FF"));
                canvas.drawLine(startX, startY, endX, endY, paint);
            } else if (type == TYPE_GOOD) {
                paint.setColor(Color.parseColor("#00FF6B"));
                canvas.drawLine(startX, startY, endX, endY, paint);
            } else if (type == TYPE_WARNING) {
                paint.setColor(Color.parseColor("#FFC035"));
                canvas.drawLine(startX, startY, endX, endY, paint);
            } else if (type != TYPE_EXCELLENT && type != TYPE_POOR) {
                if (type == TYPE_OFFLINE) {
                    paint.setColor(Color.parseColor("#A6A6A6"));
                    canvas.drawLine(startX, startY, endX, endY, paint);
                } else {
                    paint.setColor(Color.parseColor("#A6A6A6"));
                    canvas.drawLine(startX, startY, endX, endY, paint);
                }
            }
            // Every type gets this inner line. Clearing the mask filter for excellent and poor is
            // harmless, since no filter has been set on this path yet.
            paint.setStrokeWidth(5.0f);
            if (type == TYPE_PRIMARY) {
                paint.setColor(Color.parseColor("#0070AF"));
            } else if (type == TYPE_GOOD) {
                paint.setColor(Color.parseColor("#009A41"));
            } else if (type == TYPE_WARNING) {
                paint.setColor(Color.parseColor("#FF8D00"));
            } else if (type == TYPE_EXCELLENT) {
                paint.setColor(Color.parseColor("#F2FFED"));
                paint.setMaskFilter(null);
            } else if (type == TYPE_POOR) {
                paint.setColor(Color.parseColor("#FFF8EB"));
                paint.setMaskFilter(null);
            } else if (type == TYPE_OFFLINE) {
                paint.setColor(Color.parseColor("#737373"));
            } else {
                paint.setColor(Color.parseColor("#737373"));
            }
            canvas.drawLine(startX, startY, endX, endY, paint);

            // wireless links get an extra glow
            paint.setStrokeWidth(12.0f);
            // The glow is drawn after the inner line, so its blur lies over the 5-pixel core.
            // Other types draw nothing more here.
            if (type != TYPE_PRIMARY && type != TYPE_GOOD && type != TYPE_WARNING) {
                if (type == TYPE_EXCELLENT) {
                    paint.setColor(Color.parseColor("#00FF6B"));
                    paint.setStrokeWidth(16.0f);
                    paint.setMaskFilter(new BlurMaskFilter(12.0f, BlurMaskFilter.Blur.NORMAL));
                    canvas.drawLine(startX, startY, endX, endY, paint);
                } else if (type == TYPE_POOR) {
                    paint.setColor(Color.parseColor("#FFA500"));
                    paint.setStrokeWidth(16.0f);
                    paint.setMaskFilter(new BlurMaskFilter(12.0f, BlurMaskFilter.Blur.NORMAL));
                    canvas.drawLine(startX, startY, endX, endY, paint);
                }
            }
        }
        return true;
    }

    /**
     * Draws the menu pill centred on a grid slot (onDraw passes slot 15). It returns false for an
     * index out of range. firstItem and secondItem are menu names mapped to labels and icons.
     * twoItems selects the split layout with a divider, and the second item's icon can spin. The
     * pill size comes from text widths and the Add Node icon width, not from the touch rectangles
     * onDraw registers.
     */
    private boolean drawNodeLabel(Canvas canvas, int index, String firstItem, String secondItem, boolean twoItems) {
        if (index >= 0) {
            if (index >= this.nodePositions.size()) {
                return false;
            }
            // The theme 3 colour for menu text and icons, grey for the other themes.
            int parseColor = theme.intValue() == 3 ? Color.parseColor("#006fdc") : Color.parseColor("#cccccc");
            String menuLabel = getMenuLabel(firstItem);
            String menuLabel2 = getMenuLabel(secondItem);
            Point point = (Point) this.nodePositions.get(index);
            Matrix matrix = new Matrix();
            Paint bitmapPaint = new Paint();
            bitmapPaint.setAlpha(255);
            bitmapPaint.setAntiAlias(true);
            float centerX = (((float) point.x) * this.uniformScale) + this.offsetX2;
            float centerY = (((float) point.y) * this.uniformScale) + this.offsetY;
            Paint measurePaint = new Paint();
            measurePaint.setTextSize(30.0f);
            Rect rect = new Rect();
            measurePaint.getTextBounds(menuLabel, 0, menuLabel.length(), rect);
            Rect rect2 = new Rect();
            measurePaint.getTextBounds(menuLabel2, 0, menuLabel2.length(), rect2);
            // Extra width added to the text and icon so the label does not touch the rounded ends
            // of the pill.
            int padding = 100;

            // With two items the wider label sets the width, so both halves match. For example
            // labels 120 and 90 pixels wide with a 48-pixel icon give totalWidth 268.
            int textWidth = twoItems ? rect.width() > rect2.width() ? rect.width() : rect2.width() : rect.width();
            int totalWidth = textWidth + menuAddNode.getWidth() + padding;
            RectF rectF = new RectF();
            // In two-item mode each half is a full totalWidth plus 20 pixels of margin. With
            // totalWidth 268 the pill runs from centerX minus 288 to centerX plus 288.
            if (twoItems) {
                rectF.left = (centerX - ((float) totalWidth)) - 20;
                rectF.right = centerX + ((float) totalWidth) + 20;
                rectF.top = centerY - ((float) (menuBackground.getHeight() / 2));
                rectF.bottom = centerY + ((float) (menuBackground.getHeight() / 2));
            } else {
                // totalWidth / 2 is integer division, so an odd width loses half a pixel before
                // the conversion to float.
                float halfWidth = totalWidth / 2;
                rectF.left = centerX - halfWidth;
                rectF.right = centerX + halfWidth;
                rectF.top = centerY - ((float) (menuBackground.getHeight() / 2));
                rectF.bottom = centerY + ((float) (menuBackground.getHeight() / 2));
            }
            // Theme code 4 draws the menu without its nine-patch background. The nine-patch is
            // stretched only sideways; its height stays that of the bitmap.
            if (engine.pendingCount != 4) {
                new NinePatch(menuBackground, menuBackground.getNinePatchChunk(), (String) null).draw(canvas, new Rect((int) rectF.left, (int) rectF.top, (int) rectF.right, ((int) rectF.top) + menuBackground.getHeight()));
            }
            Paint iconPaint = new Paint();
            iconPaint.setColorFilter(new PorterDuffColorFilter(parseColor, PorterDuff.Mode.SRC_ATOP));
            // The divider is drawn at half size, so its half-extent after scaling is a quarter of
            // the bitmap size. Shifting by width/4 and height/4 centres it on the slot.
            if (twoItems) {
                matrix.reset();
                matrix.postScale(0.5f, 0.5f);
                matrix.postTranslate(centerX - ((float) (menuDivide.getWidth() / 4)), centerY - ((float) (menuDivide.getHeight() / 4)));
                canvas.drawBitmap(menuDivide, matrix, bitmapPaint);
            }
            // An empty label means the item is unknown or blank, and then neither text nor icon is
            // drawn for it.
            if (!menuLabel.isEmpty()) {
                Paint textPaint = new Paint();
                textPaint.setAntiAlias(true);
                textPaint.setColor(parseColor);
                textPaint.setTextSize(30.0f);
                textPaint.setTextAlign(Paint.Align.LEFT);
                Bitmap menuIcon = getMenuIcon(firstItem);
                Rect rect3 = new Rect();
                textPaint.getTextBounds(menuLabel, 0, menuLabel.length(), rect3);
                // In two-item mode the first label ends margin pixels left of centre, and its icon
                // sits directly to the left of the text. With totalWidth 268, label 120 and icon
                // 48, margin is 50, so the text starts at centerX minus 170.
                float margin = (totalWidth - rect.width() - menuIcon.getWidth()) / 2;
                // In single-item mode the text starts 50 pixels in from the left edge of the pill,
                // after the icon width.
                float textX = twoItems ? (centerX - margin) - ((float) rect.width()) : ((centerX - ((float) (totalWidth / 2))) + 50) + ((float) menuIcon.getWidth());
                canvas.drawText(menuLabel, textX, centerY + ((float) (rect.height() / 2)), textPaint);
                matrix.reset();
                if (twoItems) {
                    matrix.postTranslate(textX - ((float) menuIcon.getWidth()), centerY - ((float) (menuIcon.getHeight() / 2)));
                } else {
                    matrix.postTranslate(textX - ((float) menuIcon.getWidth()), centerY - ((float) (menuIcon.getHeight() / 2)));
                }
                canvas.drawBitmap(menuIcon, matrix, iconPaint);
            }
            // The second item mirrors the first on the right half: its icon starts at the same
            // offset from centre and its text follows right after the icon.
            if (!menuLabel2.isEmpty()) {
                Bitmap menuIcon2 = getMenuIcon(secondItem);
                matrix.reset();
                float iconX = centerX + (totalWidth - rect2.width() - menuIcon2.getWidth()) / 2;
                matrix.postTranslate(iconX, centerY - ((float) (menuIcon2.getHeight() / 2)));
                // The step is advanced before use, so the first spinning frame after setSpinning
                // is already turned 10 degrees. The rotation moves only as often as the view is
                // redrawn.
                if (spinning) {
                    int step = this.rotationStep + 1;
                    this.rotationStep = step;
                    matrix.postRotate(step * 5, iconX + ((float) (menuIcon2.getWidth() / 2)), centerY);
                }
                canvas.drawBitmap(menuIcon2, matrix, iconPaint);
                Paint textPaint = new Paint();
                textPaint.setAntiAlias(true);
                textPaint.setColor(parseColor);
                textPaint.setTextSize(30.0f);
                textPaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(menuLabel2, centerX + (totalWidth - rect2.width() - menuIcon2.getWidth()) / 2 + ((float) menuIcon2.getWidth()), centerY + ((float) ((rect2.bottom - rect2.top) / 2)), textPaint);
            }
            return true;
        }
        return false;
    }

    /**
     * Draws the summary node used for the second device in topology 70. It shows a tinted list
     * icon, the size of the current device's nodeList as a large number, and a small badge with
     * the total client count of those nodes. It returns false for an index out of range.
     */
    private boolean drawNodeBadge(Canvas canvas, int index, boolean selected) {
        if (index >= 0) {
            if (index >= this.nodePositions.size()) {
                return false;
            }
            Point point = (Point) this.nodePositions.get(index);
            Matrix matrix = new Matrix();
            Paint paint = new Paint();
            paint.setAlpha(255);
            paint.setAntiAlias(true);
            float centerX = (((float) point.x) * this.uniformScale) + this.offsetX2;
            float centerY = (((float) point.y) * this.uniformScale) + this.offsetY;
            matrix.reset();
            // The list icon, count and badge below are all positioned against the nodeEnabled
            // bitmap size, so the node base is drawn first.
            matrix.postTranslate(centerX - ((float) (nodeEnabled.getWidth() / 2)), centerY - ((float) (nodeEnabled.getHeight() / 2)));
            canvas.drawBitmap(nodeEnabled, matrix, paint);

            int parseColor = Color.parseColor("#b9cfde");
            Color.parseColor("#ffffff");
            if (theme.intValue() == 2) {
                parseColor = Color.parseColor("#B7937B");
                Color.parseColor("#FFD9B9");
            } else if (theme.intValue() == 3) {
                parseColor = Color.parseColor("#008EFA");
                Color.parseColor("#ffffff");
            }
            Paint iconPaint = new Paint();
            iconPaint.setColorFilter(new PorterDuffColorFilter(parseColor, PorterDuff.Mode.SRC_ATOP));
            matrix.reset();
            // This icon is decoded from a fixed drawable resource on every call and is not stored
            // in the shared bitmap cache.
            Bitmap listIcon = BitmapFactory.decodeResource(getContext().getResources(), 2131233334);
            matrix.postTranslate(centerX - ((float) (nodeEnabled.getWidth() / 2)), centerY - ((float) listIcon.getHeight()));
            canvas.drawBitmap(listIcon, matrix, iconPaint);
            // The number shown is how many entries nodeList has, not how many devices got a grid
            // slot.
            String nodeCount = String.valueOf(engine.currentDevice.nodeList.size());

            Paint countPaint = new Paint();
            countPaint.setAntiAlias(true);
            if (theme.intValue() == 3) {
                countPaint.setColor(Color.parseColor("#000000"));
            } else if (theme.intValue() == 4) {
                countPaint.setColor(Color.parseColor("#000000"));
            } else {
                countPaint.setColor(Color.parseColor("#cccccc"));
            }
            countPaint.setTextSize(50.0f);
            countPaint.setTextAlign(Paint.Align.LEFT);
            Rect rect = new Rect();
            countPaint.getTextBounds(nodeCount, 0, nodeCount.length(), rect);
            canvas.drawText(nodeCount, centerX - ((float) (rect.width() / 2)), centerY + ((float) (rect.height() / 2)), countPaint);
            // total clients across all listed nodes
            ArrayList nodes = this.engine.currentDevice.nodeList;
            int size = nodes.size();
            int clientTotal = 0;
            for (int nodeIndex = 0; nodeIndex < size; nodeIndex += 1) {
                clientTotal += ((ASDevice) nodes.get(nodeIndex)).clientCount;
            }
            // The badge is left out entirely when the clients across all listed nodes add up to
            // zero.
            if (clientTotal > 0) {
                matrix.reset();
                matrix.postScale(0.5f, 0.5f);
                // The badge background is drawn at half scale, so dividing by 2 twice centres it.
                // It sits a third of the node width right and a quarter of its height down from
                // the node centre, the same spot drawDeviceNode uses.
                matrix.postTranslate((centerX - ((float) (nodeCountBackground.getWidth() / 2 / 2))) + ((float) (nodeEnabled.getWidth() / 3)), (centerY - ((float) (nodeCountBackground.getHeight() / 2 / 2))) + ((float) (nodeEnabled.getHeight() / 4)));
                if (selected && theme.intValue() == 3 && selected) {
                    canvas.drawBitmap(nodeCountSelectBackground, matrix, paint);
                } else {
                    canvas.drawBitmap(nodeCountBackground, matrix, paint);
                }
                Paint badgePaint = new Paint();
                badgePaint.setAntiAlias(true);
                // Badge text colour follows the theme. Only theme 3 also changes it, along with
                // the background bitmap, when the node is selected.
                if (theme.intValue() == 3) {
                    if (selected) {
                        badgePaint.setColor(Color.parseColor("#005FED"));
                    } else {
                        badgePaint.setColor(Color.parseColor("#ffffff"));
                    }
                } else if (theme.intValue() == 4) {
                    badgePaint.setColor(Color.parseColor("#ffffff"));
                } else {
                    badgePaint.setColor(Color.parseColor("#cccccc"));
                }
                badgePaint.setTextSize(26.0f);
                badgePaint.setTextAlign(Paint.Align.LEFT);
                String clientText = String.valueOf(clientTotal);
                badgePaint.getTextBounds(clientText, 0, clientText.length(), rect);
                float textX = (centerX + ((float) (nodeEnabled.getWidth() / 3))) - ((float) ((rect.right - rect.left) / 2));
                float textY = centerY + ((float) (nodeEnabled.getHeight() / 4)) + ((float) ((rect.bottom - rect.top) / 2));
                canvas.drawText(String.valueOf(clientTotal), textX, textY, badgePaint);
            }
            return true;
        }
        return false;
    }

    /**
     * Draws one node: a selection halo, the node body, a location or Internet icon tinted by
     * state, a name pill under the node and a count badge. It returns false for an index out of
     * range. An empty name or badge skips that part, and a null or empty location falls back to
     * the custom location icon.
     */
    private boolean drawDeviceNode(Canvas canvas, int index, boolean online, boolean selected, String name, String location, String badge) {
        if (index >= 0 && index < this.nodePositions.size()) {
            Point point = (Point) this.nodePositions.get(index);
            Matrix matrix = new Matrix();
            Paint paint = new Paint();
            paint.setAlpha(255);
            paint.setAntiAlias(true);
            float centerX = (((float) point.x) * this.uniformScale) + this.offsetX2;
            float centerY = (((float) point.y) * this.uniformScale) + this.offsetY;
            // The halo is drawn first so the node body lands on top. Online nodes use the bitmap
            // stored in nodeEnabledFail, and offline ones use nodeDisabledFocus.
            if (selected) {
                if (online) {
                    matrix.reset();
                    matrix.postTranslate(centerX - ((float) (nodeEnabledFail.getWidth() / 2)), centerY - ((float) (nodeEnabledFail.getHeight() / 2)));
                    canvas.drawBitmap(nodeEnabledFail, matrix, paint);
                } else {
                    matrix.reset();
                    matrix.postTranslate(centerX - ((float) (nodeDisabledFocus.getWidth() / 2)), centerY - ((float) (nodeDisabledFocus.getHeight() / 2)));
                    canvas.drawBitmap(nodeDisabledFocus, matrix, paint);
                }
            }
            // Body choice: online and selected uses the focus art, online uses the plain art, and
            // offline always uses the disabled art, whether selected or not.
            if (online) {
                if (selected) {
                    matrix.reset();
                    matrix.postTranslate(centerX - ((float) (nodeEnabledFocus.getWidth() / 2)), centerY - ((float) (nodeEnabledFocus.getHeight() / 2)));
                    canvas.drawBitmap(nodeEnabledFocus, matrix, paint);
                } else {
                    matrix.reset();
                    matrix.postTranslate(centerX - ((float) (nodeEnabled.getWidth() / 2)), centerY - ((float) (nodeEnabled.getHeight() / 2)));
                    canvas.drawBitmap(nodeEnabled, matrix, paint);
                }
            } else {
                matrix.reset();
                matrix.postTranslate(centerX - ((float) (nodeDisabled.getWidth() / 2)), centerY - ((float) (nodeDisabled.getHeight() / 2)));
                canvas.drawBitmap(nodeDisabled, matrix, paint);
            }
            // Tint colours per theme. Themes other than 2, 3 and 4 keep the first set.
            int onlineColor = Color.parseColor("#b9cfde");
            int offlineColor = Color.parseColor("#8796a1");
            int selectedColor = Color.parseColor("#ffffff");
            if (theme.intValue() == 2) {
                onlineColor = Color.parseColor("#B7937B");
                offlineColor = Color.parseColor("#646363");
                selectedColor = Color.parseColor("#FFD9B9");
            } else if (theme.intValue() == 3) {
                onlineColor = Color.parseColor("#008EFA");
                offlineColor = Color.parseColor("#8796a1");
                selectedColor = Color.parseColor("#ffffff");
            } else if (theme.intValue() == 4) {
                onlineColor = Color.parseColor("#0656A3");
                offlineColor = Color.parseColor("#A8A8A8");
                selectedColor = Color.parseColor("#ffffff");
            }
            // Selection takes priority over online state when choosing the icon tint.
            Paint iconPaint = new Paint();
            if (selected) {
                iconPaint.setColorFilter(new PorterDuffColorFilter(selectedColor, PorterDuff.Mode.SRC_ATOP));
            } else if (online) {
                iconPaint.setColorFilter(new PorterDuffColorFilter(onlineColor, PorterDuff.Mode.SRC_ATOP));
            } else {
                iconPaint.setColorFilter(new PorterDuffColorFilter(offlineColor, PorterDuff.Mode.SRC_ATOP));
            }
            // Non-empty locations other than "Internet" are looked up as rooms.
            if (location != null && location.length() > 0) {
                if (location.equals("Internet")) {
                    // The extra disc behind the Internet icon appears only in themes 3 and 4, only
                    // when the node is not selected, and only if that bitmap has been loaded.
                    if ((theme.intValue() == 3 || theme.intValue() == 4) && !selected && iconInternetBg != null) {
                        matrix.reset();
                        matrix.postTranslate(centerX - ((float) (iconInternetBg.getWidth() / 2)), centerY - ((float) (iconInternetBg.getHeight() / 2)));
                        canvas.drawBitmap(iconInternetBg, matrix, paint);
                    }
                    matrix.reset();
                    // At 0.66 scale half the icon size is about a third of the bitmap size, so
                    // shifting by width/3 and height/3 roughly centres it.
                    matrix.postScale(0.66f, 0.66f);
                    matrix.postTranslate(centerX - ((float) (iconInternet.getWidth() / 3)), centerY - ((float) (iconInternet.getHeight() / 3)));
                    canvas.drawBitmap(iconInternet, matrix, iconPaint);
                    // An offline Internet node gets a small mark at 0.4 scale in the badge
                    // position, decoded from a fixed resource on every such draw.
                    if (!online) {
                        Bitmap offlineMark = BitmapFactory.decodeResource(getResources(), 2131232015);
                        matrix.reset();
                        matrix.postScale(0.4f, 0.4f);
                        matrix.postTranslate((centerX - (((float) offlineMark.getWidth()) * 0.4f / 2.0f)) + ((float) (nodeEnabled.getWidth() / 3)), (centerY - (((float) offlineMark.getHeight()) * 0.4f / 2.0f)) + ((float) (nodeEnabled.getHeight() / 4)));
                        canvas.drawBitmap(offlineMark, matrix, paint);
                    }
                } else {
                    // Room icons are cached per location string in the engine's shared map. Each
                    // distinct location is decoded once for all instances, using the drawable
                    // resource in element 1 of the array LocationUtils returns.
                    String cacheKey = "HomeMeshView.icon" + location;
                    Bitmap bitmap = (Bitmap) this.engine.commitsById.get(cacheKey);
                    if (bitmap == null) {
                        int[] locationResources = LocationUtils.getRoomResources(location);
                        bitmap = BitmapFactory.decodeResource(getContext().getResources(), locationResources[1]);
                        this.engine.commitsById.put(cacheKey, bitmap);
                    }
                    matrix.reset();
                    matrix.postTranslate(centerX - ((float) (bitmap.getWidth() / 2)), centerY - ((float) (bitmap.getHeight() / 2)));
                    canvas.drawBitmap(bitmap, matrix, iconPaint);
                }
            } else {
                matrix.reset();
                matrix.postTranslate(centerX - ((float) (iconCustomLocation.getWidth() / 2)), centerY - ((float) (iconCustomLocation.getHeight() / 2)));
                canvas.drawBitmap(iconCustomLocation, matrix, iconPaint);
            }
            // The name pill sits under the node. It is the text width plus 20 pixels on each side,
            // and its height is the text height plus 14, measured from half the height of
            // nodeEnabledFocus.
            if (name != null && name.length() > 0) {
                Paint textPaint = new Paint();
                textPaint.setAntiAlias(true);
                if (this.theme.intValue() == 3) {
                    textPaint.setColor(Color.parseColor("#005FED"));
                } else {
                    textPaint.setColor(Color.parseColor("#cccccc"));
                }
                textPaint.setTextSize(30.0f);
                textPaint.setTextAlign(Paint.Align.LEFT);
                Rect rect = new Rect();
                textPaint.getTextBounds(name, 0, name.length(), rect);
                paint = new Paint();
                paint.setAntiAlias(true);
                if (this.theme.intValue() == 2) {
                    paint.setColor(Color.parseColor("#1A1A1A"));
                } else if (this.theme.intValue() == 3) {
                    paint.setColor(Color.parseColor("#E8E8E8"));
                } else if (this.theme.intValue() == 4) {
                    paint.setColor(ContextCompat.getColor(getContext(), android.R.color.black));
                } else {
                    paint.setColor(Color.parseColor("#182537"));
                }
                // The baseline is 8 pixels below where the text would just touch the node, that
                // is, half the focus bitmap height plus the text height. The rounded rectangle
                // with radius 50 gives the capsule shape.
                RectF rectF = new RectF();
                rectF.left = (centerX - ((float) (rect.width() / 2))) - 20.0f;
                rectF.top = ((((float) (this.nodeEnabledFocus.getHeight() / 2)) + centerY) - 7.0f) + 8.0f + ((float) rect.bottom);
                rectF.right = ((float) (rect.width() / 2)) + centerX + 20.0f;
                rectF.bottom = centerY + ((float) (this.nodeEnabledFocus.getHeight() / 2)) + ((float) rect.height()) + 7.0f + 8.0f + ((float) rect.bottom);
                canvas.drawRoundRect(rectF, 50.0f, 50.0f, paint);
                canvas.drawText(name, centerX - ((float) (rect.width() / 2)), centerY + ((float) (this.nodeEnabledFocus.getHeight() / 2)) + ((float) rect.height()) + 8.0f, textPaint);
            }
            // onDraw passes the client count as text, for example "0", so every device node gets a
            // badge. The Internet node passes "" and gets none.
            if (badge != null && badge.length() > 0) {
                matrix.reset();
                matrix.postScale(0.5f, 0.5f);
                matrix.postTranslate((centerX - ((float) (nodeCountBackground.getWidth() / 2 / 2))) + ((float) (nodeEnabled.getWidth() / 3)), (centerY - ((float) (nodeCountBackground.getHeight() / 2 / 2))) + ((float) (nodeEnabled.getHeight() / 4)));
                if (selected && theme.intValue() == 3 && selected) {
                    canvas.drawBitmap(nodeCountSelectBackground, matrix, paint);
                } else {
                    canvas.drawBitmap(nodeCountBackground, matrix, paint);
                }
                Paint badgePaint = new Paint();
                badgePaint.setAntiAlias(true);
                if (theme.intValue() == 3) {
                    if (selected) {
                        badgePaint.setColor(Color.parseColor("#005FED"));
                    } else {
                        badgePaint.setColor(Color.parseColor("#ffffff"));
                    }
                } else if (theme.intValue() == 4) {
                    badgePaint.setColor(Color.parseColor("#ffffff"));
                } else {
                    badgePaint.setColor(Color.parseColor("#cccccc"));
                }
                badgePaint.setTextSize(26.0f);
                badgePaint.setTextAlign(Paint.Align.LEFT);
                Rect rect2 = new Rect();
                badgePaint.getTextBounds(badge, 0, badge.length(), rect2);
                canvas.drawText(badge, (centerX + ((float) (nodeEnabled.getWidth() / 3))) - ((float) ((rect2.right - rect2.left) / 2)), centerY + ((float) (nodeEnabled.getHeight() / 4)) + ((float) ((rect2.bottom - rect2.top) / 2)), badgePaint);
            }
            return true;
        }
        return false;
    }

    /**
     * Marks a link with a small backhaul icon chosen from backhaulType: power line art varies with
     * good versus other quality, MoCA has one icon, and MLO art varies with excellent versus
     * other. onDraw calls this only for online devices and only with the three backhaul constants
     * handled here.
     */
    private void drawConnectionIcon(Canvas canvas, int fromIndex, int toIndex, int type, boolean selected, int backhaulType) {
        if (fromIndex < 0 || fromIndex >= this.nodePositions.size() || toIndex < 0 || toIndex >= this.nodePositions.size()) {
            return;
        }

        Point point = (Point) this.nodePositions.get(fromIndex);
        Point point2 = (Point) this.nodePositions.get(toIndex);

        Paint paint = new Paint();
        paint.setStrokeWidth(12.0f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);

        float startX = (((float) point.x) * this.uniformScale) + this.offsetX2;
        float startY = (((float) point.y) * this.uniformScale) + this.offsetY;
        float endX = (((float) point2.x) * this.uniformScale) + this.offsetX2;
        float endY = (((float) point2.y) * this.uniformScale) + this.offsetY;

        Bitmap bitmap;

        if (backhaulType == ASDevice.BACKHAUL_POWER_LINE) {
            if (type == TYPE_GOOD) {
                bitmap = powerLineGoodIcon;
            } else {
                bitmap = powerLineNormalIcon;
            }
        } else if (backhaulType == ASDevice.BACKHAUL_MOCA) {
            bitmap = mocaIcon;
        } else if (backhaulType == ASDevice.BACKHAUL_MLO) {
            if (type == TYPE_EXCELLENT) {
                bitmap = mloGoodIcon;
            } else {
                bitmap = mloWeakIcon;
            }
        } else {
            bitmap = null;
        }

        // the icon sits at 5/9 of the way from the parent to the child
        float iconX = (startX * 4 + endX * 5) / 9 - bitmap.getWidth() / 2;
        float iconY = (startY * 4 + endY * 5) / 9 - bitmap.getWidth() / 2;

        Matrix matrix = new Matrix();
        matrix.reset();
        matrix.postTranslate(iconX, iconY);
        canvas.drawBitmap(bitmap, matrix, paint);
    }

    /**
     * Rates a device's uplink for colouring. Offline devices give TYPE_OFFLINE. Band 0 means a
     * wired backhaul graded by MoCA signal, Ethernet rate or power line rate. Band 1 is always
     * TYPE_POOR. Bands 2 to 4 are graded by that band's RSSI. Any other band gives TYPE_WARNING.
     */
    public static int getDeviceType(ASDevice device) {
        if (device.isOnline) {
            int backhaulType = device.backhaulBand;
            int value = 0;
            int result;
            // Wired path. A MoCA backhaul is a warning only when its signal parses to the low
            // level. Otherwise an Ethernet rate of "M" is a warning, and any other rate string
            // counts as good.
            if (backhaulType == 0) {
                if (!device.isPlcBackhaul) {
                    if (device.isMocaBackhaul) {
                        if (RSSIUtils.parseBand(device.mocaSignal) == RSSIUtils.levelLow) {
                            return TYPE_WARNING;
                        }
                        return TYPE_GOOD;
                    }
                    if (device.ethernetRate.equals("M")) {
                        return TYPE_WARNING;
                    }
                    if (device.ethernetRate.equals("G")) {
                        return TYPE_GOOD;
                    }
                    return TYPE_GOOD;
                }
                // A power line backhaul needs mode "MIMO" or "SISO", or the link is drawn as
                // offline.
                if (device.powerLineMode.length() == 0 || !device.powerLineMode.equals("MIMO") && !device.powerLineMode.equals("SISO")) {
                    return TYPE_OFFLINE;
                }
                // A rate that does not parse leaves value at 0 and so rates as a warning. "250"
                // gives TYPE_GOOD, "80" gives TYPE_WARNING.
                try {
                    value = Integer.parseInt(device.powerLineRate);
                } catch (Exception ignored) {
                }
                result = value < 100 ? TYPE_WARNING : TYPE_GOOD;
            } else {
                if (backhaulType == 1) {
                    return TYPE_POOR;
                }
                // Bands 2, 3 and 4 each read their own RSSI string. If parsing fails, value stays
                // 0, which rates as excellent.
                if (backhaulType != 2 && backhaulType != 3 && backhaulType != 4) {
                    return TYPE_WARNING;
                }
                try {
                    if (backhaulType == 2) {
                        value = Integer.parseInt(device.band2Rssi);
                    } else if (backhaulType == 3) {
                        value = Integer.parseInt(device.band3Rssi);
                    } else if (backhaulType == 4) {
                        value = Integer.parseInt(device.band4Rssi);
                    }
                } catch (Exception ignored) {
                }
                // Values above -70 and values from -80 to -70 both give TYPE_EXCELLENT. "-75" is
                // excellent and "-85" is poor.
                result = value > -70 ? TYPE_EXCELLENT : value >= -80 ? TYPE_EXCELLENT : TYPE_POOR;
            }
            return result;
        }
        return TYPE_OFFLINE;
    }

    /**
     * Maps a menu name to its icon. Any other name, "" included, falls back to the See More icon.
     * Callers only ask after getMenuLabel returned a non-empty label.
     */
    private Bitmap getMenuIcon(String item) {
        if (item.equals("Add Node")) {
            return menuAddNode;
        }
        if (item.equals("See More")) {
            return menuSeeMore;
        }
        if (item.equals("Optimization")) {
            return menuOptimization;
        }
        return menuSeeMore;
    }

    /**
     * Maps a menu name to its localised label. Any other name, "" included, gives "", which makes
     * drawNodeLabel skip that item.
     */
    private String getMenuLabel(String item) {
        if (item.equals("Add Node")) {
            return getResources().getString(2132017441);
        }
        if (item.equals("See More")) {
            return getResources().getString(2132020566);
        }
        if (item.equals("Optimization")) {
            return getResources().getString(2132019415);
        }
        return "";
    }

    /**
     * The localised room name comes from element 0 of the LocationUtils array. If the lookup
     * throws anything, the raw location string is used so the spoken text is never empty.
     */
    private String getLocationName(String location) {
        try {
            return getResources().getString(LocationUtils.getRoomResources(location)[0]);
        } catch (Exception ignored) {
            return location;
        }
    }

    /**
     * Localised online or offline word added to spoken node descriptions, or "" if the string
     * lookup fails.
     */
    private String getStatusText(boolean online) {
        try {
            if (online) {
                return getResources().getString(2132019810);
            }
            return getResources().getString(2132019789);
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * Each axis is checked on its own and a move equal to the slop still counts as a tap. With
     * slop 16, down (100,100) and up (110,120) is not a tap, because the vertical drift of 20
     * exceeds it.
     */
    private boolean isTapWithinSlop(float downX, float downY, float upX, float upY) {
        return !((Math.abs(downX - upX) > this.touchSlop) || (Math.abs(downY - upY) > this.touchSlop));
    }

    /**
     * Touch exploration arrives as hover events. The helper gets the first chance to map them onto
     * a drawn node, and unhandled events go to the normal view path.
     */
    @Override
    protected boolean dispatchHoverEvent(MotionEvent motionEvent) {
        MeshA11yHelper meshA11yHelper = this.accessibilityHelper;
        if (meshA11yHelper != null && meshA11yHelper.dispatchHoverEvent(motionEvent)) {
            return true;
        }
        return super.dispatchHoverEvent(motionEvent);
    }

    /**
     * Frame sequence: reload bitmaps if needed, fit the grid to the view, give devices their
     * slots, rebuild hit rectangles, choose menu items, then paint links, Internet node, devices
     * and menu. Later steps depend on positionIndex values set earlier in the same frame, so this
     * order must stay.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Bitmaps are reloaded only on the first draw with nothing cached or when
        // engine.pendingCount no longer matches the stored theme. Other frames reuse the decoded
        // bitmaps.
        if (this.backgroundCrystal == null || this.theme.intValue() != engine.pendingCount) {
            this.theme = engine.pendingCount;
            int currentTheme = engine.pendingCount;
            // Each branch decodes the art for one theme code. Codes other than 2, 3 and 4 take the
            // last branch. Themes 2 and the default do not assign iconInternetBg or
            // nodeCountSelectBackground, so those keep whatever an earlier theme or the cache
            // left.
            if (currentTheme == 2) {
                this.backgroundCrystal = BitmapFactory.decodeResource(getContext().getResources(), 2131232014);
                this.nodeEnabled = BitmapFactory.decodeResource(getContext().getResources(), 2131232039);
                this.nodeEnabledFocus = BitmapFactory.decodeResource(getContext().getResources(), 2131232042);
                this.nodeEnabledFail = BitmapFactory.decodeResource(getContext().getResources(), 2131232038);
                this.nodeDisabled = BitmapFactory.decodeResource(getContext().getResources(), 2131232035);
                this.nodeDisabledFocus = BitmapFactory.decodeResource(getContext().getResources(), 2131232034);
                this.iconInternet = BitmapFactory.decodeResource(getContext().getResources(), 2131232045);
                this.iconCustomLocation = BitmapFactory.decodeResource(getContext().getResources(), 2131232248);
                this.nodeTextBackground = BitmapFactory.decodeResource(getContext().getResources(), 2131232052);
                this.nodeCountBackground = BitmapFactory.decodeResource(getContext().getResources(), 2131232028);
                this.menuBackground = BitmapFactory.decodeResource(getContext().getResources(), 2131232019);
                this.menuDivide = BitmapFactory.decodeResource(getContext().getResources(), 2131232022);
                this.menuAddNode = BitmapFactory.decodeResource(getContext().getResources(), 2131232017);
                this.menuSeeMore = BitmapFactory.decodeResource(getContext().getResources(), 2131232027);
                this.menuOptimization = BitmapFactory.decodeResource(getContext().getResources(), 2131232025);
            } else if (currentTheme == 3) {
                this.backgroundCrystal = BitmapFactory.decodeResource(getContext().getResources(), 2131232013);
                this.nodeEnabled = BitmapFactory.decodeResource(getContext().getResources(), 2131232044);
                this.nodeEnabledFocus = BitmapFactory.decodeResource(getContext().getResources(), 2131232043);
                this.nodeEnabledFail = BitmapFactory.decodeResource(getContext().getResources(), 2131232043);
                this.nodeDisabled = BitmapFactory.decodeResource(getContext().getResources(), 2131232050);
                this.nodeDisabledFocus = BitmapFactory.decodeResource(getContext().getResources(), 2131232049);
                this.iconInternet = BitmapFactory.decodeResource(getContext().getResources(), 2131232082);
                this.iconCustomLocation = BitmapFactory.decodeResource(getContext().getResources(), 2131232248);
                this.nodeTextBackground = BitmapFactory.decodeResource(getContext().getResources(), 2131232051);
                this.nodeCountBackground = BitmapFactory.decodeResource(getContext().getResources(), 2131232031);
                this.nodeCountSelectBackground = BitmapFactory.decodeResource(getContext().getResources(), 2131232030);
                this.menuBackground = BitmapFactory.decodeResource(getContext().getResources(), 2131232020);
                this.menuDivide = BitmapFactory.decodeResource(getContext().getResources(), 2131232023);
                this.menuAddNode = BitmapFactory.decodeResource(getContext().getResources(), 2131232016);
                this.menuSeeMore = BitmapFactory.decodeResource(getContext().getResources(), 2131232026);
                this.menuOptimization = BitmapFactory.decodeResource(getContext().getResources(), 2131232024);
                this.iconInternetBg = BitmapFactory.decodeResource(getContext().getResources(), 2131232046);
            } else if (currentTheme == 4) {
                this.backgroundCrystal = BitmapFactory.decodeResource(getContext().getResources(), 2131232013);
                this.nodeEnabled = BitmapFactory.decodeResource(getContext().getResources(), 2131232044);
                this.nodeEnabledFocus = BitmapFactory.decodeResource(getContext().getResources(), 2131232041);
                this.nodeEnabledFail = BitmapFactory.decodeResource(getContext().getResources(), 2131232041);
                this.nodeDisabled = BitmapFactory.decodeResource(getContext().getResources(), 2131232048);
                this.nodeDisabledFocus = BitmapFactory.decodeResource(getContext().getResources(), 2131232049);
                this.iconInternet = BitmapFactory.decodeResource(getContext().getResources(), 2131232082);
                this.iconCustomLocation = BitmapFactory.decodeResource(getContext().getResources(), 2131232248);
                this.nodeTextBackground = BitmapFactory.decodeResource(getContext().getResources(), 2131232051);
                this.nodeCountBackground = BitmapFactory.decodeResource(getContext().getResources(), 2131232031);
                this.menuBackground = BitmapFactory.decodeResource(getContext().getResources(), 2131232020);
                this.menuDivide = BitmapFactory.decodeResource(getContext().getResources(), 2131232023);
                this.menuAddNode = BitmapFactory.decodeResource(getContext().getResources(), 2131232016);
                this.menuSeeMore = BitmapFactory.decodeResource(getContext().getResources(), 2131232026);
                this.menuOptimization = BitmapFactory.decodeResource(getContext().getResources(), 2131232024);
                this.iconInternetBg = BitmapFactory.decodeResource(getContext().getResources(), 2131232044);
            } else {
                this.backgroundCrystal = BitmapFactory.decodeResource(getContext().getResources(), 2131232013);
                this.nodeEnabled = BitmapFactory.decodeResource(getContext().getResources(), 2131232036);
                this.nodeEnabledFocus = BitmapFactory.decodeResource(getContext().getResources(), 2131232040);
                this.nodeEnabledFail = BitmapFactory.decodeResource(getContext().getResources(), 2131232037);
                this.nodeDisabled = BitmapFactory.decodeResource(getContext().getResources(), 2131232032);
                this.nodeDisabledFocus = BitmapFactory.decodeResource(getContext().getResources(), 2131232033);
                this.iconInternet = BitmapFactory.decodeResource(getContext().getResources(), 2131232045);
                this.iconCustomLocation = BitmapFactory.decodeResource(getContext().getResources(), 2131232248);
                this.nodeTextBackground = BitmapFactory.decodeResource(getContext().getResources(), 2131232051);
                this.nodeCountBackground = BitmapFactory.decodeResource(getContext().getResources(), 2131232028);
                this.menuBackground = BitmapFactory.decodeResource(getContext().getResources(), 2131232018);
                this.menuDivide = BitmapFactory.decodeResource(getContext().getResources(), 2131232021);
                this.menuAddNode = BitmapFactory.decodeResource(getContext().getResources(), 2131232016);
                this.menuSeeMore = BitmapFactory.decodeResource(getContext().getResources(), 2131232026);
                this.menuOptimization = BitmapFactory.decodeResource(getContext().getResources(), 2131232024);
            }
            // The backhaul markers do not depend on the theme and are reloaded with every theme
            // change.
            this.powerLineGoodIcon = BitmapFactory.decodeResource(getContext().getResources(), 2131233009);
            this.powerLineNormalIcon = BitmapFactory.decodeResource(getContext().getResources(), 2131233010);
            this.mocaIcon = BitmapFactory.decodeResource(getContext().getResources(), 2131231389);
            this.mloGoodIcon = BitmapFactory.decodeResource(getContext().getResources(), 2131232928);
            this.mloWeakIcon = BitmapFactory.decodeResource(getContext().getResources(), 2131232929);
            // Publishing the theme and every bitmap lets later instances start in their
            // constructor with the current art instead of decoding again.
            this.engine.commitsById.put("HomeMeshView.currentTheme", this.theme);
            this.engine.commitsById.put("HomeMeshView.crystal", this.backgroundCrystal);
            this.engine.commitsById.put("HomeMeshView.nodeE", this.nodeEnabled);
            this.engine.commitsById.put("HomeMeshView.nodeES", this.nodeEnabledFocus);
            this.engine.commitsById.put("HomeMeshView.nodeEF", this.nodeEnabledFail);
            this.engine.commitsById.put("HomeMeshView.nodeD", this.nodeDisabled);
            this.engine.commitsById.put("HomeMeshView.nodeDF", this.nodeDisabledFocus);
            this.engine.commitsById.put("HomeMeshView.iconInternet", this.iconInternet);
            this.engine.commitsById.put("HomeMeshView.iconInternetBg", this.iconInternetBg);
            this.engine.commitsById.put("HomeMeshView.iconCustomLocation", this.iconCustomLocation);
            this.engine.commitsById.put("HomeMeshView.nodeTextBackground", this.nodeTextBackground);
            this.engine.commitsById.put("HomeMeshView.nodeCountBackground", this.nodeCountBackground);
            this.engine.commitsById.put("HomeMeshView.nodeCountSelectBackground", this.nodeCountSelectBackground);
            this.engine.commitsById.put("HomeMeshView.menuBackground", this.menuBackground);
            this.engine.commitsById.put("HomeMeshView.menuDivide", this.menuDivide);
            this.engine.commitsById.put("HomeMeshView.menuAddNode", this.menuAddNode);
            this.engine.commitsById.put("HomeMeshView.menuSeeMore", this.menuSeeMore);
            this.engine.commitsById.put("HomeMeshView.menuOptimization", this.menuOptimization);
            this.engine.commitsById.put("HomeMeshView.powerLineGoodIcon", this.powerLineGoodIcon);
            this.engine.commitsById.put("HomeMeshView.powerLineNormalIcon", this.powerLineNormalIcon);
            this.engine.commitsById.put("HomeMeshView.mocaIcon", this.mocaIcon);
            this.engine.commitsById.put("HomeMeshView.mloGoodIcon", this.mloGoodIcon);
            this.engine.commitsById.put("HomeMeshView.mloWeakIcon", this.mloWeakIcon);
        }
        // With a 1080 by 1440 view, scaleX is 1.5 and scaleY is 2.0, so uniformScale is 1.5 and
        // the 720-unit grid becomes 1080 pixels square.
        this.viewWidth = (float) getWidth();
        this.viewHeight = (float) getHeight();
        this.scaleX = this.getWidth() / 720.0f;
        this.scaleY = this.getHeight() / 720.0f;
        float widthScale = this.scaleX;
        float heightScale = this.scaleY;
        this.uniformScale = widthScale < heightScale ? widthScale : heightScale;
        float width = this.viewWidth;
        float height = this.viewHeight;
        // Only the longer side gets a margin. For the same 1080 by 1440 view offsetX2 is 0 and
        // offsetY is (1440 − 1080) / 2 = 180.
        this.offsetX2 = width > height ? (width - height) / 2.0f : 0.0f;
        this.offsetY = height > width ? (height - width) / 2.0f : 0.0f;
        // A crystal bitmap 1240 pixels wide gives imageScale 0.5 and, at uniformScale 1.5,
        // iconScale 0.75. The crystal then covers 620 design units starting at (50,50).
        this.imageScale = 620.0f / ((float) this.backgroundCrystal.getWidth());
        this.iconScale = this.imageScale * this.uniformScale;
        Matrix matrix = new Matrix();
        float crystalLeft = 50.0f * this.uniformScale;
        float crystalTop = 50.0f * this.uniformScale;
        // The background crystal is drawn only for theme codes 1 and 2.
        if (this.theme.intValue() == 1 || this.theme.intValue() == 2) {
            matrix.reset();
            float crystalScale = this.iconScale;
            matrix.postScale(crystalScale, crystalScale);
            matrix.postTranslate(crystalLeft + this.offsetX2, crystalTop + this.offsetY);
            Paint paint = new Paint();
            paint.setAlpha(255);
            canvas.drawBitmap(this.backgroundCrystal, matrix, paint);
        }

        // Both lists are rebuilt from the engine on every frame, so devices added or removed there
        // show up at the next invalidate.
        this.accessibilityItems.clear();
        this.devices.clear();
        this.devices.addAll(engine.currentDevice.meshDevices);
        this.layoutMode = engine.currentDevice.topologyLayout;
        // With no mesh devices, the router itself is drawn alone using layout 11. Its clientCount
        // on the shared engine object is overwritten with onlineClientCount so the badge shows
        // that figure.
        if (this.devices.size() == 0) {
            this.devices.add(engine.currentDevice);
            engine.currentDevice.clientCount = engine.currentDevice.onlineClientCount;
            this.layoutMode = 11;
        }
        // A topology code with no branch below keeps layout 11. Only the first device then gets a
        // slot and the rest get −1.
        int[] layout = routeLayout11;
        int mode = this.layoutMode;
        if (mode == 11) {
            layout = this.routeLayout11;
        } else if (mode == 21) {
            layout = this.routeLayout21;
        } else if (mode == 31) {
            layout = this.routeLayout31;
        } else if (mode == 32) {
            layout = this.routeLayout32;
        } else if (mode == 41) {
            layout = this.routeLayout41;
        } else if (mode == 42) {
            layout = this.routeLayout42;
        } else if (mode == 43) {
            layout = this.routeLayout43;
        } else if (mode == 44) {
            layout = this.routeLayout44;
        } else if (mode == 51) {
            layout = this.routeLayout51;
        } else if (mode == 52) {
            layout = this.routeLayout52;
        } else if (mode == 53) {
            layout = this.routeLayout53;
        } else if (mode == 54) {
            layout = this.routeLayout54;
        } else if (mode == 55) {
            layout = this.routeLayout55;
        } else if (mode == 56) {
            layout = this.routeLayout56;
        } else if (mode == 57) {
            layout = this.routeLayout57;
        } else if (mode == 58) {
            layout = this.routeLayout58;
        } else if (mode == 59) {
            layout = this.routeLayout59;
        } else if (mode == 601) {
            layout = this.routeLayout601;
        } else if (mode == 602) {
            layout = this.routeLayout602;
        } else if (mode == 603) {
            layout = this.routeLayout603;
        } else if (mode == 604) {
            layout = this.routeLayout604;
        } else if (mode == 605) {
            layout = this.routeLayout605;
        } else if (mode == 606) {
            layout = this.routeLayout606;
        } else if (mode == 607) {
            layout = this.routeLayout607;
        } else if (mode == 608) {
            layout = this.routeLayout608;
        } else if (mode == 609) {
            layout = this.routeLayout609;
        } else if (mode == 610) {
            layout = this.routeLayout610;
        } else if (mode == 611) {
            layout = this.routeLayout611;
        } else if (mode == 612) {
            layout = this.routeLayout612;
        } else if (mode == 613) {
            layout = this.routeLayout613;
        } else if (mode == 614) {
            layout = this.routeLayout614;
        } else if (mode == 615) {
            layout = this.routeLayout615;
        } else if (mode == 616) {
            layout = this.routeLayout616;
        } else if (mode == 617) {
            layout = this.routeLayout617;
        } else if (mode == 618) {
            layout = this.routeLayout618;
        } else if (mode == 619) {
            layout = this.routeLayout619;
        } else if (mode == 620) {
            layout = this.routeLayout620;
        } else if (mode == 70) {
            layout = this.routeLayout70;
        }

        // the first slot belongs to the internet node, the rest are handed out to the devices in order
        int internetIndex = layout[0];
        int nextSlot = 1;
        for (int deviceIndex = 0; deviceIndex < this.devices.size(); deviceIndex += 1) {
            ASDevice device = (ASDevice) this.devices.get(deviceIndex);
            int position;
            // Devices beyond the layout's length get −1, which later steps use to skip their link,
            // node, hit rectangle and accessibility item. For example layout 21 with three devices
            // gives slots 5, 10 and −1.
            if (nextSlot < layout.length) {
                position = layout[nextSlot];
            } else {
                position = -1;
            }
            nextSlot += 1;
            device.positionIndex = position;
        }
        // Each node's touch area is a 160-unit square around its slot. Slot 0 (360,60) at
        // uniformScale 1.5 with no offsets becomes (420,−30)–(660,210). Part of that square can
        // fall outside the view.
        this.hitRects.clear();
        if (this.engine.currentDevice != null) {
            Point point = (Point) this.nodePositions.get(internetIndex);
            Rect rect = new Rect((int) ((((float) point.x) - 80.0f) * this.uniformScale + this.offsetX2), (int) ((((float) point.y) - 80.0f) * this.uniformScale + this.offsetY), (int) ((((float) point.x) + 80.0f) * this.uniformScale + this.offsetX2), (int) ((((float) point.y) + 80.0f) * this.uniformScale + this.offsetY));
            this.hitRects.put("Internet", rect);
        }
        for (int deviceIndex = 0; deviceIndex < this.devices.size(); deviceIndex += 1) {
            ASDevice device = (ASDevice) this.devices.get(deviceIndex);
            int position = device.positionIndex;
            if (position != -1) {
                Point point = (Point) this.nodePositions.get(position);
                Rect rect = new Rect((int) ((((float) point.x) - 80.0f) * this.uniformScale + this.offsetX2), (int) ((((float) point.y) - 80.0f) * this.uniformScale + this.offsetY), (int) ((((float) point.x) + 80.0f) * this.uniformScale + this.offsetX2), (int) ((((float) point.y) + 80.0f) * this.uniformScale + this.offsetY));
                // In topology 70 the second device's square is registered under "TOPOLOGY_LIST",
                // so tapping the summary badge opens the list instead of selecting that device.
                if (this.layoutMode == 70 && deviceIndex == 1) {
                    hitRects.put("TOPOLOGY_LIST", rect);
                } else {
                    hitRects.put(device.deviceId, rect);
                }
            }
        }

        // Menu slots resolve to four cases. Up to five devices without optimisation gives Add Node
        // alone. Up to five with optimisation gives Add Node and Optimization. Six or more with
        // optimisation gives See More and Optimization. Six or more without it gives Add Node and
        // See More.
        String[] menuItems = {"Add Node", ""};
        ASDevice mainDevice = engine.currentDevice;
        // Optimisation is offered only when the router supports mesh at version 21 or above, runs
        // in operation mode 0 or 2, and reports optimisation support.
        boolean optimizationAvailable = (mainDevice.aimeshSupported && mainDevice.meshVersion >= 21) && (mainDevice.operationMode == 0 || mainDevice.operationMode == 2) && mainDevice.optimizationSupported;
        if (optimizationAvailable) {
            menuItems[1] = "Optimization";
        }
        if (this.devices.size() >= 6) {
            if (optimizationAvailable) {
                menuItems[0] = "See More";
            } else {
                menuItems[1] = "See More";
            }
        }
        // Both menu areas sit around slot 15 (360,610) and reach 80 units above and below it. A
        // single item spans 240 units either side. With two items the first covers the left half
        // and the second the right half, so at scale 1.5 a single item covers
        // (180,795)–(900,1035).
        if (this.engine.currentDevice != null) {
            Point point = (Point) this.nodePositions.get(15);
            this.hitRects.put(menuItems[0], new Rect((int) ((((float) point.x) - 240.0f) * this.uniformScale + this.offsetX2), (int) ((((float) point.y) - 80.0f) * this.uniformScale + this.offsetY), (int) ((menuItems[1].isEmpty() ? ((float) point.x) + 240.0f : ((float) point.x) + 0.0f) * this.uniformScale + this.offsetX2), (int) ((((float) point.y) + 80.0f) * this.uniformScale + this.offsetY)));
        }
        if (this.engine.currentDevice != null && !menuItems[1].isEmpty()) {
            Point point = (Point) this.nodePositions.get(15);
            this.hitRects.put(menuItems[1], new Rect((int) ((((float) point.x) - 0.0f) * this.uniformScale + this.offsetX2), (int) ((((float) point.y) - 80.0f) * this.uniformScale + this.offsetY), (int) ((((float) point.x) + 240.0f) * this.uniformScale + this.offsetX2), (int) ((((float) point.y) + 80.0f) * this.uniformScale + this.offsetY)));
        }
        // Links are painted before any node, so node bitmaps cover the line ends. The router's own
        // link is drawn grey when wanState is "1" and in the primary colour otherwise.
        if (this.devices.size() != 0) {
            if (this.engine.currentDevice != null) {
                int firstPosition = ((ASDevice) this.devices.get(0)).positionIndex;
                if (firstPosition != -1) {
                    drawConnection(canvas, internetIndex, firstPosition, this.engine.currentDevice.wanState.equals("1") ? TYPE_OFFLINE : TYPE_PRIMARY);
                }
            }
            // Starting at index 1 skips the router, whose link to the Internet is drawn above.
            // Each other device is linked to its parent's slot and is skipped when either end has
            // no slot.
            for (int deviceIndex = 1; deviceIndex < this.devices.size(); deviceIndex += 1) {
                ASDevice device = (ASDevice) this.devices.get(deviceIndex);
                ASDevice parent = device.parentDevice;
                if (parent != null) {
                    int parentPosition = parent.positionIndex;
                    int position = device.positionIndex;
                    if (parentPosition != -1 && position != -1) {
                        int deviceType = getDeviceType(device);
                        drawConnection(canvas, parentPosition, position, deviceType);
                        // At most one backhaul icon per link, chosen in the order power line,
                        // MoCA, MLO. Offline devices get none.
                        if (device.isOnline) {
                            boolean selected = this.selectedId.equals(device.deviceId);
                            if (device.isPlcBackhaul) {
                                drawConnectionIcon(canvas, parentPosition, position, deviceType, selected, ASDevice.BACKHAUL_POWER_LINE);
                            } else if (device.isMocaBackhaul) {
                                drawConnectionIcon(canvas, parentPosition, position, deviceType, selected, ASDevice.BACKHAUL_MOCA);
                            } else if (device.mloBackhaul) {
                                drawConnectionIcon(canvas, parentPosition, position, deviceType, selected, ASDevice.BACKHAUL_MLO);
                            }
                        }
                    }
                }
            }

            if (this.engine.currentDevice != null) {
                ASDevice router = this.engine.currentDevice;
                // With the app-level network check enabled and wanState "2", the Internet node
                // reflects whether the platform reports validated internet on the active network.
                // Otherwise it is online unless wanState is "1".
                boolean internetOnline = router.appNetworkCheck && router.wanState.equals("2")
                        ? NetworkHelper.isInternetValidated(getContext().getApplicationContext())
                        : !this.engine.currentDevice.wanState.equals("1");
                boolean internetSelected = this.selectedId.equals("Internet");
                if (internetIndex != -1) {
                    String string = getContext().getString(2132019094);
                    // The Internet node's label comes from one of two strings, chosen by whether
                    // the router's wanLabelType is 1.
                    String label = AiHomeEngine.getInstance().currentDevice.wanLabelType == 1 ? getContext().getString(2132018721) : string;
                    drawDeviceNode(canvas, internetIndex, internetOnline, internetSelected, label, "Internet", "");
                    String statusText = getStatusText(internetOnline);
                    this.accessibilityItems.add(new A11yItem("Internet", label + " " + statusText, true, internetSelected));
                }
            }

            for (int deviceIndex = 0; deviceIndex < this.devices.size(); deviceIndex += 1) {
                ASDevice device = (ASDevice) this.devices.get(deviceIndex);
                int position = device.positionIndex;
                if (position != -1) {
                    boolean online = device.isOnline;
                    boolean selected = this.selectedId.equals(device.deviceId);
                    // With no explicit selection the first device is highlighted, so the diagram
                    // always shows one selected node.
                    if (this.selectedId.equals("") && deviceIndex == 0) {
                        selected = true;
                    }
                    String name = ASProductDatabase.getDisplayName(device.modelName, device.productCode);
                    String location = device.location;
                    // Locations that are empty or just repeat the device id are shown with the
                    // "Home" room icon and name.
                    if (location.length() == 0 || location.equalsIgnoreCase(device.deviceId)) {
                        location = "Home";
                    }
                    String clientCount = String.valueOf(device.clientCount);
                    // Topology 70 draws only the first device as a full node and the second as the
                    // summary badge. The badge is read out with a fixed string and never as
                    // selected.
                    if (this.layoutMode == 70) {
                        if (deviceIndex == 0) {
                            drawDeviceNode(canvas, position, online, selected, name, location, clientCount);
                            String locationName = getLocationName(location);
                            String statusText = getStatusText(online);
                            this.accessibilityItems.add(new A11yItem(device.deviceId, locationName + " " + name + " " + statusText, true, selected));
                        } else if (deviceIndex == 1) {
                            drawNodeBadge(canvas, position, selected);
                            this.accessibilityItems.add(new A11yItem("TOPOLOGY_LIST", getResources().getString(2132020566), true, false));
                        }
                    } else {
                        drawDeviceNode(canvas, position, online, selected, name, location, clientCount);
                        String locationName = getLocationName(location);
                        String statusText = getStatusText(online);
                        this.accessibilityItems.add(new A11yItem(device.deviceId, locationName + " " + name + " " + statusText, true, selected));
                    }
                }
            }

            // The menu is drawn last so it sits above any link passing near slot 15. Each menu
            // item gets an accessibility item only if it has a hit rectangle to supply its bounds.
            String firstItem = menuItems[0];
            String secondItem = menuItems[1];
            drawNodeLabel(canvas, 15, firstItem, secondItem, !secondItem.isEmpty());
            if (this.hitRects.containsKey(menuItems[0])) {
                this.accessibilityItems.add(new A11yItem(menuItems[0], getMenuLabel(menuItems[0]), true, false));
            }
            if (!menuItems[1].isEmpty() && this.hitRects.containsKey(menuItems[1])) {
                this.accessibilityItems.add(new A11yItem(menuItems[1], getMenuLabel(menuItems[1]), true, false));
            }
            // Gives the whole view a fixed spoken description. The drawn nodes are announced
            // through the virtual views.
            if (this.engine != null) {
                this.setContentDescription(getResources().getString(2132020808));
            }
            // Rebuilding the virtual tree every frame would make accessibility services announce
            // again, so invalidateRoot runs only when the list of ids and texts really changed.
            String description = describeItems();
            if (!description.equals(this.lastDescription)) {
                this.lastDescription = description;
                MeshA11yHelper meshA11yHelper = this.accessibilityHelper;
                if (meshA11yHelper != null) {
                    meshA11yHelper.invalidateRoot();
                }
            }
        }
    }

    /**
     * Handles taps only. ACTION_DOWN (0) stores the start point and ACTION_UP (1) hit-tests the
     * end point. Returning true for every action keeps the rest of the gesture coming to this
     * view. Hit rectangles come from the last onDraw, so taps before the first draw find nothing.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        int action = motionEvent.getAction();
        if (action != 0) {
            if (action == 1) {
                // A finger that moved further than the slop on either axis is logged and ignored,
                // so drags and scroll attempts never select anything.
                if (isTapWithinSlop(this.touchDownX, this.touchDownY, x, y)) {
                    ASLog.d("HomeMeshView", "onTouchEvent ACTION_UP isClick " + x + ", " + y);
                    // Coordinates are rounded before the check, and only the first rectangle in
                    // insertion order that contains the point is acted on.
                    for (Map.Entry entry : (Set<Map.Entry>) this.hitRects.entrySet()) {
                        if (((Rect) entry.getValue()).contains(Math.round(x), Math.round(y))) {
                            ASLog.d("HomeMeshView", "onTouchEvent ACTION_UP isClick " + ((String) entry.getKey()) + " " + ((Rect) entry.getValue()).toString());
                            onItemSelected((String) entry.getKey());
                            return true;
                        }
                    }
                    ASLog.d("HomeMeshView", "onTouchEvent ACTION_UP no object " + x + ", " + y);
                } else {
                    ASLog.d("HomeMeshView", "onTouchEvent ACTION_UP isClick false " + x + ", " + y);
                }
            }
        } else {
            this.touchDownX = x;
            this.touchDownY = y;
        }
        // Other actions such as ACTION_MOVE are consumed without effect.
        return true;
    }

    /**
     * Resetting the step makes each spin restart from the same angle instead of continuing from
     * the last one.
     */
    public void setSpinning(boolean spinning) {
        this.spinning = spinning;
        this.rotationStep = 1;
    }

    /**
     * Requests a redraw so the next onDraw picks up new engine data, selection or theme.
     */
    public void refresh() {
        invalidate();
    }

    /**
     * Passing null turns off all click notifications. onItemSelected checks for null before each
     * call.
     */
    public void setOnClickCallback(OnClickCallback callback) {
        this.clickCallback = callback;
    }

    void setRingAlpha(float alpha) {
        this.ringAlpha = alpha;
    }

    /**
     * Receives the outcome of taps and accessibility clicks: a device id, the Internet node, a
     * canonical menu name ("Add Node", "See More" or "Optimization"), or the topology list badge.
     */
    public interface OnClickCallback {
        void onDeviceClick(String id);

        void onInternetClick();

        void onMenuAction(String action);

        void onTopologyListClick();
    }

    /**
     * One drawn, focusable element. id keys both hitRects and onItemSelected, and text is spoken.
     * onDraw passes the node's selected flag as hasHint, and clickable is true for every item it
     * creates.
     */
    private static class A11yItem {
        final String id;
        final CharSequence text;
        final boolean clickable;
        final boolean hasHint;

        A11yItem(String id, CharSequence text, boolean clickable, boolean hasHint) {
            this.id = id;
            this.text = text;
            this.clickable = clickable;
            this.hasHint = hasHint;
        }
    }

    /**
     * Exposes accessibilityItems as virtual views whose ids are list indexes and whose bounds are
     * the hitRects entries with the same ids. Activating one has the same effect as tapping it.
     */
    private class MeshA11yHelper extends ExploreByTouchHelper {
        MeshA11yHelper(View view) {
            super(view);
        }

        /**
         * Items flagged hasHint get a second line with an extra localised string after their text.
         */
        private CharSequence describeItem(A11yItem a11yItem) {
            if (!a11yItem.hasHint) {
                return a11yItem.text;
            }
            return a11yItem.text + "\n" + HomeMeshView.this.getResources().getString(2132018473);
        }

        /**
         * Items are searched in list order and the first rectangle containing the rounded point
         * wins. An item whose id has no rectangle cannot be found by touch.
         */
        @Override
        protected int getVirtualViewAt(float x, float y) {
            for (int i = 0; i < HomeMeshView.getAccessibilityItems(HomeMeshView.this).size(); i = i + 1) {
                Rect rect = (Rect) HomeMeshView.getHitRects(HomeMeshView.this).get(((A11yItem) HomeMeshView.getAccessibilityItems(HomeMeshView.this).get(i)).id);
                if (rect != null && rect.contains(Math.round(x), Math.round(y))) {
                    return i;
                }
            }
            // −1 is the helper's host id, so touches outside every item land on the view itself.
            return -1;
        }

        /**
         * Every current item is reported, including ones whose rectangle lies partly off screen.
         */
        @Override
        protected void getVisibleVirtualViews(List list) {
            for (int i = 0; i < HomeMeshView.getAccessibilityItems(HomeMeshView.this).size(); i = i + 1) {
                list.add(Integer.valueOf(i));
            }
        }

        /**
         * Action 16 is the standard accessibility click. Other actions and stale ids are refused
         * by returning false.
         */
        @Override
        protected boolean onPerformActionForVirtualView(int virtualViewId, int action, Bundle arguments) {
            if (action == 16 && virtualViewId >= 0 && virtualViewId < HomeMeshView.getAccessibilityItems(HomeMeshView.this).size()) {
                HomeMeshView.selectFromAccessibility(HomeMeshView.this, ((A11yItem) HomeMeshView.getAccessibilityItems(HomeMeshView.this).get(virtualViewId)).id);
                return true;
            }
            return false;
        }

        /**
         * An id outside the current list still gets an empty description, because the helper needs
         * text or a description on every event it sends.
         */
        @Override
        protected void onPopulateEventForVirtualView(int virtualViewId, AccessibilityEvent accessibilityEvent) {
            if (virtualViewId >= 0 && virtualViewId < HomeMeshView.getAccessibilityItems(HomeMeshView.this).size()) {
                accessibilityEvent.setContentDescription(describeItem((A11yItem) HomeMeshView.getAccessibilityItems(HomeMeshView.this).get(virtualViewId)));
            } else {
                accessibilityEvent.setContentDescription("");
            }
        }

        /**
         * Clickable items are announced as buttons. An item without a usable rectangle, or an id
         * outside the list, gets a 1×1 box, since the helper requires parent bounds on every node
         * it populates.
         */
        @Override
        protected void onPopulateNodeForVirtualView(int virtualViewId, AccessibilityNodeInfoCompat accessibilityNodeInfoCompat) {
            if (virtualViewId >= 0 && virtualViewId < HomeMeshView.getAccessibilityItems(HomeMeshView.this).size()) {
                A11yItem a11yItem = (A11yItem) HomeMeshView.getAccessibilityItems(HomeMeshView.this).get(virtualViewId);
                accessibilityNodeInfoCompat.setContentDescription(describeItem(a11yItem));
                if (a11yItem.clickable) {
                    accessibilityNodeInfoCompat.setClassName("android.widget.Button");
                    accessibilityNodeInfoCompat.setClickable(true);
                    accessibilityNodeInfoCompat.addAction(16);
                }
                Rect rect = (Rect) HomeMeshView.getHitRects(HomeMeshView.this).get(a11yItem.id);
                if (rect == null || rect.isEmpty()) {
                    accessibilityNodeInfoCompat.setBoundsInParent(new Rect(0, 0, 1, 1));
                    return;
                } else {
                    accessibilityNodeInfoCompat.setBoundsInParent(rect);
                    return;
                }
            }
            accessibilityNodeInfoCompat.setContentDescription("");
            accessibilityNodeInfoCompat.setBoundsInParent(new Rect(0, 0, 1, 1));
        }
    }
}
