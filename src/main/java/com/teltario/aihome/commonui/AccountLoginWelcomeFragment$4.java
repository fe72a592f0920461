/*
 * Runnable that registers the grid-sizing layout listener on the RecyclerView and then attaches
 * the adapter; the listener reads the fragment, view and adapter through the fields held here.
 */
package com.teltario.aihome.commonui;

import androidx.recyclerview.widget.RecyclerView;

class AccountLoginWelcomeFragment$4 implements Runnable {
  final AccountLoginWelcomeFragment fragment;
  final RecyclerView recyclerView;
  final SocialMediaListAdapter adapter;

  AccountLoginWelcomeFragment$4(AccountLoginWelcomeFragment fragment, RecyclerView recyclerView, SocialMediaListAdapter adapter) {
    this.fragment = fragment;
    this.recyclerView = recyclerView;
    this.adapter = adapter;
  }
  
  @Override
  public void run() {
    this.recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new AccountLoginWelcomeFragment$4$1(this));
    this.recyclerView.setAdapter(this.adapter);
  }
}
