/*
 * Maps rows of the vDurationSize table to objects carrying fifteen required integer fields: a
 * summary element, a result-on-time key, an offset, and six figures each for duration and size
 * (max, min, avg, standard deviation, median, mode). JPA loads them through the named queries,
 * each matching one field by equality, and JAXB can marshal them as an XML root element. The class
 * only stores these numbers. Nothing here computes them or checks that they agree with one
 * another.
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

/**
 * Every query filters on an entity field by exact equality, so findByAvgDuration with avgDuration
 * bound to 250 returns only rows holding exactly 250. No query selects by range or sorts the
 * results, so callers that need the largest or smallest row must order the list themselves.
 */
@Entity
@Table(name = "vDurationSize")
@XmlRootElement
@NamedQueries({ @NamedQuery(name = "VDurationSize.findAll", query = "SELECT v FROM VDurationSize v"), @NamedQuery(name = "VDurationSize.findBySummaryElement", query = "SELECT v FROM VDurationSize v WHERE v.summaryElement = :summaryElement"), @NamedQuery(name = "VDurationSize.findByResultOnTime", query = "SELECT v FROM VDurationSize v WHERE v.resultOnTime = :resultOnTime"), @NamedQuery(name = "VDurationSize.findByOffset", query = "SELECT v FROM VDurationSize v WHERE v.offset = :offset"), @NamedQuery(name = "VDurationSize.findByMaxDuration", query = "SELECT v FROM VDurationSize v WHERE v.maxDuration = :maxDuration"), @NamedQuery(name = "VDurationSize.findByMinDuration", query = "SELECT v FROM VDurationSize v WHERE v.minDuration = :minDuration"), @NamedQuery(name = "VDurationSize.findByAvgDuration", query = "SELECT v FROM VDurationSize v WHERE v.avgDuration = :avgDuration"), @NamedQuery(name = "VDurationSize.findByStdDevDuration", query = "SELECT v FROM VDurationSize v WHERE v.stdDevDuration = :stdDevDuration"), @NamedQuery(name = "VDurationSize.findByMedianDuration", query = "SELECT v FROM VDurationSize v WHERE v.medianDuration = :medianDuration"), @NamedQuery(name = "VDurationSize.findByModeValueDuration", query = "SELECT v FROM VDurationSize v WHERE v.modeValueDuration = :modeValueDuration"), @NamedQuery(name = "VDurationSize.findByMaxSize", query = "SELECT v FROM VDurationSize v WHERE v.maxSize = :maxSize"), @NamedQuery(name = "VDurationSize.findByMinSize", query = "SELECT v FROM VDurationSize v WHERE v.minSize = :minSize"), @NamedQuery(name = "VDurationSize.findByAvgSize", query = "SELECT v FROM VDurationSize v WHERE v.avgSize = :avgSize"), @NamedQuery(name = "VDurationSize.findByStdDevSize", query = "SELECT v FROM VDurationSize v WHERE v.stdDevSize = :stdDevSize"), @NamedQuery(name = "VDurationSize.findByMedianSize", query = "SELECT v FROM VDurationSize v WHERE v.medianSize = :medianSize"), @NamedQuery(name = "VDurationSize.findByModeValueSize", query = "SELECT v FROM VDurationSize v WHERE v.modeValueSize = :modeValueSize") })
public class VDurationSize implements Serializable {
	private static final long serialVersionUID = 1L;
	// summaryElement is not part of the identity. Many rows may share a value, and
	// findBySummaryElement returns all of them.
	@Basic(optional = false)
	@Column(name = "SummaryElement")
	private int summaryElement;
	// resultOnTime is the only identity field, so rows with equal ResultOnTime values are treated
	// as one entity. EntityManager.find for this class takes an int key matched against
	// ResultOnTime.
	@Id
	@Basic(optional = false)
	@Column(name = "ResultOnTime")
	private int resultOnTime;
	@Basic(optional = false)
	@Column(name = "Offset")
	private int offset;
	// The duration figures are ints, so each holds whole numbers only, from -2147483648 to
	// 2147483647. A fractional average or deviation must be rounded or truncated before it is
	// stored here; an average of 12.7 arrives as 12 or 13, never 12.7.
	@Basic(optional = false)
	@Column(name = "MaxDuration")
	private int maxDuration;
	@Basic(optional = false)
	@Column(name = "MinDuration")
	private int minDuration;
	// No setter checks that min, avg and max stay ordered. setAvgDuration(500) is accepted even
	// when maxDuration is 400.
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
	// The size group mirrors the duration group field for field, with the same whole-number range
	// and no ordering checks between max, min and the other figures.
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

	// JPA and JAXB create instances through this constructor, and every field reads 0 until it is
	// set or loaded.
	public VDurationSize() {
	}

	public int getSummaryElement() {
		return summaryElement;
	}

	public void setSummaryElement(int summaryElement) {
		this.summaryElement = summaryElement;
	}

	public int getResultOnTime() {
		return resultOnTime;
	}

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
}
