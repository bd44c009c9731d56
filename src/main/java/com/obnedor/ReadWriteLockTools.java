/*
 * Lock and unlock helpers for a ReentrantReadWriteLock that do nothing when the lock is null.
 */
package com.obnedor;

import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ReadWriteLockTools {

	private ReadWriteLockTools(){}
	
	public final static void getReadLock(ReentrantReadWriteLock lock) {
		if(lock != null) {
			lock.readLock().lock();}
	}
	
	public final static void releaseReadLock(ReentrantReadWriteLock lock) {
		if(lock != null) {
			lock.readLock().unlock();}
	}
	
	public final static void getWriteLock(ReentrantReadWriteLock lock) {
		if(lock != null) {
			// ReentrantReadWriteLock cannot upgrade a read lock, so a thread already holding a
			// read lock fails here instead of blocking forever.
			if(lock.getReadHoldCount() > 0) {
				//deadlock state
				throw new AssertionError("Asserting a WriteLock would result in deadlock against self");}
			lock.writeLock().lock();}
	}
	
	public final static void releaseWriteLock(ReentrantReadWriteLock lock) {
		if(lock != null) {
			lock.writeLock().unlock();}
	}
}
