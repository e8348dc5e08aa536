// Stand-in for the Flutter host's method call (the method and its arguments); also a Play services Api value.
package androidx.room;

public final class ChannelCall {
    public final int kind;
    public final Object method;
    public final Object arguments;

    public ChannelCall(int kind, Object method, Object arguments) {
        this.kind = kind;
        this.method = method;
        this.arguments = arguments;
    }
}
