/*
 * Empty class with no fields or methods.
 */
package com.dalbedex.service;

public class ListRunner {

}
