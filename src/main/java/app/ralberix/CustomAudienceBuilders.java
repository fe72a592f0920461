package app.ralberix;

import android.adservices.customaudience.CustomAudience;

/** Creates {@link CustomAudience} builders. */
public abstract class CustomAudienceBuilders {

  /** Returns a new builder for {@link CustomAudience}. */
  public static CustomAudience.Builder newBuilder() {
    // Nothing is preset; the caller sets every field before building.
    return new CustomAudience.Builder();
  }
}
