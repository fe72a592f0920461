package app.ralberix;

import android.adservices.customaudience.TrustedBiddingData;

/** Creates {@link TrustedBiddingData} builders. */
public abstract class TrustedBiddingDataBuilders {

  /** Returns a new builder for {@link TrustedBiddingData}. */
  public static TrustedBiddingData.Builder newBuilder() {
    // Returns a distinct builder on every call; no instance is cached.
    return new TrustedBiddingData.Builder();
  }
}
