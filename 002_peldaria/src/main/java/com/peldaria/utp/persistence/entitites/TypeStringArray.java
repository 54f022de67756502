/*
 * Maps a row of the TypeStringArray table to a JPA entity that links a SummaryAttribute to a
 * Definition and stores an int Count with that link. Both links are many-to-one, and the key is
 * generated. As a result, one SummaryAttribute can have many rows, each referencing a Definition
 * through the Content column rather than holding text itself. Named queries find rows by generated
 * key or by exact count. Equality and hashing rest on the key alone, which is null until the
 * provider assigns it.
 */
package com.peldaria.utp.persistence.entitites;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlRootElement;

@Entity
@Table(name = "TypeStringArray")
@XmlRootElement
@NamedQueries({
    // The parameter names :typeStringOnTimeID and :count must match the ones callers pass to
    // setParameter.
    @NamedQuery(name = "TypeStringArray.findAll", query = "SELECT t FROM TypeStringArray t"),
    @NamedQuery(name = "TypeStringArray.findByTypeStringOnTimeID", query = "SELECT t FROM TypeStringArray t WHERE t.typeStringOnTimeID = :typeStringOnTimeID"),
    @NamedQuery(name = "TypeStringArray.findByCount", query = "SELECT t FROM TypeStringArray t WHERE t.count = :count")})
public class TypeStringArray implements Serializable {
    private static final long serialVersionUID = 1L;
    // GenerationType.AUTO lets the provider choose the generation strategy. It fills in this key
    // when the entity is persisted, so new instances normally start with null.
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    @Basic(optional = false)
    @Column(name = "TypeStringOnTimeID")
    private Integer typeStringOnTimeID;
    // A primitive int, so it defaults to 0 and findByCount can never match a null count.
    @Basic(optional = false)
    @Column(name = "Count")
    private int count;
    // This side owns the AttributeEntry column and writes it from this field. The link is
    // many-to-one, so several rows can share one SummaryAttribute.
    @JoinColumn(name = "AttributeEntry", referencedColumnName = "AttributeEntryID")
    @ManyToOne(optional = false)
    private SummaryAttribute attributeEntry;
    // Despite its name, this field is an association: the Content column stores a DefinitionID,
    // and optional = false declares that every row references a Definition.
    @JoinColumn(name = "Content", referencedColumnName = "DefinitionID")
    @ManyToOne(optional = false)
    private Definition content;

    public TypeStringArray() {
    }

    public TypeStringArray(Integer typeStringOnTimeID) {
        this.typeStringOnTimeID = typeStringOnTimeID;
    }

    // Sets key and count but neither association. Both are non-optional and must be assigned
    // before persisting.
    public TypeStringArray(Integer typeStringOnTimeID, int count) {
        this.typeStringOnTimeID = typeStringOnTimeID;
        this.count = count;
    }

    public Integer getTypeStringOnTimeID() {
        return typeStringOnTimeID;
    }

    public void setTypeStringOnTimeID(Integer typeStringOnTimeID) {
        this.typeStringOnTimeID = typeStringOnTimeID;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public SummaryAttribute getAttributeEntry() {
        return attributeEntry;
    }

    public void setAttributeEntry(SummaryAttribute attributeEntry) {
        this.attributeEntry = attributeEntry;
    }

    public Definition getContent() {
        return content;
    }

    public void setContent(Definition content) {
        this.content = content;
    }

    @Override
    public int hashCode() {
        // The hash is derived only from the key, for example 21 for key 21 and 0 while the key is
        // null. The count and both associations are ignored.
        int hash = 0;
        hash += (typeStringOnTimeID != null ? typeStringOnTimeID.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof TypeStringArray)) {
            return false;
        }
        // Equality compares typeStringOnTimeID only, so rows with the same key but different count
        // or content are equal.
        TypeStringArray other = (TypeStringArray) object;
        if ((this.typeStringOnTimeID == null && other.typeStringOnTimeID != null) || (this.typeStringOnTimeID != null && !this.typeStringOnTimeID.equals(other.typeStringOnTimeID))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // The output shows only the key and does not touch either lazy association.
        return "com.peldaria.utp.persistence.entitites.TypeStringArray[ typeStringOnTimeID=" + typeStringOnTimeID + " ]";
    }
    
}
