/*
 * One-shot layout listener that sizes the login-type grid once the RecyclerView has a real width.
 * The column count is the width divided by AccountBindingFeature.getPointToPixelScale, rounded
 * down. That count also caps how many types fillLoginTypesLimited puts into the fragment's shared
 * list, and the adapter is refreshed afterwards.
 */
package com.teltario.aihome.commonui;

import android.util.Log;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.GridLayoutManager;

import com.teltario.aihome.wizard.AccountBindingFeature;
import com.teltario.aihome.wizard.LoginFacebook;
import com.teltario.engine.AiHomeEngine;
import com.teltario.natnl.NatnlConfig;

class AccountLoginWelcomeFragment$4$1 implements ViewTreeObserver.OnGlobalLayoutListener {
  final AccountLoginWelcomeFragment$4 parent;

  AccountLoginWelcomeFragment$4$1(AccountLoginWelcomeFragment$4 parent) {
    this.parent = parent;
  }
  
  @Override
  public void onGlobalLayout() {
    // Removed first so that later layout passes do not rebuild the grid again.
    this.parent.recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    Log.d("k8", "recyclerView.getWidth() : " + this.parent.recyclerView.getWidth());
    Log.d("k8", "AccountBindingFeature.convertDPToPixels(requireActivity()) : " + AccountBindingFeature.getPointToPixelScale(this.parent.fragment.requireActivity()));
    // For example, a width of 1080 with a scale of 360 gives 3 columns, while a width of 1000
    // gives 2, because the result is rounded down.
    int i = (int)Math.floor((this.parent.recyclerView.getWidth() / AccountBindingFeature.getPointToPixelScale(this.parent.fragment.requireActivity())));
    Log.d("k8", "onGlobalLayout : " + i);
    this.parent.recyclerView.setLayoutManager(new GridLayoutManager(this.parent.fragment.requireActivity(), i));
    AccountBindingFeature.fillLoginTypesLimited(this.parent.fragment.mList, i, AiHomeEngine.getInstance().chinaMode);
    // LoginFacebook is created only when the filled list includes NatnlConfig.providerFacebook.
    if (this.parent.fragment.mList.contains(NatnlConfig.providerFacebook)) {
      Log.d("k8", "onGlobalLayout List contain Facebook.");
      this.parent.fragment.mLoginFacebook = new LoginFacebook();
    } 
    Log.d("k8", "onGlobalLayout mSocialMediaList: " + this.parent.fragment.mList.toString());
    this.parent.adapter.notifyDataSetChanged();
  }
}
