package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentGuideWifiConnectionBinding implements ViewBinding {
    @NonNull
    private final NestedScrollView rootView;

    @NonNull
    public final AppCompatButton buttonAddRouter;

    @NonNull
    public final AppCompatButton buttonResetRouter;

    @NonNull
    public final ImageView imageView;

    @NonNull
    public final ImageView imageView2;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final ListItemPrelinkWifiGuideMsgBinding listItemAddRouter1;

    @NonNull
    public final ListItemPrelinkWifiGuideMsgBinding listItemAddRouter2;

    @NonNull
    public final ListItemPrelinkWifiGuideMsgBinding listItemAddRouter3;

    @NonNull
    public final ListItemPrelinkWifiGuideMsgBinding listItemResetRouter1;

    @NonNull
    public final ToolbarBinding toolbarInclude;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final NestedScrollView scrollView;

    @NonNull
    public final AppCompatButton settingButton;

    @NonNull
    public final TextView tvMessageAdd;

    private FragmentGuideWifiConnectionBinding(
        @NonNull NestedScrollView rootView,
        @NonNull AppCompatButton buttonAddRouter,
        @NonNull AppCompatButton buttonResetRouter,
        @NonNull ImageView imageView,
        @NonNull ImageView imageView2,
        @NonNull TextView titleText,
        @NonNull ListItemPrelinkWifiGuideMsgBinding listItemAddRouter1,
        @NonNull ListItemPrelinkWifiGuideMsgBinding listItemAddRouter2,
        @NonNull ListItemPrelinkWifiGuideMsgBinding listItemAddRouter3,
        @NonNull ListItemPrelinkWifiGuideMsgBinding listItemResetRouter1,
        @NonNull ToolbarBinding toolbarInclude,
        @NonNull ProgressBar progressBar,
        @NonNull NestedScrollView scrollView,
        @NonNull AppCompatButton settingButton,
        @NonNull TextView tvMessageAdd
    ) {
        this.rootView = rootView;
        this.buttonAddRouter = buttonAddRouter;
        this.buttonResetRouter = buttonResetRouter;
        this.imageView = imageView;
        this.imageView2 = imageView2;
        this.titleText = titleText;
        this.listItemAddRouter1 = listItemAddRouter1;
        this.listItemAddRouter2 = listItemAddRouter2;
        this.listItemAddRouter3 = listItemAddRouter3;
        this.listItemResetRouter1 = listItemResetRouter1;
        this.toolbarInclude = toolbarInclude;
        this.progressBar = progressBar;
        this.scrollView = scrollView;
        this.settingButton = settingButton;
        this.tvMessageAdd = tvMessageAdd;
    }

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentGuideWifiConnectionBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    ) {
        View root = inflater.inflate(2131558845, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentGuideWifiConnectionBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = 2131362992;
            AppCompatButton buttonAddRouter = ViewBindings.findChildViewById(rootView, id);
            if (buttonAddRouter == null) {
                break missingId;
            }

            id = 2131363056;
            AppCompatButton buttonResetRouter = ViewBindings.findChildViewById(rootView, id);
            if (buttonResetRouter == null) {
                break missingId;
            }

            id = 2131363182;
            ImageView imageView = ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }

            id = 2131363183;
            ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
            if (imageView2 == null) {
                break missingId;
            }

            id = 2131363593;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = 2131363713;
            View listItemAddRouter1 = ViewBindings.findChildViewById(rootView, id);
            if (listItemAddRouter1 == null) {
                break missingId;
            }
            ListItemPrelinkWifiGuideMsgBinding binding_listItemAddRouter1 = ListItemPrelinkWifiGuideMsgBinding
                .bind(listItemAddRouter1);

            id = 2131363714;
            View listItemAddRouter2 = ViewBindings.findChildViewById(rootView, id);
            if (listItemAddRouter2 == null) {
                break missingId;
            }
            ListItemPrelinkWifiGuideMsgBinding binding_listItemAddRouter2 = ListItemPrelinkWifiGuideMsgBinding
                .bind(listItemAddRouter2);

            id = 2131363715;
            View listItemAddRouter3 = ViewBindings.findChildViewById(rootView, id);
            if (listItemAddRouter3 == null) {
                break missingId;
            }
            ListItemPrelinkWifiGuideMsgBinding binding_listItemAddRouter3 = ListItemPrelinkWifiGuideMsgBinding
                .bind(listItemAddRouter3);

            id = 2131363716;
            View listItemResetRouter1 = ViewBindings.findChildViewById(rootView, id);
            if (listItemResetRouter1 == null) {
                break missingId;
            }
            ListItemPrelinkWifiGuideMsgBinding binding_listItemResetRouter1 = ListItemPrelinkWifiGuideMsgBinding
                .bind(listItemResetRouter1);

            id = 2131363765;
            View toolbarInclude = ViewBindings.findChildViewById(rootView, id);
            if (toolbarInclude == null) {
                break missingId;
            }
            ToolbarBinding binding_toolbarInclude = ToolbarBinding.bind(toolbarInclude);

            id = 2131364134;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            NestedScrollView scrollView = (NestedScrollView) rootView;

            id = 2131364476;
            AppCompatButton settingButton = ViewBindings.findChildViewById(rootView, id);
            if (settingButton == null) {
                break missingId;
            }

            id = 2131365136;
            TextView tvMessageAdd = ViewBindings.findChildViewById(rootView, id);
            if (tvMessageAdd == null) {
                break missingId;
            }

            return new FragmentGuideWifiConnectionBinding((NestedScrollView) rootView, buttonAddRouter, buttonResetRouter,
                imageView, imageView2, titleText, binding_listItemAddRouter1, binding_listItemAddRouter2,
                binding_listItemAddRouter3, binding_listItemResetRouter1, binding_toolbarInclude, progressBar,
                scrollView, settingButton, tvMessageAdd);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
