/*
 * Holds observers through weak references, so the list alone does not keep them alive, and calls
 * onStatusChange on each live one when a subclass notifies.
 */
package com.brinedor.photoselector.uicomp;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class BasicModel {
	
	/**
	 * Duplicates are allowed, and an observer added twice is notified twice.
	 */
	private ArrayList<WeakReference<ItemStatusObserver>> mObservers = new ArrayList<WeakReference<ItemStatusObserver>>(2);

	/**
	 * 添加观察者
	 */
	public void addObserver(ItemStatusObserver listner){
		WeakReference<ItemStatusObserver> ref = new WeakReference<ItemStatusObserver>(listner);
		mObservers.add(ref);
	}
	
	/**
	 * 移除那个观察者
	 */
	public void removeObserver(ItemStatusObserver encryptItemView) {
		ArrayList<WeakReference<ItemStatusObserver>> observers = mObservers;
		int i, count = observers.size();
		// Walks backwards so that removing at i leaves the earlier indices unchanged, and removes
		// every entry that matches by identity.
		for(i = count - 1; i >= 0; i--){
			WeakReference<ItemStatusObserver> weak =  observers.get(i);
			ItemStatusObserver obs = weak.get();
			
			if(obs == encryptItemView){
				observers.remove(i);
			}
		}
	}
	
	/**
	 * Discussion。用来通知观察者
	 */
	protected void notifyListner(int status, Object data){
		ArrayList<WeakReference<ItemStatusObserver>> observers = mObservers;
		int i, count = observers.size();
		// The newest observer is notified first, and entries whose referent was cleared are
		// removed in this same walk.
		for(i = count - 1; i >= 0; i--){
			WeakReference<ItemStatusObserver> weak =  observers.get(i);
			ItemStatusObserver obs = weak.get();
			
			if(obs != null){
				obs.onStatusChange(status, data);
			}else {
				observers.remove(i);
			}
		}
	}
	
	public interface ItemStatusObserver {
		 public abstract void onStatusChange(int status, Object object);
	}
}
