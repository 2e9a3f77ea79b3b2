/*
 * Tracks network reachability and notifies listeners only when the stored connected flag flips,
 * while the platform calls themselves are left to subclasses. checkConnection compares
 * isNetworkAvailable against that flag. Regaining the network is reported at once, but losing it
 * is reported only after 10 seconds without a reachable check.
 */
package app.core;

import java.util.ArrayList;

public abstract class ConnectionMonitor implements PlatformServices
{
	private ArrayList<ConnectionStateListener> connectionListeners = new ArrayList<ConnectionStateListener>();

	private boolean connected;
	/**
	 * Time of the last check that found the network reachable. The 10-second grace window is
	 * measured from here.
	 */
	private long lastCheckTime;

	@Override
	public boolean checkConnection()
	{
		try
		{
			long now = currentTimeMillis();

			// only notify when connection state actually changes

			if (connected == true)
			{
				boolean reachable = isNetworkAvailable();
				if (reachable == true)
				{
					// connected state, reachable state
					lastCheckTime = now;
					return true;
				}

				// is within grace period?
				if (now - lastCheckTime < 10000L)
				{
					// For example, if the network was last reachable at 0 ms and is unreachable at
					// 4000 ms, this still returns true; at 12000 ms the flag flips and listeners
					// are told false.
					return true;
				}

				// state has undergone change
				connected = false;

				for (ConnectionStateListener listener : connectionListeners)
				{
					listener.onConnectionChanged(connected);
				}
				return false;
			}
			else
			{
				boolean reachable = isNetworkAvailable();
				if (reachable == false)
				{
					// non-connected state, non-reachable state
					return false;
				}

				// state has undergone change
				lastCheckTime = now;
				connected = true;

				for (ConnectionStateListener listener : connectionListeners)
				{
					listener.onConnectionChanged(connected);
				}
				return true;
			}
		}
		catch (Exception e)
		{

		}
		// An exception from any platform call lands here and reports connected without changing
		// the flag or notifying anyone.
		return true;
	}

	@Override
	public void addConnectionListener(ConnectionStateListener listener)
	{
		connectionListeners.add(listener);
	}

	@Override
	public boolean isAvailable()
	{
		return true;
	}
}
