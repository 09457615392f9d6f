/*
 * Fetches a random splash description from the web service and keeps the latest one as JSON in
 * file storage. It also keeps a splash bitmap as a PNG file on external storage. getSplash saves
 * each non-null splash it receives, so getSavedSplash can return the last one when the service is
 * not reached. The image is stored and read separately, through the path that GetImagePath builds.
 */
package com.dalbedex.splash;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.google.gson.Gson;
import com.dalbedex.storage.FileStorageService;
import com.dalbedex.webservice.BusinessException;
import com.dalbedex.webservice.WebService;
import com.dalbedex.webservice.WebServiceException;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;

public class SplahService {
	
	/**
	 * Returns null when the call or parsing fails, and a null parse result is returned without
	 * being saved.
	 */
	public static Splash getSplash(Context context)
	{
		try {
			String result = WebService.callWebServiceGet("get_random_splashscreen");
			Splash splash = parseSplash(result);
			if(splash!=null){
				saveSplash(context,splash);
			}
			return splash;
		}catch(WebServiceException e){
			e.printStackTrace();
		} 
		catch (BusinessException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}	
		return null;
	}
	
	private static Splash parseSplash(String json) throws ParseException
    {
    	try
        {
        	Gson gson = new Gson();
        	Splash splash = gson.fromJson(json, Splash.class);
        	return splash;
        } catch(Exception e) {
        	e.printStackTrace();
        	throw new ParseException(json, 0);
        }
    }
	
	private static String SpashToJsan(Splash splash)
	{
		Gson gson = new Gson();
    	String json = gson.toJson(splash);
    	return json;
	}
	
	private static final String SavedSplah = "SavedSplah";
    public synchronized static void saveSplash(Context context, Splash splash)
    {
        String spashString = SpashToJsan(splash);

        FileStorageService.SaveFile(context, SavedSplah, spashString);
    }
    
    /**
     * Returns null when the stored text does not parse into a Splash.
     */
    public synchronized static Splash getSavedSplash(Context context)
    {
        String content = FileStorageService.LoadFile(context, SavedSplah);
        Splash splash = null;
        try {
        	splash = parseSplash(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return splash;
    }
	
    private static final String SavedSplashImage = "SavedSplashImage";
    /**
     * Compresses the bitmap to PNG at the external storage path. PNG is lossless, so the quality
     * value 90 has no effect. Any failure is only printed.
     */
    public synchronized static void SaveSplashImage(Context context, Bitmap bimap)
    {
        String path = GetImagePath(); 

        FileOutputStream out;
        try {
            out = new FileOutputStream(path);
            bimap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private synchronized static String GetImagePath()
    {
        return Environment.getExternalStorageDirectory().toString()+"/"+SavedSplashImage;
    }
    
    /**
     * A missing file raises FileNotFoundException, which is an IOException, so null is returned.
     * decodeStream also yields null for data it cannot decode.
     */
    public synchronized static Bitmap getSavedSplahImage(Context context)
    {
        String path = GetImagePath();
        FileInputStream in;
        Bitmap bitmap = null;
        try {
            in = new FileInputStream(path);            
            bitmap = BitmapFactory.decodeStream(in, null, null);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
