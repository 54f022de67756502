/*
 * Maps the HashcodeReference table, an id-to-label pair, as a JPA entity that JAXB can marshal,
 * with named queries to fetch every row or to look one up by id or by exact label.
 */
package com.peldaria.utp.persistence.entitites;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlRootElement;

@Entity
@Table(name = "HashcodeReference")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "HashcodeReference.findAll", query = "SELECT h FROM HashcodeReference h"),
    @NamedQuery(name = "HashcodeReference.findByHashcodeID", query = "SELECT h FROM HashcodeReference h WHERE h.hashcodeID = :hashcodeID"),
    @NamedQuery(name = "HashcodeReference.findByLabel", query = "SELECT h FROM HashcodeReference h WHERE h.label = :label")})
public class HashcodeReference implements Serializable {
    private static final long serialVersionUID = 1L;
    // No generator is declared, so the id must be assigned before persisting; it is the only field
    // hashCode and equals use.
    @Id
    @Basic(optional = false)
    @Column(name = "HashcodeID")
    private Integer hashcodeID;
    // Non-optional, so a label must be set before flush; the two-argument constructor fills both
    // required columns at once.
    @Basic(optional = false)
    @Column(name = "Label")
    private String label;

    public HashcodeReference() {
    }

    public HashcodeReference(Integer hashcodeID) {
        this.hashcodeID = hashcodeID;
    }

    public HashcodeReference(Integer hashcodeID, String label) {
        this.hashcodeID = hashcodeID;
        this.label = label;
    }

    public Integer getHashcodeID() {
        return hashcodeID;
    }

    public void setHashcodeID(Integer hashcodeID) {
        this.hashcodeID = hashcodeID;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // Yields the id's hash, or 0 while unset; for id 9 the result is 9.
        hash += (hashcodeID != null ? hashcodeID.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof HashcodeReference)) {
            return false;
        }
        HashcodeReference other = (HashcodeReference) object;
        // Ids 3 and 3 match and null against 3 fails; two unset ids fall through to true, so
        // unsaved instances count as equal.
        if ((this.hashcodeID == null && other.hashcodeID != null) || (this.hashcodeID != null && !this.hashcodeID.equals(other.hashcodeID))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "com.peldaria.utp.persistence.entitites.HashcodeReference[ hashcodeID=" + hashcodeID + " ]";
    }
    
}
