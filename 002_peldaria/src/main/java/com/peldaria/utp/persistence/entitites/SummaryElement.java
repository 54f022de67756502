/*
 * Maps one node of a summary tree as a JPA entity that can also be marshalled to XML as a JAXB
 * root. Each node requires an Anchor. Through cascading inverse associations it owns its custom
 * attributes, its ResultOnTime entries, its child and failure links, and the iteration and
 * scenario executions that point at it. The tree structure is stored in SummaryChildElement rows:
 * a node appears in its parent's link list and reaches its own parent through the single link
 * field. Identity, hash and equality rest only on the generated SummaryElementID.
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
@Table(name = "SummaryElement")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "SummaryElement.findAll", query = "SELECT s FROM SummaryElement s"),
    @NamedQuery(name = "SummaryElement.findBySummaryElementID", query = "SELECT s FROM SummaryElement s WHERE s.summaryElementID = :summaryElementID")})
public class SummaryElement implements Serializable {
    private static final long serialVersionUID = 1L;
    // The provider generates this key on persist. A SummaryChildElement for this node copies the
    // value into its own key, so this node has to be persisted first.
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    @Basic(optional = false)
    @Column(name = "SummaryElementID")
    private Integer summaryElementID;
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "summaryElement")
    private List<CustomSummaryAttribute> customSummaryAttributeList;
    // Links in which this node is the parent, reached through SummaryChildElement.parent;
    // cascading removal deletes these link rows together with this node.
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "parent")
    private List<SummaryChildElement> summaryChildElementList;
    // The link in which this node is the child, reached through
    // SummaryChildElement.summaryElement; it is null when no link names this node as a child.
    @OneToOne(cascade = CascadeType.ALL, mappedBy = "summaryElement")
    private SummaryChildElement summaryChildElement;
    // Loaded sorted by the offset property of ResultOnTime. The order is applied when the list is
    // read from the database, not to entries appended in memory.
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "summaryElement")
    @OrderBy(value="offset")
    private List<ResultOnTime> resultOnTimeList;
    // This field and failSummaryElementList mirror the child-link pair for failures. This one is
    // the FailSummaryElement whose summaryElement is this node; the list holds those whose
    // failureParent is this node.
    @OneToOne(cascade = CascadeType.ALL, mappedBy = "summaryElement")
    private FailSummaryElement failSummaryElement;
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "failureParent")
    private List<FailSummaryElement> failSummaryElementList;
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "summary")
    private List<UTPIterationPerExecution> uTPIterationPerExecutionList;
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "summaryInformation")
    private List<UTPScenarioExecution> uTPScenarioExecutionList;
    // Required: column Anchor stores the AnchorID, so this field must be set before persisting.
    @JoinColumn(name = "Anchor", referencedColumnName = "AnchorID")
    @ManyToOne(optional = false)
    private Anchor anchor;

    public SummaryElement() {
    }

    public SummaryElement(Integer summaryElementID) {
        this.summaryElementID = summaryElementID;
    }

    public Integer getSummaryElementID() {
        return summaryElementID;
    }

    public void setSummaryElementID(Integer summaryElementID) {
        this.summaryElementID = summaryElementID;
    }

    // XmlTransient on each list getter leaves the collections out of the XML output, while the
    // key, the single link fields and the anchor getters remain mapped.
    @XmlTransient
    public List<CustomSummaryAttribute> getCustomSummaryAttributeList() {
        return customSummaryAttributeList;
    }

    public void setCustomSummaryAttributeList(List<CustomSummaryAttribute> customSummaryAttributeList) {
        this.customSummaryAttributeList = customSummaryAttributeList;
    }

    @XmlTransient
    public List<SummaryChildElement> getSummaryChildElementList() {
        return summaryChildElementList;
    }

    public void setSummaryChildElementList(List<SummaryChildElement> summaryChildElementList) {
        this.summaryChildElementList = summaryChildElementList;
    }

    public SummaryChildElement getSummaryChildElement() {
        return summaryChildElement;
    }

    public void setSummaryChildElement(SummaryChildElement summaryChildElement) {
        this.summaryChildElement = summaryChildElement;
    }

    @XmlTransient
    public List<ResultOnTime> getResultOnTimeList() {
        return resultOnTimeList;
    }

    public void setResultOnTimeList(List<ResultOnTime> resultOnTimeList) {
        this.resultOnTimeList = resultOnTimeList;
    }

    public FailSummaryElement getFailSummaryElement() {
        return failSummaryElement;
    }

    public void setFailSummaryElement(FailSummaryElement failSummaryElement) {
        this.failSummaryElement = failSummaryElement;
    }

    @XmlTransient
    public List<FailSummaryElement> getFailSummaryElementList() {
        return failSummaryElementList;
    }

    public void setFailSummaryElementList(List<FailSummaryElement> failSummaryElementList) {
        this.failSummaryElementList = failSummaryElementList;
    }

    @XmlTransient
    public List<UTPIterationPerExecution> getUTPIterationPerExecutionList() {
        return uTPIterationPerExecutionList;
    }

    public void setUTPIterationPerExecutionList(List<UTPIterationPerExecution> uTPIterationPerExecutionList) {
        this.uTPIterationPerExecutionList = uTPIterationPerExecutionList;
    }

    @XmlTransient
    public List<UTPScenarioExecution> getUTPScenarioExecutionList() {
        return uTPScenarioExecutionList;
    }

    public void setUTPScenarioExecutionList(List<UTPScenarioExecution> uTPScenarioExecutionList) {
        this.uTPScenarioExecutionList = uTPScenarioExecutionList;
    }

    public Anchor getAnchor() {
        return anchor;
    }

    public void setAnchor(Anchor anchor) {
        this.anchor = anchor;
    }

    // Integer hash of the key, or 0 before the key exists; for example, key 7 hashes to 7.
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (summaryElementID != null ? summaryElementID.hashCode() : 0);
        return hash;
    }

    // Compares keys only. Any two unsaved nodes with null keys are equal, and a node with key 7
    // equals every other SummaryElement with key 7 regardless of its other fields.
    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof SummaryElement)) {
            return false;
        }
        SummaryElement other = (SummaryElement) object;
        if ((this.summaryElementID == null && other.summaryElementID != null) || (this.summaryElementID != null && !this.summaryElementID.equals(other.summaryElementID))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "com.peldaria.utp.persistence.entitites.SummaryElement[ summaryElementID=" + summaryElementID + " ]";
    }
    
}
