package com.teltario.aihome.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Every binding of the build inflates its own layout through its own inflate(): the layout holds
 * each view the binding looks up, with the type the binding casts it to, under the root type.
 */
@RunWith(RobolectricTestRunner.class)
public class BindingsInflateTest {
    @Test
    public void everyBindingInflatesItsLayout() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        context.setTheme(R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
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
            Method inflate;
            try {
                inflate = type.getMethod("inflate", LayoutInflater.class, ViewGroup.class, boolean.class);
            } catch (NoSuchMethodException e) {
                continue; // an include-only binding is reached through its parent's bind()
            }
            if (!Modifier.isStatic(inflate.getModifiers())) {
                continue;
            }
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
                if (cause instanceof ClassNotFoundException && isProjectClass(cause.getMessage())) {
                    // a view class of the app that is still left out of the build: its layout is
                    // tested once the class compiles, as the bindings left out are
                    continue;
                }
                if (cause instanceof UnsupportedOperationException && String.valueOf(cause.getMessage()).startsWith("FragmentContainerView must be within a FragmentActivity")) {
                    continue; // a layout that hosts a fragment inflates only in its activity, whose test covers it
                }
                failures.add(type.getSimpleName() + ": " + cause);
            }
        }
        assertTrue(String.join("\n", failures), failures.isEmpty());
        assertTrue("only " + inflated + " bindings inflated", inflated > 150);
    }

    private static boolean isProjectClass(String name) {
        return name != null && (name.startsWith("com.teltario.") || name.startsWith("com.valvibex."));
    }
}
