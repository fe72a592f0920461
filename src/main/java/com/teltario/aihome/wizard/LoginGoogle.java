/*
 * Signs in with Google and turns the signed-in account into an ASAccount. The constructor builds a
 * GoogleSignInClient that asks for a server auth code, an ID token, email and profile.
 * getSignInIntent starts that flow, and the resulting GoogleSignInAccount is passed to
 * toAsAccountAsync. That method runs off the calling thread and exchanges the auth code at the
 * Google token endpoint, using the client secrets in the app's assets. It then builds the account
 * from the tokens and from the account's name, id and email; missing account data or a failed
 * exchange completes the future exceptionally.
 */
package com.teltario.aihome.wizard;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.teltario.engine.ASAccount;
import com.teltario.natnl.NatnlConfig;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.api.client.auth.oauth2.TokenResponse;
import com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeTokenRequest;
import com.google.api.client.googleapis.auth.oauth2.GoogleClientSecrets;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;

import java.io.InputStream;
import java.io.InputStreamReader;

import java9.util.concurrent.CompletableFuture;
import java9.util.function.Supplier;

public class LoginGoogle {

    private GoogleSignInClient signInClient;
    /**
     * Used for the sign-in client, for opening the assets file and for reading the last signed-in
     * account.
     */
    private final Context context;


    public LoginGoogle(Context context) {
        this.context = context;

        // The true flag asks Google to issue a refresh token each time the code is exchanged.
        // exchangeAuthCode stores that token in tokenArray[0].
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestServerAuthCode("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com", true)
                .requestIdToken("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .requestProfile()
                .build();

        signInClient = GoogleSignIn.getClient(context, gso);
    }


    /**
     * Only builds the intent. The caller must launch it and take the GoogleSignInAccount from its
     * result.
     */
    public Intent getSignInIntent() {
        return signInClient.getSignInIntent();
    }

    public void signOut() {
        signInClient.signOut();
    }

    /**
     * Reads the cached last account, so it makes no network call, and true does not mean the
     * tokens are still valid.
     */
    public boolean hasSignedIn() {
        boolean isSignIn = false;
        GoogleSignInAccount lastSignInAccount = GoogleSignIn.getLastSignedInAccount(context);

        if (lastSignInAccount != null) {
            isSignIn = true;
            Log.d("k8", "hasGoogleAccountSignIn : " + lastSignInAccount.getEmail());
        }

        return isSignIn;
    }




    /**
     * Completes with an ASAccount of type LOGIN_TYPE_GOOGLE. It completes exceptionally when the
     * account lacks an auth code, id or email, or when the code exchange returns null.
     */
    public CompletableFuture toAsAccountAsync(final GoogleSignInAccount googleAccount) {
        return CompletableFuture.supplyAsync(
               new Supplier<ASAccount>() {
                   @Override
                   public ASAccount get() {
                       ASAccount asAccount = null;
                       // Nulls become "", so the single isEmpty test below rejects a missing value
                       // and a blank one alike.
                       String authCode = googleAccount.getServerAuthCode() != null ? googleAccount.getServerAuthCode() : "";
                       final String id = googleAccount.getId() != null ? googleAccount.getId() : "";
                       final String email = googleAccount.getEmail() != null ? googleAccount.getEmail() : "";

                       Log.d("ASUSExpertWiFi", "LoginGoogle - parserGoogleAccount - Display name : " + googleAccount.getDisplayName());
                       Log.d("ASUSExpertWiFi", "LoginGoogle - parserGoogleAccount - Email : " + googleAccount.getEmail());

                       if (authCode.isEmpty() || id.isEmpty() || email.isEmpty()) {
                           throw new RuntimeException("RuntimeException - Google account data issue.");
                       } else {
                           // A blocking network call, which is why the whole conversion runs in
                           // supplyAsync.
                           String[] tokenArray = queryTokenForAuthCode(LoginGoogle.this, authCode);

                           if (tokenArray == null) {
                               throw new RuntimeException("RuntimeException - Query Google token failed!");
                           } else {
                               asAccount = new ASAccount();
                               asAccount.authType = NatnlConfig.LOGIN_TYPE_GOOGLE;
                               asAccount.refreshToken = tokenArray[0];
                               asAccount.accessToken = tokenArray[1];
                               asAccount.nickName = googleAccount.getDisplayName();
                               asAccount.accountId = id;
                               // userId is the email, already checked to be non-empty above, while
                               // accountId holds the Google id.
                               asAccount.userId = googleAccount.getEmail();

                               // Kept when tokenArray[2] is not a whole number. A lifetime of
                               // "3599" read at 2,000,000 s now gives expireTime 2,003,599.
                               long finalExpiresInLong = 3600L;

                               try {
                                   finalExpiresInLong = Long.parseLong(tokenArray[2]);
                               } catch (NumberFormatException e) {
                                   Log.d("ASUSExpertWiFi", "LoginGoogle - queryToken parse expiresInTime exception", e);
                               }

                               asAccount.expireTime = System.currentTimeMillis() / 1000 + finalExpiresInLong;
                           }
                       }
                       return asAccount;
                   }
               }
        );
    }


    /**
     * Static route to the instance's exchangeAuthCode, used from the anonymous Supplier above.
     */
    private static String[] queryTokenForAuthCode(LoginGoogle loginGoogle, String authCode) {

        return loginGoogle.exchangeAuthCode(authCode);
    }

    /**
     * Returns [refresh token, access token, lifetime in seconds as text]. It returns null when
     * reading client_secret.json, running the request or anything else in the block throws, and
     * the exception is only logged.
     */
    private String[] exchangeAuthCode(final String authCode) {
        try {
            Log.d("ASUSExpertWiFi", "LoginGoogle - queryToken");

            String[] tokenArray = new String[3];

            final InputStream secretStream = context.getAssets().open("client_secret.json");

            GoogleClientSecrets secret = GoogleClientSecrets.load(
                    GsonFactory.getDefaultInstance(),
                    new InputStreamReader(secretStream)
            );

            // Exchange auth code for access token
            GoogleAuthorizationCodeTokenRequest tokenRequest = new GoogleAuthorizationCodeTokenRequest(
                    new NetHttpTransport(),
                    GsonFactory.getDefaultInstance(),
                    "https://oauth2.googleapis.com/token",
                    secret.getDetails().getClientId(),
                    secret.getDetails().getClientSecret(),
                    authCode,
                    "");

            TokenResponse tokenResponse = tokenRequest.execute();

            String accessToken = tokenResponse.getAccessToken();

            tokenArray[0] = tokenResponse.getRefreshToken();
            tokenArray[1] = accessToken;
            tokenArray[2] = Long.toString(tokenResponse.getExpiresInSeconds());

            return tokenArray;

        } catch (Exception e) {
            Log.d("ASUSExpertWiFi", "LoginGoogle - Google tokenResponse exception.", e);
        }

        return null;
    }
}
