/*
 * Marks a class with one int value, kept at runtime so reflection can read it.
 */
package data53.core.ui.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

//只能放在类上，只能运行时，接收值类型为int，只能定义一个
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Layout {
    int value();
}
