/*
 * Holds Android permission names as string constants in a nested permission class, one constant
 * per permission, so code can refer to them by field instead of by literal.
 */
package zalnebex.com.cliptunes;

public final class Manifest {
    public static final class permission {
        public static final String ACCESS_NETWORK_STATE = "android.permission.ACCESS_NETWORK_STATE";
        public static final String INTERNET = "android.permission.INTERNET";
        public static final String READ_CONTACTS = "android.permission.READ_CONTACTS";
        public static final String SEND_SMS = "android.permission.SEND_SMS";
        public static final String VIBRATE = "android.permission.VIBRATE";
        public static final String WAKE_LOCK = "android.permission.WAKE_LOCK";
    }
}
