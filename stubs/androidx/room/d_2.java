// Stand-in for the Flutter host's method call (d the method, e its arguments); also a Play services Api value.
package androidx.room;

public final class d_2 {
    public final int kind;
    public final Object d;
    public final Object e;

    public d_2(int kind, Object d, Object e) {
        this.kind = kind;
        this.d = d;
        this.e = e;
    }
}
