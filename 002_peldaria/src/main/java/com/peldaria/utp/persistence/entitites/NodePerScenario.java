/*
 * Records, for one scenario execution, a node definition together with the Definition giving its
 * location and the DetailedElement holding its details, as a JPA entity that JAXB can marshal. All
 * four references are required, and the persistence provider generates the row's own id. Equality
 * and hashing use only that id, so both change once the provider assigns it.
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
@Table(name = "NodePerScenario")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "NodePerScenario.findAll", query = "SELECT n FROM NodePerScenario n"),
    @NamedQuery(name = "NodePerScenario.findByNodePerScenarioID", query = "SELECT n FROM NodePerScenario n WHERE n.nodePerScenarioID = :nodePerScenarioID")})
public class NodePerScenario implements Serializable {
    private static final long serialVersionUID = 1L;
    // GenerationType.AUTO leaves the key strategy to the provider; the id stays null until persist
    // or flush assigns it.
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    @Basic(optional = false)
    @Column(name = "NodePerScenarioID")
    private Integer nodePerScenarioID;
    // Each of the four many-to-one links is non-optional, so all of them must be set before the
    // row is flushed.
    @JoinColumn(name = "ScenarioExecution", referencedColumnName = "ScenarioExecutionID")
    @ManyToOne(optional = false)
    private UTPScenarioExecution scenarioExecution;
    @JoinColumn(name = "Location", referencedColumnName = "DefinitionID")
    @ManyToOne(optional = false)
    private Definition location;
    @JoinColumn(name = "Details", referencedColumnName = "DetailedElementID")
    @ManyToOne(optional = false)
    private DetailedElement details;
    @JoinColumn(name = "NodeDefinition", referencedColumnName = "NodeDefinitionID")
    @ManyToOne(optional = false)
    private NodeDefinition nodeDefinition;

    public NodePerScenario() {
    }

    // Sets an id by hand, which on its own makes the instance compare equal to a loaded row with
    // that id.
    public NodePerScenario(Integer nodePerScenarioID) {
        this.nodePerScenarioID = nodePerScenarioID;
    }

    public Integer getNodePerScenarioID() {
        return nodePerScenarioID;
    }

    public void setNodePerScenarioID(Integer nodePerScenarioID) {
        this.nodePerScenarioID = nodePerScenarioID;
    }

    public UTPScenarioExecution getScenarioExecution() {
        return scenarioExecution;
    }

    public void setScenarioExecution(UTPScenarioExecution scenarioExecution) {
        this.scenarioExecution = scenarioExecution;
    }

    public Definition getLocation() {
        return location;
    }

    public void setLocation(Definition location) {
        this.location = location;
    }

    public DetailedElement getDetails() {
        return details;
    }

    public void setDetails(DetailedElement details) {
        this.details = details;
    }

    public NodeDefinition getNodeDefinition() {
        return nodeDefinition;
    }

    public void setNodeDefinition(NodeDefinition nodeDefinition) {
        this.nodeDefinition = nodeDefinition;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // Returns the id's hash or 0; a new instance hashes to 0 and, after an id of 8 is
        // assigned, to 8. It should go into hash-based sets only after the id is set.
        hash += (nodePerScenarioID != null ? nodePerScenarioID.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof NodePerScenario)) {
            return false;
        }
        NodePerScenario other = (NodePerScenario) object;
        // Two instances with null ids fall through to true, which holds for any two unsaved
        // instances.
        if ((this.nodePerScenarioID == null && other.nodePerScenarioID != null) || (this.nodePerScenarioID != null && !this.nodePerScenarioID.equals(other.nodePerScenarioID))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "com.peldaria.utp.persistence.entitites.NodePerScenario[ nodePerScenarioID=" + nodePerScenarioID + " ]";
    }
    
}
