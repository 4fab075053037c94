package com.dorviza.server.auth.clt;

import java.util.List;

/**  
 * The A_EPasswordException will be thrown when the
 * new password does not meet the conditions of the
 * password policy
 * 
 * Use A_EPasswordException.getRemarks() to give detailed information of
 * why the password does not meet the password policy.
 * 
 */
public class A_EPasswordException extends Exception {
	
	private List<String> iRemarks;
	
	public A_EPasswordException(List<String> remarks) {
		// The message is a fixed key; the reasons travel only in the remarks list, which is kept
		// by reference and not copied.
		super("accounts.exc.pwpolicy");
		iRemarks = remarks;
	}
	
	public List<String> getRemarks() {
		return iRemarks;
	}
	
}
