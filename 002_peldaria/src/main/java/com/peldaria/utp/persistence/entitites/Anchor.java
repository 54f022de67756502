/*
 * Maps the Anchor table to a JPA entity that JAXB can also marshal as an XML root element. An
 * Anchor holds a generated integer key and three inverse one-to-many lists of DetailedElement,
 * UTPScenarioExecution and SummaryElement rows. Each child's own anchor field owns the foreign key
 * back to this row. Equality, hashing and the text form depend on the key alone, so they change
 * once the provider assigns it on persist.
 */
package com.peldaria.utp.persistence.entitites;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@Entity
@Table(name = "Anchor")
@XmlRootElement
@NamedQueries({
    // JPA looks these queries up by their string names through createNamedQuery, so a rename is
    // caught only at run time.
    @NamedQuery(name = "Anchor.findAll", query = "SELECT a FROM Anchor a"),
    @NamedQuery(name = "Anchor.findByAnchorID", query = "SELECT a FROM Anchor a WHERE a.anchorID = :anchorID")})
public class Anchor implements Serializable {
     
    private static final long serialVersionUID = 1L;
    // With AUTO generation the provider picks the key strategy and fills this field on persist, so
    // a new Anchor needs no ID set.
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    @Basic(optional = false)
    @Column(name = "AnchorID")
    private Integer anchorID;
    // Cascade ALL means persisting, merging or removing this Anchor does the same to each
    // DetailedElement in the list. Adding to the list does not write the link itself, because the
    // child's anchor field controls the foreign key.
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "anchor")
    private List<DetailedElement> detailedElementList;
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "anchor")
    private List<UTPScenarioExecution> uTPScenarioExecutionList;
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "anchor")
    private List<SummaryElement> summaryElementList;

    public Anchor() {
    }

    public Anchor(Integer anchorID) {
        this.anchorID = anchorID;
    }

    public Integer getAnchorID() {
        return anchorID;
    }

    public void setAnchorID(Integer anchorID) {
        this.anchorID = anchorID;
    }

    // XmlTransient keeps this list out of the Anchor's XML form; the same holds for the other two
    // lists.
    @XmlTransient
    public List<DetailedElement> getDetailedElementList() {
        return detailedElementList;
    }

    public void setDetailedElementList(List<DetailedElement> detailedElementList) {
        this.detailedElementList = detailedElementList;
    }

    @XmlTransient
    public List<UTPScenarioExecution> getUTPScenarioExecutionList() {
        return uTPScenarioExecutionList;
    }

    public void setUTPScenarioExecutionList(List<UTPScenarioExecution> uTPScenarioExecutionList) {
        this.uTPScenarioExecutionList = uTPScenarioExecutionList;
    }

    @XmlTransient
    public List<SummaryElement> getSummaryElementList() {
        return summaryElementList;
    }

    public void setSummaryElementList(List<SummaryElement> summaryElementList) {
        this.summaryElementList = summaryElementList;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        hash += (anchorID != null ? anchorID.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Anchor)) {
            return false;
        }
        Anchor other = (Anchor) object;
        // Traced: IDs 5 and 5 give true, 5 and 7 false, null and 5 false, and null and null true.
        if ((this.anchorID == null && other.anchorID != null) || (this.anchorID != null && !this.anchorID.equals(other.anchorID))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "com.peldaria.utp.persistence.entitites.Anchor[ anchorID=" + anchorID + " ]";
    }
    
}
