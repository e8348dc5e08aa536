// Stand-in for WorkManager: the network request of a constraint.
package net;

public final class NetworkSpec {
    public final Object request;

    public NetworkSpec(Object request) {
        this.request = request;
    }
}
