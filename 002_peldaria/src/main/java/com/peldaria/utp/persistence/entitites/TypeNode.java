/*
 * Maps a row of the TypeNode table to a JPA entity that carries no value of its own. Instead it
 * ties one SummaryAttribute to a NodeDefinition. The primary key AttributeEntryID is shared with
 * the SummaryAttribute, which allows at most one TypeNode per attribute entry. The NodeDefinition
 * side is many-to-one, so many TypeNode rows can reference the same definition. The named queries
 * list all rows or find one by key, and equality and hashing depend only on that key.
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
@Table(name = "TypeNode")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "TypeNode.findAll", query = "SELECT t FROM TypeNode t"),
    @NamedQuery(name = "TypeNode.findByAttributeEntryID", query = "SELECT t FROM TypeNode t WHERE t.attributeEntryID = :attributeEntryID")})
public class TypeNode implements Serializable {
    private static final long serialVersionUID = 1L;
    // The caller assigns this key because it is not generated. It must equal the linked
    // SummaryAttribute's AttributeEntryID, since the column doubles as the join column.
    @Id
    @Basic(optional = false)
    @Column(name = "AttributeEntryID")
    private Integer attributeEntryID;
    // The column is read-only on this mapping because the id field already writes it; this
    // association is resolved from the stored key.
    @JoinColumn(name = "AttributeEntryID", referencedColumnName = "AttributeEntryID", insertable = false, updatable = false)
    @OneToOne(optional = false)
    private SummaryAttribute summaryAttribute;
    // This side owns the NodeDefinition column and writes it from this field; optional = false
    // declares that every node row references a definition.
    @JoinColumn(name = "NodeDefinition", referencedColumnName = "NodeDefinitionID")
    @ManyToOne(optional = false)
    private NodeDefinition nodeDefinition;

    public TypeNode() {
    }

    // Only the key is set here. Both associations are declared non-optional and still have to be
    // assigned before the entity is persisted.
    public TypeNode(Integer attributeEntryID) {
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

    public NodeDefinition getNodeDefinition() {
        return nodeDefinition;
    }

    public void setNodeDefinition(NodeDefinition nodeDefinition) {
        this.nodeDefinition = nodeDefinition;
    }

    @Override
    public int hashCode() {
        // The result depends only on the key, for example 9 for key 9 and 0 for a null key, so it
        // stays consistent with equals.
        int hash = 0;
        hash += (attributeEntryID != null ? attributeEntryID.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof TypeNode)) {
            return false;
        }
        // Equality compares the keys only; summaryAttribute and nodeDefinition are ignored.
        TypeNode other = (TypeNode) object;
        if ((this.attributeEntryID == null && other.attributeEntryID != null) || (this.attributeEntryID != null && !this.attributeEntryID.equals(other.attributeEntryID))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "com.peldaria.utp.persistence.entitites.TypeNode[ attributeEntryID=" + attributeEntryID + " ]";
    }
    
}
