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

/**
 * Holds one reference for each view that this layout's bind step looks up. An instance exists only
 * after every lookup succeeded, so no public field is ever null.
 */
public final class FragmentQisSdnMainWifiSetupBinding implements ViewBinding {
  /**
   * The root view, typed as NestedScrollView because bind casts the given view to that type.
   */
  private final NestedScrollView rootView;

  public final AppCompatButton primaryButton;

  public final ImageView leftIcon;

  public final ImageView rightIcon;

  public final TextView titleText;

  public final TextView subtitleText;

  public final AppCompatButton secondaryButton;

  public final TextInputEditText passwordEdit;

  public final TextInputLayout passwordLayout;

  public final PwdStrengthView passwordStrength;

  public final TextInputEditText confirmEdit;

  public final TextInputLayout confirmLayout;

  public final PwdStrengthView confirmStrength;

  public final TextInputEditText ssidEdit;

  public final TextInputLayout ssidLayout;

  public final PwdStrengthView ssidStrength;

  public final TextInputEditText keyEdit;

  public final TextInputLayout keyLayout;

  public final PwdStrengthView keyStrength;

  public final TextInputEditText sharedEdit;

  public final TextInputLayout sharedLayout;

  public final PwdStrengthView sharedStrength;

  public final Group firstGroup;

  public final SwitchCompat toggleSwitch;

  public final TextInputEditText extraEdit;

  public final TextInputLayout extraLayout;

  public final TextInputEditText pwdFourEdit;

  public final TextInputLayout pwdFourLayout;

  public final TextInputEditText pwdFiveEdit;

  public final TextInputLayout pwdFiveLayout;

  public final TextInputEditText pwdSixEdit;

  public final TextInputLayout pwdSixLayout;

  public final TextInputEditText pwdSevenEdit;

  public final TextInputLayout pwdSevenLayout;

  public final Group groupOne;

  public final Group groupTwo;

  public final Group groupThree;

  public final Group groupFour;

  public final Group groupFive;

  /**
   * Private, so instances come only from inflate or bind, and every reference has been checked for
   * null.
   */
  private FragmentQisSdnMainWifiSetupBinding(NestedScrollView rootView,
      AppCompatButton primaryButton, ImageView leftIcon,
      ImageView rightIcon, TextView titleText, TextView subtitleText,
      AppCompatButton secondaryButton, TextInputEditText passwordEdit,
      TextInputLayout passwordLayout, PwdStrengthView passwordStrength,
      TextInputEditText confirmEdit, TextInputLayout confirmLayout,
      PwdStrengthView confirmStrength, TextInputEditText ssidEdit,
      TextInputLayout ssidLayout, PwdStrengthView ssidStrength,
      TextInputEditText keyEdit, TextInputLayout keyLayout,
      PwdStrengthView keyStrength, TextInputEditText sharedEdit,
      TextInputLayout sharedLayout, PwdStrengthView sharedStrength,
      Group firstGroup, SwitchCompat toggleSwitch,
      TextInputEditText extraEdit, TextInputLayout extraLayout,
      TextInputEditText pwdFourEdit, TextInputLayout pwdFourLayout,
      TextInputEditText pwdFiveEdit, TextInputLayout pwdFiveLayout,
      TextInputEditText pwdSixEdit, TextInputLayout pwdSixLayout,
      TextInputEditText pwdSevenEdit, TextInputLayout pwdSevenLayout,
      Group groupOne, Group groupTwo, Group groupThree,
      Group groupFour, Group groupFive) {
    this.rootView = rootView;
    this.primaryButton = primaryButton;
    this.leftIcon = leftIcon;
    this.rightIcon = rightIcon;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.secondaryButton = secondaryButton;
    this.passwordEdit = passwordEdit;
    this.passwordLayout = passwordLayout;
    this.passwordStrength = passwordStrength;
    this.confirmEdit = confirmEdit;
    this.confirmLayout = confirmLayout;
    this.confirmStrength = confirmStrength;
    this.ssidEdit = ssidEdit;
    this.ssidLayout = ssidLayout;
    this.ssidStrength = ssidStrength;
    this.keyEdit = keyEdit;
    this.keyLayout = keyLayout;
    this.keyStrength = keyStrength;
    this.sharedEdit = sharedEdit;
    this.sharedLayout = sharedLayout;
    this.sharedStrength = sharedStrength;
    this.firstGroup = firstGroup;
    this.toggleSwitch = toggleSwitch;
    this.extraEdit = extraEdit;
    this.extraLayout = extraLayout;
    this.pwdFourEdit = pwdFourEdit;
    this.pwdFourLayout = pwdFourLayout;
    this.pwdFiveEdit = pwdFiveEdit;
    this.pwdFiveLayout = pwdFiveLayout;
    this.pwdSixEdit = pwdSixEdit;
    this.pwdSixLayout = pwdSixLayout;
    this.pwdSevenEdit = pwdSevenEdit;
    this.pwdSevenLayout = pwdSevenLayout;
    this.groupOne = groupOne;
    this.groupTwo = groupTwo;
    this.groupThree = groupThree;
    this.groupFour = groupFour;
    this.groupFive = groupFive;
  }

  /**
   * Returns the same view that was passed to bind, not a copy.
   */
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates the layout and binds it. When attachToParent is true, parent must be non-null,
   * because addView is then called on it.
   */
  public static FragmentQisSdnMainWifiSetupBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the root get layout params from parent without
    // being added. The add is done below, so bind always gets the inflated root itself.
    View root = inflater.inflate(2131558993, parent, false);
    if (attachToParent) {
      // Added only after inflation, and before bind. A bind failure therefore leaves the root
      // already attached to parent.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up each view under rootView in a fixed order and stops at the first one missing. If
   * several are missing, only the earliest in this order is reported.
   */
  public static FragmentQisSdnMainWifiSetupBinding bind(View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // id is set before each lookup, so after a break it still names the view that failed.
      id = 2131363090;
      AppCompatButton primaryButton = ViewBindings.findChildViewById(rootView, id);
      if (primaryButton == null) {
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
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = 2131363790;
      AppCompatButton secondaryButton = ViewBindings.findChildViewById(rootView, id);
      if (secondaryButton == null) {
        break missingId;
      }

      id = 2131364156;
      TextInputEditText passwordEdit = ViewBindings.findChildViewById(rootView, id);
      if (passwordEdit == null) {
        break missingId;
      }

      id = 2131364157;
      TextInputLayout passwordLayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordLayout == null) {
        break missingId;
      }

      id = 2131364158;
      PwdStrengthView passwordStrength = ViewBindings.findChildViewById(rootView, id);
      if (passwordStrength == null) {
        break missingId;
      }

      id = 2131364159;
      TextInputEditText confirmEdit = ViewBindings.findChildViewById(rootView, id);
      if (confirmEdit == null) {
        break missingId;
      }

      id = 2131364160;
      TextInputLayout confirmLayout = ViewBindings.findChildViewById(rootView, id);
      if (confirmLayout == null) {
        break missingId;
      }

      id = 2131364161;
      PwdStrengthView confirmStrength = ViewBindings.findChildViewById(rootView, id);
      if (confirmStrength == null) {
        break missingId;
      }

      id = 2131364162;
      TextInputEditText ssidEdit = ViewBindings.findChildViewById(rootView, id);
      if (ssidEdit == null) {
        break missingId;
      }

      id = 2131364163;
      TextInputLayout ssidLayout = ViewBindings.findChildViewById(rootView, id);
      if (ssidLayout == null) {
        break missingId;
      }

      id = 2131364164;
      PwdStrengthView ssidStrength = ViewBindings.findChildViewById(rootView, id);
      if (ssidStrength == null) {
        break missingId;
      }

      id = 2131364165;
      TextInputEditText keyEdit = ViewBindings.findChildViewById(rootView, id);
      if (keyEdit == null) {
        break missingId;
      }

      id = 2131364166;
      TextInputLayout keyLayout = ViewBindings.findChildViewById(rootView, id);
      if (keyLayout == null) {
        break missingId;
      }

      id = 2131364167;
      PwdStrengthView keyStrength = ViewBindings.findChildViewById(rootView, id);
      if (keyStrength == null) {
        break missingId;
      }

      id = 2131364168;
      TextInputEditText sharedEdit = ViewBindings.findChildViewById(rootView, id);
      if (sharedEdit == null) {
        break missingId;
      }

      id = 2131364169;
      TextInputLayout sharedLayout = ViewBindings.findChildViewById(rootView, id);
      if (sharedLayout == null) {
        break missingId;
      }

      id = 2131364170;
      PwdStrengthView sharedStrength = ViewBindings.findChildViewById(rootView, id);
      if (sharedStrength == null) {
        break missingId;
      }

      // The Group and SwitchCompat references are required the same way as the text fields. A
      // layout variant without them fails here.
      id = 2131364483;
      Group firstGroup = ViewBindings.findChildViewById(rootView, id);
      if (firstGroup == null) {
        break missingId;
      }

      id = 2131364485;
      SwitchCompat toggleSwitch = ViewBindings.findChildViewById(rootView, id);
      if (toggleSwitch == null) {
        break missingId;
      }

      id = 2131364538;
      TextInputEditText extraEdit = ViewBindings.findChildViewById(rootView, id);
      if (extraEdit == null) {
        break missingId;
      }

      id = 2131364539;
      TextInputLayout extraLayout = ViewBindings.findChildViewById(rootView, id);
      if (extraLayout == null) {
        break missingId;
      }

      id = 2131364540;
      TextInputEditText pwdFourEdit = ViewBindings.findChildViewById(rootView, id);
      if (pwdFourEdit == null) {
        break missingId;
      }

      id = 2131364541;
      TextInputLayout pwdFourLayout = ViewBindings.findChildViewById(rootView, id);
      if (pwdFourLayout == null) {
        break missingId;
      }

      id = 2131364542;
      TextInputEditText pwdFiveEdit = ViewBindings.findChildViewById(rootView, id);
      if (pwdFiveEdit == null) {
        break missingId;
      }

      id = 2131364543;
      TextInputLayout pwdFiveLayout = ViewBindings.findChildViewById(rootView, id);
      if (pwdFiveLayout == null) {
        break missingId;
      }

      id = 2131364544;
      TextInputEditText pwdSixEdit = ViewBindings.findChildViewById(rootView, id);
      if (pwdSixEdit == null) {
        break missingId;
      }

      id = 2131364545;
      TextInputLayout pwdSixLayout = ViewBindings.findChildViewById(rootView, id);
      if (pwdSixLayout == null) {
        break missingId;
      }

      id = 2131364546;
      TextInputEditText pwdSevenEdit = ViewBindings.findChildViewById(rootView, id);
      if (pwdSevenEdit == null) {
        break missingId;
      }

      id = 2131364547;
      TextInputLayout pwdSevenLayout = ViewBindings.findChildViewById(rootView, id);
      if (pwdSevenLayout == null) {
        break missingId;
      }

      id = 2131365118;
      Group groupOne = ViewBindings.findChildViewById(rootView, id);
      if (groupOne == null) {
        break missingId;
      }

      id = 2131365120;
      Group groupTwo = ViewBindings.findChildViewById(rootView, id);
      if (groupTwo == null) {
        break missingId;
      }

      id = 2131365121;
      Group groupThree = ViewBindings.findChildViewById(rootView, id);
      if (groupThree == null) {
        break missingId;
      }

      id = 2131365124;
      Group groupFour = ViewBindings.findChildViewById(rootView, id);
      if (groupFour == null) {
        break missingId;
      }

      id = 2131365125;
      Group groupFive = ViewBindings.findChildViewById(rootView, id);
      if (groupFive == null) {
        break missingId;
      }

      // Reached only when all lookups found a view. The cast throws ClassCastException if rootView
      // is not a NestedScrollView, even though every child was found.
      return new FragmentQisSdnMainWifiSetupBinding((NestedScrollView) rootView, primaryButton,
          leftIcon, rightIcon, titleText, subtitleText, secondaryButton, passwordEdit,
          passwordLayout, passwordStrength, confirmEdit, confirmLayout, confirmStrength, ssidEdit,
          ssidLayout, ssidStrength, keyEdit, keyLayout, keyStrength, sharedEdit, sharedLayout,
          sharedStrength, firstGroup, toggleSwitch, extraEdit, extraLayout, pwdFourEdit,
          pwdFourLayout, pwdFiveEdit, pwdFiveLayout, pwdSixEdit, pwdSixLayout, pwdSevenEdit,
          pwdSevenLayout, groupOne, groupTwo, groupThree, groupFour, groupFive);
    }
    // The statement label and this local share a name but live in separate namespaces, so they do
    // not clash.
    String missingId = rootView.getResources().getResourceName(id);
    // Reports the resource name rather than the number. Callers see a NullPointerException, not a
    // null binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
