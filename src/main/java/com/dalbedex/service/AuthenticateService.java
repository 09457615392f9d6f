/*
 * Talks to the remote web service for sign-in, account creation and runner creation, and keeps the
 * signed-in user in a local file. Each request builds a string map of form parameters, always
 * including type_tag, and posts it through WebService. Gson then turns the JSON reply into an
 * AnthenticateUser or a Runner. SaveAuthenticateUser and restoreAuthenticateUser use the same file
 * name and the same Gson mapping, so a user saved there comes back as the same object graph, and
 * cleanAuthenticateUser deletes that file.
 */
package com.dalbedex.service;

import android.content.Context;

import com.google.gson.Gson;
import com.dalbedex.storage.FileStorageService;
import com.dalbedex.webservice.BusinessException;
import com.dalbedex.webservice.WebService;
import com.dalbedex.webservice.WebServiceException;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AuthenticateService {

	private static final String SavedUserFileName = "TimeTooSavedUser";
	/**
	 * Sent as type_tag in every request built here.
	 */
	public static String AndroidTypeTag = "3";
	
	/**
	 * Returns null if any network, business or parse error occurs, since each one is caught and
	 * only printed.
	 */
	public static AnthenticateUser authenticate(String email, String password) {
	
		AnthenticateUser user = null;
				
		Map<String,String> params = new HashMap<String,String>();
		params.put("email", email);
		params.put("password", password);
		params.put("type_tag", AndroidTypeTag);
		
		try {
			String result = WebService.callWebServicePost("authenticate", params);
			// An empty result, which Gson maps to null, is returned as null.
			user = parseAuthenticateUser(result);
			// Stores the lone runner's nickname as the selection, so the saved user keeps a
			// selected nickname even though getSelectedRunner would already return that runner.
			if (user != null && user.getRunners().size()==1) {
				Collection <Runner> runner = user.getRunners().values();
				List<Runner> runnertab = new ArrayList<Runner>();
				runnertab.addAll(runner);
				user.setSelectedRunnerPseudo(runnertab.get(0).getNickname());
				
			}
		} catch (WebServiceException e) {
			e.printStackTrace();
		} catch (java.text.ParseException e) {
			e.printStackTrace();
		} catch (BusinessException e) {
			e.printStackTrace();
		}
		
		return user;
	}
	
	/**
	 * The mandatory values are always put in the map, even when null. club, newsletter, bike brand
	 * and model are sent only when non-null. Network and business errors from the call reach the
	 * caller unchanged.
	 */
	public static Runner createRunner(Account account, String email, String nickname, String bithYear, String genre, String country, String club, Boolean newsletter, Long idBikeBrand, String bikeModel) throws BusinessException, WebServiceException {
	
		
		Map<String,String> params = new HashMap<String,String>();
		params.put("compte_id", String.valueOf(account.getId()));
		params.put("type_tag", AndroidTypeTag);
		params.put("email", email);
		params.put("nickname", nickname);
		
		params.put("genre", genre);
		params.put("birthdate", bithYear);
		params.put("country", country);
		
		if (club != null) params.put("club", club);
		if (newsletter != null) params.put("newsletter", String.valueOf(newsletter));
		
		if (idBikeBrand != null) params.put("bike_brand", String.valueOf(idBikeBrand));
		if (bikeModel != null) params.put("bike_model", bikeModel);
		
		// The raw reply is read as a single Runner object.
		String s = WebService.callWebServicePost("create_runner", params);
		try {
			Runner runner = parseRunner(s);
			if (runner == null) throw new WebServiceException();
			return runner;
		} catch (java.text.ParseException e) {
			// Unparseable or empty replies surface as a WebServiceException so callers handle one
			// network-type failure.
			throw new WebServiceException();
		}
				
	}

	/**
	 * Sends the account fields and the first runner's fields in one request, with phone, cell,
	 * newsletter, bike brand, bike model and club left out when null.
	 */
	public static AnthenticateUser createAccount(String email, String password, String nickname, String birtdate, String genre, String lastname, String firstname, String address, String zipcode, String city, String country, String club, String phone, String cellphone, Boolean newsletter, Long idBikeBrand, String bikeModel) throws WebServiceException, BusinessException {

		Map<String,String> params = new HashMap<String,String>();
		
		params.put("type_tag", AndroidTypeTag);
		
		params.put("email", email);
		params.put("password", password);
		params.put("nickname", nickname);
		params.put("birthdate", birtdate);
		params.put("genre", genre);
		params.put("lastname", lastname);
		params.put("firstname", firstname);
		params.put("address", address);
		
		params.put("zipcode", zipcode);
		params.put("city", city);
		params.put("country", country);
		
		if (phone != null) params.put("phone", phone);
		if (cellphone != null) params.put("cell", cellphone);
		if (newsletter != null) params.put("newsletter", String.valueOf(newsletter));
	
		if (idBikeBrand != null) params.put("bike_brand", String.valueOf(idBikeBrand));
		if (bikeModel != null) params.put("bike_model", bikeModel);
		if (club != null) params.put("club", club);
		
		// A successful reply is read as a full AnthenticateUser, account plus runners, as at
		// sign-in.
		String s = WebService.callWebServicePost("create_account_and_runner", params);
		try {
			AnthenticateUser user = parseAuthenticateUser(s);
			// An empty reply makes Gson return null, which is treated like a network failure.
			if (user == null) throw new WebServiceException();
			return user;
		} catch (java.text.ParseException e) {
			throw new WebServiceException();
		}
		
	}

	
	/**
	 * The application context is used, so the file removed is the app's private file that
	 * SaveAuthenticateUser writes.
	 */
	public static void cleanAuthenticateUser(Context context) {
		
		context.getApplicationContext().deleteFile(SavedUserFileName);
		
	}
	
	/**
	 * Overwrites the saved user with its Gson JSON form.
	 */
	public static void SaveAuthenticateUser(Context context, AnthenticateUser user) {
		
		String userString = authentificateUserToJson(user);
		
		FileStorageService.SaveFile(context, SavedUserFileName, userString);
		
		
	}
	
	/**
	 * Returns null when the saved content cannot be parsed. It also returns null when Gson maps
	 * the content to null, such as for an empty string.
	 */
	public static AnthenticateUser restoreAuthenticateUser(Context context) {
	
		String content = FileStorageService.LoadFile(context, SavedUserFileName);
		AnthenticateUser user = null;
		try {
			user = parseAuthenticateUser(content);
		} catch (java.text.ParseException e) {
			e.printStackTrace();
		}
		return user;
		
	}
	
	/**
	 * Any Gson failure becomes a ParseException that carries the raw JSON as its message and error
	 * offset 0.
	 */
	private static AnthenticateUser parseAuthenticateUser(String json) throws java.text.ParseException {
		try {
			Gson gson = new Gson();
			AnthenticateUser user = gson.fromJson(json, AnthenticateUser.class);
			return user;
		} catch (Exception e) {
			e.printStackTrace();
			throw new java.text.ParseException(json, 0);
		}
	}
	
	private static String authentificateUserToJson(AnthenticateUser user) {
		
		Gson gson = new Gson();
		String json = gson.toJson(user);
		return json;
	
		
	}
	
	/**
	 * Same wrapping as parseAuthenticateUser, but targets a single Runner.
	 */
	private static Runner parseRunner(String json) throws java.text.ParseException {
		try {
			Gson gson = new Gson();
			Runner runner = gson.fromJson(json, Runner.class);
			return runner;
		} catch (Exception e) {
			e.printStackTrace();
			throw new java.text.ParseException(json, 0);
		}
	}
}
