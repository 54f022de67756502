/*
 * Maps one row of the FailSummaryElement table as a JPA entity that JAXB can also marshal. Each
 * row ties a failure summary to three things: the SummaryElement that shares its key, the
 * Definition describing the failure, and a parent SummaryElement. The key column FailureElementID
 * is also the join column to SummaryElement, so the id field decides what is written. Identity,
 * hashing and printing all rest on that id alone.
 */
package com.peldaria.utp.persistence.entitites;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlRootElement;

@Entity
@Table(name = "FailSummaryElement")
@XmlRootElement
@NamedQueries({
    // These names are looked up through the EntityManager; the second query binds the named
    // parameter failureElementID.
    @NamedQuery(name = "FailSummaryElement.findAll", query = "SELECT f FROM FailSummaryElement f"),
    @NamedQuery(name = "FailSummaryElement.findByFailureElementID", query = "SELECT f FROM FailSummaryElement f WHERE f.failureElementID = :failureElementID")})
public class FailSummaryElement implements Serializable {
    private static final long serialVersionUID = 1L;
    // No generator is declared, so the caller assigns the id before persisting; set it to the
    // linked SummaryElement's SummaryElementID.
    @Id
    @Basic(optional = false)
    @Column(name = "FailureElementID")
    private Integer failureElementID;
    // Shares the key column and is neither insertable nor updatable, so this link is read-only:
    // setting it never changes the stored key.
    @JoinColumn(name = "FailureElementID", referencedColumnName = "SummaryElementID", insertable = false, updatable = false)
    @OneToOne(optional = false)
    private SummaryElement summaryElement;
    // Both many-to-one links are non-optional, so failure and failureParent must be set before
    // flush.
    @JoinColumn(name = "Failure", referencedColumnName = "DefinitionID")
    @ManyToOne(optional = false)
    private Definition failure;
    @JoinColumn(name = "FailureParent", referencedColumnName = "SummaryElementID")
    @ManyToOne(optional = false)
    private SummaryElement failureParent;

    public FailSummaryElement() {
    }

    public FailSummaryElement(Integer failureElementID) {
        this.failureElementID = failureElementID;
    }

    public Integer getFailureElementID() {
        return failureElementID;
    }

    public void setFailureElementID(Integer failureElementID) {
        this.failureElementID = failureElementID;
    }

    public SummaryElement getSummaryElement() {
        return summaryElement;
    }

    public void setSummaryElement(SummaryElement summaryElement) {
        this.summaryElement = summaryElement;
    }

    public Definition getFailure() {
        return failure;
    }

    public void setFailure(Definition failure) {
        this.failure = failure;
    }

    public SummaryElement getFailureParent() {
        return failureParent;
    }

    public void setFailureParent(SummaryElement failureParent) {
        this.failureParent = failureParent;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // Returns the id's hash, or 0 while unset; id 12 gives 12. Changing the id while the
        // object sits in a hash-based set or map leaves it in the wrong bucket.
        hash += (failureElementID != null ? failureElementID.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof FailSummaryElement)) {
            return false;
        }
        FailSummaryElement other = (FailSummaryElement) object;
        // The instanceof test already turned away null and other types; ids 4 and 4 give true,
        // null against 4 gives false, and two null ids fall through to true.
        if ((this.failureElementID == null && other.failureElementID != null) || (this.failureElementID != null && !this.failureElementID.equals(other.failureElementID))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "com.peldaria.utp.persistence.entitites.FailSummaryElement[ failureElementID=" + failureElementID + " ]";
    }
}
