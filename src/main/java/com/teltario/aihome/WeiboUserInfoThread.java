/*
 * Background thread that fetches a user's profile from the Weibo users/show endpoint using the
 * accessToken and uid fields. It passes the returned screen_name to the shared SDK callback, or
 * reports a failure.
 */
package com.teltario.aihome;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

    class WeiboUserInfoThread extends Thread {
        String accessToken;
        String uid;
        ASWeiboSDK sdk;


        @Override
        public void run() {
            String theUrl = "https://api.weibo.com/2/users/show.json?access_token=" + this.accessToken+"&uid="+this.uid;

            HttpsURLConnection urlConnection = null;

            try {
                URL url = new URL(theUrl);

                urlConnection = (HttpsURLConnection) url.openConnection();

                // Set up Read and Connection TimeOuts
                urlConnection.setReadTimeout(20000);
                urlConnection.setConnectTimeout(20000);
                urlConnection.setRequestProperty("Content-Type", "application/json");

                // Any status other than HTTP_OK skips ahead to the failure report without
                // throwing.
                if (urlConnection.getResponseCode() == HttpsURLConnection.HTTP_OK)
                {
                    BufferedReader reader = null;

                    //Read the server response and parse it as JSON
                    StringBuilder sb = new StringBuilder();
                    reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));

                    String line = reader.readLine();

                    while (line != null)
                    {
                        sb.append(line).append("\n");
                        line = reader.readLine();
                    }

                    reader.close();

                    JSONObject jsonObj = new JSONObject(sb.toString());
                    // getString throws if screen_name is missing, and the catch turns that into
                    // the failure report.
                    String screenName = jsonObj.getString("screen_name");

                    if(ASWeiboSDK.getCallback(sdk) != null) {
                        // This runs on this background thread, not on the UI thread.
                        ASWeiboSDK.getCallback(sdk).onScreenName(screenName);
                    }

                    // Returning here skips the failure report, while the finally block still
                    // disconnects.
                    return;

                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            finally
            {
                if (urlConnection != null)
                {
                    urlConnection.disconnect();
                }
            }

            // Reached after any non-OK status or any exception, and each of these cases ends in
            // this same failure message.
            if(ASWeiboSDK.getCallback(sdk) != null) {
                ASWeiboSDK.getCallback(sdk).onUserQueryFailed("Fail to query Weibo user info!");
            }


        }


    }
