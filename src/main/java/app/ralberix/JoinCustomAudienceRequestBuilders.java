package app.ralberix;

import android.adservices.customaudience.JoinCustomAudienceRequest;

/** Creates {@link JoinCustomAudienceRequest} builders. */
public abstract class JoinCustomAudienceRequestBuilders {

  /** Returns a new builder for {@link JoinCustomAudienceRequest}. */
  public static JoinCustomAudienceRequest.Builder newBuilder() {
    // Not cached: each call yields a separate builder the caller owns.
    return new JoinCustomAudienceRequest.Builder();
  }
}
