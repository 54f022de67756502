/*
 * Maps one row of the UTPScenarioExecution table to a JPA entity that is also a JAXB root element.
 * It holds an execution date, a Deleted flag and required links to an Anchor, four Definition
 * rows, a DetailedElement and a SummaryElement. Two inverse one-to-many lists hold its
 * NodePerScenario and UTPIterationPerExecution children, both cascading every operation, with
 * iterations loaded in ascending ID order. As with the iteration entity, the key is
 * caller-assigned and is the sole basis of equality.
 */
package com.peldaria.utp.persistence.entitites;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * One equality finder per listed field. findByScenarioExecutionDate matches the stored long
 * exactly, so it finds a row only when the given value equals the stored one.
 */
@Entity
@Table(name = "UTPScenarioExecution")
@XmlRootElement
@NamedQueries({@NamedQuery(name = "UTPScenarioExecution.findAll", query = "SELECT u FROM UTPScenarioExecution u"), @NamedQuery(name = "UTPScenarioExecution.findByScenarioExecutionID", query = "SELECT u FROM UTPScenarioExecution u WHERE u.scenarioExecutionID = :scenarioExecutionID"), @NamedQuery(name = "UTPScenarioExecution.findByScenarioExecutionDate", query = "SELECT u FROM UTPScenarioExecution u WHERE u.scenarioExecutionDate = :scenarioExecutionDate")})
public class UTPScenarioExecution implements Serializable {
    private static final long serialVersionUID = 1L;
    // Primary key with no @GeneratedValue, so it must be set before persist. It is the only field
    // equals, hashCode and toString use.
    @Id
    @Basic(optional = false)
    @Column(name = "ScenarioExecutionID")
    private Integer scenarioExecutionID;
    // Kept as a primitive long that is never null. It reads 0 when built by the no-arg or key-only
    // constructor and not set.
    @Basic(optional = false)
    @Column(name = "ScenarioExecutionDate")
    private long scenarioExecutionDate;
    // Inverse side: the foreign key lives in the scenarioExecution field of NodePerScenario.
    // CascadeType.ALL means that persisting or removing this execution does the same to every
    // listed node row.
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "scenarioExecution")
    private List<NodePerScenario> nodePerScenarioList;
    // @OrderBy makes the provider load the children sorted ascending by iterationPerExecutionID,
    // so list order follows the ID and not the position column. The link itself is written from
    // UTPIterationPerExecution.scenarioExecution.
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "scenarioExecution")
    @OrderBy("iterationPerExecutionID")
    private List<UTPIterationPerExecution> uTPIterationPerExecutionList;
    @JoinColumn(name = "Anchor", referencedColumnName = "AnchorID")
    @ManyToOne(optional = false)
    private Anchor anchor;
    // Four separate columns each reference a Definition by DefinitionID, so one Definition row can
    // back several of these fields at once.
    @JoinColumn(name = "ScenarioPath", referencedColumnName = "DefinitionID")
    @ManyToOne(optional = false)
    private Definition scenarioPath;
    @JoinColumn(name = "ScenarioName", referencedColumnName = "DefinitionID")
    @ManyToOne(optional = false)
    private Definition scenarioName;
    @JoinColumn(name = "ScenarioType", referencedColumnName = "DefinitionID")
    @ManyToOne(optional = false)
    private Definition scenarioType;
    @JoinColumn(name = "ScenarioUserName", referencedColumnName = "DefinitionID")
    @ManyToOne(optional = false)
    private Definition scenarioUserName;
    @JoinColumn(name = "ScenarioDetails", referencedColumnName = "DetailedElementID")
    @ManyToOne(optional = false)
    private DetailedElement scenarioDetails;
    // Required links to a DetailedElement and a SummaryElement, joined by their own ID columns.
    @JoinColumn(name = "SummaryInformation", referencedColumnName = "SummaryElementID")
    @ManyToOne(optional = false)
    private SummaryElement summaryInformation;
    // A stored flag only. None of the named queries filter on it, so findAll also returns rows
    // marked as deleted.
    @Basic(optional = false)
    @Column(name = "Deleted")
    private boolean deleted;

    // No-arg constructor that JPA and JAXB use to create the instance.
    public UTPScenarioExecution() {
    }

    // Sets only the key; the seven required relations are still null and need values before a
    // flush.
    public UTPScenarioExecution(Integer scenarioExecutionID) {
        this.scenarioExecutionID = scenarioExecutionID;
    }

    // Sets the key and the date but no relations or child lists.
    public UTPScenarioExecution(Integer scenarioExecutionID, long scenarioExecutionDate) {
        this.scenarioExecutionID = scenarioExecutionID;
        this.scenarioExecutionDate = scenarioExecutionDate;
    }

    public Integer getScenarioExecutionID() {
        return scenarioExecutionID;
    }

    public void setScenarioExecutionID(Integer scenarioExecutionID) {
        this.scenarioExecutionID = scenarioExecutionID;
    }

    public long getScenarioExecutionDate() {
        return scenarioExecutionDate;
    }

    public void setScenarioExecutionDate(long scenarioExecutionDate) {
        this.scenarioExecutionDate = scenarioExecutionDate;
    }

    // @XmlTransient leaves both child lists out of JAXB output. Each getter returns the managed
    // list itself, not a copy.
    @XmlTransient
    public List<NodePerScenario> getNodePerScenarioList() {
        return nodePerScenarioList;
    }

    public void setNodePerScenarioList(List<NodePerScenario> nodePerScenarioList) {
        this.nodePerScenarioList = nodePerScenarioList;
    }

    @XmlTransient
    public List<UTPIterationPerExecution> getUTPIterationPerExecutionList() {
        return uTPIterationPerExecutionList;
    }

    // Replacing the list does not write any link to the database, since the children own the
    // foreign key.
    public void setUTPIterationPerExecutionList(List<UTPIterationPerExecution> uTPIterationPerExecutionList) {
        this.uTPIterationPerExecutionList = uTPIterationPerExecutionList;
    }

    public Anchor getAnchor() {
        return anchor;
    }

    public void setAnchor(Anchor anchor) {
        this.anchor = anchor;
    }

    public Definition getScenarioPath() {
        return scenarioPath;
    }

    public void setScenarioPath(Definition scenarioPath) {
        this.scenarioPath = scenarioPath;
    }

    public Definition getScenarioName() {
        return scenarioName;
    }

    public void setScenarioName(Definition scenarioName) {
        this.scenarioName = scenarioName;
    }

    public Definition getScenarioType() {
        return scenarioType;
    }

    public void setScenarioType(Definition scenarioType) {
        this.scenarioType = scenarioType;
    }

    public DetailedElement getScenarioDetails() {
        return scenarioDetails;
    }

    public void setScenarioDetails(DetailedElement scenarioDetails) {
        this.scenarioDetails = scenarioDetails;
    }

    public SummaryElement getSummaryInformation() {
        return summaryInformation;
    }

    public void setSummaryInformation(SummaryElement summaryInformation) {
        this.summaryInformation = summaryInformation;
    }

    public boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    // ID-only hash: ID 5 gives 5 and a null ID gives 0, which agrees with equals.
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (scenarioExecutionID != null ? scenarioExecutionID.hashCode() : 0);
        return hash;
    }

    // Compares IDs only. Two instances whose IDs are both null reach the final return and compare
    // as true, and a non-UTPScenarioExecution argument gives false.
    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if(!(object instanceof UTPScenarioExecution)) {
            return false;
        }
        UTPScenarioExecution other = (UTPScenarioExecution) object;
        if((this.scenarioExecutionID == null && other.scenarioExecutionID != null) || (this.scenarioExecutionID != null && !this.scenarioExecutionID.equals(other.scenarioExecutionID))) {
            return false;
        }
        return true;
    }

    // Prints only the qualified class name and the ID, so it touches none of the relations.
    @Override
    public String toString() {
        return "com.peldaria.utp.persistence.entitites.UTPScenarioExecution[ scenarioExecutionID=" + scenarioExecutionID + " ]";
    }

    public Definition getScenarioUserName() {
        return scenarioUserName;
    }

    public void setScenarioUserName(Definition scenarioUserName) {
        this.scenarioUserName = scenarioUserName;
    }
    
}
