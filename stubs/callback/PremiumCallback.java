package callback;

/** Premium helper stand-in: what an interstitial request reports back to; no ad ever reports here. */
public class PremiumCallback {
}
