/*
 * Maps a row of the TypeIntArray table to a JPA entity that holds one int value in Content and
 * links it to a SummaryAttribute through the AttributeEntry foreign key. The key is generated and
 * the link is many-to-one, so several rows can point at the same SummaryAttribute, each with its
 * own int. The named queries find rows by key or by exact content. Equality and hashing use only
 * the key, so they can tell rows apart only after the provider has assigned it. XmlRootElement
 * lets JAXB marshal an instance as a root element.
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
@Table(name = "TypeIntArray")
@XmlRootElement
@NamedQueries({
    // Callers look these up by name through createNamedQuery. The parameter name passed to
    // setParameter must match the :name used in the query text.
    @NamedQuery(name = "TypeIntArray.findAll", query = "SELECT t FROM TypeIntArray t"),
    @NamedQuery(name = "TypeIntArray.findByTypeDoubleOnTimeID", query = "SELECT t FROM TypeIntArray t WHERE t.typeDoubleOnTimeID = :typeDoubleOnTimeID"),
    @NamedQuery(name = "TypeIntArray.findByContent", query = "SELECT t FROM TypeIntArray t WHERE t.content = :content")})
public class TypeIntArray implements Serializable {
    private static final long serialVersionUID = 1L;
    // With GenerationType.AUTO the provider picks the generation strategy and assigns this key on
    // persist; until then it is null unless set by hand.
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    @Basic(optional = false)
    @Column(name = "TypeDoubleOnTimeID")
    private Integer typeDoubleOnTimeID;
    // Because this is a primitive int, it reads 0 until set and can never hold null.
    @Basic(optional = false)
    @Column(name = "Content")
    private int content;
    // This side owns the link and writes the AttributeEntry column from this field; optional =
    // false declares that every row has a SummaryAttribute.
    @JoinColumn(name = "AttributeEntry", referencedColumnName = "AttributeEntryID")
    @ManyToOne(optional = false)
    private SummaryAttribute attributeEntry;

    public TypeIntArray() {
    }

    public TypeIntArray(Integer typeDoubleOnTimeID) {
        this.typeDoubleOnTimeID = typeDoubleOnTimeID;
    }

    // The attributeEntry association stays unset here, so it has to be assigned before the entity
    // is persisted.
    public TypeIntArray(Integer typeDoubleOnTimeID, int content) {
        this.typeDoubleOnTimeID = typeDoubleOnTimeID;
        this.content = content;
    }

    public Integer getTypeDoubleOnTimeID() {
        return typeDoubleOnTimeID;
    }

    public void setTypeDoubleOnTimeID(Integer typeDoubleOnTimeID) {
        this.typeDoubleOnTimeID = typeDoubleOnTimeID;
    }

    public int getContent() {
        return content;
    }

    public void setContent(int content) {
        this.content = content;
    }

    public SummaryAttribute getAttributeEntry() {
        return attributeEntry;
    }

    public void setAttributeEntry(SummaryAttribute attributeEntry) {
        this.attributeEntry = attributeEntry;
    }

    @Override
    public int hashCode() {
        // The hash comes only from the key, which keeps it consistent with equals. A null key
        // hashes to 0, and key 42 hashes to 42 because Integer.hashCode returns the value itself.
        int hash = 0;
        hash += (typeDoubleOnTimeID != null ? typeDoubleOnTimeID.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof TypeIntArray)) {
            return false;
        }
        // Only the keys are compared; content and attributeEntry play no part, so two instances
        // with key 7 are equal even when their contents differ.
        TypeIntArray other = (TypeIntArray) object;
        if ((this.typeDoubleOnTimeID == null && other.typeDoubleOnTimeID != null) || (this.typeDoubleOnTimeID != null && !this.typeDoubleOnTimeID.equals(other.typeDoubleOnTimeID))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Only the key appears in the output, which keeps the lazy association from being loaded
        // just to print the entity.
        return "com.peldaria.utp.persistence.entitites.TypeIntArray[ typeDoubleOnTimeID=" + typeDoubleOnTimeID + " ]";
    }
    
}
