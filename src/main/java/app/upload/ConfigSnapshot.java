/*
 * Keeps a copy of a RemoteConfig builder's value array, reads slot 0 as a privacy flag and prints
 * the slots that are not null.
 */
package app.upload;

import androidx.annotation.NonNull;

import java.util.Arrays;

import remote.RemoteConfig;

public class ConfigSnapshot {
    // slot 0 holds the privacy-agreed flag, other slots are printed by index
    public final Object[] values;

    public ConfigSnapshot(RemoteConfig.Builder builder) {
        // The array is copied, so later writes to the builder's array leave this snapshot
        // unchanged. The elements themselves are shared.
        this.values = Arrays.copyOf(builder.values, builder.values.length);
    }

    public final boolean isPrivacyAgreed() {
        if (values[0] == null) {
            return false;
        }
        return (boolean) values[0];
    }

    @NonNull
    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("[");
        boolean first = true;
        for (int i = 0; i < values.length; i++) {
            if (values[i] == null) {
                continue;
            }
            if (first) {
                first = false;
            } else {
                builder.append(", ");
            }

            // For example, values {true, null, 7} print as "[privacyAgreed:true, 2:7]". A skipped
            // null slot gets neither an entry nor a separator.
            builder.append(i == 0 ? "privacyAgreed" : i).append(":").append(values[i]);
        }
        return builder.append("]").toString();
    }

    public static class Slots {

        public final Object[] values = new Object[1];
    }
}
