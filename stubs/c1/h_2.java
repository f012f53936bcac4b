package c1;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the ads SDK's event logger, made from a Context: its field a logs an event with its
 * value and params, here to the log and to the list of logged events.
 */
public final class h_2 {
    public static final List<Bundle> logged = new CopyOnWriteArrayList<>();
    public final a_2 a = new a_2();

    public h_2(Context context) {
    }

    public static final class a_2 {
        public void d(String eventName, double valueToSum, Bundle params) {
            Bundle event = new Bundle(params);
            event.putString("_eventName", eventName);
            event.putDouble("_valueToSum", valueToSum);
            Log.d("AppEvents", event.toString());
            logged.add(event);
        }
    }
}
