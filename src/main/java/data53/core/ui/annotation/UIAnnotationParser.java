package data53.core.ui.annotation;

import android.view.View;

import java.lang.reflect.Field;

/**
 * Fills a holder's @ViewId fields (private ones too) with the views found under root, walking the
 * holder's class and its superclasses.
 */
public class UIAnnotationParser {

    public static void parserClassByView(Object holder, View root) {
        for (Class<?> c = holder.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                ViewId id = f.getAnnotation(ViewId.class);
                if (id == null) continue;
                f.setAccessible(true);
                try {
                    f.set(holder, root.findViewById(id.value()));
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
