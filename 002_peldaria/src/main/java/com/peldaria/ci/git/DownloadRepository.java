/*
 * Ant task that brings a local Git working folder up to date from a repository described in a JSON
 * credentials file. execute reads that file relative to the project base directory and decides
 * between SSH key authentication and username/password. It then asks
 * UploadRepository.isGitDirectory about the folder: an empty folder is cloned, and an existing
 * checkout of the same repository is hard-reset and pulled. The fields isSSH, tcc, upcp and
 * sshSessionFactory are filled in execute before gitPull and the clone helpers read them. Both
 * credentials and folder must be set before execute runs.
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
import org.eclipse.jgit.api.CloneCommand;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.ResetCommand;
import org.eclipse.jgit.api.TransportConfigCallback;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.internal.storage.file.FileRepository;
import org.eclipse.jgit.transport.HttpTransport;
import org.eclipse.jgit.transport.JschConfigSessionFactory;
import org.eclipse.jgit.transport.OpenSshConfig;
import org.eclipse.jgit.transport.SshSessionFactory;
import org.eclipse.jgit.transport.SshTransport;
import org.eclipse.jgit.transport.Transport;
import org.eclipse.jgit.transport.UsernamePasswordCredentialsProvider;
import org.eclipse.jgit.util.FS;
import org.json.JSONObject;

public class DownloadRepository extends Task {
	private String folder;
	private String username;
	private String password;
	private String sshPhrase;
	private String sshKey;
	private TransportConfigCallback tcc;
	private UsernamePasswordCredentialsProvider upcp;
	private boolean isSSH;
	private String branch;

	/**
	 * Built by configureSession and handed to SSH transports by the callbacks in execute and
	 * cloneSshRepository; it stays null unless configureSession has run.
	 */
	SshSessionFactory sshSessionFactory;

	public void execute() throws BuildException {

		if (credentials == null) {
			throw new BuildException("credentials has not been set properly.");
		}

		// An attribute still starting with "${" means Ant left a property reference unexpanded, so
		// it is rejected like a missing value.
		if (credentials.startsWith("${")) {
			throw new BuildException("credentials has not been set properly.");
		}

		if (folder == null) {
			throw new BuildException("folder has not been set properly.");
		}

		if (folder.startsWith("${")) {
			throw new BuildException("folder has not been set properly.");
		}

		// If the project or its base directory is unavailable, baseDir stays empty and the
		// credentials path is resolved against the working directory.
		String baseDir = "";
		try {
			baseDir = getProject().getBaseDir().getAbsolutePath() + "/";
		} catch (Exception ex) {
			baseDir = "";
		}

		JSONObject repoConfig = null;
		try {
			repoConfig = Util.readJSONFromFile(baseDir + credentials);
		} catch (Exception ex) {
			System.out.println(baseDir + credentials);
			throw new BuildException("Missing valid Git configuration file");
		}
		try {
			// Only username is required in this block; a missing username makes getString throw,
			// which becomes the "Missing key" BuildException below.
			branch = repoConfig.has("branch") ? repoConfig.getString("branch") : "master";
			username = repoConfig.getString("username");
			password = "";
			sshKey = "";
			sshPhrase = "";

			if (repoConfig.has("sshPhrase")) {
				sshPhrase = repoConfig.getString("sshPhrase");
			}

			if (repoConfig.has("sshKey")) {
				sshKey = repoConfig.getString("sshKey");
			}

			if (repoConfig.has("password")) {
				password = repoConfig.getString("password");
			}

			// SSH mode is chosen from sshKey alone; a passphrase without a key leaves isSSH false.
			if (!sshKey.isEmpty()) {
				isSSH = true;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			throw new BuildException("Missing key in Git configuration file");
		}

		try {
			if (isSSH) {
				configureSession();
				// Used by gitPull in SSH mode. SSH transports get the key-based factory, and HTTP
				// transports fall back to username/password, so the same configuration also works
				// for an HTTP remote.
				tcc = new TransportConfigCallback() {

					@Override
					public void configure(Transport transport) {
						if (transport instanceof SshTransport) {
							SshTransport sshTransport = (SshTransport) transport;
							sshTransport.setSshSessionFactory(sshSessionFactory);
						} else if (transport instanceof HttpTransport) {
							transport.setCredentialsProvider(
									new UsernamePasswordCredentialsProvider(username, password));
						}
					}
				};
			} else {
				upcp = new UsernamePasswordCredentialsProvider(username, password);
			}

			// A missing "repository" key throws here, outside the config try block, and is
			// rewrapped by the catch at the end of execute.
			String repository = repoConfig.getString("repository");

			System.out.println("Using '" + branch + "' branch.");
			UploadRepository.GitStatus gitStatus = UploadRepository.isGitDirectory(folder, repository);

			switch (gitStatus) {
			case EMPTY_FOLDER:
				System.out.println("Cloning Git Repository");
				// The clone path picks SSH when either sshKey or sshPhrase is non-empty.
				if (sshKey.isEmpty() && sshPhrase.isEmpty()) {
					cloneRepository(repository, branch, username, password);
				} else {
					cloneSshRepository(repository, branch);
				}
				// Creates the reports subfolder that GitReporter later writes into at folder +
				// "/reports".
				String dashboardFolder = folder + "/reports";
				Utils.createDirectory(dashboardFolder);
				break;
			case VALID_FOLDER:
				System.out.println("Reseting Git Local Folder");
				// The hard reset discards local edits so the pull starts from a clean tree. Reset
				// failures are only printed, so the pull still runs; pull failures abort the
				// build.
				gitReset();
				System.out.println("Pulling from Git Repository");
				gitPull();
				break;
			case INCONSISTENT_FOLDER:
				throw new BuildException("Folder is used by another git repository.");
			default:
				throw new BuildException("Select a different folder.");
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			throw new BuildException(ex.getMessage());
		}

	}

	private void configureSession() throws Exception {
		final File sshFile = new File(sshKey);
		sshSessionFactory = new JschConfigSessionFactory() {

			@Override
			public void configure(OpenSshConfig.Host host, Session session) {
				if (!sshPhrase.isEmpty()) {
					session.setPassword(sshPhrase);
				}

			}

			@Override
			protected JSch createDefaultJSch(FS fs) throws JSchException {
				JSch defaultJSch = super.createDefaultJSch(fs);
				if (!sshPhrase.isEmpty()) {
					// Registers the private key file at sshKey, resolved to an absolute path, with
					// the passphrase when one is configured.
					defaultJSch.addIdentity(sshFile.getAbsolutePath(), sshPhrase);
				} else {
					defaultJSch.addIdentity(sshFile.getAbsolutePath());
				}
				return defaultJSch;
			}
		};
	}

	/**
	 * Stores the provider in upcp as well as using it for the clone; JGit failures surface as a
	 * BuildException carrying their message.
	 */
	private void cloneRepository(String repository, String branch, String username, String password) {
		try {
			upcp = new UsernamePasswordCredentialsProvider(username, password);
			Git.cloneRepository().setURI(repository).setDirectory(new File(folder)).setBranch(branch)
					.setCredentialsProvider(upcp).call();
		} catch (Exception e) {
			throw new BuildException(e.getMessage());
		}
	}

	private void cloneSshRepository(String repository, String branch) throws Exception {
		CloneCommand cloneCommand = Git.cloneRepository();
		cloneCommand.setURI(repository).setDirectory(new File(folder)).setBranch(branch);

		// Unlike tcc, this callback casts every transport to SshTransport, so it only fits SSH
		// repository URLs.
		cloneCommand.setTransportConfigCallback(new TransportConfigCallback() {
			@Override
			public void configure(Transport transport) {
				SshTransport sshTransport = (SshTransport) transport;
				sshTransport.setSshSessionFactory(sshSessionFactory);
			}
		});

		cloneCommand.call();
	}

	private void gitReset() throws IOException, GitAPIException {
		File directory = new File(folder);
		if (directory.exists() && directory.isDirectory()) {

			// Opens folder/.git directly; the finally block closes both the Git wrapper and the
			// repository whether the reset succeeds or not.
			FileRepository localRepo = new FileRepository(folder + "/.git");
			Git git = new Git(localRepo);
			try {
				git.reset().setMode(ResetCommand.ResetType.HARD).call();
			} catch (Throwable e) {
				e.printStackTrace();
				return;
			} finally {
				git.close();
				localRepo.close();
			}
		} else {
			throw new BuildException("Folder [" + folder + "] doesn't exists.");
		}

	}

	private void gitPull() throws IOException, GitAPIException {
		File directory = new File(folder);
		if (directory.exists() && directory.isDirectory()) {

			FileRepository localRepo = new FileRepository(folder + "/.git");
			Git git = new Git(localRepo);
			try {
				// SSH pulls use JGit's default pull mode, while username/password pulls rebase
				// local commits onto the fetched branch.
				if (isSSH) {
					git.pull().setTransportConfigCallback(tcc).call();
				} else {
					git.pull().setRebase(true).setCredentialsProvider(upcp).call();
				}
			} catch (Throwable e) {
				e.printStackTrace();
				throw new BuildException(e.getMessage(), e);
			} finally {
				git.close();
				localRepo.close();
			}
		} else {
			throw new BuildException("Folder [" + folder + "] doesn't exists.");
		}

	}

	/**
	 * Path to the JSON file holding username, repository and the optional password, sshKey,
	 * sshPhrase and branch, relative to the project base directory.
	 */
	private String credentials;

	public void setCredentials(String credentials) {
		this.credentials = credentials;
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}
}
