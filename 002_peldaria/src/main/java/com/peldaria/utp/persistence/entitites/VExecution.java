/*
 * Maps each row of the vExecution table to a bean keyed by scenarioExecutionDate. It holds an
 * anchor, start and end times, RampupDone and RampdownStarted ints, a duration, an iteration id,
 * four optional text columns and two more ints, details and summary. The provider reads and writes
 * the private fields directly. Each named query matches one field by equality, and JAXB can
 * marshal the bean as an XML root element.
 */
package com.peldaria.utp.persistence.entitites;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlRootElement;

@Entity
@Table(name = "vExecution")
@XmlRootElement
@NamedQueries({
    // The string queries compare with =, so they need the exact text, with no pattern matching. A
    // null parameter matches no rows.
    @NamedQuery(name = "VExecution.findAll", query = "SELECT v FROM VExecution v"),
    @NamedQuery(name = "VExecution.findByAnchor", query = "SELECT v FROM VExecution v WHERE v.anchor = :anchor"),
    @NamedQuery(name = "VExecution.findByScenarioExecutionDate", query = "SELECT v FROM VExecution v WHERE v.scenarioExecutionDate = :scenarioExecutionDate"),
    @NamedQuery(name = "VExecution.findByStartTime", query = "SELECT v FROM VExecution v WHERE v.startTime = :startTime"),
    @NamedQuery(name = "VExecution.findByEndTime", query = "SELECT v FROM VExecution v WHERE v.endTime = :endTime"),
    @NamedQuery(name = "VExecution.findByRampupDone", query = "SELECT v FROM VExecution v WHERE v.rampupDone = :rampupDone"),
    @NamedQuery(name = "VExecution.findByRampdownStarted", query = "SELECT v FROM VExecution v WHERE v.rampdownStarted = :rampdownStarted"),
    @NamedQuery(name = "VExecution.findByDuration", query = "SELECT v FROM VExecution v WHERE v.duration = :duration"),
    @NamedQuery(name = "VExecution.findByIterationPerExecutionID", query = "SELECT v FROM VExecution v WHERE v.iterationPerExecutionID = :iterationPerExecutionID"),
    @NamedQuery(name = "VExecution.findByScenarioPath", query = "SELECT v FROM VExecution v WHERE v.scenarioPath = :scenarioPath"),
    @NamedQuery(name = "VExecution.findByScenarioName", query = "SELECT v FROM VExecution v WHERE v.scenarioName = :scenarioName"),
    @NamedQuery(name = "VExecution.findByScenarioType", query = "SELECT v FROM VExecution v WHERE v.scenarioType = :scenarioType"),
    @NamedQuery(name = "VExecution.findByIterationName", query = "SELECT v FROM VExecution v WHERE v.iterationName = :iterationName"),
    @NamedQuery(name = "VExecution.findByDetails", query = "SELECT v FROM VExecution v WHERE v.details = :details"),
    @NamedQuery(name = "VExecution.findBySummary", query = "SELECT v FROM VExecution v WHERE v.summary = :summary")})
public class VExecution implements Serializable {

    private static final long serialVersionUID = 1L;
    @Basic(optional = false)
    @Column(name = "Anchor")
    private int anchor;
    // The key is a long, so find needs a Long such as em.find(VExecution.class, 1500L). An int
    // literal would box to Integer, which find rejects as the wrong key type.
    @Id
    @Basic(optional = false)
    @Column(name = "ScenarioExecutionDate")
    private long scenarioExecutionDate;
    // Nothing here forces endTime to be at least startTime, or duration to equal their difference.
    @Basic(optional = false)
    @Column(name = "StartTime")
    private long startTime;
    @Basic(optional = false)
    @Column(name = "EndTime")
    private long endTime;
    // These are plain ints, not booleans. The class gives their values no meaning, and
    // findByRampupDone matches the exact number.
    @Basic(optional = false)
    @Column(name = "RampupDone")
    private int rampupDone;
    @Basic(optional = false)
    @Column(name = "RampdownStarted")
    private int rampdownStarted;
    // An int, unlike the long times, so it holds at most 2147483647 in whatever unit the column
    // uses.
    @Basic(optional = false)
    @Column(name = "Duration")
    private int duration;
    @Basic(optional = false)
    @Column(name = "IterationPerExecutionID")
    private int iterationPerExecutionID;
    // The four string columns have no optional = false, so they may be null after a load.
    @Column(name = "ScenarioPath")
    private String scenarioPath;
    @Column(name = "ScenarioName")
    private String scenarioName;
    @Column(name = "ScenarioType")
    private String scenarioType;
    @Column(name = "IterationName")
    private String iterationName;
    @Basic(optional = false)
    @Column(name = "Details")
    private int details;
    @Basic(optional = false)
    @Column(name = "Summary")
    private int summary;

    // Every number starts at 0 and every string at null until set.
    public VExecution() {
    }

    public int getAnchor() {
        return anchor;
    }

    public void setAnchor(int anchor) {
        this.anchor = anchor;
    }

    public long getScenarioExecutionDate() {
        return scenarioExecutionDate;
    }

    // JPA does not permit changing the key of a managed entity, so set this before persist.
    public void setScenarioExecutionDate(long scenarioExecutionDate) {
        this.scenarioExecutionDate = scenarioExecutionDate;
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

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getIterationPerExecutionID() {
        return iterationPerExecutionID;
    }

    public void setIterationPerExecutionID(int iterationPerExecutionID) {
        this.iterationPerExecutionID = iterationPerExecutionID;
    }

    public String getScenarioPath() {
        return scenarioPath;
    }

    public void setScenarioPath(String scenarioPath) {
        this.scenarioPath = scenarioPath;
    }

    public String getScenarioName() {
        return scenarioName;
    }

    public void setScenarioName(String scenarioName) {
        this.scenarioName = scenarioName;
    }

    public String getScenarioType() {
        return scenarioType;
    }

    public void setScenarioType(String scenarioType) {
        this.scenarioType = scenarioType;
    }

    public String getIterationName() {
        return iterationName;
    }

    public void setIterationName(String iterationName) {
        this.iterationName = iterationName;
    }

    public int getDetails() {
        return details;
    }

    public void setDetails(int details) {
        this.details = details;
    }

    public int getSummary() {
        return summary;
    }

    public void setSummary(int summary) {
        this.summary = summary;
    }

}
