/*
 * Maps one row of the UTPIterationPerExecution table to a JPA entity that is also a JAXB root
 * element. Scalar columns hold position, duration, two ramp counters and start and end times. Four
 * required many-to-one links tie the row to its UTPScenarioExecution, a Definition, a
 * DetailedElement and a SummaryElement. An inverse one-to-many list holds the DetailedTypeTestcase
 * rows that point back here. The key carries no generation strategy, so the caller assigns it, and
 * equals and hashCode read nothing else.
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
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Each finder is an equality match on one field, and its parameter has the field's name. For
 * example, createNamedQuery("UTPIterationPerExecution.findByPosition") with position set to 3
 * returns every row whose Position column is 3. The query strings use Java field names, not column
 * names, so renaming a field means editing the matching string.
 */
@Entity
@Table(name = "UTPIterationPerExecution")
@XmlRootElement
@NamedQueries({@NamedQuery(name = "UTPIterationPerExecution.findAll", query = "SELECT u FROM UTPIterationPerExecution u"), @NamedQuery(name = "UTPIterationPerExecution.findByIterationPerExecutionID", query = "SELECT u FROM UTPIterationPerExecution u WHERE u.iterationPerExecutionID = :iterationPerExecutionID"), @NamedQuery(name = "UTPIterationPerExecution.findByPosition", query = "SELECT u FROM UTPIterationPerExecution u WHERE u.position = :position"), @NamedQuery(name = "UTPIterationPerExecution.findByDuration", query = "SELECT u FROM UTPIterationPerExecution u WHERE u.duration = :duration"), @NamedQuery(name = "UTPIterationPerExecution.findByRampupDone", query = "SELECT u FROM UTPIterationPerExecution u WHERE u.rampupDone = :rampupDone"), @NamedQuery(name = "UTPIterationPerExecution.findByRampdownStarted", query = "SELECT u FROM UTPIterationPerExecution u WHERE u.rampdownStarted = :rampdownStarted"), @NamedQuery(name = "UTPIterationPerExecution.findByStartTime", query = "SELECT u FROM UTPIterationPerExecution u WHERE u.startTime = :startTime"), @NamedQuery(name = "UTPIterationPerExecution.findByEndTime", query = "SELECT u FROM UTPIterationPerExecution u WHERE u.endTime = :endTime")})
public class UTPIterationPerExecution implements Serializable {
    private static final long serialVersionUID = 1L;
    // Primary key with no @GeneratedValue, so it must be set before persist. It is the only field
    // that equals, hashCode and toString read.
    @Id
    @Basic(optional = false)
    @Column(name = "IterationPerExecutionID")
    private Integer iterationPerExecutionID;
    // Primitive, non-optional columns: an instance built by the no-arg or key-only constructor
    // holds 0 in each until it is set.
    @Basic(optional = false)
    @Column(name = "Position")
    private int position;
    @Basic(optional = false)
    @Column(name = "Duration")
    private int duration;
    @Basic(optional = false)
    @Column(name = "RampupDone")
    private int rampupDone;
    @Basic(optional = false)
    @Column(name = "RampdownStarted")
    private int rampdownStarted;
    // startTime and endTime are plain longs. Nothing in this class relates them to each other or
    // to duration.
    @Basic(optional = false)
    @Column(name = "StartTime")
    private long startTime;
    @Basic(optional = false)
    @Column(name = "EndTime")
    private long endTime;
    // Inverse side of the link: the foreign key is owned by the iterationPerExecution field of
    // DetailedTypeTestcase, so adding to this list alone writes no link. CascadeType.ALL carries
    // persist, merge, remove, refresh and detach down to every test case in the list.
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "iterationPerExecution")
    private List<DetailedTypeTestcase> detailedTypeTestcaseList;
    // Owning side of the parent link, stored in column ScenarioExecution as the parent's
    // ScenarioExecutionID. The parent's uTPIterationPerExecutionList is mapped by this field's
    // name.
    @JoinColumn(name = "ScenarioExecution", referencedColumnName = "ScenarioExecutionID")
    @ManyToOne(optional = false)
    private UTPScenarioExecution scenarioExecution;
    // Column IterationName holds a DefinitionID, so this field resolves to a Definition entity
    // rather than to text.
    @JoinColumn(name = "IterationName", referencedColumnName = "DefinitionID")
    @ManyToOne(optional = false)
    private Definition iterationName;
    // Details and Summary are required references to a DetailedElement and a SummaryElement,
    // joined by their own ID columns.
    @JoinColumn(name = "Details", referencedColumnName = "DetailedElementID")
    @ManyToOne(optional = false)
    private DetailedElement details;
    @JoinColumn(name = "Summary", referencedColumnName = "SummaryElementID")
    @ManyToOne(optional = false)
    private SummaryElement summary;

    // No-arg constructor that JPA and JAXB use to create the instance before filling its fields.
    public UTPIterationPerExecution() {
    }

    // Sets only the key. The four relations are declared non-optional and are still null here, so
    // they need values before the row is flushed.
    public UTPIterationPerExecution(Integer iterationPerExecutionID) {
        this.iterationPerExecutionID = iterationPerExecutionID;
    }

    // Fills every scalar column but none of the relations or the test-case list.
    public UTPIterationPerExecution(Integer iterationPerExecutionID, int position, int duration, int rampupDone, int rampdownStarted, long startTime, long endTime) {
        this.iterationPerExecutionID = iterationPerExecutionID;
        this.position = position;
        this.duration = duration;
        this.rampupDone = rampupDone;
        this.rampdownStarted = rampdownStarted;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public Integer getIterationPerExecutionID() {
        return iterationPerExecutionID;
    }

    public void setIterationPerExecutionID(Integer iterationPerExecutionID) {
        this.iterationPerExecutionID = iterationPerExecutionID;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getRampupDone() {
        return rampupDone;
    }

    public void setRampupDone(int rampupDone) {
        this.rampupDone = rampupDone;
    }

    public int getRampdownStarted() {
        return rampdownStarted;
    }

    public void setRampdownStarted(int rampdownStarted) {
        this.rampdownStarted = rampdownStarted;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    // @XmlTransient leaves this list out of JAXB output. The getter hands back the field itself,
    // so changes made to the returned list change the entity's collection.
    @XmlTransient
    public List<DetailedTypeTestcase> getDetailedTypeTestcaseList() {
        return detailedTypeTestcaseList;
    }

    public void setDetailedTypeTestcaseList(List<DetailedTypeTestcase> detailedTypeTestcaseList) {
        this.detailedTypeTestcaseList = detailedTypeTestcaseList;
    }

    public UTPScenarioExecution getScenarioExecution() {
        return scenarioExecution;
    }

    public void setScenarioExecution(UTPScenarioExecution scenarioExecution) {
        this.scenarioExecution = scenarioExecution;
    }

    public Definition getIterationName() {
        return iterationName;
    }

    public void setIterationName(Definition iterationName) {
        this.iterationName = iterationName;
    }

    public DetailedElement getDetails() {
        return details;
    }

    public void setDetails(DetailedElement details) {
        this.details = details;
    }

    public SummaryElement getSummary() {
        return summary;
    }

    public void setSummary(SummaryElement summary) {
        this.summary = summary;
    }

    // Starts at 0 and adds the ID's hash. Integer's hash is its value, so ID 42 gives 42 and a
    // null ID gives 0, which agrees with equals.
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (iterationPerExecutionID != null ? iterationPerExecutionID.hashCode() : 0);
        return hash;
    }

    // Only the IDs are compared. For example, 7 against 7 gives true and 7 against null gives
    // false. When both IDs are null, neither condition holds, so the result is true. A null
    // argument or another class fails instanceof and gives false.
    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if(!(object instanceof UTPIterationPerExecution)) {
            return false;
        }
        UTPIterationPerExecution other = (UTPIterationPerExecution) object;
        if((this.iterationPerExecutionID == null && other.iterationPerExecutionID != null) || (this.iterationPerExecutionID != null && !this.iterationPerExecutionID.equals(other.iterationPerExecutionID))) {
            return false;
        }
        return true;
    }

    // Prints only the qualified class name and the ID, so it touches none of the relations.
    @Override
    public String toString() {
        return "com.peldaria.utp.persistence.entitites.UTPIterationPerExecution[ iterationPerExecutionID=" + iterationPerExecutionID + " ]";
    }
    
}
