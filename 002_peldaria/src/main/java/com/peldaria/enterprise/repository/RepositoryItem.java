/*
 * Describes one node of a repository tree: its name, author, links, type, timestamps and child
 * nodes, plus a text form for display.
 */
package com.peldaria.enterprise.repository;

import java.util.Date;
import java.util.List;

public class RepositoryItem {
    public String name;
    public String author;
    public String link;
    public String parentLink;
    /**
     * if its a file, the file extension.
     */
    public String fileType;
    /**
     * Type of file.
     * @see ItemType
     */
    public ItemType type;
    /**
     * Creation date of the file.
     */
    public Date creation;
    /**
     * Update date of the file.
     */
    public Date update;
    public List<RepositoryItem> children;


    public enum ItemType {Scenario, Resource, Folder}

    /**
     * Enum valueOf matches exactly and is case-sensitive: "Folder" gives Folder, "folder" throws
     * IllegalArgumentException and null throws NullPointerException.
     */
    public static ItemType getType(String type) {
        return ItemType.valueOf(type);
    }

    @Deprecated
    public ItemType item;
    @Deprecated
    public int id;


    /**
     * Returns only the name, so the result is null when name is unset.
     */
    public String toString() {
        return name;
    }

    /**
     * Appends each field on its own line to sb and returns that same buffer; when child is true, a
     * tab follows every newline to indent the entry.
     */
    private StringBuffer toString(StringBuffer sb, boolean child) {
        String space = "\n";
        if (child) {
            space += "\t";
        }
        sb.append(space + "Name:" + this.name);
        sb.append(space + " Link:" + this.link);
        sb.append(space + " Author:" + this.author);
        sb.append(space + " Parent Link:" + this.parentLink);
        sb.append(space + " ItemType:" + this.type);
        sb.append(space + " Creation:" + this.creation);
        sb.append(space + " Update:" + this.update);
        sb.append(space + " Update:" + this.update);
      
        return sb;
    }



}
