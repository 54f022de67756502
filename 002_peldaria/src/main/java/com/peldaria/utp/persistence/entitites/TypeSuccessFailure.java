/*
 * Maps a row of the TypeSuccessFailure table to a JPA entity holding a pair of int counters,
 * Success and Failure, for one SummaryAttribute. The entity shares its primary key with that
 * SummaryAttribute: ElementEntryID is both the id and the join column to AttributeEntryID, so each
 * attribute entry has at most one pair. The id field writes that column, and the association only
 * reads it. Named queries find rows by key or by an exact success or failure value. Equality and
 * hashing depend only on the key.
 */
package com.peldaria.utp.persistence.entitites;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlRootElement;

@Entity
@Table(name = "TypeSuccessFailure")
@XmlRootElement
@NamedQueries({
    // findBySuccess and findByFailure each filter on one counter only. Matching both values at
    // once needs a separate query.
    @NamedQuery(name = "TypeSuccessFailure.findAll", query = "SELECT t FROM TypeSuccessFailure t"),
    @NamedQuery(name = "TypeSuccessFailure.findByElementEntryID", query = "SELECT t FROM TypeSuccessFailure t WHERE t.elementEntryID = :elementEntryID"),
    @NamedQuery(name = "TypeSuccessFailure.findBySuccess", query = "SELECT t FROM TypeSuccessFailure t WHERE t.success = :success"),
    @NamedQuery(name = "TypeSuccessFailure.findByFailure", query = "SELECT t FROM TypeSuccessFailure t WHERE t.failure = :failure")})
public class TypeSuccessFailure implements Serializable {
    private static final long serialVersionUID = 1L;
    // The key is not generated. The caller sets it to the AttributeEntryID of the SummaryAttribute
    // the counts belong to.
    @Id
    @Basic(optional = false)
    @Column(name = "ElementEntryID")
    private Integer elementEntryID;
    // Both counters are primitive ints. They start at 0 when the key-only or no-argument
    // constructor is used, and neither can hold null.
    @Basic(optional = false)
    @Column(name = "Success")
    private int success;
    @Basic(optional = false)
    @Column(name = "Failure")
    private int failure;
    // insertable and updatable are false because the id field already writes ElementEntryID. This
    // association is resolved from the key and does not set it.
    @JoinColumn(name = "ElementEntryID", referencedColumnName = "AttributeEntryID", insertable = false, updatable = false)
    @OneToOne(optional = false)
    private SummaryAttribute summaryAttribute;

    public TypeSuccessFailure() {
    }

    public TypeSuccessFailure(Integer elementEntryID) {
        this.elementEntryID = elementEntryID;
    }

    // The order is key, success count, then failure count. Swapping the two ints compiles without
    // error but stores them in the wrong columns.
    public TypeSuccessFailure(Integer elementEntryID, int success, int failure) {
        this.elementEntryID = elementEntryID;
        this.success = success;
        this.failure = failure;
    }

    public Integer getElementEntryID() {
        return elementEntryID;
    }

    public void setElementEntryID(Integer elementEntryID) {
        this.elementEntryID = elementEntryID;
    }

    public int getSuccess() {
        return success;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    public int getFailure() {
        return failure;
    }

    public void setFailure(int failure) {
        this.failure = failure;
    }

    public SummaryAttribute getSummaryAttribute() {
        return summaryAttribute;
    }

    public void setSummaryAttribute(SummaryAttribute summaryAttribute) {
        this.summaryAttribute = summaryAttribute;
    }

    @Override
    public int hashCode() {
        // Only the key contributes, so a null key hashes to 0 and key 5 hashes to 5 regardless of
        // the counters.
        int hash = 0;
        hash += (elementEntryID != null ? elementEntryID.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof TypeSuccessFailure)) {
            return false;
        }
        // Only elementEntryID is compared, so two instances with the same key and different counts
        // are equal.
        TypeSuccessFailure other = (TypeSuccessFailure) object;
        if ((this.elementEntryID == null && other.elementEntryID != null) || (this.elementEntryID != null && !this.elementEntryID.equals(other.elementEntryID))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Only the key is printed; the success and failure counts do not appear.
        return "com.peldaria.utp.persistence.entitites.TypeSuccessFailure[ elementEntryID=" + elementEntryID + " ]";
    }
    
}
