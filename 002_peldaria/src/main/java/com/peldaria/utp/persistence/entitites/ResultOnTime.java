/*
 * Stores a result taken at an integer offset for one SummaryElement, as a JPA entity with a
 * generated id that JAXB can marshal. It owns a cascaded collection of SummaryAttribute rows, each
 * pointing back through its resultOnTime field. Equality and hashing use only the id.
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
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@Entity
@Table(name = "ResultOnTime")
@XmlRootElement
@NamedQueries({
    // findByOffset matches the exact int bound to the named parameter offset.
    @NamedQuery(name = "ResultOnTime.findAll", query = "SELECT r FROM ResultOnTime r"),
    @NamedQuery(name = "ResultOnTime.findByResultOnTimeID", query = "SELECT r FROM ResultOnTime r WHERE r.resultOnTimeID = :resultOnTimeID"),
    @NamedQuery(name = "ResultOnTime.findByOffset", query = "SELECT r FROM ResultOnTime r WHERE r.offset = :offset")})
public class ResultOnTime implements Serializable {
    private static final long serialVersionUID = 1L;
    // GenerationType.AUTO leaves the key strategy to the provider, so the id is null until persist
    // or flush.
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    @Basic(optional = false)
    @Column(name = "ResultOnTimeID")
    private Integer resultOnTimeID;
    // A primitive int, so it is never null: a new instance holds 0 until it is set, and the
    // one-argument constructor leaves it at 0.
    @Basic(optional = false)
    @Column(name = "Offset")
    private int offset;
    // mappedBy puts the foreign key on the SummaryAttribute side, so a child is linked only once
    // its resultOnTime is set. CascadeType.ALL carries persist, merge, remove and refresh to the
    // listed attributes.
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "resultOnTime")
    private List<SummaryAttribute> summaryAttributeList;
    // Non-optional, so a SummaryElement must be set before flush.
    @JoinColumn(name = "SummaryElement", referencedColumnName = "SummaryElementID")
    @ManyToOne(optional = false)
    private SummaryElement summaryElement;

    public ResultOnTime() {
    }

    public ResultOnTime(Integer resultOnTimeID) {
        this.resultOnTimeID = resultOnTimeID;
    }

    public ResultOnTime(Integer resultOnTimeID, int offset) {
        this.resultOnTimeID = resultOnTimeID;
        this.offset = offset;
    }

    public Integer getResultOnTimeID() {
        return resultOnTimeID;
    }

    public void setResultOnTimeID(Integer resultOnTimeID) {
        this.resultOnTimeID = resultOnTimeID;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    // Hidden from JAXB, so marshalled XML carries no attributes; the list is null on a new
    // instance until set.
    @XmlTransient
    public List<SummaryAttribute> getSummaryAttributeList() {
        return summaryAttributeList;
    }

    public void setSummaryAttributeList(List<SummaryAttribute> summaryAttributeList) {
        this.summaryAttributeList = summaryAttributeList;
    }

    public SummaryElement getSummaryElement() {
        return summaryElement;
    }

    public void setSummaryElement(SummaryElement summaryElement) {
        this.summaryElement = summaryElement;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // The id's hash, or 0 while unset; id 15 gives 15.
        hash += (resultOnTimeID != null ? resultOnTimeID.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof ResultOnTime)) {
            return false;
        }
        ResultOnTime other = (ResultOnTime) object;
        // Two unsaved instances with null ids fall through to true.
        if ((this.resultOnTimeID == null && other.resultOnTimeID != null) || (this.resultOnTimeID != null && !this.resultOnTimeID.equals(other.resultOnTimeID))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "com.peldaria.utp.persistence.entitites.ResultOnTime[ resultOnTimeID=" + resultOnTimeID + " ]";
    }
    
}
