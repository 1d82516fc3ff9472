/*
 * Runs a loop that about once per second asks a RefreshableView whether to refresh. If it should,
 * the loop calls updateRuntimeDetails on this thread. The loop continues until the thread is
 * interrupted.
 */
package com.mileren.admin.ui.views;

import com.mileren.internal.utils.concurrent.GSThread;

import java.util.logging.Level;
import java.util.logging.Logger;

public class RefreshThread extends GSThread
{
	private final long TIMEOUT = 1000L;

	public interface RefreshableView
	{
		void updateRuntimeDetails();

		boolean shouldRefresh();
		
		Logger getLogger();
	}
	
	private final RefreshableView _view;

	public RefreshThread(String name, RefreshableView view)
	{
		super(name);
		_view = view;
	}

	public void run()
	{
		while (true)
		{
			if (_view.shouldRefresh()) {
				_view.updateRuntimeDetails();
			}

			try {
				Thread.sleep(TIMEOUT);
			} 
			catch (InterruptedException ie) {
				// An interrupt during an update takes effect at the next sleep, which logs it,
				// restores the flag and ends the thread.
				if(_view.getLogger().isLoggable(Level.SEVERE)){
					_view.getLogger().log(Level.SEVERE, ie.toString(), ie);
				}
				Thread.currentThread().interrupt();
				return;
				
			}
		}
	}
}
