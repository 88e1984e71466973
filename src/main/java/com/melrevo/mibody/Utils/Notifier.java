/*
 * Passes each registered observer to a delegate, all under a lock on the observer set. The lock is
 * reentrant, so a delegate may add or remove observers during the pass. Those calls are queued and
 * merged after the loop, so the set is never changed while it is being iterated.
 */
package com.melrevo.mibody.Utils;

import java.util.HashSet;

public class Notifier<T> {
	
	private final HashSet<T>	_observers=new HashSet<T>();
	// changes made while notifying are applied once the notification is done
	private final HashSet<T>	_pendingRemovedObservers=new HashSet<T>();
	private final HashSet<T>	_pendingAddedObservers=new HashSet<T>();
	private boolean				_notifying;
	
	public void		addObserver(T observer) {
		synchronized (_observers) {
			if (!_notifying)
				_observers.add(observer);
			else {
				// A later add cancels an earlier queued removal of the same observer, so the last
				// call wins.
				_pendingRemovedObservers.remove(observer);
				_pendingAddedObservers.add(observer);
			}
		}
	}
	
	public void		removeObserver(T observer) {
		synchronized (_observers) {
			if (!_notifying)
				_observers.remove(observer);
			else {
				_pendingAddedObservers.remove(observer);
				_pendingRemovedObservers.add(observer);
			}
		}
	}
	
	public void 	notifyObservers(INotifierDelegate<T> delegate) {
		synchronized (_observers) {
	        _notifying = true;
			for (T t : _observers) {
				// Observers removed earlier in this pass are skipped, even if the loop has not
				// reached them yet.
				if (!_pendingRemovedObservers.contains(t))
					delegate.notifyObserver(t);
			}
			for (T t : _pendingRemovedObservers) {
				_observers.remove(t);
			}
			_pendingRemovedObservers.clear();
			for (T t : _pendingAddedObservers) {
				_observers.add(t);
			}
			_pendingAddedObservers.clear();
			_notifying = false;
		}
	}
}
