// Stand-in for Icepick 3's Injector (base of the generated $$Icicle classes): Object is the
// base whose restore/save the generated code overrides, Helper builds each Bundle key as the
// field key followed by the class prefix.
package icepick;

import android.os.Bundle;

public class Injector {

    public static class Object<T> extends Injector {
        public void restore(T target, Bundle state) {
        }

        public void save(T target, Bundle state) {
        }
    }

    public static class Helper {
        private final String baseKey;

        public Helper(String baseKey) {
            this.baseKey = baseKey;
        }

        public boolean getBoolean(Bundle state, String key) {
            return state.getBoolean(key + baseKey);
        }

        public void putBoolean(Bundle state, String key, boolean x) {
            state.putBoolean(key + baseKey, x);
        }

        public int getInt(Bundle state, String key) {
            return state.getInt(key + baseKey);
        }

        public void putInt(Bundle state, String key, int x) {
            state.putInt(key + baseKey, x);
        }

        public String getString(Bundle state, String key) {
            return state.getString(key + baseKey);
        }

        public void putString(Bundle state, String key, String x) {
            state.putString(key + baseKey, x);
        }
    }
}
