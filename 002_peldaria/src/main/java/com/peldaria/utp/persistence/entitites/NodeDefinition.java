/*
 * Maps a node definition as a JPA entity: a required name and URL under an assigned id. It owns
 * four collections of dependent rows: DetailedTypeNode, DetailedTypeTestcase, NodePerScenario and
 * TypeNode. Each collection is the inverse side of a nodeDefinition field on the child, and every
 * entity operation cascades to the children. The collection getters are hidden from JAXB, so XML
 * output carries only the scalar fields.
 */
package com.peldaria.utp.persistence.entitites;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@Entity
@Table(name = "NodeDefinition")
@XmlRootElement
@NamedQueries({
    // Lookups by name and by url compare exact strings through the named parameters.
    @NamedQuery(name = "NodeDefinition.findAll", query = "SELECT n FROM NodeDefinition n"),
    @NamedQuery(name = "NodeDefinition.findByNodeDefinitionID", query = "SELECT n FROM NodeDefinition n WHERE n.nodeDefinitionID = :nodeDefinitionID"),
    @NamedQuery(name = "NodeDefinition.findByName", query = "SELECT n FROM NodeDefinition n WHERE n.name = :name"),
    @NamedQuery(name = "NodeDefinition.findByUrl", query = "SELECT n FROM NodeDefinition n WHERE n.url = :url")})
public class NodeDefinition implements Serializable {
    private static final long serialVersionUID = 1L;
    // No generator is declared, so callers assign the id before persisting.
    @Id
    @Basic(optional = false)
    @Column(name = "NodeDefinitionID")
    private Integer nodeDefinitionID;
    @Basic(optional = false)
    @Column(name = "Name")
    private String name;
    // Like name, this is non-optional; the three-argument constructor sets every required column.
    @Basic(optional = false)
    @Column(name = "URL")
    private String url;
    // mappedBy puts the foreign key on the child's nodeDefinition field, so adding a child to this
    // list alone does not link it in the database; the child's nodeDefinition must be set too.
    // CascadeType.ALL carries persist, merge, remove and refresh to the listed children, so
    // removing this definition removes them as well.
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "nodeDefinition")
    private List<DetailedTypeNode> detailedTypeNodeList;
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "nodeDefinition")
    private List<DetailedTypeTestcase> detailedTypeTestcaseList;
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "nodeDefinition")
    private List<NodePerScenario> nodePerScenarioList;
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "nodeDefinition")
    private List<TypeNode> typeNodeList;

    public NodeDefinition() {
    }

    public NodeDefinition(Integer nodeDefinitionID) {
        this.nodeDefinitionID = nodeDefinitionID;
    }

    public NodeDefinition(Integer nodeDefinitionID, String name, String url) {
        this.nodeDefinitionID = nodeDefinitionID;
        this.name = name;
        this.url = url;
    }

    public Integer getNodeDefinitionID() {
        return nodeDefinitionID;
    }

    public void setNodeDefinitionID(Integer nodeDefinitionID) {
        this.nodeDefinitionID = nodeDefinitionID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    // Hidden from XML so marshalling writes no child collections; on an instance built with new
    // the list stays null until one is set.
    @XmlTransient
    public List<DetailedTypeNode> getDetailedTypeNodeList() {
        return detailedTypeNodeList;
    }

    public void setDetailedTypeNodeList(List<DetailedTypeNode> detailedTypeNodeList) {
        this.detailedTypeNodeList = detailedTypeNodeList;
    }

    @XmlTransient
    public List<DetailedTypeTestcase> getDetailedTypeTestcaseList() {
        return detailedTypeTestcaseList;
    }

    public void setDetailedTypeTestcaseList(List<DetailedTypeTestcase> detailedTypeTestcaseList) {
        this.detailedTypeTestcaseList = detailedTypeTestcaseList;
    }

    @XmlTransient
    public List<NodePerScenario> getNodePerScenarioList() {
        return nodePerScenarioList;
    }

    public void setNodePerScenarioList(List<NodePerScenario> nodePerScenarioList) {
        this.nodePerScenarioList = nodePerScenarioList;
    }

    @XmlTransient
    public List<TypeNode> getTypeNodeList() {
        return typeNodeList;
    }

    public void setTypeNodeList(List<TypeNode> typeNodeList) {
        this.typeNodeList = typeNodeList;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // The id's hash, or 0 when unset; id 21 gives 21.
        hash += (nodeDefinitionID != null ? nodeDefinitionID.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof NodeDefinition)) {
            return false;
        }
        NodeDefinition other = (NodeDefinition) object;
        // Two null ids fall through to true; otherwise the ids must be equal.
        if ((this.nodeDefinitionID == null && other.nodeDefinitionID != null) || (this.nodeDefinitionID != null && !this.nodeDefinitionID.equals(other.nodeDefinitionID))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "com.peldaria.utp.persistence.entitites.NodeDefinition[ nodeDefinitionID=" + nodeDefinitionID + " ]";
    }
    
}
