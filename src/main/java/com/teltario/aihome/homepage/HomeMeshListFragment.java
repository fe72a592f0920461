/*
 * Shows the mesh network as an indented tree list, starting from the engine's current device, and
 * opens a detail screen when a row is tapped. addMeshTree walks the device tree depth-first and
 * calls addNodeView once per device in pre-order. It passes two strings with one character per
 * ancestor level. In the first, 1 means the branch at that level was a last child and 0 means
 * siblings follow. In the second, the digit is the device type of the next sibling at that level,
 * or the unknown type for a last child. addNodeView turns each character into a connector image
 * via getNodeIconRes, whose style argument picks the connector shape.
 */
package com.teltario.aihome.homepage;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltario.aihome.R;
import com.teltario.aihome.ToolbarFragment;
import com.teltario.aihome.device.RouterDetailAiMesh2Fragment;
import com.teltario.aihome.util.LocationUtils;
import com.teltario.aihome.util.ThemeUtil;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.AiHomeEngine;

public class HomeMeshListFragment extends ToolbarFragment {
    private LinearLayout container;
    /**
     * Connector shapes: styleOne is the row's own connector at its deepest level. styleTwo is a
     * pass-through line for an upper level with siblings still to come. styleThree is the
     * right-hand connector toward the next sibling.
     */
    private int styleOne = 1;
    private int styleTwo = 2;
    private int styleThree = 3;
    /**
     * Kept from onCreateView so addNodeView can inflate rows; it must be set before addMeshTree
     * runs.
     */
    private LayoutInflater inflater;

    public static HomeMeshListFragment newInstance() {
        HomeMeshListFragment fragment = new HomeMeshListFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void addNodeView(ASDevice device, String rLines, String sLines) {
        View deviceView = inflater.inflate(2131559160, container, false);
        ViewGroup branchCons = deviceView.findViewById(R.id.mesh_tree_parent_connect_lines);
        String productName = ASProductDatabase.getDisplayName(device.modelName,device.productId);
        String location = device.location;
        // An empty location, or one that just repeats the device id, is shown as Home.
        if (location.length() == 0 || location.equalsIgnoreCase(device.deviceId)) {
            location = "Home";
        }
        TextView textView = deviceView.findViewById(R.id.textview_device_name);
        textView.setText(productName);
        textView = deviceView.findViewById(R.id.textview_router_location);
        textView.setText(location);

        ImageView iconView = deviceView.findViewById(R.id.imageview_mesh_device_icon);
        ImageView locIconView = deviceView.findViewById(R.id.office_icon);
        int[] ROOM_RES = LocationUtils.getRoomResources(location);
        locIconView.setImageResource(ROOM_RES[1] );
        locIconView.setColorFilter(ThemeUtil.getThemeAttributeValue(getContext(), 2130969961));
        ImageView statusIconView = deviceView.findViewById(R.id.imageview_preference_icon);

        // The icon depends on the engine-wide pendingCount rather than on this device, so every
        // row built in one pass gets the same icon. Only the fallback case sets the status icon.
        int pendingState = AiHomeEngine.getInstance().pendingCount;
        if( pendingState == 1 ) {
            iconView.setImageResource(2131232036);
        } else if( pendingState == 2 ) {
            iconView.setImageResource(2131232042);
        } else if( pendingState == 4 ) {
            iconView.setImageResource(2131232041);
        } else {
            iconView.setImageResource(2131232044);
            statusIconView.setImageResource(2131232031);
        }

        int objCount = device.badgeCount;
        // A badge count of 0 hides the whole badge layout.
        if( objCount == 0 ) {
            deviceView.findViewById(R.id.objection_layout).setVisibility(View.GONE);
        } else {
            String objectionText = Integer.toString(objCount);
            textView = deviceView.findViewById(R.id.objection_count_text);
            textView.setText(objectionText);
        }

        String spacing = "";
        // Adds one connector view per ancestor level, so the root row (empty strings) gets none.
        // Example: root A with children B and C, plus D under B, gives B (0, type of C), C (1,
        // unknown) and D (01, type of C then unknown). D's first level draws a styleTwo line in
        // C's type, and its last level draws an L elbow.
        for (int i = 0; i < rLines.length(); ++i) {
            boolean isLine = rLines.substring(i, i + 1).equals("1");
            View branchView = inflater.inflate(2131559127, null, false);
            branchCons.addView(branchView);
            ImageView lCon = branchView.findViewById(R.id.imageview_line_left);
            ImageView rCon = branchView.findViewById(R.id.imageview_line_right);
            // At the deepest level, a last child gets only the left elbow. Otherwise a right
            // connector in the next sibling's type is added.
            if (i == rLines.length() - 1) {
                int cType;
                if (isLine) {
                    cType = HomeMeshView.getDeviceType( device );
                    lCon.setImageResource(getNodeIconRes(cType, styleOne));
                    spacing += " L ";
                } else {
                    lCon.setImageResource(getNodeIconRes(HomeMeshView.getDeviceType( device ), styleOne));
                    // Each level takes one character, so this parse relies on type codes being
                    // single digits.
                    cType = Integer.parseInt(sLines.substring(i, i + 1));
                    rCon.setImageResource(getNodeIconRes(cType, styleThree));
                    spacing +=  " + ";
                }
                // The double and single link markers pick their image by whether the chosen type
                // is TYPE_GOOD.
                if (device.hasDoubleLink) {
                    ImageView imageView = branchView.findViewById(R.id.imageview_double_line);
                    imageView.setImageResource(cType == HomeMeshView.TYPE_GOOD ? 2131233009 : 2131233010);
                } else if( device.hasSingleLink ){
                    ImageView imageView = branchView.findViewById(R.id.imageview_double_line);
                    imageView.setImageResource(cType == HomeMeshView.TYPE_GOOD ?  2131231389: 2131231390);
                }
            } else if (isLine) {
                spacing +=  "   ";
                lCon.setVisibility(View.INVISIBLE);
            } else {
                spacing +=  " | ";
                int cType = Integer.parseInt(sLines.substring(i, i + 1));
                lCon.setImageResource(getNodeIconRes(cType, styleTwo));
            }
        }
        // Debug trace of the tree shape; for example, D in the example above is logged with " |  L
        // " before its name.
        Log.d("CCC", spacing + productName + " ("+rLines+", "+sLines+")");
        container.addView(deviceView);

        // Tapping a row opens that device's detail screen.
        deviceView.findViewById(R.id.object_view).setOnClickListener((view) -> openRouterDetail( device, view ));
    }

    private void openRouterDetail(ASDevice device, View view) {
        RouterDetailAiMesh2Fragment fragment = RouterDetailAiMesh2Fragment.newInstance(device.deviceId);
        // commitAllowingStateLoss lets the replacement go through even after the activity state
        // was saved, at the cost of the change not being restored with that state.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.container_content, fragment, fragment.getClass().getName())
                .addToBackStack(fragment.getClass().getName())
                .commitAllowingStateLoss();
    }

    private int getNodeIconRes(int type, int style) {
        // Each of the five known types maps to three connector images. Any other type falls
        // through to the same images as TYPE_GOOD, and an unmatched style gets the TYPE_GOOD
        // styleTwo image.
        if (type == HomeMeshView.TYPE_OFFLINE) {
            if (style == styleOne) {
                return 2131233335;
            } else if (style == styleTwo) {
                return 2131233336;
            } else if (style == styleThree) {
                return 2131233337;
            }
        } else if (type == HomeMeshView.TYPE_GOOD) {
            if (style == styleOne) {
                return 2131233338;
            } else if (style == styleTwo) {
                return 2131233339;
            } else if (style == styleThree) {
                return 2131233340;
            }
        } else if (type == HomeMeshView.TYPE_WARNING) {
            if (style == styleOne) {
                return 2131233341;
            } else if (style == styleTwo) {
                return 2131233342;
            } else if (style == styleThree) {
                return 2131233343;
            }
        } else if (type == HomeMeshView.TYPE_EXCELLENT) {
            if (style == styleOne) {
                return 2131233344;
            } else if (style == styleTwo) {
                return 2131233345;
            } else if (style == styleThree) {
                return 2131233346;
            }
        } else if (type == HomeMeshView.TYPE_POOR) {
            if (style == styleOne) {
                return 2131233347;
            } else if (style == styleTwo) {
                return 2131233348;
            } else if (style == styleThree) {
                return 2131233349;
            }
        }
        if (style == styleOne) {
            return 2131233338;
        } else if (style == styleTwo) {
            return 2131233339;
        } else if (style == styleThree) {
            return 2131233340;
        }
        return 2131233339;
    }

    private void addMeshTree(ASDevice branch, String rightConLines, String subConLines) {
        addNodeView(branch, rightConLines, subConLines);

        // Children are visited in list order, and each subtree is fully added before the next
        // sibling. This keeps rows in pre-order under their parent.
        if (branch.childNodes.size() != 0) {
            boolean isLast;
            ASDevice rConN;
            for (int i = 0; i < branch.childNodes.size(); i++) {
                ASDevice leftNode = (ASDevice) branch.childNodes.get(i);
                isLast = false;
                if (i == branch.childNodes.size() - 1) {
                    isLast = true;
                }
                // Both strings grow by one character per level, so their length equals the child's
                // depth.
                String rCon = rightConLines + (isLast ? "1" : "0");
                if (isLast) {
                    rConN = null;
                } else {
                    rConN = (ASDevice) branch.childNodes.get(i + 1);
                }
                // The next sibling's type colours the connector leading down to it. The last child
                // has no next sibling, so the unknown type fills its slot.
                if (rConN != null) {
                    String sCon = subConLines + Integer.toString(HomeMeshView.getDeviceType(rConN));
                    addMeshTree(leftNode, rCon, sCon);
                } else {
                    String sCon = subConLines + Integer.toString(HomeMeshView.TYPE_UNKNOWN);
                    addMeshTree(leftNode, rCon, sCon);
                }
            }
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(2131559070, container, false);
        
        // The container and inflater fields must be set before addMeshTree, which reads both.
        this.container = rootView.findViewById(R.id.mesh_list_container);

        this.inflater = inflater;

        // This fragment builds the tree only here, once, from the engine's current device.
        addMeshTree( AiHomeEngine.getInstance().currentDevice, "", "");
        
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar.setTitle(2132017601);
    }
}
