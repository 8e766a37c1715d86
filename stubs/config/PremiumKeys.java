package config;

/**
 * Premium helper stand-in: the keys of the helper's preferences, each with the value it has when
 * nothing set it.
 */
public final class PremiumKeys {
    public static final class Key<T> {
        public final T defaultValue;

        Key(T defaultValue) {
            this.defaultValue = defaultValue;
        }
    }

    public static final Key<Boolean> DISABLE_UPSELL = new Key<>(false);
    public static final Key<Boolean> DISABLE_PRO_BUTTON = new Key<>(false);
    /** No support address is configured unless one is set. */
    public static final Key<String> PH_SUPPORT_EMAIL = new Key<>(null);
    public static final Key<String> PH_SUPPORT_VIP_EMAIL = new Key<>(null);
}
