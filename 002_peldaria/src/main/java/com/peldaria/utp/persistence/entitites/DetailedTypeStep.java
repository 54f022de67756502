/*
 * Maps one row of the DetailedTypeStep table to an object that JPA can load, persist and query and
 * JAXB can marshal as an XML root element. The row shares its primary key with a DetailedElement:
 * the id field is the only writer of the DetailedElementID column, while the detailedElement
 * association reads that same column. Three more columns, Engine, ScriptName and StringIndex, each
 * point at a Definition row by its DefinitionID. Equality and hashing rest on the id alone.
 */
package com.peldaria.utp.persistence.entitites;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlRootElement;

@Entity
@Table(name = "DetailedTypeStep")
@XmlRootElement
@NamedQueries({
    // Each query is looked up by its full name, such as DetailedTypeStep.findBySuccess, and runs
    // only after the parameter named after the colon is bound, for example success set to true.
    @NamedQuery(name = "DetailedTypeStep.findAll", query = "SELECT d FROM DetailedTypeStep d"),
    @NamedQuery(name = "DetailedTypeStep.findByDetailedElementID", query = "SELECT d FROM DetailedTypeStep d WHERE d.detailedElementID = :detailedElementID"),
    @NamedQuery(name = "DetailedTypeStep.findBySuccess", query = "SELECT d FROM DetailedTypeStep d WHERE d.success = :success"),
    @NamedQuery(name = "DetailedTypeStep.findByDurationValue", query = "SELECT d FROM DetailedTypeStep d WHERE d.durationValue = :durationValue"),
    @NamedQuery(name = "DetailedTypeStep.findBySizeValue", query = "SELECT d FROM DetailedTypeStep d WHERE d.sizeValue = :sizeValue"),
    @NamedQuery(name = "DetailedTypeStep.findByCustomAttributes", query = "SELECT d FROM DetailedTypeStep d WHERE d.customAttributes = :customAttributes"),
    @NamedQuery(name = "DetailedTypeStep.findByIsSummary", query = "SELECT d FROM DetailedTypeStep d WHERE d.isSummary = :isSummary") })
public class DetailedTypeStep implements Serializable {
	// Version tag for Java serialization; changing it makes instances serialized under the old
	// value fail to deserialize.
	private static final long serialVersionUID = 1L;
	// No generator is declared, so the caller must assign the id, and it has to equal the id of
	// the DetailedElement this row belongs to.
	@Id
	@Basic(optional = false)
	@Column(name = "DetailedElementID")
	private Integer detailedElementID;
	@Basic(optional = false)
	@Column(name = "Success")
	private boolean success;
	@Basic(optional = false)
	@Column(name = "DurationValue")
	private int durationValue;
	@Basic(optional = false)
	@Column(name = "SizeValue")
	private int sizeValue;
	@Basic(optional = false)
	@Column(name = "CustomAttributes")
	private boolean customAttributes;
	@Basic(optional = false)
	@Column(name = "IsSummary")
	private boolean isSummary;
	// Many steps may name the same Definition; all three links are declared non-optional, so each
	// must be set before the step is persisted.
	@JoinColumn(name = "Engine", referencedColumnName = "DefinitionID")
	@ManyToOne(optional = false)
	private Definition engine;
	@JoinColumn(name = "ScriptName", referencedColumnName = "DefinitionID")
	@ManyToOne(optional = false)
	private Definition scriptName;
	@JoinColumn(name = "StringIndex", referencedColumnName = "DefinitionID")
	@ManyToOne(optional = false)
	private Definition stringIndex;
	// Shares the DetailedElementID column with the id; with insertable and updatable false, JPA
	// writes that column only from detailedElementID, so setting this field alone never changes
	// which element the row points to.
	@JoinColumn(name = "DetailedElementID", referencedColumnName = "DetailedElementID", insertable = false, updatable = false)
	@OneToOne(optional = false)
	private DetailedElement detailedElement;

	public DetailedTypeStep() {
	}

	public DetailedTypeStep(Integer detailedElementID) {
		this.detailedElementID = detailedElementID;
	}

	// Fills every basic column but leaves all four associations null; set them through their
	// setters before persisting.
	public DetailedTypeStep(Integer detailedElementID, boolean success,
			int durationValue, int sizeValue, boolean customAttributes,
			boolean isSummary) {
		this.detailedElementID = detailedElementID;
		this.success = success;
		this.durationValue = durationValue;
		this.sizeValue = sizeValue;
		this.customAttributes = customAttributes;
		this.isSummary = isSummary;
	}

	public Integer getDetailedElementID() {
		return detailedElementID;
	}

	public void setDetailedElementID(Integer detailedElementID) {
		this.detailedElementID = detailedElementID;
	}

	public boolean getSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public int getDurationValue() {
		return durationValue;
	}

	public void setDurationValue(int durationValue) {
		this.durationValue = durationValue;
	}

	public int getSizeValue() {
		return sizeValue;
	}

	public void setSizeValue(int sizeValue) {
		this.sizeValue = sizeValue;
	}

	public boolean getCustomAttributes() {
		return customAttributes;
	}

	public void setCustomAttributes(boolean customAttributes) {
		this.customAttributes = customAttributes;
	}

	public boolean getIsSummary() {
		return isSummary;
	}

	public void setIsSummary(boolean isSummary) {
		this.isSummary = isSummary;
	}

	public Definition getEngine() {
		return engine;
	}

	public void setEngine(Definition engine) {
		this.engine = engine;
	}

	public Definition getScriptName() {
		return scriptName;
	}

	public void setScriptName(Definition scriptName) {
		this.scriptName = scriptName;
	}

	public Definition getStringIndex() {
		return stringIndex;
	}

	public void setStringIndex(Definition stringIndex) {
		this.stringIndex = stringIndex;
	}

	public DetailedElement getDetailedElement() {
		return detailedElement;
	}

	public void setDetailedElement(DetailedElement detailedElement) {
		this.detailedElement = detailedElement;
	}

	// Uses only the id, matching equals: Integer hashCode is the value itself, so id 42 gives hash
	// 42 and a null id gives 0. Add instances to hash-based collections only after the id is set,
	// since changing it later strands them under the old hash.
	@Override
	public int hashCode() {
		int hash = 0;
		hash += (detailedElementID != null ? detailedElementID.hashCode() : 0);
		return hash;
	}

	@Override
	public boolean equals(Object object) {
		// TODO: Warning - this method won't work in the case the id fields are
		// not set
		if (!(object instanceof DetailedTypeStep)) {
			return false;
		}
		DetailedTypeStep other = (DetailedTypeStep) object;
		// Only the ids are compared; two steps with the same id but different Success or Duration
		// values are equal.
		if ((this.detailedElementID == null && other.detailedElementID != null)
				|| (this.detailedElementID != null && !this.detailedElementID
						.equals(other.detailedElementID))) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// For id 7 this yields the qualified class name followed by [ detailedElementID=7 ]; no
		// other column appears.
		return "com.peldaria.utp.persistence.entitites.DetailedTypeStep[ detailedElementID="
				+ detailedElementID + " ]";
	}

}
