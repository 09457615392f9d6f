/*
 * Keeps navigation state in static fields shared by every activity for the life of the process, so
 * a section can reopen on the screen the user left. Setters record the current screen and
 * selections, and the two get...Class methods turn that state into the activity to launch.
 */
package com.dalbedex;

import com.dalbedex.service.routeforlist.RouteCountry;
import com.dalbedex.service.routeforlist.RouteForList;
import com.dalbedex.service.routeforlist.RouteSport;

public class Session {

	/**
	 * Starts on Map, so the route tab opens the map until a screen records something else.
	 */
	private static RouteScreenState routeScreen = RouteScreenState.Map;
	private static RouteCountry routeCountrySelected = null;
	private static RouteSport routeSportSelected = null;
	private static RouteForList routeSelected = null;
	/**
	 * Public and null at start; getUserActivityClass maps null to LoginActivity.
	 */
	public static UserScreenState userScreen = null;
	public static String RouteDetailActivityBackPage = null;

	public static RouteScreenState getRouteScreen() {
		return routeScreen;
	}

	public static void setRouteScreen(RouteScreenState routeScreen) {
		Session.routeScreen = routeScreen;
	}

	public static RouteCountry getRouteCountrySelected() {
		return routeCountrySelected;
	}

	public static void setRouteCountrySelected(
			RouteCountry routeCountrySelected) {
		Session.routeCountrySelected = routeCountrySelected;
	}

	public static RouteSport getRouteSportSelected() {
		return routeSportSelected;
	}

	public static void setRouteSportSelected(RouteSport routeSportSelected) {
		Session.routeSportSelected = routeSportSelected;
	}

	public static RouteForList getRouteSelected() {
		return routeSelected;
	}

	public static void setRouteSelected(RouteForList routeSelected) {
		Session.routeSelected = routeSelected;
	}

	/**
	 * Maps each state to its activity; all four DetailRoute pages open RouteDetailActivity, and
	 * any unmatched value, which can only be null here, falls back to the map.
	 */
	public static Class getRouteActiviyClass() {
		return routeScreen == RouteScreenState.Map ? DalbeDexMapActivity.class
				: routeScreen == RouteScreenState.ListRouteCountry ? ListRouteCountryActivity.class
						: routeScreen == RouteScreenState.ListRouteSport ? ListRouteSportActivity.class
								: routeScreen == RouteScreenState.ListRoute ? ListRouteByRegionActivity.class
										: routeScreen == RouteScreenState.ListChrono ? ListChronoActivity.class
												: routeScreen == RouteScreenState.DetailRoutePage0 ? RouteDetailActivity.class
														: routeScreen == RouteScreenState.DetailRoutePage1 ? RouteDetailActivity.class
																: routeScreen == RouteScreenState.DetailRoutePage2 ? RouteDetailActivity.class
																		: routeScreen == RouteScreenState.DetailRoutePage3 ? RouteDetailActivity.class
																				: DalbeDexMapActivity.class;

	}

	public static void setUserScreen(UserScreenState userScreen) {
		Session.userScreen = userScreen;
	}

	/**
	 * A null or unmatched state opens LoginActivity.
	 */
	public static Class getUserActivityClass() {
		return userScreen == UserScreenState.Login ? LoginActivity.class
				: userScreen == UserScreenState.UserConnected ? UserConnectedActivity.class
						: userScreen == UserScreenState.CreateAccount ? CreateAccountActivity.class
								: userScreen == UserScreenState.CreateRunner ? CreateRunnerActivity.class
										: LoginActivity.class;
	}

	public enum UserScreenState {
		Login, UserConnected, CreateAccount, CreateRunner
	}

	public enum RouteScreenState {
		Map, ListRouteCountry, ListRouteSport, ListRoute, ListChrono, DetailRoutePage0, DetailRoutePage1, DetailRoutePage2, DetailRoutePage3
	}
}
