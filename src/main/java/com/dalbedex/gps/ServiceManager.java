/*
 * Client side of an AbstractService. start starts the service when the static running flag says it
 * is not up, then binds to it. Once connected, the connection wraps the binder in a Messenger and
 * registers, as replyTo, this side's Messenger built on the caller's Handler, so messages the
 * service broadcasts reach that Handler. send forwards a message only while bound and connected,
 * and drops it silently otherwise. unbind unregisters before unbinding; stop unbinds and then
 * stops the service.
 */
package com.dalbedex.gps;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * Client side of an AbstractService: starts and binds to it, registers a Messenger on the given
 * Handler for the messages the service sends, and sends messages to it.
 */
public class ServiceManager
	{
	private final Context context;
	private final Class<? extends AbstractService> serviceClass;
	private final Messenger messenger;

	private Messenger service = null;
	/**
	 * Set by start as soon as bindService is called, before the connection arrives; service stays
	 * null until onServiceConnected runs.
	 */
	private boolean isBound = false;

	private final ServiceConnection connection = new ServiceConnection()
		{
		public void onServiceConnected(ComponentName className, IBinder binder)
			{
			service = new Messenger(binder);
			try
				{
				Message msg = Message.obtain(null, AbstractService.MSG_REGISTER_CLIENT);
				msg.replyTo = messenger;
				service.send(msg);
				}
			catch (RemoteException e)
				{
				// The service is gone; nothing to register with.
				}
			}

		public void onServiceDisconnected(ComponentName className)
			{
			service = null;
			}
		};

	public ServiceManager(Context context, Class<? extends AbstractService> serviceClass, Handler incomingHandler)
		{
		this.context = context;
		this.serviceClass = serviceClass;
		this.messenger = new Messenger(incomingHandler);
		}

	public void start()
		{
		if (!isRunning())
			{
			context.startService(new Intent(context, serviceClass));
			}
		// Binding happens on every call to start, whether or not the service was already running.
		context.bindService(new Intent(context, serviceClass), connection, Context.BIND_AUTO_CREATE);
		isBound = true;
		}

	public void stop()
		{
		unbind();
		context.stopService(new Intent(context, serviceClass));
		}

	public boolean isRunning()
		{
		return AbstractService.isRunning();
		}

	public void send(Message msg) throws RemoteException
		{
		if (isBound && service != null)
			{
			service.send(msg);
			}
		}

	public void unbind()
		{
		if (isBound)
			{
			if (service != null)
				{
				try
					{
					Message msg = Message.obtain(null, AbstractService.MSG_UNREGISTER_CLIENT);
					msg.replyTo = messenger;
					service.send(msg);
					}
				catch (RemoteException e)
					{
					// The service is gone; nothing to unregister from.
					}
				}
			context.unbindService(connection);
			service = null;
			isBound = false;
			}
		}
	}
