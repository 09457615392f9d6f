package com.dalbedex.gps;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;

/**
 * Bound service that keeps a list of client Messengers: clients register with
 * MSG_REGISTER_CLIENT and replyTo, send() reaches every client, and every other message goes to
 * onReceiveMessage.
 */
public abstract class AbstractService extends Service
	{
	/**
	 * Subclasses must use other what codes, or their messages are taken as registrations.
	 */
	public static final int MSG_REGISTER_CLIENT = 9991;
	public static final int MSG_UNREGISTER_CLIENT = 9992;

	/**
	 * Static, so there is one flag per process. It is true from onCreate until the end of
	 * onDestroy.
	 */
	private static boolean running = false;

	private final ArrayList<Messenger> clients = new ArrayList<Messenger>();

	private final Messenger messenger = new Messenger(new IncomingHandler());

	private class IncomingHandler extends Handler
		{
		@Override
		public void handleMessage(Message msg)
			{
			switch (msg.what)
				{
				case MSG_REGISTER_CLIENT:
					// Registering twice adds the client twice, and it then gets every message
					// twice; one unregister removes one copy.
					clients.add(msg.replyTo);
					break;
				case MSG_UNREGISTER_CLIENT:
					clients.remove(msg.replyTo);
					break;
				default:
					onReceiveMessage(msg);
					break;
				}
			}
		}

	@Override
	public void onCreate()
		{
		super.onCreate();
		running = true;
		onStartService();
		}

	@Override
	public IBinder onBind(Intent intent)
		{
		return messenger.getBinder();
		}

	@Override
	public void onDestroy()
		{
		super.onDestroy();
		// onStopService still sees running as true.
		onStopService();
		running = false;
		}

	public static boolean isRunning()
		{
		return running;
		}

	/**
	 * Sends a copy of msg to every registered client, since one Message can only be queued once;
	 * a client whose send fails is dropped.
	 */
	protected void send(Message msg)
		{
		// Walks backwards so that removing a failed client does not skip the next one.
		for (int i = clients.size() - 1; i >= 0; i--)
			{
			try
				{
				clients.get(i).send(Message.obtain(msg));
				}
			catch (RemoteException e)
				{
				clients.remove(i);
				}
			}
		}

	public abstract void onStartService();

	public abstract void onStopService();

	public abstract void onReceiveMessage(Message msg);
	}
