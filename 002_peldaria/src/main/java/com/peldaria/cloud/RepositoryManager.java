/*
 * Declares the operations of a repository client: a local folder and credentials are set, then
 * files are checked out, added, committed and updated.
 */
package com.peldaria.cloud;

import java.io.File;

public interface RepositoryManager {
    void setFolder(File homeFolder);
    void setCrendentials(String url, String user, String password);
    void checkout();
    void addFile(File fileName);
    void commitFile(File fileName);
    void update();
}
