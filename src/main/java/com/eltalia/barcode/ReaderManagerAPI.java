/*
 * Wraps a remote reader service behind a process-wide singleton. getInstance stores the context
 * and creates the one instance, and bindReaderService finds a running service in the reader
 * package and binds to it. The connection callback then stores the service interface and
 * broadcasts that it is connected. Each decode, configure and read call checks input ranges where
 * they apply, forwards to the service and maps the returned integer to a ClResult by ordinal;
 * until the callback has run, readerService is null and those calls return S_ERR. release unbinds
 * and drops the instance, so the next getInstance builds a fresh one.
 */
package com.eltalia.barcode;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.eltalia.service.ReaderService;
import com.eltalia.barcode.settings.BeepSettingsParcel;
import com.eltalia.barcode.settings.KeyboardSettingsParcel;
import com.eltalia.barcode.settings.ScanParametersParcel;
import com.eltalia.barcode.decoder.ClResult;
import com.eltalia.barcode.decoder.Decoders;

import java.io.IOException;
import java.io.Serializable;
import java.security.InvalidParameterException;

public class ReaderManagerAPI extends Application implements Serializable
{
    /**
     * The single shared instance, created lazily by getInstance and cleared by release.
     */
    private static ReaderManagerAPI _instance = null;

	/**
	 * Static, so it is shared by binding, unbinding and the connected broadcast.
	 */
	static Context appContext = null;
	/**
	 * Set true only by the connection callback and reset by release or ReaderManager.destroy;
	 * bindReaderService checks it to avoid binding twice.
	 */
	boolean serviceBound = false;
	/**
	 * Null until onServiceConnected runs; every service call checks it and returns S_ERR while it
	 * is null.
	 */
	ReaderService readerService = null;

    public ServiceConnection serviceConnection = new ServiceConnection()
    {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service)
        {
            // Converts the raw binder into the service interface; calls made before this point see
            // null and return S_ERR.
            readerService = ReaderService.ReaderServiceStub.asInterface(service);
            serviceBound = true;
            // Binding completes after bindService has returned, so this broadcast tells listeners
            // the service can now be used.
            Intent intent = new Intent("com.eltalia.barcodebaseapi.SERVICE_CONNECTED");
            intent.setFlags(Intent.FLAG_FROM_BACKGROUND);
            appContext.sendBroadcast(intent);
        }

        @Override
        public final void onServiceDisconnected(ComponentName name)
        {
        }
    };

    public static ReaderManagerAPI getInstance(Context ctx)
    {
	    // Stored before the instance check, so a later call with another context changes it for
	    // the existing instance too.
	    appContext = ctx;
        if (_instance == null)
            _instance = new ReaderManagerAPI();
        return _instance;
    }

    public static void release()
            throws SecurityException, IOException, InvalidParameterException
    {
        // Unbinds only when the connection was established; if ReaderManager.destroy has already
        // unbound and cleared serviceBound, this just drops the instance.
        if (_instance != null && _instance.serviceBound)
        {
            appContext.unbindService(_instance.serviceConnection);
            _instance.serviceBound = false;
            _instance.readerService = null;
        }
        // Cleared even when nothing was bound, so the next getInstance creates a new object with
        // serviceBound false and readerService null.
        _instance = null;
    }


    /**
     * decode
     * decode symbol synchronously and return the result directly
     *
     * @param {Decoders} symbology
     */
    public final ClResult decode(Decoders symbology)
    {
        assert(readerService != null):"Can't bind reader service";
        if (readerService == null) return ClResult.S_ERR;
        try
        {
            // The service's integer reply is used as an index into ClResult's declaration order,
            // so a reply of 0 yields the first constant; only RemoteException is caught, so an
            // index outside the enum's range propagates as an exception.
            return ClResult.values()[readerService.decode(symbology)];
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ClResult.S_ERR;
    }
    /**
     * decodeAsync
     * @param {Decoders} symbology
     */
    public final ClResult decodeAsync(Decoders symbology)
    {
        assert(readerService != null): "Can't bind reader service";
        if (readerService == null) return ClResult.S_ERR;
        try
        {
           return ClResult.values()[readerService.decodeAsync(symbology)];
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
        return ClResult.S_ERR;
    }
    /**
     * configureDecoders
     *
     * @param {Decoders} decoders ->(in) the symbologies to switch on and off
     */
    public final ClResult configureDecoders(Decoders decoders)
    {
        assert(readerService != null):"Can't bind reader service";
        if (readerService == null) return ClResult.S_ERR;
        try
        {
            return ClResult.values()[readerService.configureDecoders(decoders)];
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
        return ClResult.S_ERR;
    }

    /**
     * readDecodersConfig
     *
     * @param {Decoders} decoders ->(out)
     */
    public final ClResult readDecodersConfig(Decoders decoders)
    {
        assert(readerService != null):"Can't bind reader service";
        if (readerService == null) return ClResult.S_ERR;
        try
        {
            return ClResult.values()[readerService.readDecodersConfig(decoders)];
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
        return ClResult.S_ERR;
    }

    /**
     * configureDecoder
     *
     * @param {com.eltalia.barcode.settings.ScanParametersParcel} scanParam ->(in)
     */
    public final ClResult configureDecoder(ScanParametersParcel scanParam)
    {
        // Inclusive ranges: firstTimeout 2-30, secondTimeout 500-9900, thirdTimeout 0-9900. Out-of-range values
        // return Err_InvalidParameter without calling the service.
        if (scanParam.firstTimeout < 2 || scanParam.firstTimeout > 30)
        {
            return ClResult.Err_InvalidParameter;
        }
        if (scanParam.secondTimeout < 500 || scanParam.secondTimeout > 9900)
        {
            return ClResult.Err_InvalidParameter;
        }
        if (scanParam.thirdTimeout < 0 || scanParam.thirdTimeout > 9900)
        {
            return ClResult.Err_InvalidParameter;
        }
        // Checked only after the range checks, so with no service bound, firstTimeout 1 still
        // returns Err_InvalidParameter while firstTimeout 10 returns S_ERR.
        if (readerService == null) return ClResult.S_ERR;
        try
        {
            return ClResult.values()[readerService.configureDecoder(scanParam)];
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
        return ClResult.S_ERR;
    }

    /**
     * readDecoderConfig
     *
     * @param {com.eltalia.barcode.settings.ScanParametersParcel} scanParam -> (out)
     */
    public final ClResult readDecoderConfig(ScanParametersParcel scanParam)
    {
        assert(readerService != null):"Can't bind reader service";
        if (readerService == null) return ClResult.S_ERR;
        try
        {
            return ClResult.values()[readerService.readDecoderConfig(scanParam)];
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
        return ClResult.S_ERR;
    }
    /**
     * configureSymbology
     *
     * @param {com.eltalia.barcode.settings.BeepSettingsParcel} beepSettings ->(in)
     */
    public final ClResult configureSymbology(BeepSettingsParcel beepSettings)
    {
        // Bounds are inclusive: duration 0-5000 and volume 0-10. For example, duration 5000 passes
        // and 5001 returns Err_InvalidParameter before the service is touched.
        if (beepSettings.duration < 0 || beepSettings.duration > 5000)
        {
            return ClResult.Err_InvalidParameter;
        }
        if (beepSettings.volume < 0 || beepSettings.volume > 10)
        {
            return ClResult.Err_InvalidParameter;
        }
        assert(readerService != null):"Can't bind reader service";
        if (readerService == null) return ClResult.S_ERR;
        try
        {
            return ClResult.values()[readerService.configureSymbology(beepSettings)];
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
        return ClResult.S_ERR;
    }
    /**
     * readSymbologyConfig
     *
     * @param {com.eltalia.barcode.settings.BeepSettingsParcel} beepSettings ->(out)
     */
    public final ClResult readSymbologyConfig(BeepSettingsParcel beepSettings)
    {
        assert(readerService != null):"Can't bind reader service";
        if (readerService == null) return ClResult.S_ERR;
        try
        {
            return ClResult.values()[readerService.readSymbologyConfig(beepSettings)];
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
        return ClResult.S_ERR;
    }
    /**
     * setSymbolCode
     *
     * @param {com.eltalia.barcode.settings.KeyboardSettingsParcel} keyboardSettings ->(in)
     */
    public final ClResult setSymbolCode(KeyboardSettingsParcel keyboardSettings)
    {
    	// The separator must lie in 0-127 inclusive; 128 or a negative value is rejected without
    	// calling the service.
    	if(keyboardSettings.separator > 127 || keyboardSettings.separator < 0)
        {
            return ClResult.Err_InvalidParameter;
        }
        assert(readerService != null):"Can't bind reader service";
        if (readerService == null) return ClResult.S_ERR;
        try
        {
            return ClResult.values()[readerService.setSymbolCode(keyboardSettings)];
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
        return ClResult.S_ERR;
    }
    /**
     * readSymbolCode
     *
     * @param {com.eltalia.barcode.settings.KeyboardSettingsParcel} keyboardSettings ->(out)
     */
    public final ClResult readSymbolCode(KeyboardSettingsParcel keyboardSettings)
    {
        assert(readerService != null):"Can't bind reader service";
        if (readerService == null) return ClResult.S_ERR;
        try
        {
            return ClResult.values()[readerService.readSymbolCode(keyboardSettings)];
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
        return ClResult.S_ERR;
    }

	/**
	 * Binds only while serviceBound is false, using BIND_AUTO_CREATE on the first running service
	 * whose package matches. The result arrives later through serviceConnection; if nothing
	 * matches, no bind is requested and readerService stays null.
	 */
	public final void bindReaderService()
	{
		if (!serviceBound)
		{
			ActivityManager manager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
			// Only the first 100 running services reported are scanned, so a matching service
			// beyond them is not found.
			for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(100))
			{
				if (service.service.getPackageName().equals("com.eltalia.clbarcodeservice"))
				{
					Intent intent = new Intent();
					intent.setComponent(service.service);
					appContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
					// Stops at the first match, so only one binding is requested even if the
					// package runs several services.
					break;
				}
			}
		}
	}
}
