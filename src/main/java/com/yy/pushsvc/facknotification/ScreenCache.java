/*
 * Keeps one NotificationEntity in two places, a field in memory and an object-serialized file in
 * the app cache directory, and hands it out once. saveEntity ignores an entity whose msgId matches
 * the one already held; otherwise it clears the old copy, keeps the new one in memory and writes
 * it to disk. getEntity prefers the memory copy and reads the file only when nothing is held in
 * memory. It then clears both copies, so the next call returns null until another save. Every
 * error is logged and swallowed.
 */
package com.yy.pushsvc.facknotification;

import android.content.Context;

import com.yy.pushsvc.core.log.PushLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ScreenCache implements IScreenCache {

	public static final String TAG = "ScreenCache";

	public NotificationEntity mEntity;

	/**
	 * Double-checked locking: volatile makes the instance built inside the synchronized block
	 * visible to threads that skip the lock.
	 */
	public static volatile ScreenCache instance;
	
	public static IScreenCache getInstance(){
		if(null == instance){
			synchronized (ScreenCache.class) {
                if(null == instance){
                	instance = new ScreenCache();
                }
			}
		}
		return instance;
	}
	
	@Override
	public NotificationEntity getEntity(Context context) {
		if(context == null)
			return null;
		try {
			NotificationEntity entity = null;
			if(mEntity != null){
				entity = mEntity;
			}else{
				entity = getEntityFromDisk(context);
			}
			// Clearing after the read makes the entity one-shot: a second call finds mEntity null
			// and no file, and the failed file read gives null.
			clearCache(context);
			return entity;
		} catch (Throwable e) {
			PushLog.inst().log("ScreenCache,getEntity(),erro="+e.toString());
		}
		
		return null;
	
	}

	@Override
	public boolean saveEntity(NotificationEntity entity, Context context) {
		try {

			// A repeat of the held msgId returns true without touching disk. A null entity skips
			// this check, clears the cache and then stores null.
			if(mEntity != null && entity != null && mEntity.msgId == entity.msgId){
				return true;
			}
			if(context == null)
				return false;
			// clearCache sets mEntity to null, so it has to run before the assignment below or it
			// would wipe the new entity.
			clearCache(context);
			mEntity = entity;
			saveToDisk(entity, context);
		} catch (Throwable e) {
			PushLog.inst().log("ScreenCache,saveEntity(),erro="+e.toString());
		}
		return false;
	}
	
	
	private void clearCache(Context context){
		try {
			mEntity = null;
			String cachePath = getDiskCachePath(context);
			File file = new File(cachePath);
			File dir = file.getParentFile();
			if(!dir.exists()){
				dir.createNewFile();
			}
			if(file.exists()){
				file.delete();
			}
		} catch (Throwable e) {
			PushLog.inst().log("ScreenCache,clearCache(),"+e.toString());
		}
		
	}
	
	/**
	 * The cache file path is the context cache dir plus "/NotificationEntity", so each app has a
	 * single slot.
	 */
	public static final String fileName = "NotificationEntity";

	private String getDiskCachePath(Context context) {
		try {
			String cachePath = context.getCacheDir().getPath();
			cachePath +="/"+fileName;
			return cachePath;
		} catch (Throwable e) {
			PushLog.inst().log("ScreenCache,getDiskCachePath(),"+e.toString());
		}		
		return "";
	}
	
	
	
	private void saveToDisk(NotificationEntity entity,Context c){
		ObjectOutputStream ops = null;
		FileOutputStream fos = null;
		try {
			String path = getDiskCachePath(c);
			// FileOutputStream creates or overwrites the file. writeObject needs a serializable
			// entity, or the exception is logged here.
			fos = new FileOutputStream(path);
			ops= new ObjectOutputStream(fos);
			ops.writeObject(entity);
			ops.flush();
			ops.close();
		} catch (Throwable e) {
			PushLog.inst().log("ScreenCache,saveToDisk(),"+e.toString());
		}finally {
			try{
				if(fos != null){
					fos.close();
				}
				if(ops != null){
					ops.close();
				}
			}catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		
	}
	
	private NotificationEntity getEntityFromDisk(Context c) {
		NotificationEntity entity = null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			String path = getDiskCachePath(c);
			fis = new FileInputStream(path);
			ois = new ObjectInputStream(fis);
			// A file holding another type throws ClassCastException, which is caught, and entity
			// stays null.
			Object data = ois.readObject();
			entity = (NotificationEntity) data;
		} catch (Throwable e) {
			PushLog.inst().log("ScreenCache,getEntityFromDisk(),"+e.toString());
		} finally {
			try{
				if(fis != null) {
					fis.close();
				}
				if(ois != null) {
					ois.close();
				}
			}catch (IOException e) {
				e.printStackTrace();
			}
		}
		// This is null when the file is missing, unreadable or of the wrong type.
		return entity;
	}

}
