/*
 * Callback contract: notifyObserver acts on one observer of type T.
 */
package com.melrevo.mibody.Utils;

public interface INotifierDelegate<T> {
    void notifyObserver(T observer);
}
