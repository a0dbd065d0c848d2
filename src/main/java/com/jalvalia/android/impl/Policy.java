/*
 * Holds device and credential policy flags, read through getters. Each constructor fills only its
 * own group: lock and wipe, or passcode, rooted access, credential saving and registration mode.
 * The other fields keep false, and registrationMode keeps null.
 */
package com.jalvalia.android.impl;

@SuppressWarnings("unused")
public class Policy{

	private boolean locked = false;
	private boolean remoteWipe = false;
	private boolean passcodeRequired = false;
	private boolean allowRootedAccess = false;
	private boolean allowSaveCredential = false;
	private String registrationMode;
	
	/**
	 * The deviceLock argument is exposed through isLocked.
	 */
	public Policy(boolean deviceLock, boolean remoteWipe) {
		this.locked = deviceLock;
		this.remoteWipe = remoteWipe;
	}
	
	public Policy(boolean passcodeRequired, boolean allowRootedAccess, boolean allowSaveCredential, String registrationMode) {
		this.passcodeRequired = passcodeRequired;
		this.allowRootedAccess = allowRootedAccess;
		this.registrationMode = registrationMode;
		this.allowSaveCredential = allowSaveCredential;
	}

	public String getRegistrationMode() {
		return registrationMode;
	}
	
	public boolean isAllowRootedAccess() {
		return allowRootedAccess;
	}

	public boolean isAllowSaveCredential() {
		return allowSaveCredential;
	}
	
	public boolean isLocked() {
		return locked;
	}

	public boolean isPasscodeRequired() {
		return passcodeRequired;
	}
	
	public boolean isRemoteWipe() {
		return remoteWipe;
	}
}
