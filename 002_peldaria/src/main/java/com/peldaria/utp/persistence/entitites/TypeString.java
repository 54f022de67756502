/*
 * Maps a row of the TypeString table to a JPA entity that stores one String value for a
 * SummaryAttribute. The entity shares its primary key with that SummaryAttribute: ElementEntryID
 * is both the id and the join column to AttributeEntryID, so there is at most one string per
 * attribute entry. The id field writes that column, and the association is read-only. Named
 * queries find rows by key or by exact content. Equality and hashing use only the key.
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
@Table(name = "TypeString")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "TypeString.findAll", query = "SELECT t FROM TypeString t"),
    @NamedQuery(name = "TypeString.findByElementEntryID", query = "SELECT t FROM TypeString t WHERE t.elementEntryID = :elementEntryID"),
    @NamedQuery(name = "TypeString.findByContent", query = "SELECT t FROM TypeString t WHERE t.content = :content")})
public class TypeString implements Serializable {
    private static final long serialVersionUID = 1L;
    // The key is supplied by the caller, not generated. It has to match the AttributeEntryID of
    // the owning SummaryAttribute because the column is also the join column.
    @Id
    @Basic(optional = false)
    @Column(name = "ElementEntryID")
    private Integer elementEntryID;
    // optional = false is a mapping hint only. The Java field can still be null until set, because
    // it is a reference type, unlike the primitive contents of the numeric entities.
    @Basic(optional = false)
    @Column(name = "Content")
    private String content;
    // insertable and updatable are false because ElementEntryID is written through the id field.
    // Assigning this association alone does not set or change the key.
    @JoinColumn(name = "ElementEntryID", referencedColumnName = "AttributeEntryID", insertable = false, updatable = false)
    @OneToOne(optional = false)
    private SummaryAttribute summaryAttribute;

    public TypeString() {
    }

    public TypeString(Integer elementEntryID) {
        this.elementEntryID = elementEntryID;
    }

    // The association to SummaryAttribute is not set here and must be assigned separately.
    public TypeString(Integer elementEntryID, String content) {
        this.elementEntryID = elementEntryID;
        this.content = content;
    }

    public Integer getElementEntryID() {
        return elementEntryID;
    }

    public void setElementEntryID(Integer elementEntryID) {
        this.elementEntryID = elementEntryID;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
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
        // Only the key feeds the hash, so a null key gives 0 and key 3 gives 3, whatever the
        // content.
        int hash = 0;
        hash += (elementEntryID != null ? elementEntryID.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof TypeString)) {
            return false;
        }
        // The keys decide equality, so two instances with the same key but different strings count
        // as equal.
        TypeString other = (TypeString) object;
        if ((this.elementEntryID == null && other.elementEntryID != null) || (this.elementEntryID != null && !this.elementEntryID.equals(other.elementEntryID))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "com.peldaria.utp.persistence.entitites.TypeString[ elementEntryID=" + elementEntryID + " ]";
    }
    
}
