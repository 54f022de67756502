/*
 * Ant task that commits the contents of a local Git working copy and pushes them to its remote.
 * execute validates the credentials, folder and customer attributes, then reads a JSON file that
 * names the repository and its login data. It chooses SSH when an sshKey is given and
 * username/password otherwise, storing either a transport callback or a credentials provider in
 * fields. isGitDirectory then checks that the folder is a repository whose origin URL equals the
 * configured one. Only in that case does gitPush pull, add, commit, push and finally reset and
 * clean the working copy.
 */
package com.peldaria.ci.git;

import com.peldaria.util.Util;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.File;
import java.io.IOException;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.eclipse.jgit.api.AddCommand;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.InitCommand;
import org.eclipse.jgit.api.ResetCommand;
import org.eclipse.jgit.api.TransportConfigCallback;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.internal.storage.file.FileRepository;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.transport.JschConfigSessionFactory;
import org.eclipse.jgit.transport.OpenSshConfig;
import org.eclipse.jgit.transport.PushResult;
import org.eclipse.jgit.transport.SshSessionFactory;
import org.eclipse.jgit.transport.SshTransport;
import org.eclipse.jgit.transport.Transport;
import org.eclipse.jgit.transport.UsernamePasswordCredentialsProvider;
import org.eclipse.jgit.util.FS;
import org.json.JSONObject;

/**
 * The execute, configureSession and gitPush methods share the authentication fields;
 * configureSession and the credential setup must run before gitPush reads them.
 */
public class UploadRepository extends Task {
    public static final String DASHBOARDFOLDER = "/reports";

    /** GIT Status options. */
    public enum GitStatus {

        /** Invalid placement of folder. */
        INVALID_FOLDER,
        /** The folder is inconsistent, it contains more than one git repository. */
        INCONSISTENT_FOLDER,
        /** The folder is being used by a different repository than the one configured in this project. */
        INCORRECT_FOLDER,
        /** The folder is correctly associated with this git repository. */
        VALID_FOLDER,
        /** Empty folder with no repository information. */
        EMPTY_FOLDER
    }

    /** The credentials. */
    private String credentials;

    /** The folder. */
    private String folder;



    /** The customer. */
    private String customer;    

    /** The username. */
    private String username;

    /** The password. */
    private String password;

    private String sshPhrase;
    private String sshKey;
    /**
     * Built only on the SSH path; it hands sshSessionFactory to every SSH transport that JGit
     * opens.
     */
    private TransportConfigCallback tcc;

    /** The upcp. */
    private UsernamePasswordCredentialsProvider upcp;

    /** The isSSH. */
    private boolean isSSH;

    /** The ssh session factory. */
    SshSessionFactory sshSessionFactory;
    /**
     * Execute.
     *
     * @throws BuildException the build exception
     */
    public void execute() throws BuildException {
        // A leading "${" means Ant did not expand the property, so it is treated the same as a
        // missing value.
        if (this.credentials == null) {
            throw new BuildException("credentials has not been set properly.");
        }
        if (this.credentials.startsWith("${")) {
            throw new BuildException("credentials has not been set properly.");
        }

        if (this.folder == null) {
            throw new BuildException("folder has not been set properly.");
        }
        if (this.folder.startsWith("${")) {
            throw new BuildException("folder has not been set properly.");
        }
        
        if (this.customer == null) {
            throw new BuildException("customer has not been set properly.");
        }
        if (this.customer.startsWith("${")) {
            throw new BuildException("customer has not been set properly.");
        }

        // Without an Ant project the base directory stays empty, and the credentials path is then
        // used exactly as given.
        String baseDir = "";
        try{
            baseDir = getProject().getBaseDir().getAbsolutePath() + "/";
        }catch(Exception e){
            baseDir="";
        }
        
        JSONObject repoConfig = null;
        try{
            // The credentials attribute is a path, relative to the project base directory, to a
            // JSON file with "repository" and "username" and optional "sshPhrase", "sshKey" and
            // "password".
            repoConfig = Util.readJSONFromFile(baseDir+this.credentials);
        }catch(Exception ex){
            System.out.println(ex.getMessage());
            throw new BuildException("Missing valid Git configuration file");
        }
        File directory = new File(folder);
        if (!directory.exists() && directory.isDirectory()) {
            throw new BuildException("Folder [" + this.folder + "] doesn't exists.");
        }
        // Retrieving Git configuration
        try{
            // getString throws when a key is missing; the catch below reports it as a missing key.
            String repository = repoConfig.getString("repository");
            String username = repoConfig.getString("username");
            // The defaults are reset to empty strings so that the isEmpty checks below and in
            // configureSession work when a key is absent.
            this.password = "";
            this.sshKey="";
            this.sshPhrase="";
            if (repoConfig.has("sshPhrase")){
                this.sshPhrase = repoConfig.getString("sshPhrase");
            }
            if (repoConfig.has("sshKey")){
                this.sshKey= repoConfig.getString("sshKey");
            }
            if (repoConfig.has("password")){
                this.password = repoConfig.getString("password");   
            }
            // A non-empty sshKey selects SSH; the password is then not used.
            if (!this.sshKey.isEmpty()){
                this.isSSH=true;
            }
            // configureSession must run first, because the callback passes sshSessionFactory to
            // each transport.
            if (this.isSSH) { // git ssh authentication 
            	configureSession();
            	tcc = new TransportConfigCallback() {
            		@Override
            		public void configure(Transport transport) {
            			// The cast assumes the remote is reached over SSH; another transport type
            			// would throw ClassCastException.
            			SshTransport sshTransport = (SshTransport) transport;
            			sshTransport.setSshSessionFactory(sshSessionFactory);
            		}
            	};
            } else { // https authentication
                this.upcp = new UsernamePasswordCredentialsProvider(username, password);
            }
            // Check local git repository
            GitStatus gitStatus = isGitDirectory(folder, repository);
            // Only VALID_FOLDER leads to a push; every other status throws.
            switch (gitStatus) {
            case EMPTY_FOLDER:
                throw new BuildException("Folder is used by another git repository.");
            case INCONSISTENT_FOLDER:
                throw new BuildException("Folder is used by another git repository.");
            case VALID_FOLDER:
                System.out.println("Pushing changes to: "+repository);
                gitPush();
                break;
            default:
                throw new BuildException("Select a different folder.");
            }
        }catch(Exception ex){
            ex.printStackTrace();
            throw new BuildException("Missing key in Git configuration file");
        }        
   }
    
    /**
     * Configure session.
     *
     * @throws Exception the exception
     */
    private void configureSession() throws Exception {
        // Creates a JSch-based session factory that loads the key file given in sshKey. The
        // anonymous class reads sshPhrase when JGit calls it, so the field must be set before any
        // pull or push runs.
        final File sshFile  = new File(this.sshKey);
         sshSessionFactory = new JschConfigSessionFactory() {
            @Override
            public void configure(OpenSshConfig.Host host, Session session) {                        
                // A non-empty phrase is also set as the session password.
                if (!sshPhrase.isEmpty()){
                    session.setPassword(sshPhrase);
                }

                }
            @Override
            protected JSch createDefaultJSch(FS fs) throws JSchException  {
                // The key is added with the passphrase when one is given, otherwise without it.
                // The path is resolved against the current working directory.
                JSch defaultJSch = super.createDefaultJSch(fs);
                if (!sshPhrase.isEmpty()){
                    defaultJSch.addIdentity(sshFile.getAbsolutePath(), sshPhrase);
                } else {
                    defaultJSch.addIdentity(sshFile.getAbsolutePath());
                }
                return defaultJSch;           
            }};
    }
    
    /**
     * Checks if is git directory.
     *
     * @param repofolder the repofolder
     * @param repoUrl    the expected remote url
     * @return the git status
     * @throws IOException             Signals that an I/O exception has occurred.
     */
    public static GitStatus isGitDirectory(String repofolder, String repoUrl) throws IOException {
        // Ensures the folder exists, then reports VALID_FOLDER when .git has an object database
        // and remote.origin.url equals repoUrl exactly. It reports INCORRECT_FOLDER when the URLs
        // differ and EMPTY_FOLDER when there is no object database. It never returns
        // INVALID_FOLDER or INCONSISTENT_FOLDER.
        Utils.createDirectory(repofolder);
        File directory = new File(repofolder);
        if (directory.exists() && directory.isDirectory()) {
            // if the directory does exists we can start pulling our branch
            GitStatus localDirectoryStatus = GitStatus.VALID_FOLDER;
            boolean result = new FileRepository(repofolder + "/.git").getObjectDatabase().exists();
            String configuredUrl = new FileRepository(repofolder + "/.git").getConfig().getString("remote", "origin", "url");
            if (result) {
                // The comparison is plain string equality, so the same remote written with and
                // without a trailing ".git" counts as INCORRECT_FOLDER.
                if (configuredUrl.equals(repoUrl)) {
                    localDirectoryStatus = GitStatus.VALID_FOLDER;
                } else {
                    localDirectoryStatus = GitStatus.INCORRECT_FOLDER;
                    System.out.println("Please choose a different directory.");
                }
            } else {
                System.out.println("Directory is not configure for git.");
                localDirectoryStatus = GitStatus.EMPTY_FOLDER;
            }
            return localDirectoryStatus;
        } else {
            throw new BuildException("Folder [" + repofolder + "] doesn't exists.");
        }

    }

    /**
     * Git push.
     *
     * @throws IOException Signals that an I/O exception has occurred.
     * @throws GitAPIException the Ggit API exception
     */
    private void gitPush() throws IOException, GitAPIException {
    	// Works on the existing repository in folder/.git. It pulls, stages everything, commits
    	// with the customer as author, and pushes with whichever authentication execute prepared.
    	File directory = new File(folder);
        if (directory.exists() && directory.isDirectory()) {
            InitCommand initCommand = Git.init();
            initCommand.setDirectory(directory);
            FileRepository localRepo = new FileRepository(folder + "/.git");
            Git git = new Git(localRepo);
            try {
                
                
                String filePattern;
                filePattern = directory.getCanonicalPath();
                                
                // First I need to pull to synchronize local and remote repositories
                if (this.isSSH) {
                    // The pull runs before staging, to bring the local branch up to date with the
                    // remote before the new commit is made.
                    git.pull().setTransportConfigCallback(tcc).call();  
                } else {
                    git.pull().setCredentialsProvider(upcp).call();
                }
                
                // Now adding all required
                AddCommand adder = git.add();
                // Each top-level entry except .git is added by name; JGit adds the contents of a
                // directory pattern recursively.
                for(String filePath :  directory.list()){
                    if (!".git".equals(filePath)){
                        adder.addFilepattern(filePath); 
                    }
                }  
                adder.call();
                // A second add with pattern "*" stages any remaining new files.
                git.add().setUpdate(false).addFilepattern("*").call();
                // The author name is the customer, and the e-mail is built from it with a fixed
                // domain.
                git.commit().setAuthor(new PersonIdent(customer, customer+"@unset_domain.com"))
                        .setMessage("Peldaria CICD Process - [adding " + filePattern + "] [skip-ci]").call();
                if (this.isSSH) {
                    Iterable<PushResult> callResult = git.push().setTransportConfigCallback(tcc).call();
                    // next() reads the first push result; an empty result would throw
                    // NoSuchElementException, which the catch turns into a BuildException.
                    callResult.iterator().next();
                } else {
                    Iterable<PushResult> callResult = git.push().setCredentialsProvider(upcp).call();
                    callResult.iterator().next();
                }
            } catch (Throwable e) {
                // On any failure the working copy is hard reset to HEAD before the error is
                // rethrown.
                git.reset().setMode(ResetCommand.ResetType.HARD).call();
                e.printStackTrace();
                throw new BuildException("Unable to push changes to the Git repository", e);
            } finally {
                try {
                    // Runs after success as well: the hard reset and the clean discard every
                    // change that is not committed, and the clean also deletes untracked files and
                    // folders.
                    git.reset().setMode(ResetCommand.ResetType.HARD).call();
                    git.clean().setCleanDirectories(true).call();
                } catch (Exception e) {
                    System.out.println("Git Repository is locked, Git reset was not possible");
                }
                // The Git handle and the repository are closed even when the reset fails.
                git.close();
                localRepo.close();
            }
            System.out.println("Complete...");
        } else {
            throw new BuildException("Folder [" + folder + "]doesn't exists.");
        }
    }

    /**
     * Gets the credentials.
     *
     * @return the credentials
     */
    public String getCredentials() {
        return this.credentials;
    }

    /**
     * Sets the credentials.
     *
     * @param credentials the new credentials
     */
    public void setCredentials(String credentials) {
        // Path to the JSON configuration file, resolved against the Ant project base directory.
        this.credentials = credentials;
    }



    /**
     * Gets the folder.
     *
     * @return the folder
     */
    public String getFolder() {
        return this.folder;
    }

    /**
     * Sets the folder.
     *
     * @param folder the new folder
     */
    public void setFolder(String folder) {
        // Must be an existing working copy whose origin URL matches the configured repository;
        // otherwise execute fails.
        this.folder = folder;
    }

	/**
	 * @return the customer
	 */
	public String getCustomer() {
		return customer;
	}

	/**
	 * @param customer the customer to set
	 */
	public void setCustomer(String customer) {
		this.customer = customer;
	}

}
