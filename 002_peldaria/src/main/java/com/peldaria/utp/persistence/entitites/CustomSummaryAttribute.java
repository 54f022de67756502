/*
 * Maps the CustomSummaryAttribute table. Its primary key AttributeEntryID is also the foreign key
 * to a SummaryAttribute, so each row extends exactly one SummaryAttribute. It also links a
 * required Definition as its type and a required owning SummaryElement. The ID field, not the
 * summaryAttribute reference, decides what is written to the shared column.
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
@Table(name = "CustomSummaryAttribute")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "CustomSummaryAttribute.findAll", query = "SELECT c FROM CustomSummaryAttribute c"),
    @NamedQuery(name = "CustomSummaryAttribute.findByAttributeEntryID", query = "SELECT c FROM CustomSummaryAttribute c WHERE c.attributeEntryID = :attributeEntryID")})
public class CustomSummaryAttribute implements Serializable {
    private static final long serialVersionUID = 1L;
    // This key is not generated. Set it to the AttributeEntryID of the matching SummaryAttribute
    // before persisting, since the same value forms the link.
    @Id
    @Basic(optional = false)
    @Column(name = "AttributeEntryID")
    private Integer attributeEntryID;
    // This join shares the ID column, so it is marked neither insertable nor updatable, which
    // keeps two fields from writing one column. Setting summaryAttribute alone does not change the
    // stored key. For example, attributeEntryID 12 loads the SummaryAttribute whose
    // AttributeEntryID is 12.
    @JoinColumn(name = "AttributeEntryID", referencedColumnName = "AttributeEntryID", insertable=false, updatable=false)
    @OneToOne(optional = false)
    private SummaryAttribute summaryAttribute;
    @JoinColumn(name = "Type", referencedColumnName = "DefinitionID")
    @ManyToOne(optional = false)
    private Definition type;
    // Many custom summary attributes can point at one SummaryElement through its SummaryElementID.
    @JoinColumn(name = "SummaryElement", referencedColumnName = "SummaryElementID")
    @ManyToOne(optional = false)
    private SummaryElement summaryElement;

    public CustomSummaryAttribute() {
    }

    public CustomSummaryAttribute(Integer attributeEntryID) {
        this.attributeEntryID = attributeEntryID;
    }

    public Integer getAttributeEntryID() {
        return attributeEntryID;
    }

    public void setAttributeEntryID(Integer attributeEntryID) {
        this.attributeEntryID = attributeEntryID;
    }

    public SummaryAttribute getSummaryAttribute() {
        return summaryAttribute;
    }

    public void setSummaryAttribute(SummaryAttribute summaryAttribute) {
        this.summaryAttribute = summaryAttribute;
    }

    public Definition getType() {
        return type;
    }

    public void setType(Definition type) {
        this.type = type;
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
        hash += (attributeEntryID != null ? attributeEntryID.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof CustomSummaryAttribute)) {
            return false;
        }
        CustomSummaryAttribute other = (CustomSummaryAttribute) object;
        // Compares only attributeEntryID, so two instances with the same key are equal even if
        // their type or summaryElement differ.
        if ((this.attributeEntryID == null && other.attributeEntryID != null) || (this.attributeEntryID != null && !this.attributeEntryID.equals(other.attributeEntryID))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "com.peldaria.utp.persistence.entitites.CustomSummaryAttribute[ attributeEntryID=" + attributeEntryID + " ]";
    }
    
}
