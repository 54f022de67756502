/*
 * Stores and retrieves console settings held in a tree of TMOptionSet nodes obtained from
 * BaseProperties, and writes that tree out as XML. The settings are grouped into bookmarks,
 * dictionaries, repositories, clouds, several monitoring-tool configuration lists, DS3 entries,
 * RQM values and console counters. Most list groups follow one shape: getters walk an array set
 * and turn its entries into lists of Pair, Trio or configuration objects, while savers clear the
 * group's nested sets, rebuild them from the caller's list and call save(). save() hands the work
 * to a background thread, where saveAux converts the whole tree into JAXB objects with addOptions,
 * marshals them and passes the text to TMData.longEncrypt; process performs the reverse conversion
 * from parsed XML. Each save reads BaseProperties.properties.options only when its thread runs, so
 * it writes the tree as it stands at that later moment.
 */
package com.peldaria.enterprise.console.misc;

import com.peldaria.enterprise.apm.AppDynamicsConfiguration;
import com.peldaria.enterprise.apm.DynaTraceConfiguration;
import com.peldaria.enterprise.console.data.TMData;
import com.peldaria.enterprise.console.misc.xml.ObjectFactory;
import com.peldaria.enterprise.console.misc.xml.OptionT;
import com.peldaria.enterprise.console.misc.xml.OptionsetT;
import com.peldaria.enterprise.repository.RepositoryConfiguration;
import com.peldaria.enterprise.util.Pair;
import com.peldaria.enterprise.util.Trio;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.Marshaller;

/**
 * The class declares no fields; every value lives in BaseProperties, and the non-static methods
 * are reached through an instance, for example via PeldariaPropertiesInterface.
 */
public class PeldariaProperties implements PeldariaPropertiesInterface {

    /**
     * Reads the BookmarkFilePath value of each entry in the BookmarkPaths array set under
     * Bookmarks, in stored order; with no entries the loop adds nothing and an empty list is
     * returned.
     */
    public static ArrayList<String> getBookmarks() {
        ArrayList<String> names = new ArrayList<String>();
        TMOptionSet bookmarkOptionSet = BaseProperties.getOptionSet(TMSet.Bookmarks);
        ArrayList<TMOptionSet> bookmarPaths = bookmarkOptionSet.getArraySet(TMSet.BookmarkPaths);
        for (TMOptionSet bookmark : bookmarPaths) {
            names.add(bookmark.getValue(TMSet.BookmarkFilePath));
        }
        return names;
    }

    public static void saveBookmarks(ArrayList<String> newBookmarks) {
        TMOptionSet bookmarks = BaseProperties.getOptionSet(TMSet.Bookmarks);
        // Clearing every nested set under Bookmarks first keeps entries from the previous list
        // from surviving next to the ones rebuilt below.
        bookmarks.optionSets.clear();
        ArrayList<TMOptionSet> array = new ArrayList<TMOptionSet>();
        // Each path becomes its own one-value TMOptionSet, and the order of the caller's list
        // becomes the stored order.
        for (String filepath : newBookmarks) {
            TMOptionSet bookmark = new TMOptionSet();
            array.add(bookmark);
            bookmark.putValue(TMSet.BookmarkFilePath, filepath);
        }
        bookmarks.putArraySet(array, TMSet.BookmarkPaths);
        // Returns before anything is written, because save() only starts a background thread.
        save();
    }

    /**
     * getDictsPaths reads the same Dictionary array set in the same order, so index i of both
     * lists describes the same dictionary.
     */
    public static ArrayList<String> getDictsNames() {
        ArrayList<String> names = new ArrayList<String>();
        TMOptionSet dictsOptionSet = BaseProperties.getOptionSet(TMSet.Library);
        ArrayList<TMOptionSet> setOfDicts = dictsOptionSet.getArraySet(TMSet.Dictionary);
        for (TMOptionSet dict : setOfDicts) {
            names.add(dict.getValue(TMSet.DictionaryName));
        }
        return names;
    }

    public static ArrayList<String> getDictsPaths() {
        ArrayList<String> paths = new ArrayList<String>();
        TMOptionSet dictsOptionSet = BaseProperties.getOptionSet(TMSet.Library);
        ArrayList<TMOptionSet> setOfDicts = dictsOptionSet.getArraySet(TMSet.Dictionary);
        for (TMOptionSet dict : setOfDicts) {
            paths.add(dict.getValue(TMSet.DictionaryPath));
        }
        return paths;
    }

    /**
     * Builds fresh Pair objects with first as the name and second as the path; the edit helpers
     * below change this list freely and then write it back through saveDicts.
     */
    public static ArrayList<Pair<String, String>> getDictionaries() {
        ArrayList<Pair<String, String>> dicts = new ArrayList<Pair<String, String>>();
        TMOptionSet dictsOptionSet = BaseProperties.getOptionSet(TMSet.Library);
        ArrayList<TMOptionSet> setOfDicts = dictsOptionSet.getArraySet(TMSet.Dictionary);
        for (TMOptionSet dict : setOfDicts) { // this can be empty
            Pair<String, String> entry = new Pair<String, String>(dict.getValue(TMSet.DictionaryName),
                    dict.getValue(TMSet.DictionaryPath));
            dicts.add(entry);
        }
        return dicts;
    }

    public static String deleteDict(String dictName) {
        // Returns "true" if the dictionary was found and removed, "false" otherwise
        Boolean found = false;
        // Edits go through the rebuilt Pair list rather than the option sets, and the whole
        // Library group is rewritten afterwards; only the first pair whose name equals dictName is
        // affected.
        ArrayList<Pair<String, String>> dictionaries = getDictionaries();
        for (Pair<String, String> dict : dictionaries) {
            if (dictName.equals(dict.first)) {
                found = true;
                // The break right after remove ends the for-each before the iterator advances
                // again, which is what keeps the removal from raising a
                // ConcurrentModificationException.
                dictionaries.remove(dict);
                break;
            }
        }
        // When no name matched, nothing is written.
        if (found)
            saveDicts(dictionaries);
        // Concatenating the Boolean with an empty string produces the text "true" or "false".
        return found + "";
    }

    public static String updateDictPath(String dictName, String newPath) {
        Boolean found = false;
        ArrayList<Pair<String, String>> dictionaries = getDictionaries();
        for (Pair<String, String> dict : dictionaries) {
            if (dictName.equals(dict.first)) {
                found = true;
                // Assigning second changes the element inside the list that saveDicts writes; for
                // example, updateDictPath("en", "/d/en2") on [("en", "/d/en")] saves [("en",
                // "/d/en2")] and returns "true".
                dict.second = newPath;
                break;
            }
        }
        if (found)
            saveDicts(dictionaries);
        return found + "";
    }

    public static String addDict(String dictName, String newPath) {
        Boolean success = false;
        ArrayList<Pair<String, String>> dictionaries = getDictionaries();
        // Both arguments must be non-null and non-empty, otherwise nothing is saved and "false" is
        // returned. No existing name is checked for, so adding the same name twice stores two
        // entries.
        if (dictName != null && newPath != null && !dictName.equals("") && !newPath.equals("")) {
            success = true;
            Pair<String, String> newDict = new Pair<String, String>(dictName, newPath);
            dictionaries.add(newDict);
            saveDicts(dictionaries);
        }
        return success + "";
    }

    /**
     * Rebuilds the Library group with one Dictionary entry per pair, in list order.
     * optionSets.clear() removes every nested set under Library, not only the dictionary entries.
     */
    public static void saveDicts(ArrayList<Pair<String, String>> dictionaries) {
        TMOptionSet newDicts = BaseProperties.getOptionSet(TMSet.Library);
        newDicts.optionSets.clear();
        ArrayList<TMOptionSet> dictsAux = new ArrayList<TMOptionSet>();
        for (Pair<String, String> dict : dictionaries) {
            TMOptionSet d = new TMOptionSet();
            dictsAux.add(d);
            d.putValue(TMSet.DictionaryName, dict.first);
            d.putValue(TMSet.DictionaryPath, dict.second);
        }
        newDicts.putArraySet(dictsAux, TMSet.Dictionary);
        save();
    }

    /**
     * Get the list of available repositories.<br>
     * It returns an arraylist of type {@link RepositoryConfiguration} of the list of repositories.
     */
    @Override
    public ArrayList<RepositoryConfiguration> getRepositories() {
        // Each entry's ten fields are copied as getValue returns them, apart from the two defaults
        // applied below.
        ArrayList<RepositoryConfiguration> repos = new ArrayList<RepositoryConfiguration>();
        TMOptionSet repositories = BaseProperties.getOptionSet(TMSet.RepositoryList);
        for (TMOptionSet repository : repositories.getArraySet(TMSet.RepositoryListEntry)) {
            RepositoryConfiguration repo = new RepositoryConfiguration();
            repos.add(repo);
            repo.UTPUsername = repository.getValue(TMSet.RepositoryUTPUserName);
            repo.repositoryName = repository.getValue(TMSet.RepositoryName);
            repo.password = repository.getValue(TMSet.RepositoryUserPassword);
            repo.username = repository.getValue(TMSet.RepositoryUserName);
            repo.url = repository.getValue(TMSet.RepositoryLocation);
            repo.type = repository.getValue(TMSet.RepositoryType);
            repo.ssh = repository.getValue(TMSet.RepositorySSH);
            repo.authType = repository.getValue(TMSet.RepositoryAuthType);
            // A missing branch falls back to "master" and a missing commit message to "", so these
            // two fields are never null in the result.
            repo.branch = repository.getValue(TMSet.RepositoryBranch)!=null?repository.getValue(TMSet.RepositoryBranch):"master";
            repo.commitMessage = repository.getValue(TMSet.RepositoryCommitMessage)!=null?repository.getValue(TMSet.RepositoryCommitMessage):"";
            
        }
        return repos;
    }

    /**
     * Runs a bookmark round trip: it writes two paths, sleeps two seconds to give the background
     * save thread started by saveBookmarks time to run, then reads the bookmarks back and prints
     * each one.
     */
    public static void main(String[] args) throws InterruptedException {
        new PeldariaProperties();
        ArrayList<String> dtConfigs = new ArrayList<String>();
        dtConfigs.add("/url/path/uno");
        dtConfigs.add("/url/path/dos");
        saveBookmarks(dtConfigs);
        Thread.sleep(2000);
        ArrayList<String> relics = getBookmarks();
        for (String st : relics)
            System.out.println("bookmark:" + st);
    }

    /**
     * Save the repositories using {@link BaseProperties}.<br>
     * It gets an arraylist of type {@link RepositoryConfiguration} of the new list
     * of repositories and then save it in a {@link TMOptionSet}.
     */
    public static void saveRepositories(ArrayList<RepositoryConfiguration> repos) {
        TMOptionSet repositories = BaseProperties.getOptionSet(TMSet.RepositoryList);
        // As with the other savers, clearing first means the stored list becomes exactly the
        // caller's list, in its order.
        repositories.optionSets.clear();
        ArrayList<TMOptionSet> reposAux = new ArrayList<TMOptionSet>();
        for (RepositoryConfiguration repo : repos) {
            TMOptionSet repository = new TMOptionSet();
            reposAux.add(repository);
            // Keys match the ones getRepositories reads, so a saved repository is read back field
            // for field.
            repository.putValue(TMSet.RepositoryName, repo.repositoryName);
            repository.putValue(TMSet.RepositoryUTPUserName, repo.UTPUsername);
            repository.putValue(TMSet.RepositoryUserPassword, repo.password);
            repository.putValue(TMSet.RepositoryUserName, repo.username);
            repository.putValue(TMSet.RepositoryLocation, repo.url);
            repository.putValue(TMSet.RepositoryType, repo.type);
            repository.putValue(TMSet.RepositorySSH, repo.ssh);
            repository.putValue(TMSet.RepositoryAuthType, repo.authType);
            repository.putValue(TMSet.RepositoryBranch, repo.branch);
            repository.putValue(TMSet.RepositoryCommitMessage, repo.commitMessage);
        }
        repositories.putArraySet(reposAux, TMSet.RepositoryListEntry);
        save();
    }

    /**
     * Each Trio is stored as first = name, second = URL, third = ID, the order in which
     * getNewRelicConfigurations rebuilds it.
     */
    public static void saveNewRelicConfigurations(ArrayList<Trio<String, String, String>> configurations) {
        TMOptionSet newRelicConfigs = BaseProperties.getOptionSet(TMSet.NewRelic);
        newRelicConfigs.optionSets.clear();
        ArrayList<TMOptionSet> reposAux = new ArrayList<TMOptionSet>();
        for (Trio<String, String, String> configuration : configurations) {
            TMOptionSet repository = new TMOptionSet();
            reposAux.add(repository);
            repository.putValue(TMSet.NewRelicName, configuration.first);
            repository.putValue(TMSet.NewRelicURL, configuration.second);
            repository.putValue(TMSet.NewRelicID, configuration.third);
        }
        newRelicConfigs.putArraySet(reposAux, TMSet.NewRelicEntry);
        save();
    }

    /**
     * Stores the name, URL, dashboard and ID of each configuration, under the keys
     * getDynaTraceConfigurations reads back.
     */
    public static void saveDynaTraceConfigurations(ArrayList<DynaTraceConfiguration> configurations) {
        TMOptionSet newDTConfig = BaseProperties.getOptionSet(TMSet.DynaTrace);
        newDTConfig.optionSets.clear();
        ArrayList<TMOptionSet> entries = new ArrayList<TMOptionSet>();
        for (DynaTraceConfiguration configuration : configurations) {
            TMOptionSet config = new TMOptionSet();
            entries.add(config);
            config.putValue(TMSet.DynaTraceName, configuration.name);
            config.putValue(TMSet.DynaTraceURL, configuration.url);
            config.putValue(TMSet.DynaTraceDashboard, configuration.dashboard);
            config.putValue(TMSet.DynaTraceID, configuration.id);
        }
        newDTConfig.putArraySet(entries, TMSet.DynaTraceEntry);
        save();
    }

    public static void saveAppDynamicsConfigurations(ArrayList<AppDynamicsConfiguration> configurations) {        
        TMOptionSet newDTConfig = BaseProperties.getOptionSet(TMSet.AppDynamics);
        newDTConfig.optionSets.clear();
        ArrayList<TMOptionSet> entries = new ArrayList<TMOptionSet>();
        for (AppDynamicsConfiguration configuration : configurations) {
            TMOptionSet config = new TMOptionSet();
            entries.add(config);
            config.putValue(TMSet.AppDynamicsName, configuration.name);
            config.putValue(TMSet.AppDynamicsURL, configuration.url);
            // The minute count is stored as decimal text, for example 15 becomes "15", and
            // getAppDynamicsConfigurations reads it back with getInt.
            config.putValue(TMSet.AppDynamicsTimeRange, String.valueOf(configuration.timeRangeMinutes));
        }
        newDTConfig.putArraySet(entries, TMSet.AppDynamicsEntry);
        save();
    }

    /**
     * The Trio order is name, type, location; entries go under NewCloudEntry inside the Cloud
     * group, where getNewClouds looks for them.
     */
    public static void saveClouds(ArrayList<Trio<String, String, String>> clouds) {
        TMOptionSet newClouds = BaseProperties.getOptionSet(TMSet.Cloud);
        newClouds.optionSets.clear();
        ArrayList<TMOptionSet> reposAux = new ArrayList<TMOptionSet>();
        for (Trio<String, String, String> cloud : clouds) {
            TMOptionSet repository = new TMOptionSet();
            reposAux.add(repository);
            repository.putValue(TMSet.CloudName, cloud.first);
            repository.putValue(TMSet.CloudType, cloud.second);
            repository.putValue(TMSet.CloudLocation, cloud.third);
        }
        newClouds.putArraySet(reposAux, TMSet.NewCloudEntry);
        save();
    }

    /**
     * Appends the cloud after the existing ones and rewrites the whole group; names are not
     * checked, so two clouds may share a name.
     */
    public static void saveNewCloud(Trio<String, String, String> cloud) {
        ArrayList<Trio<String, String, String>> clouds = getNewClouds();
        clouds.add(cloud);
        saveClouds(clouds);
    }

    /**
     * Matches on the current name cloudName and overwrites all three fields of the first match, so
     * renaming is done by passing the new name in cloudToUpdate.first. The group is saved even
     * when nothing matched, which rewrites the unchanged list.
     */
    public static void updateCloud(Trio<String, String, String> cloudToUpdate, String cloudName) {
        ArrayList<Trio<String, String, String>> clouds = getNewClouds();
        for(Trio<String, String, String> cloud : clouds) {
            System.out.println(cloud.first);
            if(cloud.first.equals(cloudName)) {
                cloud.first = cloudToUpdate.first;
                cloud.second = cloudToUpdate.second;
                cloud.third = cloudToUpdate.third;
                break;
            }
        }
        saveClouds(clouds);
    }

    /**
     * Only the first cloud with this name is removed, and the break right after remove stops the
     * iteration at once. The list is saved whether or not a match was found.
     */
    public static void deleteCloud(String cloudName) {
        ArrayList<Trio<String, String, String>> clouds = getNewClouds();
        for(Trio<String, String, String> cloud : clouds) {
            if(cloud.first.equals(cloudName)) {
                clouds.remove(cloud);
                break;
            }
        }
        saveClouds(clouds);
    }

    public static ArrayList<Trio<String, String, String>> getNewClouds() {
        ArrayList<Trio<String, String, String>> clouds = new ArrayList<Trio<String, String, String>>();
        TMOptionSet cloudsOptionSet = BaseProperties.getOptionSet(TMSet.Cloud);
        ArrayList<TMOptionSet> setOfClouds = cloudsOptionSet.getArraySet(TMSet.NewCloudEntry);
        // A null array set is treated as having no clouds and gives an empty list.
        if(setOfClouds != null) {
            for (TMOptionSet cloud : setOfClouds) { // this can be empty
                String name = cloud.getValue(TMSet.CloudName);
                String type = cloud.getValue(TMSet.CloudType);
                String location = cloud.getValue(TMSet.CloudLocation);
                clouds.add(new Trio<String, String, String>(name, type, location));
            }
        }
        return clouds;
    }

    /**
     * The map is read with the same TMSet constants that serve as option names, so callers must
     * key it that way, as getRQM does. The RQM group is not cleared; only these six keys are
     * written.
     */
    public static void saveRQM(HashMap<String, String> rqm) {
        TMOptionSet rmqEntry = BaseProperties.getOptionSet(TMSet.RQM);
        rmqEntry.putValue(TMSet.RQMUsername, rqm.get(TMSet.RQMUsername));
        rmqEntry.putValue(TMSet.RQMPassword, rqm.get(TMSet.RQMPassword));
        rmqEntry.putValue(TMSet.RQMAdapterName, rqm.get(TMSet.RQMAdapterName));
        rmqEntry.putValue(TMSet.RQMProjectArea, rqm.get(TMSet.RQMProjectArea));
        rmqEntry.putValue(TMSet.RQMRepositoryURL, rqm.get(TMSet.RQMRepositoryURL));
        rmqEntry.putValue(TMSet.RQMEnabled, rqm.get(TMSet.RQMEnabled));
        save();
    }

    /**
     * Rebuilds each Trio in stored order as name, URL and ID, mirroring
     * saveNewRelicConfigurations.
     */
    public static ArrayList<Trio<String, String, String>> getNewRelicConfigurations() {
        ArrayList<Trio<String, String, String>> configurations = new ArrayList<>();
        TMOptionSet newRelicConfigs = BaseProperties.getOptionSet(TMSet.NewRelic);
        for (TMOptionSet newRelicConfig : newRelicConfigs.getArraySet(TMSet.NewRelicEntry)) {
            String name = newRelicConfig.getValue(TMSet.NewRelicName);
            String url = newRelicConfig.getValue(TMSet.NewRelicURL);
            String id = newRelicConfig.getValue(TMSet.NewRelicID);
            configurations.add(new Trio<>(name, url, id));
        }
        return configurations;
    }

    public static ArrayList<DynaTraceConfiguration> getDynaTraceConfigurations() {
        ArrayList<DynaTraceConfiguration> configurations = new ArrayList<>();
        TMOptionSet newConfigs = BaseProperties.getOptionSet(TMSet.DynaTrace);
        for (TMOptionSet config : newConfigs.getArraySet(TMSet.DynaTraceEntry)) {
            String name = config.getValue(TMSet.DynaTraceName);
            String url = config.getValue(TMSet.DynaTraceURL);
            String dashboard = config.getValue(TMSet.DynaTraceDashboard);
            String id = config.getValue(TMSet.DynaTraceID);
            configurations.add(new DynaTraceConfiguration(name, url, dashboard, id));
        }
        return configurations;
    }

    /**
     * Reads each entry's name and URL as text and its time range through getInt, matching the
     * String.valueOf form written by saveAppDynamicsConfigurations.
     */
    public static ArrayList<AppDynamicsConfiguration> getAppDynamicsConfigurations() {        
        ArrayList<AppDynamicsConfiguration> configurations = new ArrayList<>();
        TMOptionSet newConfigs = BaseProperties.getOptionSet(TMSet.AppDynamics);
        for (TMOptionSet config : newConfigs.getArraySet(TMSet.AppDynamicsEntry)) {
            String name = config.getValue(TMSet.AppDynamicsName);
            String url = config.getValue(TMSet.AppDynamicsURL);
            int rangeTime = config.getInt(TMSet.AppDynamicsTimeRange);
            configurations.add(new AppDynamicsConfiguration(name, url, rangeTime));
        }
        return configurations;
    }

    /**
     * This method and the two name getters below return only the name of each entry, in the same
     * order as the matching full getter.
     */
    public static ArrayList<String> getNewRelicConfigurationNames() {
        ArrayList<String> names = new ArrayList<>();
        TMOptionSet newRelicConfigs = BaseProperties.getOptionSet(TMSet.NewRelic);
        for (TMOptionSet newRelicConfig : newRelicConfigs.getArraySet(TMSet.NewRelicEntry)) {
            String name = newRelicConfig.getValue(TMSet.NewRelicName);
            names.add(name);
        }
        return names;
    }

    public static ArrayList<String> getDynaTraceConfigurationNames() {
        ArrayList<String> names = new ArrayList<>();
        TMOptionSet newConfigs = BaseProperties.getOptionSet(TMSet.DynaTrace);
        for (TMOptionSet config : newConfigs.getArraySet(TMSet.DynaTraceEntry)) {
            String name = config.getValue(TMSet.DynaTraceName);
            names.add(name);
        }
        return names;
    }

    public static ArrayList<String> getAppDynamicsConfigurationNames() {        
        ArrayList<String> names = new ArrayList<>();
        TMOptionSet newConfigs = BaseProperties.getOptionSet(TMSet.AppDynamics);
        for (TMOptionSet config : newConfigs.getArraySet(TMSet.AppDynamicsEntry)) {
            String name = config.getValue(TMSet.AppDynamicsName);
            names.add(name);
        }
        return names;
    }

    /**
     * The result is keyed by the same TMSet constants saveRQM expects, so it can be edited and
     * passed straight back.
     */
    public static HashMap<String, String> getRQM() {
        HashMap<String, String> rqms = new HashMap<String, String>();
        TMOptionSet rqm = BaseProperties.getOptionSet(TMSet.RQM);
        rqms.put(TMSet.RQMUsername, rqm.getValue(TMSet.RQMUsername));
        rqms.put(TMSet.RQMPassword, rqm.getValue(TMSet.RQMPassword));
        rqms.put(TMSet.RQMAdapterName, rqm.getValue(TMSet.RQMAdapterName));
        rqms.put(TMSet.RQMProjectArea, rqm.getValue(TMSet.RQMProjectArea));
        rqms.put(TMSet.RQMRepositoryURL, rqm.getValue(TMSet.RQMRepositoryURL));
        rqms.put(TMSet.RQMEnabled, rqm.getValue(TMSet.RQMEnabled));
        return rqms;
    }

    public HashMap<String, String> getProxyConf() {
        TMOptionSet proxyConfig = BaseProperties.getOptionSet(TMSet.proxyConfig);
        return null;
    }

    public void saveProxyConf(HashMap<String, String> proxyConf) {
    }

    /**
     * Recursively turns parsed XML into TMOptionSet, the reverse of addOptions. Each nested
     * OptionsetT becomes a child stored under its for value, and each OptionT becomes a name/value
     * pair. Because optionSets.put replaces an existing key, a repeated for value keeps only the
     * last child.
     */
    static TMOptionSet process(OptionsetT setXml) {
        TMOptionSet set = new TMOptionSet();
        for (OptionsetT optsetXml : setXml.getOptions()) {
            set.optionSets.put(optsetXml.getFor(), process(optsetXml));
        }
        for (OptionT opt : setXml.getOption()) {
            set.putValue(opt.getName(), opt.getValue());
        }
        return set;
    }

    /**
     * Every call starts a new thread and returns at once. saveAux is static synchronized, so
     * writes never overlap, but the order in which waiting threads get the lock is not fixed, and
     * any failure is only printed there, never reported to the caller.
     */
    public static void save() {
        Thread t = new Thread() {
            public void run() {
                saveAux();
            }
        };
        t.start();
    }

    /**
     * Adds the given scenario to the front of the list of recent scenarios
     * and saves the options using {@link BaseProperties}.
     */

    @Override
    public void addScenario(String scenario) {
        TMOptionSet scenarioSet = BaseProperties.getOptionSet(TMSet.resentScenarios);
        TMOptionSet newScenario = null;
        ArrayList<TMOptionSet> scenarioFiles = scenarioSet.getArraySet(TMSet.Scenario);
        // The scenario path is searched for; a match is taken out of the list and reused below,
        // keeping its original ScenarioTime.
        for (int i = 0; i < scenarioFiles.size(); i++) {
            if (scenario.equals(scenarioFiles.get(i).getValue(TMSet.ScenarioPath))) {
                newScenario = scenarioFiles.get(i);
                scenarioFiles.remove(i);
                break;
            }
        }
        // A path not seen before gets a new entry stamped with the current time in milliseconds.
        if (newScenario == null) {
            newScenario = new TMOptionSet();
            newScenario.putValue(TMSet.ScenarioPath, scenario);
            newScenario.putValue(TMSet.ScenarioTime, System.currentTimeMillis() + "");
        }
        // The most recent scenario always sits at index 0.
        scenarioFiles.add(0, newScenario);
        // At most one entry is added per call, so removing the single item at index 25 caps the
        // list at 25. For example, 25 entries plus a new path makes 26, and the oldest, at index
        // 25, is dropped.
        if (scenarioFiles.size() > 25) {
            scenarioFiles.remove(25);
        }
        // The edited list is written back under Scenario before saving.
        scenarioSet.putArraySet(scenarioFiles, TMSet.Scenario);
        save();
    }

    /**
     * Marshals all options to XML and writes them encrypted to the
     * properties file of {@link BaseProperties}.
     */

    private synchronized static void saveAux() {
        try {
            // Sets the JVM-wide user.dir property to BaseProperties.currentDir before writing; the
            // change is visible to every thread in the process.
            System.setProperty("user.dir", BaseProperties.currentDir);

            ObjectFactory fac = new ObjectFactory();
            OptionsetT testmakeroptions = fac.createOptionsetT();
            // The root element comes from createTestmaker and wraps the top-level OptionsetT,
            // which addOptions then fills from BaseProperties.properties.options.
            JAXBElement<OptionsetT> jbxroot = fac.createTestmaker(testmakeroptions);
            addOptions(testmakeroptions, BaseProperties.properties.options, fac);

            // A new JAXBContext is built on every save, and JAXB_FORMATTED_OUTPUT makes the
            // marshalled XML indented.
            JAXBContext context = JAXBContext.newInstance(OptionsetT.class);
            Marshaller marshaller = context.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The XML is marshalled into memory, and out.toString() decodes it with the platform
            // default charset before the text and BaseProperties.file are handed to
            // TMData.longEncrypt.
            marshaller.marshal(jbxroot, out);
            TMData.longEncrypt(out.toString(), BaseProperties.file);
        } catch (Exception e) {
            System.out.println("Unable to save options");
            e.printStackTrace();
        }
    }

    /**
     * Walks the tree depth first. Plain name/value entries become OptionT elements, and nested
     * sets become OptionsetT children tagged with their key through setFor and filled recursively.
     * Within each element, values are added before child sets.
     */
    private static void addOptions(OptionsetT set, TMOptionSet options, ObjectFactory fac) {
        for (Map.Entry<String, String> entry : options.options.entrySet()) {
            OptionT opt = fac.createOptionT();
            set.getOption().add(opt);
            opt.setName(entry.getKey());
            opt.setValue(entry.getValue());
        }
        for (Map.Entry<String, TMOptionSet> entry : options.optionSets.entrySet()) {
            OptionsetT opt = fac.createOptionsetT();
            set.getOptions().add(opt);
            opt.setFor(entry.getKey());
            addOptions(opt, entry.getValue(), fac);
        }
    }

    /**
     * Runs updateAux on BaseProperties.properties in its own thread and returns without waiting
     * for it.
     */
    public static void update() {
        Thread t = new Thread() {
            public void run() {
                BaseProperties.properties.updateAux();
            }
        };
        t.start();
    }

    public static long getFirstUseDate() {
        TMOptionSet set = BaseProperties.getOptionSet(TMSet.Console);
        long date = set.getLong(TMSet.FirstUse);
        // A stored 0 means no first use has been recorded. A first call at time T stores T in
        // epoch milliseconds and saves it, and later calls return T unchanged.
        if (date == 0) {
            date = new Date().getTime();
            set.putValue(TMSet.FirstUse, date + "");
            save();
        }
        return date;
    }

    /**
     * Returns the stored text as is; it is not parsed here.
     */
    public static String getReportTemplates() {
        TMOptionSet set = BaseProperties.getOptionSet(TMSet.Console);
        String reports = set.getValue(TMSet.Reports);
        return reports;
    }

    public static void saveReportTemplates(String reports) {
        TMOptionSet set = BaseProperties.getOptionSet(TMSet.Console);
        set.putValue(TMSet.Reports, reports);
        save();
    }

    /**
     * Returns the running total kept by addTimeUsage, read through getInt.
     */
    public static int getTimeUsage() {
        TMOptionSet set = BaseProperties.getOptionSet(TMSet.Console);
        int timeUsage = set.getInt(TMSet.TotalOfflineTimeUsage);
        return timeUsage;
    }

    public static String getKey() {
        TMOptionSet set = BaseProperties.getOptionSet(TMSet.Console);
        String timeUsage = set.getValue(TMSet.Key);
        return timeUsage;
    }

    public static void addTimeUsage(int minutes, String scenario) {
        TMOptionSet set = BaseProperties.getOptionSet(TMSet.Console);
        // Adds to the stored total; for example, a stored 30 plus minutes = 15 writes "45".
        int timeUsage = set.getInt(TMSet.TotalOfflineTimeUsage) + minutes;
        set.putValue(TMSet.TotalOfflineTimeUsage, timeUsage + "");
        save();
        // Passes the new running total, 45 in that example, rather than the 15 just added, and
        // this starts a second background save.
        addScenarioTimeUsage(scenario, timeUsage);
    }

    /**
     * Appends one entry holding the scenario, the current time and the given minutes to the
     * Scenario array set of the Console group, which is a different group from the recent-scenario
     * list managed by addScenario. Nothing trims this list.
     */
    public static void addScenarioTimeUsage(String scenario, int minutes) {
        TMOptionSet scenarioSet = BaseProperties.getOptionSet(TMSet.Console);
        int timeUsage = minutes;
        TMOptionSet newScenarioSet = new TMOptionSet();
        newScenarioSet.putValue(TMSet.Scenario, scenario);
        newScenarioSet.putValue(TMSet.ScenarioTime, String.valueOf(System.currentTimeMillis()));
        newScenarioSet.putValue(TMSet.TotalOfflineTimeUsage, String.valueOf(timeUsage));
        ArrayList<TMOptionSet> scenarioFiles = scenarioSet.getArraySet(TMSet.Scenario);
        scenarioFiles.add(newScenarioSet);
        scenarioSet.putArraySet(scenarioFiles, TMSet.Scenario);
        save();
    }

    /**
     * Each Trio holds the user, the HTTP port and the HTTPS port, with the ports kept as text.
     */
    public static ArrayList<Trio<String, String, String>> getDS3Configurations() {
        ArrayList<Trio<String, String, String>> configurations = new ArrayList<>();
        TMOptionSet ds3Configs = BaseProperties.getOptionSet(TMSet.DS3Configs);
        for (TMOptionSet ds3Config : ds3Configs.getArraySet(TMSet.DS3Entry)) {
            String userName = ds3Config.getValue(TMSet.DS3UserConfig);
            String httpPort = ds3Config.getValue(TMSet.DS3PortHttp);
            String httpsPort = ds3Config.getValue(TMSet.DS3PortHttps);
            configurations.add(new Trio<>(userName , httpPort, httpsPort));
        }
        return configurations;
    }

    public static void saveDS3Configurations(ArrayList<Trio<String, String, String>> configurations) {
        TMOptionSet ds3Configs = BaseProperties.getOptionSet(TMSet.DS3Configs);
        // Clears every nested set under DS3Configs, so the stored entries become exactly the
        // caller's list, in its order.
        ds3Configs.optionSets.clear();
        ArrayList<TMOptionSet> configsAux = new ArrayList<TMOptionSet>();
        for (Trio<String, String, String> configuration : configurations) {
            TMOptionSet config = new TMOptionSet();
            configsAux.add(config);
            config.putValue(TMSet.DS3UserConfig, configuration.first);
            config.putValue(TMSet.DS3PortHttp, configuration.second);
            config.putValue(TMSet.DS3PortHttps, configuration.third);
        }
        ds3Configs.putArraySet(configsAux, TMSet.DS3Entry);
        save();
    }
}
