// Stand-in for Icepick 3 (instance-state library; its generated $$Icicle classes are kept as
// sources in this project): finds the target's $$Icicle class by name and lets it save or
// restore the target's fields.
package icepick;

import android.os.Bundle;

public class Icepick {

    public static <T> void restoreInstanceState(T target, Bundle state) {
        injector(target).restore(target, state);
    }

    public static <T> void saveInstanceState(T target, Bundle state) {
        injector(target).save(target, state);
    }

    @SuppressWarnings("unchecked")
    private static <T> Injector.Object<T> injector(T target) {
        String name = target.getClass().getName() + "$$Icicle";
        try {
            // A missing $$Icicle class fails here, whereas Icepick goes on to try the superclass.
            return (Injector.Object<T>) Class.forName(name).newInstance();
        } catch (Exception e) {
            throw new RuntimeException("Unable to load " + name, e);
        }
    }
}
