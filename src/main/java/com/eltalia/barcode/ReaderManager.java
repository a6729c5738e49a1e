package com.eltalia.barcode;

import android.app.ActivityManager;
import android.content.Context;

import java.io.IOException;
import java.security.InvalidParameterException;

/**
 * Reader Manager class is a singleton, you need use it to get Reader API instance.
 * <blockquote><pre>call getInstance(Context ctx) to get a ReaderManager</pre></blockquote>
 * After you getting ReaderManager instance, you can get Reader API instance by ReaderManager directly.
 * <blockquote><pre>use _readerApi to get Reader API instance</pre></blockquote>
 */
public final class ReaderManager
{

	private static ReaderManager _instance = null;
    public static ReaderManagerAPI _readerApi = null;
    private static Context _appContext = null;

    Object lock = new Object();
    /**
     * Needs _appContext set first, which getInstance does before calling this.
     */
    protected ReaderManager()
    {
        _readerApi = ReaderManagerAPI.getInstance(_appContext);
        // Binding only happens when the service is running; the connection arrives later through
        // the serviceConnection callback.
        if (isServiceRunning())
	    {
		    if (_readerApi != null)
		    _readerApi.bindReaderService();
	    }
    }

    /**
     * getInstance
     *
     * @param {Context} ctx
     */
    public static ReaderManager getInstance(Context ctx)
    {
    	// Returns null when the barcode service is not running, so callers must check the result
    	// before using it.
    	boolean isRunning = false;
	    ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
	    {
		    if ("com.eltalia.clbarcodeservice.MainService".equals(service.service.getClassName()))
		    {
			    isRunning = true;
		    }
	    }
    	if (isRunning)
    	{
		    // The latest context is stored even when the instance already exists.
		    _appContext = ctx;
		    if (_instance == null)
			    _instance = new ReaderManager();
    	}
	    else
		    return null;
        return _instance;
    }

    /**
     * destroy
     * release occupied resources
     * call destroy before exit app
     */
    public static void destroy()
    {
	    // Relies on _appContext, which is only set once getInstance has succeeded.
	    if (_appContext != null && isServiceRunning())
	    {
		    if (_readerApi != null)
		    {
			    // Unbinds only a bound connection, then clears the flag so a later
			    // bindReaderService can bind again.
			    if (_readerApi.serviceBound)
			    {
				    _readerApi.appContext.unbindService(_readerApi.serviceConnection);
				    _readerApi.serviceBound = false;
			    }
			    // Release failures are only logged, so destroy always goes on to drop the
			    // instance.
			    try
			    {
				    _readerApi.release();
			    }
			    catch (InvalidParameterException e)
			    {
				    e.printStackTrace();
			    }
			    catch (SecurityException e)
			    {
				    e.printStackTrace();
			    }
			    catch (IOException e)
			    {
				    e.printStackTrace();
			    }
		    }
	    }
        if (_instance != null)
        {
            try
            {
                _instance.finalize();
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }
            // Clearing the singleton makes the next getInstance build a new manager and check the
            // service again.
            _instance = null;
        }
    }

	private static boolean isServiceRunning()
	{
		ActivityManager manager = (ActivityManager) _appContext.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
		{
			if ("com.eltalia.clbarcodeservice.MainService".equals(service.service.getClassName()))
			{
				return true;
			}
		}
		return false;
	}
}
