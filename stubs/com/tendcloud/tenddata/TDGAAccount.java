/*
 * Stand-in for TalkingData's account (outside code, not served): the current account is kept
 * where a run can read it.
 */
package com.tendcloud.tenddata;

public class TDGAAccount {
	public enum AccountType {
		ANONYMOUS, REGISTERED
	}

	public static TDGAAccount current;

	public final String accountId;
	public String accountName;
	public String gameServer;
	public int level;
	public AccountType accountType = AccountType.ANONYMOUS;

	private TDGAAccount(String accountId) {
		this.accountId = accountId;
	}

	public static TDGAAccount setAccount(String accountId) {
		if (current == null || !current.accountId.equals(accountId)) {
			current = new TDGAAccount(accountId);
		}
		return current;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public void setGameServer(String gameServer) {
		this.gameServer = gameServer;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setAccountType(AccountType accountType) {
		this.accountType = accountType;
	}
}
