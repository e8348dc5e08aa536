// Stand-in for Play services' Api.ApiOptions: the "no options" value.
package api;

public final class ClientOptions {
    public static final ClientOptions NONE = new ClientOptions();
}
