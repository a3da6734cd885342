// Stand-in for the Knork view-injection library: @Id fields are set by findViewById on the root,
// @On methods (taking the clicked View) become the click listeners of the listed ids.
package trikita.knork;

import android.view.View;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Knork {

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface Id {
        int value();
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface On {
        int[] value();
    }

    public static void inject(View root, final Object target) {
        try {
            for (Field f : target.getClass().getDeclaredFields()) {
                Id id = f.getAnnotation(Id.class);
                if (id != null) {
                    f.setAccessible(true);
                    f.set(target, root.findViewById(id.value()));
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        for (final Method m : target.getClass().getDeclaredMethods()) {
            On on = m.getAnnotation(On.class);
            if (on == null) {
                continue;
            }
            m.setAccessible(true);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        m.invoke(target, v);
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    } catch (InvocationTargetException e) {
                        Throwable c = e.getCause();
                        if (c instanceof RuntimeException) {
                            throw (RuntimeException) c;
                        }
                        if (c instanceof Error) {
                            throw (Error) c;
                        }
                        throw new RuntimeException(c);
                    }
                }
            };
            for (int viewId : on.value()) {
                root.findViewById(viewId).setOnClickListener(listener);
            }
        }
    }

    public static void reset(Object target) {
        try {
            for (Field f : target.getClass().getDeclaredFields()) {
                if (f.getAnnotation(Id.class) != null) {
                    f.setAccessible(true);
                    f.set(target, null);
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
