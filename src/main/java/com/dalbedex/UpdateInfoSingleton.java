package com.dalbedex;

/**
 * Process-wide flag, set true once the data is refreshed. DalbeDexMapActivity reads it to force a
 * map rebuild and resets it afterwards. The lazy getter is not synchronized.
 */
public class UpdateInfoSingleton {
	private static UpdateInfoSingleton instance ;
			
	private boolean hasBeenUpdated ;
			
	private UpdateInfoSingleton (){
		hasBeenUpdated = false ;
	}
	
	private static UpdateInfoSingleton getInstance (){
		if (instance == null){
			instance = new UpdateInfoSingleton() ;
		}
		
		return instance ;
	}
	
	public static void setUpdateInfo(boolean updated) {
		getInstance().hasBeenUpdated = updated ;
	}
	
	public static boolean getUpdateInfo() {
		return getInstance().hasBeenUpdated ;
	}

}
