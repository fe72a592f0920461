package com.teltario.aihome.commonui;

import android.util.Log;

import com.teltario.aihome.wizard.LoginQQ;
import com.teltario.engine.ASAccount;
import com.teltario.natnl.NatnlConfig;

import java9.util.concurrent.CompletableFuture;

/**
 * QQ login callbacks. Success builds an ASAccount and opens the processing page; failure opens the
 * error guide for QQ.
 */
class AccountLoginWelcomeFragment$6 extends LoginQQ.BaseUiListener {
  final AccountLoginWelcomeFragment welcomeFragment;

  AccountLoginWelcomeFragment$6(AccountLoginWelcomeFragment welcomeFragment, LoginQQ loginQQ) {
    loginQQ.super();
    this.welcomeFragment = welcomeFragment;
  }
  
  @Override
  protected void doComplete(String[] results) {
    super.doComplete(results);
    Log.d("ASUSExpertWiFi", "ExpertWiFiWelcomeFragment - LoginQQ - doComplete");
    CompletableFuture<String> nickNameFuture = this.welcomeFragment.mLoginQQ.getNickNameFuture();
    CompletableFuture<String> unionIdFuture = this.welcomeFragment.mLoginQQ.getUnionIdFuture();
    // The account is built only after both the nickname and the unionId futures have finished.
    CompletableFuture.allOf(new CompletableFuture[] { nickNameFuture, unionIdFuture }).whenComplete((aVoid, throwable) ->
        this.welcomeFragment.requireActivity().runOnUiThread(() -> {
          String nickName = nickNameFuture.join();
          String unionId = unionIdFuture.join();
          ASAccount account = new ASAccount();
          account.authType = NatnlConfig.providerTencentQq;
          // results must hold openId, access token and expiry seconds at indexes 0, 1 and 2.
          account.openId = results[0];
          account.accessToken = results[1];
          long expiresIn;
          try {
            // For example, at 1000 s since the epoch with "3600", expireTime becomes 4600.
            expiresIn = Long.parseLong(results[2]);
          } catch (NumberFormatException e) {
            Log.d("ASUSExpertWiFi", "ExpertWiFiWelcomeFragment - mLoginQQ-parse expiresInTime exception", e);
            // An unparsable expiry falls back to one hour.
            expiresIn = 3600L;
          }
          // expiry as epoch seconds
          account.expireTime = System.currentTimeMillis() / 1000L + expiresIn;
          account.nickName = nickName;
          account.unionId = unionId;
          // openId is also passed as the token argument.
          this.welcomeFragment.goProcessingPage(account, account.openId);
        }));
  }
  
  @Override
  protected void onFailed() {
    super.onFailed();
    Log.d("ASUSExpertWiFi", "ExpertWiFiWelcomeFragment - LoginQQ - onFailed");
    this.welcomeFragment.goErrorGuideFragment(NatnlConfig.providerTencentQq);
  }
}
