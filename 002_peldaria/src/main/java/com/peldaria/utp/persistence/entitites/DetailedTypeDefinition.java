/*
 * JPA entity storing a value of one DetailedElementAttribute that refers to a Definition row, in
 * the DetailedTypeDefinition table. It shares its primary key with the attribute:
 * DetailedElementAttributeID is both key and foreign key, and only the key field writes it. The
 * referenced Definition is required and owned here through the Definition column. Identity rests
 * on the key alone.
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

/**
 * The named queries return every row, or the row for one attribute key; none searches by the
 * referenced Definition.
 */
@Entity
@Table(name = "DetailedTypeDefinition")
@XmlRootElement
@NamedQueries({@NamedQuery(name = "DetailedTypeDefinition.findAll", query = "SELECT d FROM DetailedTypeDefinition d"), @NamedQuery(name = "DetailedTypeDefinition.findByDetailedElementAttributeID", query = "SELECT d FROM DetailedTypeDefinition d WHERE d.detailedElementAttributeID = :detailedElementAttributeID")})
public class DetailedTypeDefinition implements Serializable {
    private static final long serialVersionUID = 1L;
    // The key is copied from the owning attribute and must be set before persist.
    @Id
    @Basic(optional = false)
    @Column(name = "DetailedElementAttributeID")
    private Integer detailedElementAttributeID;
    // Read-only join over the key column, so the key field and this reference must both be set to
    // the same attribute.
    @JoinColumn(name = "DetailedElementAttributeID", referencedColumnName = "DetailedElementAttributeID", insertable = false, updatable = false)
    @OneToOne(optional = false)
    private DetailedElementAttribute detailedElementAttribute;
    // Owning many-to-one: the Definition column stores the referenced DefinitionID. Several
    // attribute values may point at one Definition, and the link is required.
    @JoinColumn(name = "Definition", referencedColumnName = "DefinitionID")
    @ManyToOne(optional = false)
    private Definition definition;

    public DetailedTypeDefinition() {
    }

    // No constructor takes the Definition, so setDefinition must be called before persist to
    // satisfy the required column.
    public DetailedTypeDefinition(Integer detailedElementAttributeID) {
        this.detailedElementAttributeID = detailedElementAttributeID;
    }

    public Integer getDetailedElementAttributeID() {
        return detailedElementAttributeID;
    }

    public void setDetailedElementAttributeID(Integer detailedElementAttributeID) {
        this.detailedElementAttributeID = detailedElementAttributeID;
    }

    public DetailedElementAttribute getDetailedElementAttribute() {
        return detailedElementAttribute;
    }

    public void setDetailedElementAttribute(DetailedElementAttribute detailedElementAttribute) {
        this.detailedElementAttribute = detailedElementAttribute;
    }

    public Definition getDefinition() {
        return definition;
    }

    public void setDefinition(Definition definition) {
        this.definition = definition;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // The hash is the key's hash, or 0 while the key is null.
        hash += (detailedElementAttributeID != null ? detailedElementAttributeID.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof DetailedTypeDefinition)) {
            return false;
        }
        DetailedTypeDefinition other = (DetailedTypeDefinition) object;
        // Equal when both keys are null or equal; the referenced Definition is not compared, so
        // two rows for attribute 3 match even when they point at different definitions.
        if ((this.detailedElementAttributeID == null && other.detailedElementAttributeID != null) || (this.detailedElementAttributeID != null && !this.detailedElementAttributeID.equals(other.detailedElementAttributeID))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "com.peldaria.utp.persistence.entitites.DetailedTypeDefinition[ detailedElementAttributeID=" + detailedElementAttributeID + " ]";
    }
    
}
