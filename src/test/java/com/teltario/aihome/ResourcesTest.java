/*
 * Inflates a view binding and reads a string through the application context, checking that the
 * app's resources are linked into the test build.
 */
package com.teltario.aihome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.constraintlayout.widget.ConstraintLayout;
import com.teltario.aihome.databinding.FragmentQsg1Binding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The linked resources reach the app: a binding inflates its layout by its pinned id, R reads a string. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void bindingInflatesItsLayoutAndStringsResolve() {
        Context context = RuntimeEnvironment.getApplication();
        // The theme is set first, so that theme attributes in the layout resolve while inflating.
        context.setTheme(R.style.AppTheme);
        FragmentQsg1Binding binding = FragmentQsg1Binding.inflate(LayoutInflater.from(context), null, false);
        assertTrue(binding.getRoot() instanceof ConstraintLayout);
        // The layout id is compared with a fixed value, so a change in how resource ids are
        // assigned fails here.
        assertEquals(R.layout.fragment_qsg1, 2131559030);
        assertEquals("AiHome", context.getString(R.string.app_name));
    }
}
