package c1;

import android.os.Bundle;

/** Stand-in for the ads SDK's user data store: d keeps the user data it is given. */
public final class r_2 {
    public static volatile Bundle userData;

    public static void d(Bundle data) {
        userData = new Bundle(data);
    }
}
