/*
 * A single callback that takes any number of arguments of any type.
 */
package com.yy.pushsvc.adaptor;

public interface IFixHandler {
    void fixed(Object... args);
}
