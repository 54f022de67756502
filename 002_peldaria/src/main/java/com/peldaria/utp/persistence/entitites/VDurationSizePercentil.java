/*
 * Maps each row of the vDurationSizePercentil table to a bean of required int columns. These are a
 * summary element, the resultOnTime key, an offset, max, min, average, standard deviation, median
 * and mode figures for duration and for size, and three duration and three size percentile
 * columns. The persistence provider fills the fields straight from the columns. Callers reach rows
 * through the named queries on the class, each matching one field by equality. The same bean can
 * be marshalled by JAXB as an XML root element and passed through Java serialization.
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
@Table(name = "vDurationSizePercentil")
@XmlRootElement
@NamedQueries({
    // Query names share one namespace across the persistence unit, and the class-name prefix keeps
    // these apart from other entities' queries. A caller runs one with createNamedQuery and binds
    // the name after the colon. For example, findByOffset with setParameter("offset", 3) returns
    // every row whose Offset is 3, possibly several. The strings name Java fields, not columns, so
    // renaming a field means editing its query too.
    @NamedQuery(name = "VDurationSizePercentil.findAll", query = "SELECT v FROM VDurationSizePercentil v"),
    @NamedQuery(name = "VDurationSizePercentil.findBySummaryElement", query = "SELECT v FROM VDurationSizePercentil v WHERE v.summaryElement = :summaryElement"),
    @NamedQuery(name = "VDurationSizePercentil.findByResultOnTime", query = "SELECT v FROM VDurationSizePercentil v WHERE v.resultOnTime = :resultOnTime"),
    @NamedQuery(name = "VDurationSizePercentil.findByOffset", query = "SELECT v FROM VDurationSizePercentil v WHERE v.offset = :offset"),
    @NamedQuery(name = "VDurationSizePercentil.findByMaxDuration", query = "SELECT v FROM VDurationSizePercentil v WHERE v.maxDuration = :maxDuration"),
    @NamedQuery(name = "VDurationSizePercentil.findByMinDuration", query = "SELECT v FROM VDurationSizePercentil v WHERE v.minDuration = :minDuration"),
    @NamedQuery(name = "VDurationSizePercentil.findByAvgDuration", query = "SELECT v FROM VDurationSizePercentil v WHERE v.avgDuration = :avgDuration"),
    @NamedQuery(name = "VDurationSizePercentil.findByStdDevDuration", query = "SELECT v FROM VDurationSizePercentil v WHERE v.stdDevDuration = :stdDevDuration"),
    @NamedQuery(name = "VDurationSizePercentil.findByMedianDuration", query = "SELECT v FROM VDurationSizePercentil v WHERE v.medianDuration = :medianDuration"),
    @NamedQuery(name = "VDurationSizePercentil.findByModeValueDuration", query = "SELECT v FROM VDurationSizePercentil v WHERE v.modeValueDuration = :modeValueDuration"),
    @NamedQuery(name = "VDurationSizePercentil.findByMaxSize", query = "SELECT v FROM VDurationSizePercentil v WHERE v.maxSize = :maxSize"),
    @NamedQuery(name = "VDurationSizePercentil.findByMinSize", query = "SELECT v FROM VDurationSizePercentil v WHERE v.minSize = :minSize"),
    @NamedQuery(name = "VDurationSizePercentil.findByAvgSize", query = "SELECT v FROM VDurationSizePercentil v WHERE v.avgSize = :avgSize"),
    @NamedQuery(name = "VDurationSizePercentil.findByStdDevSize", query = "SELECT v FROM VDurationSizePercentil v WHERE v.stdDevSize = :stdDevSize"),
    @NamedQuery(name = "VDurationSizePercentil.findByMedianSize", query = "SELECT v FROM VDurationSizePercentil v WHERE v.medianSize = :medianSize"),
    @NamedQuery(name = "VDurationSizePercentil.findByModeValueSize", query = "SELECT v FROM VDurationSizePercentil v WHERE v.modeValueSize = :modeValueSize"),
    @NamedQuery(name = "VDurationSizePercentil.findByP1DurationPercentil", query = "SELECT v FROM VDurationSizePercentil v WHERE v.p1DurationPercentil = :p1DurationPercentil"),
    @NamedQuery(name = "VDurationSizePercentil.findByP2DurationPercentil", query = "SELECT v FROM VDurationSizePercentil v WHERE v.p2DurationPercentil = :p2DurationPercentil"),
    @NamedQuery(name = "VDurationSizePercentil.findByP3DurationPercentil", query = "SELECT v FROM VDurationSizePercentil v WHERE v.p3DurationPercentil = :p3DurationPercentil"),
    @NamedQuery(name = "VDurationSizePercentil.findByP1SizePercentil", query = "SELECT v FROM VDurationSizePercentil v WHERE v.p1SizePercentil = :p1SizePercentil"),
    @NamedQuery(name = "VDurationSizePercentil.findByP2SizePercentil", query = "SELECT v FROM VDurationSizePercentil v WHERE v.p2SizePercentil = :p2SizePercentil"),
    @NamedQuery(name = "VDurationSizePercentil.findByP3SizePercentil", query = "SELECT v FROM VDurationSizePercentil v WHERE v.p3SizePercentil = :p3SizePercentil")})
public class VDurationSizePercentil implements Serializable {

    // Fixed at 1 rather than derived from the class shape, so a stream written before a field
    // change still deserializes. Fields absent from that stream are left at 0.
    private static final long serialVersionUID = 1L;
    // optional = false tells the provider the value is required. The field is a primitive int
    // anyway, so it cannot hold null, and a NULL in the column cannot be loaded into it.
    @Basic(optional = false)
    @Column(name = "SummaryElement")
    private int summaryElement;
    // resultOnTime alone is the identity. For example, em.find(VDurationSizePercentil.class, 5)
    // looks a row up by this value. Within one persistence context a given value maps to at most
    // one managed instance.
    @Id
    @Basic(optional = false)
    @Column(name = "resultOnTime")
    private int resultOnTime;
    @Basic(optional = false)
    @Column(name = "Offset")
    private int offset;
    @Basic(optional = false)
    @Column(name = "MaxDuration")
    private int maxDuration;
    @Basic(optional = false)
    @Column(name = "MinDuration")
    private int minDuration;
    // Average and standard deviation are ints, as are the size figures below, so only whole
    // numbers fit here.
    @Basic(optional = false)
    @Column(name = "AvgDuration")
    private int avgDuration;
    @Basic(optional = false)
    @Column(name = "StdDevDuration")
    private int stdDevDuration;
    @Basic(optional = false)
    @Column(name = "MedianDuration")
    private int medianDuration;
    @Basic(optional = false)
    @Column(name = "ModeValueDuration")
    private int modeValueDuration;
    @Basic(optional = false)
    @Column(name = "MaxSize")
    private int maxSize;
    @Basic(optional = false)
    @Column(name = "MinSize")
    private int minSize;
    @Basic(optional = false)
    @Column(name = "AvgSize")
    private int avgSize;
    @Basic(optional = false)
    @Column(name = "StdDevSize")
    private int stdDevSize;
    @Basic(optional = false)
    @Column(name = "MedianSize")
    private int medianSize;
    @Basic(optional = false)
    @Column(name = "ModeValueSize")
    private int modeValueSize;
    // None of the setters checks ranges or order, so nothing here keeps P1, P2 and P3 in any
    // sequence.
    @Basic(optional = false)
    @Column(name = "P1DurationPercentil")
    private int p1DurationPercentil;
    @Basic(optional = false)
    @Column(name = "P2DurationPercentil")
    private int p2DurationPercentil;
    @Basic(optional = false)
    @Column(name = "P3DurationPercentil")
    private int p3DurationPercentil;
    @Basic(optional = false)
    @Column(name = "P1SizePercentil")
    private int p1SizePercentil;
    @Basic(optional = false)
    @Column(name = "P2SizePercentil")
    private int p2SizePercentil;
    @Basic(optional = false)
    @Column(name = "P3SizePercentil")
    private int p3SizePercentil;

    // JPA and JAXB both build instances through this no-argument constructor and then fill the
    // fields, so it has to stay if other constructors are added.
    public VDurationSizePercentil() {
    }

    // Accessors pass values through with no checks. Under field access they serve callers and JAXB
    // only, so logic added here would not run when the provider loads a row.
    public int getSummaryElement() {
        return summaryElement;
    }

    public void setSummaryElement(int summaryElement) {
        this.summaryElement = summaryElement;
    }

    public int getResultOnTime() {
        return resultOnTime;
    }

    // JPA does not permit changing the primary key of a managed entity, so set this before the
    // bean is persisted.
    public void setResultOnTime(int resultOnTime) {
        this.resultOnTime = resultOnTime;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getMaxDuration() {
        return maxDuration;
    }

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    public int getMinDuration() {
        return minDuration;
    }

    public void setMinDuration(int minDuration) {
        this.minDuration = minDuration;
    }

    public int getAvgDuration() {
        return avgDuration;
    }

    public void setAvgDuration(int avgDuration) {
        this.avgDuration = avgDuration;
    }

    public int getStdDevDuration() {
        return stdDevDuration;
    }

    public void setStdDevDuration(int stdDevDuration) {
        this.stdDevDuration = stdDevDuration;
    }

    public int getMedianDuration() {
        return medianDuration;
    }

    public void setMedianDuration(int medianDuration) {
        this.medianDuration = medianDuration;
    }

    public int getModeValueDuration() {
        return modeValueDuration;
    }

    public void setModeValueDuration(int modeValueDuration) {
        this.modeValueDuration = modeValueDuration;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public int getMinSize() {
        return minSize;
    }

    public void setMinSize(int minSize) {
        this.minSize = minSize;
    }

    public int getAvgSize() {
        return avgSize;
    }

    public void setAvgSize(int avgSize) {
        this.avgSize = avgSize;
    }

    public int getStdDevSize() {
        return stdDevSize;
    }

    public void setStdDevSize(int stdDevSize) {
        this.stdDevSize = stdDevSize;
    }

    public int getMedianSize() {
        return medianSize;
    }

    public void setMedianSize(int medianSize) {
        this.medianSize = medianSize;
    }

    public int getModeValueSize() {
        return modeValueSize;
    }

    public void setModeValueSize(int modeValueSize) {
        this.modeValueSize = modeValueSize;
    }

    public int getP1DurationPercentil() {
        return p1DurationPercentil;
    }

    public void setP1DurationPercentil(int p1DurationPercentil) {
        this.p1DurationPercentil = p1DurationPercentil;
    }

    public int getP2DurationPercentil() {
        return p2DurationPercentil;
    }

    public void setP2DurationPercentil(int p2DurationPercentil) {
        this.p2DurationPercentil = p2DurationPercentil;
    }

    public int getP3DurationPercentil() {
        return p3DurationPercentil;
    }

    public void setP3DurationPercentil(int p3DurationPercentil) {
        this.p3DurationPercentil = p3DurationPercentil;
    }

    // JAXB writes each getter and setter pair as an element named after the property, for example
    // p1SizePercentil.
    public int getP1SizePercentil() {
        return p1SizePercentil;
    }

    public void setP1SizePercentil(int p1SizePercentil) {
        this.p1SizePercentil = p1SizePercentil;
    }

    public int getP2SizePercentil() {
        return p2SizePercentil;
    }

    public void setP2SizePercentil(int p2SizePercentil) {
        this.p2SizePercentil = p2SizePercentil;
    }

    public int getP3SizePercentil() {
        return p3SizePercentil;
    }

    public void setP3SizePercentil(int p3SizePercentil) {
        this.p3SizePercentil = p3SizePercentil;
    }

}
