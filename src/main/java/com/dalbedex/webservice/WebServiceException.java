/*
 * Checked exception declared by the WebService calls that the services catch.
 */
package com.dalbedex.webservice;

public class WebServiceException extends Exception {

	private static final long serialVersionUID = 1L;

}
