/*
 * Maps the DetailedElement table, a node with a generated ID that must belong to one Anchor. It
 * can have at most one related request, testcase, step and child link, plus lists of attributes,
 * child links, scenario nodes, iterations, custom attributes and scenario executions. Only the
 * anchor link is owned here; every other relation is the inverse of a field on the other entity,
 * and that entity must point back to this element for the foreign key to be written. All inverse
 * relations cascade every operation, so removing an element removes the related entities too.
 */
package com.peldaria.utp.persistence.entitites;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@Entity
@Table(name = "DetailedElement")
@XmlRootElement
@NamedQueries({
    // findByDetailedElementID yields at most one row because it filters on the primary key.
    @NamedQuery(name = "DetailedElement.findAll", query = "SELECT d FROM DetailedElement d"),
    @NamedQuery(name = "DetailedElement.findByDetailedElementID", query = "SELECT d FROM DetailedElement d WHERE d.detailedElementID = :detailedElementID")})
public class DetailedElement implements Serializable {
    private static final long serialVersionUID = 1L;
    // AUTO lets the persistence provider choose the generation strategy. The ID stays null until
    // persist or flush assigns it, and equals and hashCode change at that moment.
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    @Basic(optional = false)
    @Column(name = "DetailedElementID")
    private Integer detailedElementID;
    // Like the other one-to-one fields, this is an inverse side keyed by the target's
    // detailedElement attribute; assigning it here alone writes no column.
    @OneToOne(cascade = CascadeType.ALL, mappedBy = "detailedElement")
    private DetailedTypeRequest detailedTypeRequest;
    @OneToOne(cascade = CascadeType.ALL, mappedBy = "detailedElement")
    private DetailedTypeTestcase detailedTypeTestcase;
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "detailedElement")
    private List<DetailedElementAttribute> detailedElementAttributeList;
    @OneToOne(cascade = CascadeType.ALL, mappedBy = "detailedElement")
    private DetailedTypeStep detailedTypeStep;
    // This is the owning side: the Anchor column stores the referenced AnchorID, and
    // optional=false requires an anchor before saving. With no cascade declared, the Anchor must
    // already be managed or stored.
    @JoinColumn(name = "Anchor", referencedColumnName = "AnchorID")
    @ManyToOne(optional = false)
    private Anchor anchor;
    // NodePerScenario and UTPIterationPerExecution both refer back to an element through an
    // attribute named details.
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "details")
    private List<NodePerScenario> nodePerScenarioList;
    // Matches DetailedElementChild.detailedElement, while the list below matches its parent
    // attribute. An element can therefore be a linked child node and also the parent of other
    // links.
    @OneToOne(cascade = CascadeType.ALL, mappedBy = "detailedElement")
    private DetailedElementChild detailedElementChild;
    // The list is sorted ascending by DetailedElementChild.child when loaded. The order is applied
    // on retrieval only and is not kept for entries added in memory.
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "parent")
    @OrderBy(value = "child")
    private List<DetailedElementChild> detailedElementChildList;
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "details")
    private List<UTPIterationPerExecution> uTPIterationPerExecutionList;
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "detailedElement")
    private List<CustomDetailedAttribute> customDetailedAttributeList;
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "scenarioDetails")
    private List<UTPScenarioExecution> uTPScenarioExecutionList;

    public DetailedElement() {
    }

    // Wraps a known key, so equals will match any loaded element with the same ID.
    public DetailedElement(Integer detailedElementID) {
        this.detailedElementID = detailedElementID;
    }

    public Integer getDetailedElementID() {
        return detailedElementID;
    }

    public void setDetailedElementID(Integer detailedElementID) {
        this.detailedElementID = detailedElementID;
    }

    // The one-to-one and anchor getters are not marked transient, so JAXB marshals them; only the
    // list getters are excluded.
    public DetailedTypeRequest getDetailedTypeRequest() {
        return detailedTypeRequest;
    }

    public void setDetailedTypeRequest(DetailedTypeRequest detailedTypeRequest) {
        this.detailedTypeRequest = detailedTypeRequest;
    }

    public DetailedTypeTestcase getDetailedTypeTestcase() {
        return detailedTypeTestcase;
    }

    public void setDetailedTypeTestcase(DetailedTypeTestcase detailedTypeTestcase) {
        this.detailedTypeTestcase = detailedTypeTestcase;
    }

    @XmlTransient
    public List<DetailedElementAttribute> getDetailedElementAttributeList() {
        return detailedElementAttributeList;
    }

    public void setDetailedElementAttributeList(List<DetailedElementAttribute> detailedElementAttributeList) {
        this.detailedElementAttributeList = detailedElementAttributeList;
    }

    public DetailedTypeStep getDetailedTypeStep() {
        return detailedTypeStep;
    }

    public void setDetailedTypeStep(DetailedTypeStep detailedTypeStep) {
        this.detailedTypeStep = detailedTypeStep;
    }

    public Anchor getAnchor() {
        return anchor;
    }

    public void setAnchor(Anchor anchor) {
        this.anchor = anchor;
    }

    @XmlTransient
    public List<NodePerScenario> getNodePerScenarioList() {
        return nodePerScenarioList;
    }

    public void setNodePerScenarioList(List<NodePerScenario> nodePerScenarioList) {
        this.nodePerScenarioList = nodePerScenarioList;
    }

    public DetailedElementChild getDetailedElementChild() {
        return detailedElementChild;
    }

    public void setDetailedElementChild(DetailedElementChild detailedElementChild) {
        this.detailedElementChild = detailedElementChild;
    }

    @XmlTransient
    public List<DetailedElementChild> getDetailedElementChildList() {
        return detailedElementChildList;
    }

    public void setDetailedElementChildList(List<DetailedElementChild> detailedElementChildList) {
        this.detailedElementChildList = detailedElementChildList;
    }

    @XmlTransient
    public List<UTPIterationPerExecution> getUTPIterationPerExecutionList() {
        return uTPIterationPerExecutionList;
    }

    public void setUTPIterationPerExecutionList(List<UTPIterationPerExecution> uTPIterationPerExecutionList) {
        this.uTPIterationPerExecutionList = uTPIterationPerExecutionList;
    }

    @XmlTransient
    public List<CustomDetailedAttribute> getCustomDetailedAttributeList() {
        return customDetailedAttributeList;
    }

    public void setCustomDetailedAttributeList(List<CustomDetailedAttribute> customDetailedAttributeList) {
        this.customDetailedAttributeList = customDetailedAttributeList;
    }

    @XmlTransient
    public List<UTPScenarioExecution> getUTPScenarioExecutionList() {
        return uTPScenarioExecutionList;
    }

    public void setUTPScenarioExecutionList(List<UTPScenarioExecution> uTPScenarioExecutionList) {
        this.uTPScenarioExecutionList = uTPScenarioExecutionList;
    }

    // The hash is the generated ID, or 0 while unsaved. An element added to a HashSet before
    // persisting stays under hash 0 and is no longer found once its ID is assigned.
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (detailedElementID != null ? detailedElementID.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof DetailedElement)) {
            return false;
        }
        DetailedElement other = (DetailedElement) object;
        // Two unsaved elements both have null IDs and compare equal. Saved ones compare by ID, so
        // 8 equals 8 but 8 never equals null.
        if ((this.detailedElementID == null && other.detailedElementID != null) || (this.detailedElementID != null && !this.detailedElementID.equals(other.detailedElementID))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Prints only the ID, avoiding loading of the inverse relations.
        return "com.peldaria.utp.persistence.entitites.DetailedElement[ detailedElementID=" + detailedElementID + " ]";
    }
    
}
