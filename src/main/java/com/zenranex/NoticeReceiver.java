/*
 * Service that polls a push server every 30 minutes and turns the reply into a system
 * notification. Each poll runs on a timer thread. It builds a URL from the game and channel ids,
 * the device IMEI, and the timestamp and ID from the last reply. post then sends the main channel
 * id bytes and waits for a worker thread that parses the XML reply with GetXml. GetXml updates the
 * when and ID fields and returns the notice text, which showNotification displays. onStart also
 * starts a handler runnable that re-posts itself every second until onDestroy removes it.
 */
package com.zenranex;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Xml;

import com.zenranex.sdk.R;

import java.io.ByteArrayInputStream;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;

public class NoticeReceiver extends Service {
	private Handler objHandler = new Handler();
	private int intCounter = 0;
	private static final String TAG = "fxd";
	private NotificationManager notificationManager;
	/**
	 * Each timer tick polls only while this is true, and it starts true.
	 */
	private boolean started = true;
	private String noticeContent = "";
	private static String mainChannelId = "200100200";
	/**
	 * when and ID start at 0. GetXml updates them from each reply, and the next request sends them
	 * back as Time and ID.
	 */
	long when = 0;// 时间戳
	long ID = 0;// 推送ID
	private Timer timer;// 定时器

	public class LocalBinder extends Binder {
		public NoticeReceiver getService() {
			return NoticeReceiver.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("fxd", "=========================================>fxd Create");
		final TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(TELEPHONY_SERVICE);
		// The IMEI is read once and reused in every request URL. Reading it needs the phone-state
		// permission.
		final String IMEI = telephonyManager.getDeviceId();
		timer = new Timer();

		// 定时改变时间戳及唯一标识
		timer.scheduleAtFixedRate(new TimerTask() {
			public void run() {

				if (started) {
					Log.d("fxd-----------------",
							"zzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzz");
					byte[] bc = mainChannelId.getBytes();
					// The base URL comes from the push.url system property when that is set. On
					// the first poll both Time and ID are 0.
					String url = System.getProperty("push.url", "http://push.gamevendor.example") + "?&gameid="
							+ IamMT.gameid
							+ "&channel="
							+ IamMT.channelid
							+ "&Time=" + when + "&IMEI=" + IMEI + "&ID=" + ID;
					// post blocks this timer thread until its worker finishes. An empty result
					// makes showNotification do nothing.
					String content = post(bc, url);
					showNotification(content);
				}

			}

		}, 0, 1000 * 60 * 30);// 定时每30分钟，去去网络取Xml

	}

	// 启动执行
	@Override
	public void onStart(Intent intent, int startId) {
		Log.i("fxd", "=========================================>fxd Start");
		// Each onStart adds another one-second chain of mTasks. removeCallbacks in onDestroy
		// removes every pending post of it.
		objHandler.postDelayed(mTasks, 1000);
		super.onStart(intent, startId);
	}

	// 绑定
	@Override
	public IBinder onBind(Intent intent) {
		Log.i("fxd", "==============================================>fxd");

		return null;
	}

	// 被停止,不在执行
	@Override
	public boolean onUnbind(Intent intent) {
		Log.i("fxd", "==============================================>fxd Unbing");
		return false;
	}

	// 再次启动
	@Override
	public void onRebind(Intent intent) {
		Log.i("fxd", "==============================================>fxd intent");
	}

	// 关闭销毁
	@Override
	public void onDestroy() {
		Log.i("fxd", "==============================================>fxd Destory");
		objHandler.removeCallbacks(mTasks);
		timer.cancel();
		super.onDestroy();
	}

	private Runnable mTasks = new Runnable() {
		public void run() {
			// The handler was created with the service on the main thread, so this runs there.
			// Re-posting itself makes it repeat every second.
			intCounter++;
			Log.i("HELP", "FXD");
			objHandler.postDelayed(mTasks, 1000);

		}
	};

	// 推送
	private void showNotification(String content) {

		// Null or empty content means no notice, and nothing is shown.
		if (content != null && !"".equals(content)) {
			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// 创建通知
			int icon = R.drawable.icon;
			String tickerText = "IamMT";
			long when = System.currentTimeMillis(); // 创建时间
			// The fixed id 1213 below means each new notice replaces the previous one instead of
			// stacking.
			Notification n = new Notification(icon, tickerText, when);
			// 设置点击之后notification消失
			n.flags |= Notification.FLAG_AUTO_CANCEL;
			// 配置点击跳转的位置
			Intent it = new Intent(this, IamMT.class);
			// The key_count extra tells the opened activity that it came from this notification.
			it.putExtra("key_count", 0); // 放入标识让本类知道从那里过来。
			PendingIntent pi = PendingIntent.getActivity(this, 0, it,
					Intent.FLAG_ACTIVITY_NEW_TASK); // 开始activity
			n.setLatestEventInfo(this, "IamMT", content, pi);
			// 发动通知。
			notificationManager.notify(1213, n);
		}
	}

	// 玩家同服务器通信并且获取网络时间戳及玩家唯一性标识
	public String post(final byte[] bytes, final String url) {
		// Resetting the field first means a failed or non-200 request returns "" rather than the
		// previous notice.
		noticeContent = "";
		// The request runs on a new thread, and join makes post synchronous for its caller. After
		// join, the caller sees the worker's write to noticeContent.
		Thread thread = new Thread() {
			public void run() {
				ByteArrayEntity mByteArrayEntity = new ByteArrayEntity(bytes);
				mByteArrayEntity.setContentType("application/octet-stream");
				HttpPost mHttpPost = new HttpPost(url);
				mHttpPost.setEntity(mByteArrayEntity);
				try {
					HttpResponse result = new DefaultHttpClient()
							.execute(mHttpPost);
					// 解析获取到的返回结果
					int statusCode = result.getStatusLine().getStatusCode();
					if (statusCode == 200) {
						String outPutStr = EntityUtils.toString(
								result.getEntity(), "UTF-8");

						// mresult takes the text GetXml returns, which is "" when the reply has no
						// content tag.
						String mresult = "-1";
						ByteArrayInputStream tInPutStringStream = null;
						if (outPutStr != null && !outPutStr.trim().equals("")) {
							tInPutStringStream = new ByteArrayInputStream(
									outPutStr.getBytes());
							mresult = GetXml(tInPutStringStream);
						}
						tInPutStringStream.close();
						if (mresult != null) {
							Log.d("mresult11", mresult);
							noticeContent = mresult;

						}
					}

				} catch (Exception e) {
				}

			}

		};
		thread.start();
		try {
			thread.join();
		} catch (InterruptedException e) {
		}
		return noticeContent;
	}

	// 解析xml
	public String GetXml(ByteArrayInputStream inputStream) {

		try {
			XmlPullParser pull = Xml.newPullParser(); // 创建pull解析器
			pull.setInput(inputStream, "UTF-8"); // 直接用xml,字节输入流，编码方式
			int type = pull.getEventType();
			String Result = "";
			// The parser walks events until the end of the document. id and timestamp update the
			// service fields as side effects, and content sets the returned text. If a tag
			// repeats, the last one wins. Example:
			// <id>7</id><content>Hi</content><timestamp>1000</timestamp> sets ID=7 and when=1000
			// and returns "Hi".
			while (type != XmlPullParser.END_DOCUMENT) { // 不断做类型判断.直到文档结束
				switch (type) {
				case XmlPullParser.START_TAG: // 开始解析某个节点
					String tagName = pull.getName();
					if (tagName != null) {
						if ("id".equals(tagName)) {
							// Long.valueOf throws on non-numeric text. That surfaces as the
							// RuntimeException below and is caught in post, so that poll shows
							// nothing.
							ID = Long.valueOf(pull.nextText());
						}
						if ("content".equals(tagName)) {
							Result = pull.nextText();
						}
						if ("timestamp".equals(tagName)) {
							when = Long.valueOf(pull.nextText());
						}

					}
					break;
				case XmlPullParser.TEXT:// 文本类型
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				// next() advances past the current event. nextText() has already moved past an
				// element's end tag.
				type = pull.next(); // 用下一个解析类型类，替换拿到最初的类型
			}
			return Result;

		} catch (Exception e) {
			throw new RuntimeException(e);
		}

	}
}
