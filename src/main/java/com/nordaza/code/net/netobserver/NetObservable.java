/*
 * An Observable for network state. When an observer registers, it is sent the current state at
 * once, built from the active network. Each broadcast marks the object changed first, so it always
 * reaches the observers.
 */
package com.nordaza.code.net.netobserver;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Observable;
import java.util.Observer;

public class NetObservable extends Observable
{

	private Context context;

	public NetObservable(Context context)
	{
		this.context = context;
	}

	@Override
	public void addObserver(Observer observer)
	{
		try
		{
			super.addObserver(observer);
			// A null active network is handled the same as an unavailable one: both flags are
			// false.
			NetworkInfo activeNetWorkInfo = Network.getCurrentActiveNetwork(context);
			if (activeNetWorkInfo != null)
			{
				boolean isAvaileble = activeNetWorkInfo.isAvailable();
				if (!isAvaileble)
				{
					observer.update(this, new NetObserver.NetAction(false, false, Network.getSubType(context)));
				}
				else
				{
					int type = activeNetWorkInfo.getType();
					if (type == ConnectivityManager.TYPE_WIFI)
					{
						// The first flag is true when the network is available; the second is true
						// only for Wi-Fi.
						observer.update(this, new NetObserver.NetAction(true, true, Network.getSubType(context)));
					}
					else
					{
						observer.update(this, new NetObserver.NetAction(true, false, Network.getSubType(context)));
					}
				}
			}
			else
			{
				observer.update(this, new NetObserver.NetAction(false, false, Network.getSubType(context)));
			}
		}
		catch (Exception e)
		{
			// Exceptions are printed and swallowed, so an observer can stay registered without
			// having got its first update.
			e.printStackTrace();
		}
	}

	@Override
	public void notifyObservers(Object arg)
	{
		try
		{
			// Observable.notifyObservers does nothing unless the changed flag is set, so setting
			// it here makes every call notify.
			setChanged();
			super.notifyObservers(arg);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}
}
