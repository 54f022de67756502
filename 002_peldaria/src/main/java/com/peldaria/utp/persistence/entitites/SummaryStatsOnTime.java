/*
 * Stores one set of statistics for a SummaryAttribute: maximum, minimum, average, standard
 * deviation, median and mode. It is a JPA entity that can also be marshalled to XML. Each row must
 * point at its attribute through the AttributeEntry column, and the attribute's cascading list of
 * these rows is the inverse side. All six values are plain int columns, and each has a named query
 * that matches it exactly.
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
@Table(name = "SummaryStatsOnTime")
@XmlRootElement
@NamedQueries({
    // Each findBy query tests exact equality on one column, using a parameter named after the
    // property. For example, findByMax bound with max = 120 returns every row whose Max is 120,
    // and findBySummaryStatsID returns at most one row.
    @NamedQuery(name = "SummaryStatsOnTime.findAll", query = "SELECT s FROM SummaryStatsOnTime s"),
    @NamedQuery(name = "SummaryStatsOnTime.findBySummaryStatsID", query = "SELECT s FROM SummaryStatsOnTime s WHERE s.summaryStatsID = :summaryStatsID"),
    @NamedQuery(name = "SummaryStatsOnTime.findByMax", query = "SELECT s FROM SummaryStatsOnTime s WHERE s.max = :max"),
    @NamedQuery(name = "SummaryStatsOnTime.findByMin", query = "SELECT s FROM SummaryStatsOnTime s WHERE s.min = :min"),
    @NamedQuery(name = "SummaryStatsOnTime.findByAvg", query = "SELECT s FROM SummaryStatsOnTime s WHERE s.avg = :avg"),
    @NamedQuery(name = "SummaryStatsOnTime.findByStdDev", query = "SELECT s FROM SummaryStatsOnTime s WHERE s.stdDev = :stdDev"),
    @NamedQuery(name = "SummaryStatsOnTime.findByMedian", query = "SELECT s FROM SummaryStatsOnTime s WHERE s.median = :median"),
    @NamedQuery(name = "SummaryStatsOnTime.findByModeValue", query = "SELECT s FROM SummaryStatsOnTime s WHERE s.modeValue = :modeValue")})
public class SummaryStatsOnTime implements Serializable {
    private static final long serialVersionUID = 1L;
    // Generated by the provider, so it is null until the entity is persisted.
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    @Basic(optional = false)
    @Column(name = "SummaryStatsID")
    private Integer summaryStatsID;
    // Primitive int fields default to 0, so a row saved without setting them stores zeros rather
    // than nulls. Because each value is a whole number, the caller must convert fractional figures
    // before setting them; for example, an average of 12.7 cast to int gives 12.
    @Basic(optional = false)
    @Column(name = "Max")
    private int max;
    @Basic(optional = false)
    @Column(name = "Min")
    private int min;
    @Basic(optional = false)
    @Column(name = "Avg")
    private int avg;
    @Basic(optional = false)
    @Column(name = "StdDev")
    private int stdDev;
    @Basic(optional = false)
    @Column(name = "Median")
    private int median;
    @Basic(optional = false)
    @Column(name = "ModeValue")
    private int modeValue;
    // Required owning side: column AttributeEntry holds the AttributeEntryID, and setting this
    // field is what puts the row into SummaryAttribute.summaryStatsOnTimeList.
    @JoinColumn(name = "AttributeEntry", referencedColumnName = "AttributeEntryID")
    @ManyToOne(optional = false)
    private SummaryAttribute attributeEntry;

    public SummaryStatsOnTime() {
    }

    public SummaryStatsOnTime(Integer summaryStatsID) {
        this.summaryStatsID = summaryStatsID;
    }

    // Sets the key and the six values but not attributeEntry, which still has to be set before
    // persisting because the association is required.
    public SummaryStatsOnTime(Integer summaryStatsID, int max, int min, int avg, int stdDev, int median, int modeValue) {
        this.summaryStatsID = summaryStatsID;
        this.max = max;
        this.min = min;
        this.avg = avg;
        this.stdDev = stdDev;
        this.median = median;
        this.modeValue = modeValue;
    }

    public Integer getSummaryStatsID() {
        return summaryStatsID;
    }

    public void setSummaryStatsID(Integer summaryStatsID) {
        this.summaryStatsID = summaryStatsID;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getAvg() {
        return avg;
    }

    public void setAvg(int avg) {
        this.avg = avg;
    }

    public int getStdDev() {
        return stdDev;
    }

    public void setStdDev(int stdDev) {
        this.stdDev = stdDev;
    }

    public int getMedian() {
        return median;
    }

    public void setMedian(int median) {
        this.median = median;
    }

    public int getModeValue() {
        return modeValue;
    }

    public void setModeValue(int modeValue) {
        this.modeValue = modeValue;
    }

    public SummaryAttribute getAttributeEntry() {
        return attributeEntry;
    }

    public void setAttributeEntry(SummaryAttribute attributeEntry) {
        this.attributeEntry = attributeEntry;
    }

    // The hash equals the key's value, or 0 while the row is unsaved.
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (summaryStatsID != null ? summaryStatsID.hashCode() : 0);
        return hash;
    }

    // Equality uses the key only: rows with identical statistics but different keys are unequal,
    // and two unsaved rows are equal.
    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof SummaryStatsOnTime)) {
            return false;
        }
        SummaryStatsOnTime other = (SummaryStatsOnTime) object;
        if ((this.summaryStatsID == null && other.summaryStatsID != null) || (this.summaryStatsID != null && !this.summaryStatsID.equals(other.summaryStatsID))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "com.peldaria.utp.persistence.entitites.SummaryStatsOnTime[ summaryStatsID=" + summaryStatsID + " ]";
    }
    
}
