/*
 * Models a version made of major, minor and patch numbers plus a pre-release label. Ordering
 * compares a BigInteger computed lazily by a VersionValue supplier, while equality and hashing use
 * only the three numbers.
 */
package app.util;

import androidx.lifecycle.VersionValue;

import java.math.BigInteger;
import java.util.Objects;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.text.StringsKt;

public final class Version implements Comparable {
    public static final Version DEFAULT;
    public final int major;
    public final int minor;
    public final int patch;
    public final String preRelease;
    public final Lazy<BigInteger> numericValue;

    static {
        new Version(0, 0, 0, "");
        DEFAULT = new Version(0, 1, 0, "");
        new Version(1, 0, 0, "");
    }

    public Version(int major, int minor, int patch, String preRelease) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        this.preRelease = preRelease;
        VersionValue supplier = new VersionValue(3, this);
        this.numericValue = LazyKt.lazy(supplier);
    }

    @Override
    public int compareTo(Object other) {
        Version version = (Version) other;
        Objects.requireNonNull(version);
        // A null argument throws NullPointerException before either lazy value is computed;
        // otherwise each side computes its value on first use.
        return numericValue.getValue().compareTo(version.numericValue.getValue());
    }

    public boolean equals(Object other) {
        if (!(other instanceof Version)) {
            return false;
        } else {
            // preRelease is ignored, so 1.0.0 with label beta equals plain 1.0.0.
            return major == ((Version) other).major && minor == ((Version) other).minor && patch == ((Version) other).patch;
        }
    }

    public int hashCode() {
        // Example: 1.2.3 gives ((1 + 527) * 31 + 2) * 31 + 3 = 507473.
        return ((major + 17 * 31) * 31 + minor) * 31 + patch;
    }

    public String toString() {
        String preDot;
        // A blank label is left out, so 1.2.3 prints 1.2.3, and with label rc1 it prints
        // 1.2.3-rc1.
        if (!StringsKt.isBlank(preRelease)) {
            preDot = "-" + preRelease;
        } else {
            preDot = "";
        }

        return major + "." + minor + "." + patch + preDot;
    }
}
