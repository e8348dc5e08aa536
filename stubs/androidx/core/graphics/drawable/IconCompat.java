// Stand-in for androidx.core's IconCompat: type 1 holds a Bitmap.
package androidx.core.graphics.drawable;

public final class IconCompat {
    public final int type;
    public Object bitmap;

    public IconCompat(int type) {
        this.type = type;
    }
}
