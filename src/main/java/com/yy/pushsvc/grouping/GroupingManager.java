/*
 * Matches push messages to grouping entities by their push_source and keeps track of which
 * notification ids belong to each group key. getGroupEntity loads the group list from the app
 * state once and caches it. It then returns the first entry listing the message's source, or else
 * the last entry flagged others. savePush, removePush and hasGroupNotfication share the static
 * groupData map. When removePush empties a group's list, it cancels the notification whose id is
 * the group key's hashCode.
 */
package com.yy.pushsvc.grouping;

import com.yy.pushsvc.IAcquireAppState;
import com.yy.pushsvc.YYPushManager;
import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.util.NotificationUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GroupingManager {
	
	public static final String TAG = "GroupingManager";
	public static final  String push_source = "push_source";
	/**
	 * This is cached once it is non-null. It is loaded on the first getGroupEntity call that finds
	 * an app state.
	 */
	public static  List<GroupingEntity> mdata;
	
	// 保存分组的唯一key，以及对应的通知ID（notid）
	public static HashMap<String,ArrayList<NotificationEntity>> groupData = new HashMap<String, ArrayList<NotificationEntity>>();


	/**
	 * 得到分组单元信息
	 * @param payload
	 * @return
	 */
	public static GroupingEntity getGroupEntity(JSONObject payload) {
		GroupingEntity others = null;
		try {
			// A payload without push_source reads as 0 through optInt.
			int pushSourceOfMessage = payload.optInt(push_source);
			IAcquireAppState appState = YYPushManager.getInstance().acquireAppState;
			if(mdata == null && appState != null){
				mdata = appState.getGroupingEntitys();
			}
			PushLog.inst().log(TAG+",getGroupEntity,List = "+mdata);
			if(mdata != null){
				for(int ii =0; ii < mdata.size(); ii++){
					GroupingEntity tempEntity = mdata.get(ii);
					// This remembers the last others-flagged entry scanned as the fallback. A
					// flagged entry that also lists the source is returned directly.
					if(tempEntity.others)
						others = tempEntity;
					List<Integer> ips = tempEntity.pushSources;
					if (ips == null)
						continue;
						for (int i = 0; i < ips.size(); i++) {
							if (pushSourceOfMessage == ips.get(i)) {
								return tempEntity;
							}
						}
				}
			}
		} catch (Throwable e) {
			PushLog.inst().log(TAG+",getGroupEntity,erro = "+e);
		}
		
		// Example: group A has sources [1,2] and B is flagged others. Source 2 returns A, source 5
		// returns B, and with no others entry source 5 gives null.
		return others;
	}


	/**
	 * _groupKey是否有推送
	 * */
	public static boolean hasGroupNotfication(String _groupKey){
		try {
			ArrayList< NotificationEntity> list = groupData.get(_groupKey);
			if(list == null || list.size() == 0){
				return false;
			}else{
				return true;
			}

		} catch (Throwable e) {
			PushLog.inst().log(TAG+",hasGroupNotfication:erro = "+e);
		}
		
		// If the lookup throws, the group is treated as having notifications.
		return true;

	}
	
	
	public static void savePush(String _groupkey,String _notid){
		try {
			ArrayList< NotificationEntity> list =groupData.get(_groupkey);
			if(list == null){
				list = new ArrayList< NotificationEntity>();
				groupData.put(_groupkey, list);
			}
			// A notid already in the group is not added again, so repeated saves keep one entry.
			NotificationEntity  entity = containNotID(list, _notid);
			if(entity == null){
				// The entity keeps its group key so removePush can cancel the group's notification
				// from it.
				entity = new NotificationEntity(_groupkey, _notid);
				list.add(entity);
			}

		} catch (Throwable e) {
			PushLog.inst().log(TAG+",savePush:erro = "+e);
		}
		

	}
	
	public static void removePush(String _notid){
		try {
			// Every group is searched, so a notid found in several groups is removed from each of
			// them.
			for (Map.Entry<String, ArrayList<NotificationEntity>> entry : groupData.entrySet())
			 
			{
				ArrayList<NotificationEntity> list = entry.getValue();
				NotificationEntity  findEntity = containNotID(list, _notid);
				if(findEntity != null){
					list.remove(findEntity);
					if(list.size() == 0){
						// The group's notification id is groupKey.hashCode(). The empty list stays
						// in the map, so hasGroupNotfication then returns false.
						NotificationUtil.cancleNotification(YYPushManager.getInstance().getContext(), findEntity.groupKey.hashCode());
					}
				}
			} 
		} catch (Throwable e) {
			PushLog.inst().log(TAG+",removePush:erro = "+e);
		}
		
	}
	
	public static NotificationEntity containNotID(ArrayList< NotificationEntity> list,String _notid){
		try {
			if(list != null){
				for (NotificationEntity ntn : list) {
					// Matching uses string equality, and the first match found is returned.
					if(ntn.notId.equals(_notid)){
						return ntn;
					}
				}
			}
		} catch (Throwable e) {
			PushLog.inst().log(TAG+",containNotID:erro = "+e);
		}
		
		return null;
	}

	/**
	 * This is a separate nested type from the facknotification NotificationEntity and holds only
	 * the group key and notification id.
	 */
	public static class NotificationEntity{
		public String groupKey;
		public String notId;
		public NotificationEntity(String groupKeys,String notIds){
			groupKey = groupKeys;
			notId = notIds;
		}
		
	}
}
