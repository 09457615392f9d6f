/*
 * Holds the state of a signed-in user: an account, its runners keyed by Long id, and the nickname
 * of the selected runner. Gson builds and writes this object in AuthenticateService, so these
 * field names are the JSON keys used on the wire and in the saved file.
 */
package com.dalbedex.service;

import java.util.HashMap;
import java.util.Iterator;

public class AnthenticateUser {

	private Account account = null;
	
	private HashMap<Long, Runner> runners = new HashMap<Long, Runner>();
	
	private String selectedRunnerPseudo = null;

	public Account getAccount() {
		return account;
	}

	public void setAccount(Account account) {
		this.account = account;
	}

	public HashMap<Long, Runner> getRunners() {
		return runners;
	}

	public void setRunners(HashMap<Long, Runner> runners) {
		this.runners = runners;
	}

	public String getSelectedRunnerPseudo() {
		return selectedRunnerPseudo;
	}

	public void setSelectedRunnerPseudo(String selectedRunnerPseudo) {
		this.selectedRunnerPseudo = selectedRunnerPseudo;
	}
	
	/**
	 * With exactly one runner, that runner is returned whatever the nickname says. Otherwise the
	 * first runner whose nickname equals the selected nickname is returned. An empty map (size 0)
	 * or no match gives null.
	 */
	public Runner getSelectedRunner() {
		if (this.runners.values().size()!=1) {
			for (Runner r : runners.values()) {
				if (r.getNickname().equals(this.getSelectedRunnerPseudo())) {
					return r;
				}
			}
		} else {
			return this.runners.values().iterator().next();
		}
		return null;
        
		
	}
}
