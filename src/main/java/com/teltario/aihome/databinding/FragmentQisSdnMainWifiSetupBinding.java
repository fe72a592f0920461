/*
 * Binds a layout whose root is a NestedScrollView to typed references for its buttons, icons and
 * text. It also covers five parallel sets of network-name and password inputs, each password set
 * with a PwdStrengthView, plus the Group and switch views around them. inflate builds the view
 * tree detached, adds it to the parent if asked, and hands the root to bind. bind looks up every
 * required child by id in a fixed order, then either builds the binding through the private
 * constructor or throws naming the first id it could not find. Only bind calls the constructor, so
 * every child field of an instance is non-null.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.Group;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltario.aihome.settings.PwdStrengthView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class FragmentQisSdnMainWifiSetupBinding implements ViewBinding {
  /**
   * Root of the bound tree. bind casts the view it is given to NestedScrollView only after all
   * child lookups succeed, so a layout with another root type fails there with ClassCastException.
   */
  private final NestedScrollView rootView;

  public final AppCompatButton applyBtn;

  public final ImageView leftIcon;

  public final ImageView rightIcon;

  public final TextView titleText;

  public final TextView defaultConfigInfo;

  public final AppCompatButton secondaryButton;

  /**
   * The five password sets (24G, 5G1, 5G2, 6G1, 6G2) each pair a TextInputEditText with its
   * TextInputLayout and a PwdStrengthView. bind finds the three on consecutive ids, edit text
   * first, layout second, strength view third.
   */
  public final TextInputEditText password24GEditText;

  public final TextInputLayout password24GLayout;

  public final PwdStrengthView pwdStrength24G;

  public final TextInputEditText password5G1EditText;

  public final TextInputLayout password5G1Layout;

  public final PwdStrengthView pwdStrength5G1;

  public final TextInputEditText password5G2EditText;

  public final TextInputLayout password5G2Layout;

  public final PwdStrengthView pwdStrength5G2;

  public final TextInputEditText password6G1EditText;

  public final TextInputLayout password6G1Layout;

  public final PwdStrengthView pwdStrength6G1;

  public final TextInputEditText password6G2EditText;

  public final TextInputLayout password6G2Layout;

  public final PwdStrengthView pwdStrength6G2;

  /**
   * A ConstraintLayout Group draws nothing itself; its visibility setting is applied to the views
   * it references, which is how this field and the wifi Group fields can show or hide a whole
   * block at once.
   */
  public final Group smartConnectLayout;

  public final SwitchCompat separateSetupSwitch;

  /**
   * The five network-name sets use the same suffixes as the password sets. Each is an edit text
   * and its layout on consecutive ids, edit text first.
   */
  public final TextInputEditText ssid24GEditText;

  public final TextInputLayout ssid24GLayout;

  public final TextInputEditText ssid5G1EditText;

  public final TextInputLayout ssid5G1Layout;

  public final TextInputEditText ssid5G2EditText;

  public final TextInputLayout ssid5G2Layout;

  public final TextInputEditText ssid6G1EditText;

  public final TextInputLayout ssid6G1Layout;

  public final TextInputEditText ssid6G2EditText;

  public final TextInputLayout ssid6G2Layout;

  /**
   * One Group per suffix. These are the last five lookups in bind.
   */
  public final Group wifi24GLayout;

  public final Group wifi5G1Layout;

  public final Group wifi5G2Layout;

  public final Group wifi6G1Layout;

  public final Group wifi6G2Layout;

  /**
   * Private, so bind is the only way to create an instance. It stores the 39 arguments as given,
   * and their order must match the call at the end of bind: many neighbouring parameters share a
   * type, so a swap would still compile.
   */
  private FragmentQisSdnMainWifiSetupBinding(NestedScrollView rootView,
      AppCompatButton applyBtn, ImageView leftIcon,
      ImageView rightIcon, TextView titleText, TextView defaultConfigInfo,
      AppCompatButton secondaryButton, TextInputEditText password24GEditText,
      TextInputLayout password24GLayout, PwdStrengthView pwdStrength24G,
      TextInputEditText password5G1EditText, TextInputLayout password5G1Layout,
      PwdStrengthView pwdStrength5G1, TextInputEditText password5G2EditText,
      TextInputLayout password5G2Layout, PwdStrengthView pwdStrength5G2,
      TextInputEditText password6G1EditText, TextInputLayout password6G1Layout,
      PwdStrengthView pwdStrength6G1, TextInputEditText password6G2EditText,
      TextInputLayout password6G2Layout, PwdStrengthView pwdStrength6G2,
      Group smartConnectLayout, SwitchCompat separateSetupSwitch,
      TextInputEditText ssid24GEditText, TextInputLayout ssid24GLayout,
      TextInputEditText ssid5G1EditText, TextInputLayout ssid5G1Layout,
      TextInputEditText ssid5G2EditText, TextInputLayout ssid5G2Layout,
      TextInputEditText ssid6G1EditText, TextInputLayout ssid6G1Layout,
      TextInputEditText ssid6G2EditText, TextInputLayout ssid6G2Layout,
      Group wifi24GLayout, Group wifi5G1Layout, Group wifi5G2Layout,
      Group wifi6G1Layout, Group wifi6G2Layout) {
    this.rootView = rootView;
    this.applyBtn = applyBtn;
    this.leftIcon = leftIcon;
    this.rightIcon = rightIcon;
    this.titleText = titleText;
    this.defaultConfigInfo = defaultConfigInfo;
    this.secondaryButton = secondaryButton;
    this.password24GEditText = password24GEditText;
    this.password24GLayout = password24GLayout;
    this.pwdStrength24G = pwdStrength24G;
    this.password5G1EditText = password5G1EditText;
    this.password5G1Layout = password5G1Layout;
    this.pwdStrength5G1 = pwdStrength5G1;
    this.password5G2EditText = password5G2EditText;
    this.password5G2Layout = password5G2Layout;
    this.pwdStrength5G2 = pwdStrength5G2;
    this.password6G1EditText = password6G1EditText;
    this.password6G1Layout = password6G1Layout;
    this.pwdStrength6G1 = pwdStrength6G1;
    this.password6G2EditText = password6G2EditText;
    this.password6G2Layout = password6G2Layout;
    this.pwdStrength6G2 = pwdStrength6G2;
    this.smartConnectLayout = smartConnectLayout;
    this.separateSetupSwitch = separateSetupSwitch;
    this.ssid24GEditText = ssid24GEditText;
    this.ssid24GLayout = ssid24GLayout;
    this.ssid5G1EditText = ssid5G1EditText;
    this.ssid5G1Layout = ssid5G1Layout;
    this.ssid5G2EditText = ssid5G2EditText;
    this.ssid5G2Layout = ssid5G2Layout;
    this.ssid6G1EditText = ssid6G1EditText;
    this.ssid6G1Layout = ssid6G1Layout;
    this.ssid6G2EditText = ssid6G2EditText;
    this.ssid6G2Layout = ssid6G2Layout;
    this.wifi24GLayout = wifi24GLayout;
    this.wifi5G1Layout = wifi5G1Layout;
    this.wifi5G2Layout = wifi5G2Layout;
    this.wifi6G1Layout = wifi6G1Layout;
    this.wifi6G2Layout = wifi6G2Layout;
  }

  /**
   * Returns the same NestedScrollView that bind received. When inflate was called with
   * attachToParent true, that view is already a child of parent.
   */
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * attachToParent true requires a non-null parent, because the root is then added with
   * parent.addView.
   */
  public static FragmentQisSdnMainWifiSetupBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching is requested. The parent still supplies
    // layout parameters, and the call returns the layout root rather than the parent, which is the
    // view bind needs.
    View root = inflater.inflate(2131558993, parent, false);
    // Adding the view here, before bind runs, means that a bind failure leaves the new tree
    // already inside parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Takes a root already inflated from the matching layout. It checks the 38 required children one
   * by one and returns only when all are found.
   */
  public static FragmentQisSdnMainWifiSetupBinding bind(View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // id is written before each lookup so it still holds the failed id when the block is left. The
    // lookups run in ascending id order, so if ids 2131364157 and 2131364539 are both missing, the
    // exception names only 2131364157.
    missingId: {
      id = 2131363090;
      // findChildViewById is generic, so the cast to the local's declared type happens at this
      // assignment. A view that has the id but a different class throws ClassCastException here
      // instead of reaching the null check.
      AppCompatButton applyBtn = ViewBindings.findChildViewById(rootView, id);
      if (applyBtn == null) {
        break missingId;
      }

      id = 2131363230;
      ImageView leftIcon = ViewBindings.findChildViewById(rootView, id);
      if (leftIcon == null) {
        break missingId;
      }

      id = 2131363284;
      ImageView rightIcon = ViewBindings.findChildViewById(rootView, id);
      if (rightIcon == null) {
        break missingId;
      }

      id = 2131363593;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131363594;
      TextView defaultConfigInfo = ViewBindings.findChildViewById(rootView, id);
      if (defaultConfigInfo == null) {
        break missingId;
      }

      id = 2131363790;
      AppCompatButton secondaryButton = ViewBindings.findChildViewById(rootView, id);
      if (secondaryButton == null) {
        break missingId;
      }

      id = 2131364156;
      TextInputEditText password24GEditText = ViewBindings.findChildViewById(rootView, id);
      if (password24GEditText == null) {
        break missingId;
      }

      id = 2131364157;
      TextInputLayout password24GLayout = ViewBindings.findChildViewById(rootView, id);
      if (password24GLayout == null) {
        break missingId;
      }

      id = 2131364158;
      PwdStrengthView pwdStrength24G = ViewBindings.findChildViewById(rootView, id);
      if (pwdStrength24G == null) {
        break missingId;
      }

      id = 2131364159;
      TextInputEditText password5G1EditText = ViewBindings.findChildViewById(rootView, id);
      if (password5G1EditText == null) {
        break missingId;
      }

      id = 2131364160;
      TextInputLayout password5G1Layout = ViewBindings.findChildViewById(rootView, id);
      if (password5G1Layout == null) {
        break missingId;
      }

      id = 2131364161;
      PwdStrengthView pwdStrength5G1 = ViewBindings.findChildViewById(rootView, id);
      if (pwdStrength5G1 == null) {
        break missingId;
      }

      id = 2131364162;
      TextInputEditText password5G2EditText = ViewBindings.findChildViewById(rootView, id);
      if (password5G2EditText == null) {
        break missingId;
      }

      id = 2131364163;
      TextInputLayout password5G2Layout = ViewBindings.findChildViewById(rootView, id);
      if (password5G2Layout == null) {
        break missingId;
      }

      id = 2131364164;
      PwdStrengthView pwdStrength5G2 = ViewBindings.findChildViewById(rootView, id);
      if (pwdStrength5G2 == null) {
        break missingId;
      }

      id = 2131364165;
      TextInputEditText password6G1EditText = ViewBindings.findChildViewById(rootView, id);
      if (password6G1EditText == null) {
        break missingId;
      }

      id = 2131364166;
      TextInputLayout password6G1Layout = ViewBindings.findChildViewById(rootView, id);
      if (password6G1Layout == null) {
        break missingId;
      }

      id = 2131364167;
      PwdStrengthView pwdStrength6G1 = ViewBindings.findChildViewById(rootView, id);
      if (pwdStrength6G1 == null) {
        break missingId;
      }

      id = 2131364168;
      TextInputEditText password6G2EditText = ViewBindings.findChildViewById(rootView, id);
      if (password6G2EditText == null) {
        break missingId;
      }

      id = 2131364169;
      TextInputLayout password6G2Layout = ViewBindings.findChildViewById(rootView, id);
      if (password6G2Layout == null) {
        break missingId;
      }

      id = 2131364170;
      PwdStrengthView pwdStrength6G2 = ViewBindings.findChildViewById(rootView, id);
      if (pwdStrength6G2 == null) {
        break missingId;
      }

      id = 2131364483;
      Group smartConnectLayout = ViewBindings.findChildViewById(rootView, id);
      if (smartConnectLayout == null) {
        break missingId;
      }

      id = 2131364485;
      SwitchCompat separateSetupSwitch = ViewBindings.findChildViewById(rootView, id);
      if (separateSetupSwitch == null) {
        break missingId;
      }

      id = 2131364538;
      TextInputEditText ssid24GEditText = ViewBindings.findChildViewById(rootView, id);
      if (ssid24GEditText == null) {
        break missingId;
      }

      id = 2131364539;
      TextInputLayout ssid24GLayout = ViewBindings.findChildViewById(rootView, id);
      if (ssid24GLayout == null) {
        break missingId;
      }

      id = 2131364540;
      TextInputEditText ssid5G1EditText = ViewBindings.findChildViewById(rootView, id);
      if (ssid5G1EditText == null) {
        break missingId;
      }

      id = 2131364541;
      TextInputLayout ssid5G1Layout = ViewBindings.findChildViewById(rootView, id);
      if (ssid5G1Layout == null) {
        break missingId;
      }

      id = 2131364542;
      TextInputEditText ssid5G2EditText = ViewBindings.findChildViewById(rootView, id);
      if (ssid5G2EditText == null) {
        break missingId;
      }

      id = 2131364543;
      TextInputLayout ssid5G2Layout = ViewBindings.findChildViewById(rootView, id);
      if (ssid5G2Layout == null) {
        break missingId;
      }

      id = 2131364544;
      TextInputEditText ssid6G1EditText = ViewBindings.findChildViewById(rootView, id);
      if (ssid6G1EditText == null) {
        break missingId;
      }

      id = 2131364545;
      TextInputLayout ssid6G1Layout = ViewBindings.findChildViewById(rootView, id);
      if (ssid6G1Layout == null) {
        break missingId;
      }

      id = 2131364546;
      TextInputEditText ssid6G2EditText = ViewBindings.findChildViewById(rootView, id);
      if (ssid6G2EditText == null) {
        break missingId;
      }

      id = 2131364547;
      TextInputLayout ssid6G2Layout = ViewBindings.findChildViewById(rootView, id);
      if (ssid6G2Layout == null) {
        break missingId;
      }

      id = 2131365118;
      Group wifi24GLayout = ViewBindings.findChildViewById(rootView, id);
      if (wifi24GLayout == null) {
        break missingId;
      }

      id = 2131365120;
      Group wifi5G1Layout = ViewBindings.findChildViewById(rootView, id);
      if (wifi5G1Layout == null) {
        break missingId;
      }

      id = 2131365121;
      Group wifi5G2Layout = ViewBindings.findChildViewById(rootView, id);
      if (wifi5G2Layout == null) {
        break missingId;
      }

      id = 2131365124;
      Group wifi6G1Layout = ViewBindings.findChildViewById(rootView, id);
      if (wifi6G1Layout == null) {
        break missingId;
      }

      id = 2131365125;
      Group wifi6G2Layout = ViewBindings.findChildViewById(rootView, id);
      if (wifi6G2Layout == null) {
        break missingId;
      }

      // Reached only when no lookup broke out of the block. The argument order mirrors the
      // constructor's parameter list.
      return new FragmentQisSdnMainWifiSetupBinding((NestedScrollView) rootView, applyBtn,
          leftIcon, rightIcon, titleText, defaultConfigInfo, secondaryButton, password24GEditText,
          password24GLayout, pwdStrength24G, password5G1EditText, password5G1Layout, pwdStrength5G1, password5G2EditText,
          password5G2Layout, pwdStrength5G2, password6G1EditText, password6G1Layout, pwdStrength6G1, password6G2EditText, password6G2Layout,
          pwdStrength6G2, smartConnectLayout, separateSetupSwitch, ssid24GEditText, ssid24GLayout, ssid5G1EditText,
          ssid5G1Layout, ssid5G2EditText, ssid5G2Layout, ssid6G1EditText, ssid6G1Layout, ssid6G2EditText,
          ssid6G2Layout, wifi24GLayout, wifi5G1Layout, wifi5G2Layout, wifi6G1Layout, wifi6G2Layout);
    }
    // Runs only after a break. getResourceName turns the saved numeric id into its resource name,
    // and throws Resources.NotFoundException if these resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as a NullPointerException, with the resource name appended to the
    // fixed prefix by concat.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
