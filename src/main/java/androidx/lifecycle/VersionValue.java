package androidx.lifecycle;

import app.util.Version;

import java.math.BigInteger;

import kotlin.jvm.functions.Function0;

/** A version's numeric value: major, then minor, then patch, each in 32 bits of its own. */
public final class VersionValue implements Function0<BigInteger> {
    public final int kind;
    public final Version version;

    public VersionValue(int kind, Version version) {
        this.kind = kind;
        this.version = version;
    }

    @Override
    public BigInteger invoke() {
        return BigInteger.valueOf(version.major).shiftLeft(32).or(BigInteger.valueOf(version.minor))
                .shiftLeft(32).or(BigInteger.valueOf(version.patch));
    }
}
