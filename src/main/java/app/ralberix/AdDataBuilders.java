package app.ralberix;

import android.adservices.common.AdData;

/** Creates {@link AdData} builders. */
public abstract class AdDataBuilders {

  /** Returns a new builder for {@link AdData}. */
  public static AdData.Builder newBuilder() {
    // Each call creates a new builder; callers never receive the same instance.
    return new AdData.Builder();
  }
}
