package com.peldaria.enterprise.console.misc;

/**
 * Names of the console's option sets and options (each constant is its own name).
 */
public class TMSet {
	public static final String AppDynamics = "AppDynamics";
	public static final String AppDynamicsEntry = "AppDynamicsEntry";
	public static final String AppDynamicsName = "AppDynamicsName";
	public static final String AppDynamicsTimeRange = "AppDynamicsTimeRange";
	public static final String AppDynamicsURL = "AppDynamicsURL";
	public static final String BookmarkFilePath = "BookmarkFilePath";
	public static final String BookmarkPaths = "BookmarkPaths";
	public static final String Bookmarks = "Bookmarks";
	public static final String Cloud = "Cloud";
	public static final String CloudLocation = "CloudLocation";
	public static final String CloudName = "CloudName";
	public static final String CloudType = "CloudType";
	public static final String Console = "Console";
	public static final String DS3Configs = "DS3Configs";
	public static final String DS3Entry = "DS3Entry";
	public static final String DS3PortHttp = "DS3PortHttp";
	public static final String DS3PortHttps = "DS3PortHttps";
	public static final String DS3UserConfig = "DS3UserConfig";
	public static final String Dictionary = "Dictionary";
	public static final String DictionaryName = "DictionaryName";
	public static final String DictionaryPath = "DictionaryPath";
	public static final String DynaTrace = "DynaTrace";
	public static final String DynaTraceDashboard = "DynaTraceDashboard";
	public static final String DynaTraceEntry = "DynaTraceEntry";
	public static final String DynaTraceID = "DynaTraceID";
	public static final String DynaTraceName = "DynaTraceName";
	public static final String DynaTraceURL = "DynaTraceURL";
	public static final String FirstUse = "FirstUse";
	public static final String Key = "Key";
	public static final String Library = "Library";
	public static final String NewCloudEntry = "NewCloudEntry";
	public static final String NewRelic = "NewRelic";
	public static final String NewRelicEntry = "NewRelicEntry";
	public static final String NewRelicID = "NewRelicID";
	public static final String NewRelicName = "NewRelicName";
	public static final String NewRelicURL = "NewRelicURL";
	public static final String RQM = "RQM";
	public static final String RQMAdapterName = "RQMAdapterName";
	public static final String RQMEnabled = "RQMEnabled";
	public static final String RQMPassword = "RQMPassword";
	public static final String RQMProjectArea = "RQMProjectArea";
	public static final String RQMRepositoryURL = "RQMRepositoryURL";
	public static final String RQMUsername = "RQMUsername";
	public static final String Reports = "Reports";
	public static final String RepositoryAuthType = "RepositoryAuthType";
	public static final String RepositoryBranch = "RepositoryBranch";
	public static final String RepositoryCommitMessage = "RepositoryCommitMessage";
	public static final String RepositoryList = "RepositoryList";
	public static final String RepositoryListEntry = "RepositoryListEntry";
	public static final String RepositoryLocation = "RepositoryLocation";
	public static final String RepositoryName = "RepositoryName";
	public static final String RepositorySSH = "RepositorySSH";
	public static final String RepositoryType = "RepositoryType";
	public static final String RepositoryUTPUserName = "RepositoryUTPUserName";
	public static final String RepositoryUserName = "RepositoryUserName";
	public static final String RepositoryUserPassword = "RepositoryUserPassword";
	public static final String Scenario = "Scenario";
	public static final String ScenarioPath = "ScenarioPath";
	public static final String ScenarioTime = "ScenarioTime";
	public static final String TotalOfflineTimeUsage = "TotalOfflineTimeUsage";
	public static final String proxyConfig = "proxyConfig";
	public static final String resentScenarios = "resentScenarios";
}
