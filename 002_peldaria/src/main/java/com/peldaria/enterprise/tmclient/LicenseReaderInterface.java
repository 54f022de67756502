/*
 * Declares the contract for reading and holding license state. It covers SaaS user login and quota
 * queries, per-feature limit checks, license type tests and start and end dates. Setters push
 * values into an implementation and getters read them back, so the interface fixes no storage and
 * no call order. Several SaaS calls declare a bare Exception, so callers must handle any failure
 * type.
 */
package com.peldaria.enterprise.tmclient;

import com.peldaria.enterprise.cloud.client.LicenseInfo;
import com.peldaria.enterprise.scenario.Scenario;
import com.peldaria.enterprise.util.Pair;

import java.util.Date;

public interface LicenseReaderInterface {
	public abstract void init();
	
	public abstract boolean saasUserExists(String userName);

	/**
	 * Declares a checked Exception besides the boolean result, so a failed login may show up
	 * either as false or as a thrown error.
	 */
	public abstract boolean logInSaasUser(String userName, String password) throws Exception ;

	public abstract boolean logOutSaasUser(String userName) throws Exception;
	
	public abstract boolean isSaasUser(String serverURL);
	
	public abstract String getStatusSaasUser(String userName);
	
	public abstract int getSaasUserVirtualMinutes(String userName);

	/**
	 * Keyed by a server URL, unlike the username-keyed SaaS getters around it, and it may throw.
	 */
	public abstract int updateRemainingScenarioExecutions(String serverURL) throws Exception;

	public abstract int getSaasUserRemainingScenarioExecutions(String userName);

	public abstract int getSaasUserMaxScenarioMinutes(String userName);
	
	public abstract String getStatus();
	
	public abstract void setType(LicenseInfo.LicenseType type);
	
	/**
	 * Overloaded with an int form below, as are the feature setters further down, so a flag can be
	 * passed as a boxed Boolean, a boolean or an int; the int encoding is not fixed here.
	 */
	public abstract void setTimeServer(Boolean response);
	
	public abstract void setTimeServer(int response);
	
	public abstract void setLicenseExpired(Boolean expired);
	
	public abstract void setFirstUse(long time);
	
	public abstract void setConnection(Boolean con);

	public abstract void setTimeUsage(int timeUsage);

	public abstract boolean isLicenseSet();
	
	public abstract Boolean isThereConnection();
	
	/**
	 * Each isThere...Limit flag pairs by name with a get...Limit count, such as isThereUsersLimit
	 * with getUsersLimit.
	 */
	public abstract boolean isThereUsersLimit();

	public abstract boolean isThereMonitorsLimit();

	public abstract boolean isThereDateLimit();

	public abstract boolean isThereCloudUsersLimit();
	
	public abstract boolean isThereSecurityRequestsLimit();
	
	public abstract boolean isThereSecurityPerMonthLimit();
	
	public abstract boolean getTimeServer();
	
	public abstract Date getEOSDate();
	
	public abstract Date getSOSDate();
	
	public abstract Boolean isLicenseExpired();
	
	public abstract int getUsersLimit();
	
	public abstract int getCloudUsersLimit();
	
	public abstract int getMonitorsLimit();
	
	public abstract int getGridUsersLimit();
	
	public abstract boolean isThereGridUsersLimit();
	
	public abstract int getNodeUsersLimit();
	
	public abstract boolean getCanLargeScenarioCreator();
	
	public abstract boolean getCanMobileCreator();
	
	public abstract int getSecurityRequestsLimit();
	
	public abstract int getSecurityPerMonthLimit();
	
	public abstract LicenseInfo.LicenseType getType();
	
	public abstract boolean isThereNodeUsersLimit();
	
	public abstract boolean isThereMinutesLimit( );
	
	public abstract int getMinutesLimit();
	
	public abstract void setCanRunAJT(boolean canRun);
	
	public abstract void setCanRunAJT(int canRun);
	
	public abstract void setCanRunCitrix(boolean canRun);
	
	public abstract void setCanRunCitrix(int canRun);
	
	public abstract void setCanLargeScenarioCreator(boolean canEdit);
	
	public abstract void setCanLargeScenarioCreator(int canEdit);
	
	public abstract void setCanMobileCreator(boolean canMC);
	
	public abstract void setCanMobileCreator(int canMC);

	public abstract boolean isAJTRunnable();

	public abstract boolean isCitrixRunnable();
	
	public abstract Boolean validateLicenseDates();
	
	/**
	 * Dates go in as Long values here but come back as Date from getSOSDate and getEOSDate.
	 */
	public abstract void setEndDate(Long endDate);
	
	public abstract void setStartDate(Long startDate);
	
	public abstract  boolean isCommunityVersion();
	
	public abstract boolean isTypeSaaS();
	
	public abstract boolean isTypeEnterprise();
	
	public abstract boolean isTypeTrial();
	
	public abstract int daysToDepleteLicense();
	
	/**
	 * Reports its outcome as a Boolean and a String together rather than by throwing.
	 */
	public abstract Pair<Boolean, String> verifyLicense(String licenceKey , Scenario scen);
	
	/**
	 * Takes the virtual users as a String while the duration and both timestamps are numeric, and
	 * declares Exception, so recording usage can fail with a checked error.
	 */
	public abstract boolean setUsage(String username , String licenseKey , String virtualUsrs , int duration, long currentTimeStamp ,long startTime) throws Exception ;
	
	
}
