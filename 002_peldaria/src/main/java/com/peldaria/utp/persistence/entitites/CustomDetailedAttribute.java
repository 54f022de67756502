/*
 * Maps the CustomDetailedAttribute table. Each row links one DetailedElement, one
 * DetailedElementAttribute and one Definition used as its type, each through a required
 * many-to-one foreign key. The key is not generated, so the caller supplies customAttributeID
 * through the constructor or setter before persisting. As in the other entities here, equals and
 * hashCode compare only that key.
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
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlRootElement;

@Entity
@Table(name = "CustomDetailedAttribute")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "CustomDetailedAttribute.findAll", query = "SELECT c FROM CustomDetailedAttribute c"),
    @NamedQuery(name = "CustomDetailedAttribute.findByCustomAttributeID", query = "SELECT c FROM CustomDetailedAttribute c WHERE c.customAttributeID = :customAttributeID")})
public class CustomDetailedAttribute implements Serializable {
    private static final long serialVersionUID = 1L;
    // There is no GeneratedValue here, so the value passed to the constructor or setter is the
    // stored primary key as given.
    @Id
    @Basic(optional = false)
    @Column(name = "CustomAttributeID")
    private Integer customAttributeID;
    // The DetailedElement column stores the referenced row's DetailedElementID, and optional=false
    // declares this link required.
    @JoinColumn(name = "DetailedElement", referencedColumnName = "DetailedElementID")
    @ManyToOne(optional = false)
    private DetailedElement detailedElement;
    // Points at the attribute definition row by DetailedElementAttributeID; this link is also
    // required.
    @JoinColumn(name = "DetailedElementAttribute", referencedColumnName = "DetailedElementAttributeID")
    @ManyToOne(optional = false)
    private DetailedElementAttribute detailedElementAttribute;
    // Although the field is named type, it maps the Type column to a Definition row by
    // DefinitionID, not to a Java type.
    @JoinColumn(name = "Type", referencedColumnName = "DefinitionID")
    @ManyToOne(optional = false)
    private Definition type;

    public CustomDetailedAttribute() {
    }

    public CustomDetailedAttribute(Integer customAttributeID) {
        this.customAttributeID = customAttributeID;
    }

    public Integer getCustomAttributeID() {
        return customAttributeID;
    }

    public void setCustomAttributeID(Integer customAttributeID) {
        this.customAttributeID = customAttributeID;
    }

    public DetailedElement getDetailedElement() {
        return detailedElement;
    }

    public void setDetailedElement(DetailedElement detailedElement) {
        this.detailedElement = detailedElement;
    }

    public DetailedElementAttribute getDetailedElementAttribute() {
        return detailedElementAttribute;
    }

    public void setDetailedElementAttribute(DetailedElementAttribute detailedElementAttribute) {
        this.detailedElementAttribute = detailedElementAttribute;
    }

    public Definition getType() {
        return type;
    }

    public void setType(Definition type) {
        this.type = type;
    }

    // Returns the key's hash, or 0 while the key is null, so equal keys always give equal hashes
    // as equals requires.
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (customAttributeID != null ? customAttributeID.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof CustomDetailedAttribute)) {
            return false;
        }
        CustomDetailedAttribute other = (CustomDetailedAttribute) object;
        // Traced: keys 3 and 3 are equal, 3 and 4 are not, and an unset key equals only another
        // unset key.
        if ((this.customAttributeID == null && other.customAttributeID != null) || (this.customAttributeID != null && !this.customAttributeID.equals(other.customAttributeID))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "com.peldaria.utp.persistence.entitites.CustomDetailedAttribute[ customAttributeID=" + customAttributeID + " ]";
    }
    
}
