/*
 * Builds the view that NotificationActivity shows for a NotificationEntity and wires its clicks.
 * getNotificationView looks up an image URL keyed by the entity's pushModel. With no URL it
 * inflates a default layout with the small icon, title and desc. Otherwise YYPushCustomViewUtil
 * builds a custom view from the JSON payload. Both click paths set notification_type 3 on an
 * intent, broadcast it, report a click with msgId and pushId, and finish the activity. Errors are
 * logged, and the method then returns null.
 */
package com.yy.pushsvc.facknotification;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belviren.hiidostatis.defs.obj.Property;
import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.fack.R;
import com.yy.pushsvc.services.report.PushReporter;
import com.yy.pushsvc.template.NoficationBar;
import com.yy.pushsvc.template.OnViewClickListener;
import com.yy.pushsvc.template.PushNotModleUtil;
import com.yy.pushsvc.template.TemplateManager;
import com.yy.pushsvc.template.ViewEntity;
import com.yy.pushsvc.template.YYPushCustomViewUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 加载View（加载默认View和自定义View）
 */
public class ViewBuilder {
	public static final String TAG = "FackViewBuilder";
	/**
	 * This is an inner class so it can call the outer reportClick. It holds the activity so it can
	 * broadcast and finish from there.
	 */
	public class MyViewClickListener implements OnViewClickListener{
		
		public NotificationActivity act;

		public MyViewClickListener(NotificationActivity act) {
			this.act = act;
		}

		@Override
		public void onViewClick(Intent intent) {
			
			// This is the same value 3 that defaultClick sets, so both click paths send broadcasts
			// marked the same way.
			intent.putExtra("notification_type", 3);
			act.sendBroadcast(intent);
			reportClick(intent);
			act.finishAct();
			
		}
		
	}

	private void reportClick(Intent intent) {
		if(intent != null){
			try {
				// A missing msgId reads as 0, and a missing pushId turns into the string "null"
				// through String.valueOf below.
				long msgId = intent.getLongExtra("msgId", 0);
				String pushId = intent.getStringExtra("pushId");
				String channelType1 = intent.getStringExtra("channelType");
				Property property = new Property();
				property.putString("msgid", String.valueOf(msgId));
				property.putString("pushid", String.valueOf(pushId));
				// The click is reported under the event name "PushFackNotificationClicked" with
				// the intent's channelType.
				PushReporter.getInstance().reportNotificationEventToHiido("PushFackNotificationClicked",
			    		channelType1, property);
			} catch (Throwable e) {
				PushLog.inst().log("FackViewBuilder,reportClick,erro="+e);
			}
			
		}
	}
	
	/**
	 * 
	 * 获取通知View（无模板时使用默认View，否则使用自定义View）
	 * @param entity
	 * @param llCotent（自定义通知中控件的父布局）
	 */
	public View getNotificationView(final NotificationEntity entity, LinearLayout llCotent, final NotificationActivity activity) {
		YYPushCustomViewUtil util = new YYPushCustomViewUtil();
		View o = null;
		try {
			// The payload is parsed first, so malformed JSON throws before any view is built and
			// the method returns null.
			JSONObject json = new JSONObject(entity.payload);
			// Concatenating with "" turns pushModel into the string key for the lookup.
			String imgUrl = PushNotModleUtil.getInstance().getFromData(entity.pushModel+"");
			if(TextUtils.isEmpty(imgUrl)){
				String title = entity.title;
				String content = entity.desc;
				o = LayoutInflater.from(activity).inflate(R.layout.view_notification_default, llCotent, false);
				
				ImageView iv_head = (ImageView)o.findViewById(R.id.iv_head);
				iv_head.setImageResource(TemplateManager.getInstance().getConfig().getSmallIconResourceId());
				TextView tv_title = (TextView)o.findViewById(R.id.tv_title);
				tv_title.setText(title);
				TextView tv_content = (TextView)o.findViewById(R.id.tv_content);
				tv_content.setText(content);
				NoficationBar b = new NoficationBar();
				if(b.isDarkNotificationBar(activity)){
					// -1 is the ARGB int for opaque white, which keeps the text readable on a dark
					// bar.
					tv_title.setTextColor(-1);
					tv_content.setTextColor(-1);
				}
				defaultClick(o,entity,activity);
				// The default path returns here and never reaches the custom-template code.
				return o;
			}
			
			// init, parse and image handling all run on this one util instance in this order.
			util.init(entity.pushId, entity.msgId, 
					entity.channelType, entity.notificationId, 
					json, activity, false,imgUrl,
					TemplateManager.getInstance().getConfig().getImgFailCallback());
			ViewEntity v = util.parsePushCustomContent(false, llCotent, new MyViewClickListener(activity));
			// If the parser gives no view, o stays null and the caller gets null.
			if(v != null && v.mView != null){
				o = v.mView; 
			}else{
				o = null;
			}
			if(null != o){
				//对内容里面的图片进行设置
			    util.handlePushImages(null, entity.notificationId);
			}
		} catch (Throwable e) {
			PushLog.inst().log("FackViewBuilder,showNotification(),erro="+e.toString());
		}
		return o;
	}

	/**
	 * 对默认栏目的点击响应
	 * @param clickView
	 */
	private void defaultClick(View clickView, final NotificationEntity entity,final NotificationActivity context){
		if(clickView != null && context != null && entity != null){
			clickView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					try {
						// The intent is rebuilt from the payload on each click. A JSONException is
						// only printed, so in that case the activity stays open.
						Intent i = TemplateManager.getInstance().getClassIntent(new JSONObject(entity.payload), entity.notificationId, entity.msgId, entity.channelType);
						i.putExtra("notification_type", 3); 
						context.sendBroadcast(i);
						reportClick(i);
						context.finishAct();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	
}
