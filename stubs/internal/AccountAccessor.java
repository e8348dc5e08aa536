// Stand-in for a Play services class: shell with the members TaskRunnable calls (kinds 4-15); nothing in the app builds it.
package internal;

public final class AccountAccessor {
    public static int TRANSACTION_CODE;
}
