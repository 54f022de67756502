/*
 * Maps a row of the TypeLong table to a JPA entity that stores one long value for a
 * SummaryAttribute. The entity shares its primary key with that SummaryAttribute: the
 * ElementEntryID column is both the id and the join column to AttributeEntryID, so there is at
 * most one row per attribute entry. Only the id field writes that column, and the association is
 * read from it. Named queries find rows by key or by exact content. Equality and hashing depend
 * only on the key.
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
@Table(name = "TypeLong")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "TypeLong.findAll", query = "SELECT t FROM TypeLong t"),
    @NamedQuery(name = "TypeLong.findByElementEntryID", query = "SELECT t FROM TypeLong t WHERE t.elementEntryID = :elementEntryID"),
    @NamedQuery(name = "TypeLong.findByContent", query = "SELECT t FROM TypeLong t WHERE t.content = :content")})
public class TypeLong implements Serializable {
    private static final long serialVersionUID = 1L;
    // The key is not generated. The caller must set it to the AttributeEntryID of the
    // SummaryAttribute this value belongs to, because the same column is also the join column
    // below.
    @Id
    @Basic(optional = false)
    @Column(name = "ElementEntryID")
    private Integer elementEntryID;
    // A primitive long, so it defaults to 0 and never holds null.
    @Basic(optional = false)
    @Column(name = "Content")
    private long content;
    // insertable and updatable are false because the id field already maps ElementEntryID. Setting
    // only this field does not store or change the key; elementEntryID must match it.
    @JoinColumn(name = "ElementEntryID", referencedColumnName = "AttributeEntryID", insertable = false, updatable = false)
    @OneToOne(optional = false)
    private SummaryAttribute summaryAttribute;

    public TypeLong() {
    }

    public TypeLong(Integer elementEntryID) {
        this.elementEntryID = elementEntryID;
    }

    // This constructor fills the key and content but leaves summaryAttribute unset, even though
    // that association is declared non-optional.
    public TypeLong(Integer elementEntryID, long content) {
        this.elementEntryID = elementEntryID;
        this.content = content;
    }

    public Integer getElementEntryID() {
        return elementEntryID;
    }

    public void setElementEntryID(Integer elementEntryID) {
        this.elementEntryID = elementEntryID;
    }

    public long getContent() {
        return content;
    }

    public void setContent(long content) {
        this.content = content;
    }

    public SummaryAttribute getSummaryAttribute() {
        return summaryAttribute;
    }

    public void setSummaryAttribute(SummaryAttribute summaryAttribute) {
        this.summaryAttribute = summaryAttribute;
    }

    @Override
    public int hashCode() {
        // The hash is the Integer hash of the key, or 0 when the key is null. For example, key 15
        // hashes to 15.
        int hash = 0;
        hash += (elementEntryID != null ? elementEntryID.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof TypeLong)) {
            return false;
        }
        // Only elementEntryID is compared, so two instances with the same key and different
        // content are equal.
        TypeLong other = (TypeLong) object;
        if ((this.elementEntryID == null && other.elementEntryID != null) || (this.elementEntryID != null && !this.elementEntryID.equals(other.elementEntryID))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "com.peldaria.utp.persistence.entitites.TypeLong[ elementEntryID=" + elementEntryID + " ]";
    }
    
}
