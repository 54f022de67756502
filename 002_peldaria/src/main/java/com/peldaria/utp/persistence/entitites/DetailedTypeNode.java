/*
 * Maps one DetailedTypeNode row that links a detailed element attribute to a NodeDefinition. The
 * primary key is shared with DetailedElementAttribute and written only through the ID field. The
 * NodeDefinition foreign key, by contrast, is written through the nodeDefinition association
 * itself. There is no content column; the node definition reference is the stored value. Equality
 * and hashing use only the ID.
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
@Table(name = "DetailedTypeNode")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "DetailedTypeNode.findAll", query = "SELECT d FROM DetailedTypeNode d"),
    @NamedQuery(name = "DetailedTypeNode.findByDetailedElementAttributeID", query = "SELECT d FROM DetailedTypeNode d WHERE d.detailedElementAttributeID = :detailedElementAttributeID")})
public class DetailedTypeNode implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @Basic(optional = false)
    @Column(name = "DetailedElementAttributeID")
    private Integer detailedElementAttributeID;
    // Read-only use of the key column: the stored value comes from detailedElementAttributeID, and
    // this field only reflects it.
    @JoinColumn(name = "DetailedElementAttributeID", referencedColumnName = "DetailedElementAttributeID", insertable = false, updatable = false)
    @OneToOne(optional = false)
    private DetailedElementAttribute detailedElementAttribute;
    // This join column is insertable and updatable, so setNodeDefinition is what gives the
    // NodeDefinition column its value. optional=false requires it before persisting.
    @JoinColumn(name = "NodeDefinition", referencedColumnName = "NodeDefinitionID")
    @ManyToOne(optional = false)
    private NodeDefinition nodeDefinition;

    public DetailedTypeNode() {
    }

    // Leaves nodeDefinition null; it has to be assigned through setNodeDefinition before the row
    // can be stored.
    public DetailedTypeNode(Integer detailedElementAttributeID) {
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

    public NodeDefinition getNodeDefinition() {
        return nodeDefinition;
    }

    // On a managed instance, the new reference's NodeDefinitionID is written to the NodeDefinition
    // column when the entity is flushed.
    public void setNodeDefinition(NodeDefinition nodeDefinition) {
        this.nodeDefinition = nodeDefinition;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // ID 12 hashes to 12; a missing ID hashes to 0.
        hash += (detailedElementAttributeID != null ? detailedElementAttributeID.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof DetailedTypeNode)) {
            return false;
        }
        DetailedTypeNode other = (DetailedTypeNode) object;
        // Which node definition is referenced plays no part in equality; only the IDs are
        // compared.
        if ((this.detailedElementAttributeID == null && other.detailedElementAttributeID != null) || (this.detailedElementAttributeID != null && !this.detailedElementAttributeID.equals(other.detailedElementAttributeID))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Prints the ID without loading or showing the node definition.
        return "com.peldaria.utp.persistence.entitites.DetailedTypeNode[ detailedElementAttributeID=" + detailedElementAttributeID + " ]";
    }
    
}
