package com.teltario.aihome.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewbinding.ViewBinding;

import com.teltario.aihome.R;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Every binding of the build inflates its own layout through its own inflate(): the layout holds
 * each view the binding looks up, with the type the binding casts it to, under the root type. The
 * inflater is a FragmentActivity's, so that a layout hosting a fragment creates it; the activity is
 * only created, so such a fragment makes no view here (its screen is tested in its own activity).
 */
@RunWith(RobolectricTestRunner.class)
public class BindingsInflateTest {
    @Test
    public void everyBindingInflatesItsLayout() throws Exception {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity context = controller.create().get();
        LayoutInflater inflater = context.getLayoutInflater();
        // the folder of the compiled bindings: the one that holds the first binding
        File classes = new File(FragmentQsg1Binding.class.getClassLoader()
                .getResource("com/teltario/aihome/databinding/FragmentQsg1Binding.class").toURI()).getParentFile();
        String[] names = classes.list();
        assertTrue("no bindings in " + classes, names != null && names.length > 0);
        List<String> failures = new ArrayList<>();
        int inflated = 0;
        for (String name : names) {
            if (!name.endsWith("Binding.class")) {
                continue;
            }
            Class<?> type = Class.forName("com.teltario.aihome.databinding." + name.replace(".class", ""));
            Method inflate = type.getMethod("inflate", LayoutInflater.class, ViewGroup.class, boolean.class);
            assertTrue(type.getSimpleName(), Modifier.isStatic(inflate.getModifiers()));
            FrameLayout parent = new FrameLayout(context);
            try {
                ViewBinding binding = (ViewBinding) inflate.invoke(null, inflater, parent, true);
                View root = binding.getRoot();
                assertEquals(type.getSimpleName(), parent, root.getParent());
                inflated++;
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                while (cause.getCause() != null && cause.getCause() != cause) {
                    cause = cause.getCause();
                }
                failures.add(type.getSimpleName() + ": " + cause);
            }
        }
        controller.destroy();
        assertTrue(String.join("\n", failures), failures.isEmpty());
        assertEquals(733, inflated);
    }

    /** Each row field holds the view of its own id: the Wi-Fi guide row's title is the title view, a title row's traffic text is not its title. */
    @Test
    public void rowFieldsHoldTheirOwnViews() {
        AppCompatActivity context = Robolectric.buildActivity(AppCompatActivity.class).create().get();
        LayoutInflater inflater = context.getLayoutInflater();
        ListItemPrelinkWifiGuideMsgBinding guide = ListItemPrelinkWifiGuideMsgBinding.inflate(inflater);
        assertEquals(R.id.title, guide.title.getId());
        assertNotSame(guide.title, guide.summary);
        ListitemDeviceListTitleBinding deviceTitle = ListitemDeviceListTitleBinding.inflate(inflater);
        assertNotSame(deviceTitle.title, deviceTitle.trafficData);
        ListitemListTitleBinding listTitle = ListitemListTitleBinding.inflate(inflater);
        assertNotSame(listTitle.title, listTitle.trafficData);
    }
}
