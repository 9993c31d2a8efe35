/*
 * Holds notification template settings: icon resource ids, heads-up and badge switches, an
 * image-failure callback and a badge-count listener. Setters return the same instance so calls can
 * be chained. The constructor installs a shared default listener that reads a badge count from a
 * push JSON payload, and getBadgeCountListener puts that default back if null was set.
 */
package com.yy.pushsvc.template;

import com.yy.pushsvc.bridge.IBadgeCount;
import com.yy.pushsvc.core.R;

import org.json.JSONObject;

public class TemplateConfig {
	public static final String TAG = "TemplateConfig";

	public int smallIconResourceId = R.drawable.yy_bear_logo;
	public int largeIconResourceId = R.drawable.yy_bear_logo;
	public boolean isEnableCustomHeadsUpContentView;
	public boolean isEnableBadge;
	public String efoxAppid = "";
	public IImgFailCallback imgFailCallback;
	public boolean largeImgPriority = false; //图片优先级开关

	public IBadgeCount badgeCountListener;

	/**
	 * Reads pushsdk.redpoint. Type 102 clears the badge through TemplateManager and then still
	 * returns count. Types 1 or 2 return 0, and any other type returns count. If either object is
	 * missing, the resulting NullPointerException is caught and 0 is returned. For example, type
	 * 102 with count 3 clears the badge and returns 3.
	 */
	public static IBadgeCount DEFAULT_BADGE_COUNT_LISTENER = new IBadgeCount() {
		@Override
		public int getBadgeCount(JSONObject json) {

			int count = 0;
			try {
				JSONObject redpoint = json.optJSONObject("pushsdk").optJSONObject("redpoint");
				int redcount = redpoint.optInt("count");
				int max = redpoint.optInt("max");
				int type = redpoint.optInt("type");
				if (type == 102) {
					TemplateManager.getInstance().clearBadgeCount();
				} else if (type == 1 || type == 2) {
					return count;
				}

				//消息数红点数
				count = redcount;
			} catch (Throwable e) {
			}
			return count;
		}
	};

	public TemplateConfig() {
		badgeCountListener = DEFAULT_BADGE_COUNT_LISTENER;
	}

	public String getEfoxAppid() {
		return efoxAppid;
	}

	public void setEfoxAppid(String efoxAppid) {
		this.efoxAppid = efoxAppid;
	}


	public boolean isEnableCustomHeadsUpContentView() {
		return isEnableCustomHeadsUpContentView;
	}

	public TemplateConfig setEnableCustomHeadsUpContentView(boolean enableCustomHeadsUpContentView) {
		this.isEnableCustomHeadsUpContentView = enableCustomHeadsUpContentView;
		return this;
	}

	/**
	 * Returns the default listener instead of null, so callers can invoke it without a null check.
	 */
	public IBadgeCount getBadgeCountListener() {
		if (badgeCountListener == null) {
			badgeCountListener = DEFAULT_BADGE_COUNT_LISTENER;
		}
		return badgeCountListener;
	}

	public TemplateConfig setBadgeCountListener(IBadgeCount badgeCountListener) {
		this.badgeCountListener = badgeCountListener;
		return this;
	}

	public boolean isEnableBadge() {
		return isEnableBadge;
	}

	public TemplateConfig setEnableBadge(boolean enableBadge) {
		this.isEnableBadge = enableBadge;
		return this;
	}

	public TemplateConfig setImgFailCallback(IImgFailCallback imgFailCallback) {
		this.imgFailCallback = imgFailCallback;
		return this;
	}

	public IImgFailCallback getImgFailCallback() {
		return imgFailCallback;
	}

	public int getLargeIconResourceId() {
		return largeIconResourceId;
	}

	public int getSmallIconResourceId() {
		return smallIconResourceId;
	}

	/**
	 * Zero keeps the current id, so passing 0 for one icon changes only the other.
	 */
	public TemplateConfig setNofiticationIcon(int smallIconResourceId, int largeIconResourceId) {
		if (smallIconResourceId != 0) {
			this.smallIconResourceId = smallIconResourceId;
		}
		if (largeIconResourceId != 0) {
			this.largeIconResourceId = largeIconResourceId;
		}
		return this;
	}
}
