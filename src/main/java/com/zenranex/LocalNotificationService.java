/*
 * Started service that schedules one local notification per type. onStartCommand reads a "Status"
 * extra to push, cancel one, or cancel all, keeps pending pushes in conversationMap keyed by type,
 * and mirrors each change to the "LocalNotification" SharedPreferences. onCreate first rebuilds
 * the map from those preferences for a fixed list of types, then starts a timer that checks once a
 * minute for a due push. When one is due, the timer shows it, saves it as cancelled and drops it
 * from the map. The timer thread and onStartCommand share the map, and both lock on the map
 * itself.
 */
package com.zenranex;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.zenranex.sdk.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class LocalNotificationService extends Service
{
	/**
	 * Status codes, read from the "Status" intent extra and stored under each type's "_status"
	 * preference key.
	 */
	public static int PushNotification = 0;			//推送
	public static int CancelNotification = 1;		//取消推送 
	public static int CancelAllNotification = 2;	//取消全部推送

	private static final String TAG = LocalNotificationService.class.getSimpleName();
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Keyed by type, so a new push for a type replaces the pending one.
	 */
	private HashMap<String, Conversation> conversationMap = new HashMap<String, Conversation>();

	@Override
	public IBinder onBind( Intent intent )
	{
		Log.d( TAG, "onBind" );
		return null;
	}
	
	@Override
	public void onCreate( )
	{
		super.onCreate( );
		Log.d( TAG, "onCreate" );

		// Loading before the timer starts puts pushes saved in an earlier run into the map before
		// the first check.
		loadNotification();
		
		timerTask = new TimerTask( )
		{
			@Override
			public void run( )
			{
				synchronized( conversationMap )
				{
					Iterator<String> it = conversationMap.keySet( ).iterator( );
					while( it.hasNext( ) )
					{
						String key = it.next( );
						Conversation conversation = conversationMap.get( key );
						long time = System.currentTimeMillis( );
						// An entry is due when the current time is past _when and it is still
						// PushNotification. Entries loaded with the default status are
						// CancelNotification, so they never fire. Example: _when at 10:00 and a
						// check at 10:00:30 shows it.
						if( time > conversation._when && conversation._status == PushNotification )
						{
							showNotification( conversation._type
								, conversation._content 
								, conversation._uri 
								, conversation._when );
							saveNotification( CancelNotification, key, "", "", System.currentTimeMillis( ));
							conversationMap.remove( key );
							// The loop must stop after removing through the map, because the
							// iterator cannot continue once the map has changed. So at most one
							// push is shown per tick, and any other due push waits for the next
							// minute.
							break;
						}
					}
				}
			}
		};

		timer = new Timer( );
		// The first check runs at once (delay 0), then every 60,000 ms, so a push can appear up to
		// about a minute after its time.
		timer.scheduleAtFixedRate( timerTask, 0, 1000 * 60 );
	}
	
	@Override
	public void onDestroy( )
	{
		Log.d( TAG, "onDestroy" );
		timer.cancel( );
	}

	@Override
	public int onStartCommand( Intent intent, int flags, int startId )
	{
		Log.d( TAG, "onStartCommand" );

		synchronized( conversationMap )
		{
			// An intent without Status changes nothing, and neither does the null intent a sticky
			// restart can deliver. START_STICKY is still returned.
			if( intent != null && intent.hasExtra( "Status" ) )
			{
				int status = intent.getIntExtra( "Status", PushNotification );
				if( status == PushNotification )
				{
					// All four extras are required. If any is missing, the push is dropped without
					// a log.
					if( intent.hasExtra("type") && intent.hasExtra("content") && intent.hasExtra("uri") && intent.hasExtra("when") )
					{
						String type = intent.getStringExtra( "type" );
						String content = intent.getStringExtra( "content" );
						String uri = intent.getStringExtra( "uri" );
						// The default of the current time is only a fallback, since
						// hasExtra("when") was already checked.
						long when = intent.getLongExtra( "when", System.currentTimeMillis( ));
						Log.d( TAG, "onStartCommand status: PushNotification type:" + type + " content:" + content + " uri:" + uri + " when:" + when );

						Conversation conversation = new Conversation( status, type, content, uri, when );
						conversationMap.put( type, conversation );

						saveNotification( conversation._status, conversation._type, conversation._content, conversation._uri, conversation._when );
					}
				}
				else if( status == CancelNotification )
				{
					if( intent.hasExtra("type") )
					{
						String type = intent.getStringExtra( "type" );
						Log.d( TAG, "onStartCommand status: CancelNotification type:" + type );

						// The cancel is saved first. The notification shown under the same
						// type.hashCode() id is then removed, and so is any pending entry.
						saveNotification( status, type, "", "", System.currentTimeMillis( ));
						
						NotificationManager manager = ( NotificationManager )getSystemService( NOTIFICATION_SERVICE );
						manager.cancel( type.hashCode( ));
						conversationMap.remove( type );
					}
				}
				else if( status == CancelAllNotification )
				{
					Log.d( TAG, "onStartCommand status: CancelAllNotification" );

					// Every type still in the map, including those loaded from preferences, is
					// saved as cancelled before the map is cleared.
					for( String type : conversationMap.keySet( ))
					{
						saveNotification( CancelNotification, type, "", "", System.currentTimeMillis( ));
					}
					conversationMap.clear( );

					NotificationManager manager = ( NotificationManager )getSystemService( NOTIFICATION_SERVICE );
					manager.cancelAll( ); 
				}
			}
			// START_STICKY asks the system to recreate the service after it is killed, and
			// onCreate then reloads the saved state.
			return START_STICKY;
		}
	}
	
	private void loadNotification( )
	{
		Log.d( TAG, "loadNotification" );

		loadSingleNotification( "PNS_PhysicalFull" );
		loadSingleNotification( "PNS_BossEscape" );
		loadSingleNotification( "PNS_NotLoginForDays" );
		loadSingleNotification( "PNS_FreeLottery" );
		loadSingleNotification( "PNS_ButtonReward" );
		loadSingleNotification( "PNS_FriendPhysicalTimes" );
		loadSingleNotification( "PNS_ArenaShopReward" );
		loadSingleNotification( "PNS_QuestReward" );
		loadSingleNotification( "PNS_FreeArenaAttackTimes" );
		loadSingleNotification( "PNS_NewcomerDragonEgg" );
	}

	private void loadSingleNotification( String type )
	{
		SharedPreferences prefs = getSharedPreferences( "LocalNotification", MODE_PRIVATE );
		// Missing keys default to CancelNotification with empty text and "when" set to now, so a
		// type that was never saved loads as inactive.
		int status = prefs.getInt( type + "_status", CancelNotification );	
		String content = prefs.getString( type + "_content", "" );
		String uri = prefs.getString( type + "_uri", "" );
		long when = prefs.getLong( type + "_when", System.currentTimeMillis( ));

		Conversation conversation = new Conversation( status, type, content, uri, when );
		conversationMap.put( type, conversation );
		Log.d( TAG, "loadSingleNotification type:" + type + " status:" + status + " content:" + content + " uri:" + uri + " when:" + when );
	}

	private void saveNotification( int status, String type, String content, String uri, long when )
	{
		Log.d( TAG, "saveNotification type:" + type + " status:" + status + " content:" + content + " uri:" + uri + " when:" + when );

		SharedPreferences prefs = getSharedPreferences( "LocalNotification", MODE_PRIVATE );
		SharedPreferences.Editor edit = prefs.edit( );
		edit.putInt( type + "_status", status );	
		edit.putString( type + "_content", content );
		edit.putString( type + "_uri", uri );
		edit.putLong( type + "_when", when );
		// commit writes synchronously, so the saved state is current by the time the caller goes
		// on.
		edit.commit( ); 
	}
	
	public void showNotification( String type, String content, String uri, long when )
	{
		Log.d( TAG, "showNotification(" + type + "," + content + "," + uri + "," + when + ")" );

		Intent it = new Intent( this, IamMT.class );
		// Tapping the notification opens IamMT. Every notification uses request code 0 and an
		// intent with no extras.
		PendingIntent pendingIntent = PendingIntent.getActivity( this, 0, it, 0 );

		NotificationCompat.Builder builder = new NotificationCompat.Builder( this );
		builder.setSmallIcon( R.drawable.icon );
		builder.setContentIntent( pendingIntent );
		builder.setAutoCancel( true ); 
		builder.setLargeIcon( BitmapFactory.decodeResource( getResources( ), R.drawable.icon ));
		builder.setContentTitle("IamMT" );
		builder.setContentText( content );
		builder.setWhen( when );
		
		NotificationManager manager = ( NotificationManager )getSystemService( NOTIFICATION_SERVICE );
		// The id is type.hashCode(), so a later push of the same type replaces the shown one and
		// CancelNotification can remove it.
		manager.notify( type.hashCode( ), builder.build( ));
	}
	
	/**
	 * One scheduled push: _status holds one of the three codes and _when is the epoch time in
	 * milliseconds at which it becomes due.
	 */
	class Conversation
	{
		public int _status;
		public String _type;
		public String _content;
		public String _uri;
		public long _when;

		public Conversation( int status, String type, String content, String uri, long when )
		{
			_status = status;
			_type = type;
			_content = content;
			_uri = uri;
			_when = when;
		}
	}
}
