/*
 * Turns incoming push messages into system notifications or direct screen launches, and switches
 * the receiver and SDK components of three push vendors on or off. A push reaches the user in one
 * of two ways: showMsgType posts a notification whose tap opens a screen with extras, while
 * pushMsgJump opens the screen at once and hands over the push type through MyEngine's config. The
 * enable and disable methods each change only their own vendor's components. Switching vendors
 * therefore needs one disable call and one enable call from the caller.
 */
package com.health.rehabair.user.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.health.client.common.DailyBillsListActivity;
import com.health.rehabair.user.Launcher;
import com.health.rehabair.user.R;
import com.health.rehabair.user.engine.MyEngine;
import com.huawei.hms.support.api.push.PushEventReceiver;
import com.igexin.sdk.PushReceiver;
import com.igexin.sdk.PushService;
import com.jalvofen.health.core.domain.constant.BizConsts;
import com.jalvofen.health.core.domain.push.PushInfo;
import com.xiaomi.push.service.XMPushService;

public class PushUtils {

	/**
	 * Used by pushMsgJump and the component toggles; showMsgType uses its own context argument
	 * instead.
	 */
	private Context mContext;
	
	public PushUtils(Context context) {
		mContext = context;
	}

	/**
	 * 根据不同的消息类型收到推送来的不同消息
	 * 
	 * @param context
	 * @param pushInfo
     */
    public void showMsgType(Context context, PushInfo pushInfo){
    	// Only BOOKING and DAILYBILL types post anything; any other type falls through both
    	// branches and no notification is shown.
    	NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    	Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.push);
    	String title = pushInfo.getTitle();
    	String text = pushInfo.getText();
    	String tickerTxt = pushInfo.getTickerText();
    	int type = pushInfo.getType();
		// Only the booking branch uses this Launcher intent; the daily bill branch builds its own
		// intent.
		Intent intent = new Intent(context, Launcher.class);
		intent.putExtra("PushJumpFlag", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	if(type == BizConsts.PushMessageTypeEnum.BOOKING.getValue()){
			intent.putExtra("PushType", BizConsts.PushMessageTypeEnum.BOOKING.getValue());
			// Request code 0 is shared with the daily bill branch. The two PendingIntents stay
			// apart only because they target different activities, since extras do not count when
			// PendingIntents are matched.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			Notification.Builder builder = new Notification.Builder(context);
			Notification notification = builder.setTicker(context.getString(R.string.app_name) + ":" + tickerTxt).setAutoCancel(true).setContentTitle(title).setContentText(text)
					.setContentIntent(pendingIntent).setSmallIcon(R.drawable.push_small).setLargeIcon(bm).setWhen(System.currentTimeMillis()).build();
			// The tag is the type's text and the id is always 0, so a new push of the same type
			// replaces the notification already shown for that type rather than stacking.
			manager.notify(pushInfo.getType().toString(), 0, notification);
    	}else if(type == BizConsts.PushMessageTypeEnum.DAILYBILL.getValue()){
			// Carries the same flag and extras as the booking intent, but opens the daily bills
			// list instead of Launcher.
			Intent makeIntent = new Intent(context, DailyBillsListActivity.class);
			makeIntent.putExtra("PushJumpFlag", true);
			makeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			makeIntent.putExtra("PushType", BizConsts.PushMessageTypeEnum.DAILYBILL.getValue());
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, makeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			Notification.Builder builder = new Notification.Builder(context);
			Notification notification = builder.setTicker(context.getString(R.string.app_name) + ":" + tickerTxt).setAutoCancel(true).setContentTitle(title).setContentText(text)
					.setContentIntent(pendingIntent).setSmallIcon(R.drawable.push_small).setLargeIcon(bm).setWhen(System.currentTimeMillis()).build();
			// Tagged with the DAILYBILL type's text, so it never replaces a booking notification.
			manager.notify(pushInfo.getType().toString(), 0, notification);
    	}
    }
    
    /**
     * 跳转对应界面
     * @param pushInfo
     */
	public void pushMsgJump(PushInfo pushInfo) {
		// Unlike showMsgType, any type other than DAILYBILL goes to Launcher rather than being
		// dropped.
		int type = pushInfo.getType();
		Intent intent = null;
		if (type == BizConsts.PushMessageTypeEnum.DAILYBILL.getValue()) {
			intent = new Intent(mContext, DailyBillsListActivity.class);
		} else {
			intent = new Intent(mContext, Launcher.class);
		}
		// The type travels through the shared engine config, not intent extras. The cast to short
		// keeps values only in the range -32768 to 32767 unchanged.
		MyEngine.singleton().getConfig().setPushType((short) type);
		MyEngine.singleton().getConfig().setPushJumpFlag(true);
		// Uses the context given to the constructor; no intent flags are set here.
		mContext.startActivity(intent);
	}
	
	/**
	 * Turns on the app's Huawei receiver together with the SDK's PushEventReceiver. DONT_KILL_APP
	 * keeps the process running, and the enabled state persists until it is changed again.
	 */
	public void enableHuaweiPush() {
		PackageManager pkgManager = mContext.getPackageManager();
        
        // 设置接收广播组件。
        ComponentName receiver = new ComponentName(mContext, MyHWReceiver.class);
        ComponentName push = new ComponentName(mContext, PushEventReceiver.class);
        pkgManager.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
        		PackageManager.DONT_KILL_APP);
        pkgManager.setComponentEnabledSetting(push, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
        		PackageManager.DONT_KILL_APP);
	}
	
	/**
	 * Mirror of enableHuaweiPush. It disables the same two components, so Huawei broadcasts stop
	 * reaching the app.
	 */
	public void disableHuaweiPush() {
		PackageManager pkgManager = mContext.getPackageManager();
        
        // 设置接收广播组件。
        ComponentName receiver = new ComponentName(mContext, MyHWReceiver.class);
        ComponentName push = new ComponentName(mContext, PushEventReceiver.class);
        pkgManager.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
        		PackageManager.DONT_KILL_APP);
        pkgManager.setComponentEnabledSetting(push, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
        		PackageManager.DONT_KILL_APP);
	}
	
	/**
	 * Getui needs three components: the app receiver, the SDK receiver and the SDK's PushService.
	 * All three are enabled together.
	 */
	public void enableGetuiPush() {
		PackageManager pkgManager = mContext.getPackageManager();
        
        // 设置接收广播组件。
        ComponentName receiver = new ComponentName(mContext, MyGTReceiver.class);
        ComponentName sdkReceiver = new ComponentName(mContext, PushReceiver.class);
        ComponentName service = new ComponentName(mContext, PushService.class);
        pkgManager.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
        		PackageManager.DONT_KILL_APP);
        pkgManager.setComponentEnabledSetting(sdkReceiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
        		PackageManager.DONT_KILL_APP);
        pkgManager.setComponentEnabledSetting(service, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
        		PackageManager.DONT_KILL_APP);
	}
	
	/**
	 * Disables the same three Getui components that enableGetuiPush turns on.
	 */
	public void disableGetuiPush() {
		PackageManager pkgManager = mContext.getPackageManager();
        
        // 设置接收广播组件。
        ComponentName receiver = new ComponentName(mContext, MyGTReceiver.class);
        ComponentName sdkReceiver = new ComponentName(mContext, PushReceiver.class);
        ComponentName service = new ComponentName(mContext, PushService.class);
        pkgManager.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
        		PackageManager.DONT_KILL_APP);
        pkgManager.setComponentEnabledSetting(sdkReceiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
        		PackageManager.DONT_KILL_APP);
        pkgManager.setComponentEnabledSetting(service, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
        		PackageManager.DONT_KILL_APP);
	}
	
	/**
	 * Xiaomi uses the app's receiver plus the SDK's XMPushService. There is no separate SDK
	 * receiver here.
	 */
	public void enableXiaomiPush() {
		PackageManager pkgManager = mContext.getPackageManager();
        
        // 设置接收广播组件。
        ComponentName receiver = new ComponentName(mContext, MyXMReceiver.class);
        ComponentName service = new ComponentName(mContext, XMPushService.class);
        pkgManager.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
        		PackageManager.DONT_KILL_APP);
        pkgManager.setComponentEnabledSetting(service, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
        		PackageManager.DONT_KILL_APP);
	}
	
	/**
	 * Reverses enableXiaomiPush for the same two components.
	 */
	public void disableXiaomiPush() {
		PackageManager pkgManager = mContext.getPackageManager();
        
        // 设置接收广播组件。
        ComponentName receiver = new ComponentName(mContext, MyXMReceiver.class);
        ComponentName service = new ComponentName(mContext, XMPushService.class);
        pkgManager.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
        		PackageManager.DONT_KILL_APP);
        pkgManager.setComponentEnabledSetting(service, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
        		PackageManager.DONT_KILL_APP);
	}

}
