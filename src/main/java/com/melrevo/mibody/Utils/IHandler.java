/*
 * Callback contract: handle receives one value of type T.
 */
package com.melrevo.mibody.Utils;

public interface IHandler<T> {
    void handle(T data);
}
