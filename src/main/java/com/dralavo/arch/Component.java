/*
 * Runtime-retained annotation for types that carries one required Class value, which can be read
 * through reflection at runtime.
 */
package com.dralavo.arch;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Component {
    Class<?> value();
}
